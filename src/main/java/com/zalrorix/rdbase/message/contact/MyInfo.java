/*
 * Holds a user id and password as plain strings, both empty until set; nothing here checks them.
 */
package com.zalrorix.rdbase.message.contact;

/**
 * 我的信息: the logged-in user's id and password.
 */
public class MyInfo {

	private String userID = "";
	private String userPwd = "";

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

}
