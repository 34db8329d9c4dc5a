/*
 * Builds the request for an advert and turns the XML reply into an Advert holding the image, link
 * and result text. getSendXML supplies the mode 5.1 request and getBackTestXML a canned reply with
 * the same tags. myParser walks the pull-parser events and fills the Advert from the text inside
 * ad_img, ad_url and result.
 */
package com.zalrorix.framework.ad.parser;

import com.zalrorix.framework.ad.Advert;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取广告界面图片和URL
 * 
 */
public class AdParser extends AbstractBaseParser {

	private static final String AD_IMG = "ad_img";
	private static final String AD_URL = "ad_url";
	private static final String RESULT = "result";

	private String appId;
	private String infoId;

	public AdParser(String appid, String infoid) {
		appId = appid;
		infoId = infoid;
	}

	@Override
	public String getBackTestXML() {
		// Canned reply using exactly the three element names myParser reads, with result set to
		// true.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<ad_img>http://www.zzsc.org/png/UploadFiles_3005/200712/20071231164026973.png</ad_img>");
		sb.append("<ad_url>wap.sample.example</ad_url>");
		sb.append("<result>true</result>");
		sb.append("</dns>");

		return sb.toString();
	}

	@Override
	public String getSendXML() {
		// appId and infoId are inserted as given; StringBuffer writes a null one as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<mode>5.1</mode>");
		sb.append("<app_id>");
		sb.append(appId);
		sb.append("</app_id>");
		sb.append("<infoId>");
		sb.append(infoId);
		sb.append("</infoId>");
		sb.append("</dns>");

		return sb.toString();
	}

	@Override
	public BaseEntity myParser(XmlPullParser xmlpullparser)
			throws XmlPullParserException, IOException {
		// Holds the name of the last opened element; each text event is matched against it to pick
		// the Advert field.
		String tag = "";
		Advert ad = new Advert();
		int eventType = xmlpullparser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = xmlpullparser.getName();
				break;
			case XmlPullParser.TEXT:

				String text = xmlpullparser.getText();
				if (AD_IMG.equals(tag)) {
					ad.setAdImg(text);
				} else if (AD_URL.equals(tag)) {
					ad.setAdUrl(text);
				} else if (RESULT.equals(tag)) {
					ad.setResult(text);
				}

				// Clearing the tag means only the first text after an opening tag is kept.
				// Whitespace between elements, such as the newline after an ad_img closing tag,
				// can then never overwrite a field.
				tag = null;
				break;
			case XmlPullParser.END_TAG:
				xmlpullparser.getName();
				break;
			default:

				break;
			}
			eventType = xmlpullparser.next();
		}
		// An Advert is returned even when no tag matched, with those fields simply left unset.
		return ad;
	}
}
