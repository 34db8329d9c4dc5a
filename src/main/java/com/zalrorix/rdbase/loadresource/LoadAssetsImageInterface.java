package com.zalrorix.rdbase.loadresource;

import android.graphics.Bitmap;

/**
 * 获取Bitmap的回调接口，数据准备完成后，实现这个接口即可
 * 
 * 
 */
public interface LoadAssetsImageInterface {
	/**
	 * 获取到Bitmap后自动回调
	 * 
	 * @param bitmap
	 *            原图
	 */
	void loadAssetsImageInterface(Bitmap bitmap);
}
