/*
 * Builds a request XML carrying the info address id and phone number, and parses the reply into a
 * CheckTel whose result is the text of the result element. myParser walks pull-parser events and
 * creates the CheckTel on the result start tag, then takes the text event that follows.
 */
package com.zalrorix.rdbase.checktel;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckTelParser extends AbstractBaseParser {

	private String tel = "";
	private String infoaddress = "";
	private String infoaddressid="";
	private final String RESULT = "result";

	public CheckTelParser(String infoaddress, String id, String tel) {
		this.infoaddress = infoaddress;
		infoaddressid=id;
		this.tel = tel;
	}

	/**
	 * Returns null when the reply has no result element.
	 */
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String tagName = "";
		int eventType = parser.getEventType();
		CheckTel checkTel = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (RESULT.equals(tagName)) {
					checkTel = new CheckTel();
				}
				break;
			case XmlPullParser.END_TAG:
				parser.getName();
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText();
				// Only text that directly follows the result start tag is taken; clearing tagName
				// right after keeps later whitespace from overwriting it.
				if (RESULT.equals(tagName)) {
					checkTel.setResult(text);
				}
				tagName = null;
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return checkTel;
	}

	public String getSendXML() {
		String url = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<dns version=\"\">" +

				"<mode>1.1</mode>" + "<info_address>" + infoaddressid
				+ "</info_address>" +

				"<phone_num>" + tel + "</phone_num>" +

				"<from>" + "phone_android" + "</from>" + "</dns>";

		return url;
	}

	@Override
	public String getBackTestXML() {
		// Returns null, whereas FAQListparse returns a fixed sample reply here.
		return null;
	}

}
