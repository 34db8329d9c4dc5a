package com.zalrorix.rdbase.net.entity;

/**
 * 下载实体: the address to fetch, how to fetch it (0 = download) and the bytes received.
 */
public class BaseEntity {

	private byte[] bytes = null;
	/**
	 * Only 0 is given a meaning here.
	 */
	private int formMethod = 0;
	private String url = "";

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getFormMethod() {
		return formMethod;
	}

	public void setFormMethod(int formMethod) {
		this.formMethod = formMethod;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The URL: DownloadTask names the cache file after it.
	 */
	@Override
	public String toString() {
		// Two entities with the same URL map to the same cache file name.
		return url;
	}
}
