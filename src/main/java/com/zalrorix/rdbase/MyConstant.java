/*
 * Holds static values shared across the app; MessageBrowser reads and deletes messages through
 * myDBManager, so it must be assigned first.
 */
package com.zalrorix.rdbase;

import android.content.res.AssetManager;

import com.zalrorix.rdbase.message.DatabaseManager;

public class MyConstant {
	public static final String BASEPATH = "android";

	public static AssetManager mAssetManager = null;

	public static String Msg = null;

	public static String mTelNum = null;

	public static DatabaseManager myDBManager = null;
}
