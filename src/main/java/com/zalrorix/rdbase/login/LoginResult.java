/*
 * The start activity counts a login as successful only when result equals "true". It then stores
 * tel as the phone number for later requests; on failure it appends msg to its error text.
 */
package com.zalrorix.rdbase.login;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 登录结果: phone number, result flag and message.
 */
public class LoginResult extends BaseEntity {

	private String tel = "";
	private String result = "";
	private String msg = "";

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
