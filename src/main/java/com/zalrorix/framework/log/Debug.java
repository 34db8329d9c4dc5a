/*
 * Writes debug text to standard output, one line per call, with no filtering.
 */
package com.zalrorix.framework.log;

/**
 * 调试输出.
 */
public class Debug {

	public static void out(String msg) {
		System.out.println(msg);
	}
}
