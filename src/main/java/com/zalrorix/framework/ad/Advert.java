/*
 * Holds the advert reply that the start activity acts on. Only when result equals "true" does it
 * keep adUrl and start downloading the image at adImg.
 */
package com.zalrorix.framework.ad;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 广告: image address, link address and result flag.
 */
public class Advert extends BaseEntity {

	/**
	 * Each field starts as an empty string, so a reply that never set result compares unequal to
	 * "true" without a null check.
	 */
	private String adImg = "";
	private String adUrl = "";
	private String result = "";

	public String getAdImg() {
		return adImg;
	}

	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
