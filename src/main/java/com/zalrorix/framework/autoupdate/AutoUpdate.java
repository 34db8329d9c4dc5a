/*
 * Carries the reply to the update check. The start activity offers a dialog only when update
 * equals "yes". That dialog adds describe after its own message text, and its download button
 * opens url for viewing.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 自动升级信息: update flag, description and download address.
 */
public class AutoUpdate extends BaseEntity {

	/**
	 * Empty defaults keep the "yes" comparison false for a reply that never set the flag.
	 */
	private String update = "";
	private String describe = "";
	private String url = "";

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
