/*
 * Builds the login request XML and parses the server's login reply into a LoginResult. getSendXML
 * wraps the escaped password, info id and app id in a dns element with mode 2.1. myParser walks
 * the pull-parser events, creating the result at the dns tag and filling tel, result and msg from
 * the text after each tag. getBackTestXML returns a fixed reply in the shape myParser reads.
 */
package com.zalrorix.rdbase.login;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 登录解析类
 * 
 * 
 */
public class LoginParser extends AbstractBaseParser {

	/**
	 * Tag names in the reply, matched case-sensitively with equals.
	 */
	private final String DNS = "dns";
	private final String TEL = "tel";
	private final String RESULT = "result";
	private final String MSG = "msg";

	private String 	password = "";
	
	private String	infoId = "";
	
	private String	appId = "";



	/**
	 * 构造函数
	 * 
	 * @param password
	 */
	 public LoginParser(String password,String infoid,String appid) {
		// Values are kept as given and escaped only when getSendXML builds the request.
		this.password = password;
		this.infoId = infoid;
		this.appId = appid;
	}

	@Override
	public BaseEntity myParser(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// 事件类型
		int eventType = parser.getEventType();
		// 获取实体
		LoginResult lr = null;
		// Remembers the latest start tag so that the next TEXT event knows which field it fills.
		String startTag = "";
		// 当前事件类型不为文档尾的话
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// 循环读取标签
				startTag = parser.getName();

				// 第一标签
				if (DNS.equals(startTag)) {
					lr = new LoginResult();
				}
				break;
			case XmlPullParser.END_TAG:
				// 结束标签不改变当前标签
				parser.getName();
				break;
			// 读取每一个标签的属性内容
			case XmlPullParser.TEXT:
				// text内容
				String text = parser.getText();
				// 根据保存的标签进行选择
				if (TEL.equals(startTag)) {
					lr.setTel(text);
				} else if (RESULT.equals(startTag)) {
					lr.setResult(text);
				} else if (MSG.equals(startTag)) {
					lr.setMsg(text);
				}
				// Clearing the tag after any text keeps whitespace that follows a closing tag from
				// overwriting a field already set.
				startTag = null;
				break;
			}
			eventType = parser.next();
		}
		// Null when the reply has no dns element.
		return lr;
	}

	@Override
	public String getSendXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<mode>2.1</mode>");
		sb.append("<password>").append(escapeXml(password)).append("</password>");
		sb.append("<infoId>").append(escapeXml(infoId)).append("</infoId>");
		sb.append("<app_id>").append(escapeXml(appId)).append("</app_id>");
		sb.append("</dns>");
		return sb.toString();
	}

	// 转义XML特殊字符
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again. For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	public String getBackTestXML() {
		// <dns>
		// <tel></tel>
		// <result></result>
		// <msg></msg>
		// </dns>
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<dns>");
		sb.append("<tel>10000000000</tel>");
		sb.append("<result>true</result>");
		sb.append("<msg>Login Success</msg>");
		sb.append("</dns>");
		return sb.toString();
	}

}
