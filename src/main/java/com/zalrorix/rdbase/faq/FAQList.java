/*
 * Holds one page of FAQ entries along with the page number and page flag as strings, filled by
 * FAQListparse.
 */
package com.zalrorix.rdbase.faq;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.ArrayList;

public class FAQList extends BaseEntity {

	private String pageNum = "";
	private String pageFlag = "";
	/**
	 * Starts as an empty list; FAQListparse replaces it with its own list when it reaches the
	 * faq_list end tag.
	 */
	private ArrayList<FAQInfo> faqList = new ArrayList<FAQInfo>(3);

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public ArrayList<FAQInfo> getFaqList() {
		return faqList;
	}

	public void setFaqList(ArrayList<FAQInfo> faqList) {
		this.faqList = faqList;
	}

}
