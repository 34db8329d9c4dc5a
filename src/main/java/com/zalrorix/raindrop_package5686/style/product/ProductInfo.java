/*
 * Plain value holder with paired getters and setters for one product. Nothing here reads assets or
 * decodes images, so the logo stays null until a caller sets it.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.graphics.Bitmap;

/**
 * 产品信息: display name, assets folder, logo file and its decoded logo.
 */
public class ProductInfo {

	private String name = "";
	private String path = "";
	private String logoPath = "";
	/**
	 * Null until set, unlike the string fields, which start empty.
	 */
	private Bitmap logo = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

}
