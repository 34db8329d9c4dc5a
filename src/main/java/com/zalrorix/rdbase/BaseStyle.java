/*
 * Contract for a switchable page: init supplies its view, and the other two methods notify it.
 */
package com.zalrorix.rdbase;

import android.view.View;

public interface BaseStyle {
	/**
	 * 初始化接口
	 */
	public View init();
	/**
	 * 改变页面状态回调
	 */
	public void onLeave();
	/**
	 * 设置消息数量
	 */
	public void setMessageNum(int num);
}
