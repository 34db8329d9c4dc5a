/*
 * Holds one FAQ entry as plain strings. No field is parsed or validated here, so date and
 * mobileNum keep whatever text was set.
 */
package com.zalrorix.rdbase.faq;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * One FAQ entry: product, date, asker's phone number, question and answer.
 */
public class FAQInfo extends BaseEntity {

	/**
	 * Every field defaults to an empty string, so a field never set reads as empty text rather
	 * than null.
	 */
	private String product = "";
	private String date = "";
	private String mobileNum = "";
	private String ask = "";
	private String answer = "";

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
