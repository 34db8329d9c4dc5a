/*
 * The start activity treats result "true" as "code sent" and any other value as an unregistered
 * number.
 */
package com.zalrorix.rdbase.checktel;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 手机号验证结果.
 */
public class CheckTel extends BaseEntity {

	private String result = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
