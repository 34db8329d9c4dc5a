/*
 * Builds an FAQ list request from company, product, phone number, show type, page number and
 * count, and parses the reply into an FAQList. Parsing is one pass over pull-parser events. A mode
 * start tag creates the FAQList, and each faq start tag begins an FAQInfo. Text right after a
 * start tag fills the matching field, a faq end tag appends the entry, and the faq_list end tag
 * attaches the collected entries. Because page_num and page_flag write into the FAQList, mode must
 * come before them in the reply, and the result is null if no mode element appears.
 */
package com.zalrorix.rdbase.faq;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FAQListparse extends AbstractBaseParser {

	private String companyId = "";
	private String productId = "";
	private String pageNum = "";
	private String count = "";
	private String PhoneNum = "";
	private String showType = "";

	private final String MODE = "mode";
	private final String PAGE_NUM = "page_num";
	private final String PAGE_FLAG = "page_flag";
	private final String FAQ_LIST = "faq_list";
	private final String FAQ = "faq";

	private final String PRODUCT = "product";
	private final String DATE = "date";
	private final String MOBILE_NUM = "mobile_num";
	private final String ASK = "ask";
	private final String ANSWER = "answer";

	public FAQListparse(String companyid, String productid, String pagenum,
			String count, String PhoneNum, String showType) {
		this.companyId = companyid;
		this.productId = productid;
		this.pageNum = pagenum;
		this.count = count;
		this.PhoneNum = PhoneNum;
		this.showType = showType;
	}

	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		FAQList faqList = null;
		FAQInfo faqInfo = null;
		// Collects finished entries; it is attached to the FAQList only at the faq_list end tag.
		ArrayList<FAQInfo> faqInfos = new ArrayList<FAQInfo>(3);
		String tagName = "";
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (FAQ.equals(tagName)) {
					faqInfo = new FAQInfo();
				} else if (MODE.equals(tagName)) {
					// The list is created here, so any paging or faq_list data that comes before
					// mode has no object to land in.
					faqList = new FAQList();
				}

				break;
			case XmlPullParser.END_TAG:
				// tagName is cleared after a closing tag, so the whitespace between elements matches
				// no field.
				tagName = parser.getName();
				if (FAQ.equals(tagName)) {
					faqInfos.add(faqInfo);
					faqInfo = null;
				} else if (FAQ_LIST.equals(tagName)) {
					// Without a faq_list element, the FAQList keeps its own default empty list.
					faqList.setFaqList(faqInfos);
				}
				tagName = null;
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText();
				// For example, <ask>sss</ask> gives a START_TAG that sets tagName to "ask" and a
				// TEXT of "sss" that goes to setAsk; the product, date, mobile_num, ask and answer
				// fields need a preceding faq start tag.
				if (PRODUCT.equals(tagName)) {
					faqInfo.setProduct(text);
				} else if (DATE.equals(tagName)) {
					faqInfo.setDate(text);
				} else if (MOBILE_NUM.equals(tagName)) {
					faqInfo.setMobileNum(text);
				} else if (ASK.equals(tagName)) {
					faqInfo.setAsk(text);
				} else if (ANSWER.equals(tagName)) {
					faqInfo.setAnswer(text);
				} else if (PAGE_NUM.equals(tagName)) {
					faqList.setPageNum(text);
				} else if (PAGE_FLAG.equals(tagName)) {
					faqList.setPageFlag(text);
				}
				tagName = null;
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return faqList;
	}

	/**
	 * Fixed mode 1.0 and from "android", followed by the constructor values in order; the paging
	 * values go inside list_info.
	 */
	public String getSendXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns version=\"\">");
		sb.append("<mode>1.0</mode>");
		sb.append("<from>android</from>");
		sb.append("<company_id>");
		sb.append(companyId);
		sb.append("</company_id>");
		sb.append("<product_id>");
		sb.append(productId);
		sb.append("</product_id>");
		sb.append("<mobile_num>");
		sb.append(PhoneNum);
		sb.append("</mobile_num>");
		sb.append("<show_type>");
		sb.append(showType);
		sb.append("</show_type>");
		sb.append("<list_info>");
		sb.append("<page_num>");
		sb.append(pageNum);
		sb.append("</page_num>");
		sb.append("<count>");
		sb.append(count);
		sb.append("</count>");
		sb.append("</list_info>");
		sb.append("</dns>");

		return sb.toString();
	}

	@Override
	public String getBackTestXML() {
		// A fixed reply in the layout myParser reads; traced through it, this gives an FAQList
		// with page number "1", page flag "up" and one FAQInfo.
		StringBuffer b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		b.append("<dns version=\"\">");
		b.append("<mode>1.0</mode>");

		b.append("<page_num>");
		b.append("1");
		b.append("</page_num>");

		b.append("<page_flag>");
		b.append("up");
		b.append("</page_flag>");

		b.append("<faq_list>");
		b.append("<faq>");
		b.append("<product>");
		b.append("ssss");
		b.append("</product>");
		b.append("<date>");
		b.append("sssss");
		b.append("</date>");
		b.append("<mobile_num>");
		b.append("ssss");
		b.append("</mobile_num>");
		b.append("<ask>");
		b.append("sss");
		b.append("</ask>");
		b.append("<answer>");
		b.append("sss");
		b.append("</answer>");
		b.append("</faq>");
		b.append("</faq_list>");
		b.append("</dns>");

		return b.toString();
	}

}
