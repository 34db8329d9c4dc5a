package com.zalrorix.rdbase.question;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 提问结果: "yes" when the question was accepted.
 */
public class QuestionResult extends BaseEntity {

	/**
	 * Any value but "yes", including the empty default, means the question was not accepted.
	 */
	private String result = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
