package com.zalrorix.rdbase.message.util;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, as message contents travel on the wire.
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 编码: null gives "".
	 */
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(UTF8));
	}

	/**
	 * 解码: characters outside the Base64 alphabet, such as line breaks, are skipped; null gives
	 * "". Bad padding throws IllegalArgumentException.
	 */
	public static String decode(String code) {
		if (code == null) {
			return "";
		}
		return new String(java.util.Base64.getMimeDecoder().decode(code), UTF8);
	}
}
