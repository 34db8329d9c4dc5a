/*
 * Holds the six text fields of one server packet. Each defaults to empty, and a short line fills
 * missing fields with empty text, so no getter returns null for a parsed packet. OutPacket reuses
 * these fields for sending.
 */
package com.zalrorix.rdbase.message.packet;

/**
 * 接收的数据包: one line read from the message server (see CommThread for the wire format).
 */
public class InPacket {

	/**
	 * Order on the wire is cmd, err, type, uid, cnt, url; a login packet carries the password in
	 * cnt.
	 */
	private String cmd = "";
	private String err = "";
	private String type = "";
	private String uid = "";
	private String cnt = "";
	private String url = "";

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getCnt() {
		return cnt;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
