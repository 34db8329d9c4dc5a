/*
 * Builds the mode 9.1 update-check request from the version, app id and company id. It reads the
 * reply into an AutoUpdate carrying the update flag, description and download URL. myParser tracks
 * the name of the last opened element and assigns the text that follows it to the matching field.
 * Any parse or read failure is caught and yields null rather than an exception.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoUpdateParse extends AbstractBaseParser {

	private String mVersion = null;
	private String mAppId = "";
	private String mCompanyId = "";

	public AutoUpdateParse(String version, String appid, String companyid) {
		mVersion = version;
		mAppId = appid;
		mCompanyId = companyid;
	}

	@Override
	public String getSendXML() {
		// Phone model and sort are fixed values; only app id, version and company id vary between
		// requests.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<mode>9.1</mode>");
		sb.append("<phone_model>android_1.5_320-480</phone_model>");
		sb.append("<app_id>");
		sb.append(mAppId);
		sb.append("</app_id>");
		sb.append("<version>");
		sb.append(mVersion);
		sb.append("</version>");
		sb.append("<company_id>");
		sb.append(mCompanyId);
		sb.append("</company_id>");
		sb.append("<sort>common</sort>");
		sb.append("</dns>");
		return sb.toString();
	}

	@Override
	public String getBackTestXML() {
		// Canned reply whose update value is no; myParser reads its update, describe and url
		// elements like a real reply.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><sfupdate><update>no</update><describe>"
				+ "我就是不让你更新" + "</describe><url>" + "http://www.baidu.com"
				+ "</url></sfupdate>";
	}

	private final String DNS = "dns";
	private final String UPDATE = "update";
	private final String DESCRIBE = "describe";
	private final String URL = "url";

	@Override
	public BaseEntity myParser(XmlPullParser xmlpullparser)
			throws XmlPullParserException, IOException {
		String text = null;
		AutoUpdate item = null;
		try {
			// 跳过空格
			xmlpullparser.nextTag();
			// After nextTag the parser sits on the root element's START_TAG, so the first pass of
			// the loop creates the AutoUpdate before any TEXT event can reach item.
			int eventType = xmlpullparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 如果文档没结束

				// 为了获取空格加载下一个标签
				if (eventType == XmlPullParser.START_DOCUMENT) {
					xmlpullparser.nextTag();
				}

				// 获取标识名和值
				if (eventType == XmlPullParser.START_TAG) {
					text = xmlpullparser.getName();
					// The first element opens the reply whatever its name (the test reply's is
					// sfupdate).
					if (DNS.equals(text) || item == null) {
						// A dns element met later starts a fresh AutoUpdate, dropping any fields
						// read so far.
						item = new AutoUpdate();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					String value = xmlpullparser.getText();
					if (UPDATE.equals(text)) {
						item.setUpdate(value);
					} else if (DESCRIBE.equals(text)) {
						item.setDescribe(value);
					} else if (URL.equals(text)) {
						item.setUrl(value);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Resetting the name at each closing tag stops whitespace between elements
					// from being written into the last field, e.g. the newline after an update
					// element.
					text = "";
				}
				eventType = xmlpullparser.next();
			}
		} catch (XmlPullParserException e) {
			// Failures are not rethrown: the trace is printed and the caller receives null.
			item = null;
			e.printStackTrace();
		} catch (IOException e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}
}
