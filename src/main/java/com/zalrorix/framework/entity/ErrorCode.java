package com.zalrorix.framework.entity;

import com.zalrorix.rdbase.question.QuestionResult;

/**
 * 错误码: a network or parse failure handed back in place of the expected entity. It is a
 * QuestionResult so question screens can test for it on the result they already hold.
 */
public class ErrorCode extends QuestionResult {

	private String errorCode = "";

	/**
	 * The code is kept as given, and userTask shows it after the error prefix.
	 */
	public ErrorCode(String code) {
		errorCode = code;
	}

	public String getErrorCode() {
		return errorCode;
	}

}
