/*
 * Holds one message row. Before saving, the start activity fills content, imgUrl and a datetime
 * formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.zalrorix.rdbase.message.contact;

/**
 * 消息信息: one stored message with its database id, text, time and image address.
 */
public class MessageInfo {

	/**
	 * Left empty on messages the start activity builds, since it never sets one.
	 */
	private String id = "";
	private String content = "";
	private String datetime = "";
	private String imgUrl = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
