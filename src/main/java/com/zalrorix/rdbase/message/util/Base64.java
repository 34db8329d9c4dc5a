package com.zalrorix.rdbase.message.util;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, as message contents travel on the wire.
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 编码
	 */
	public static String encode(String text) {
		// This uses the standard alphabet with padding and no line breaks, so "hi" encodes to
		// "aGk=".
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(UTF8));
	}

	/**
	 * 解码: characters outside the Base64 alphabet, such as line breaks, are skipped.
	 */
	public static String decode(String code) {
		return new String(java.util.Base64.getMimeDecoder().decode(code), UTF8);
	}
}
