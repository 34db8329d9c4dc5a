/*
 * Callback that receives the downloaded bitmap, which may be null.
 */
package com.zalrorix.framework.net;

import android.graphics.Bitmap;

/**
 * 下载图片通知接口
 */
public interface NetTaskDownImageResultInterface {

	void netTaskDownImageResultInterface(Bitmap result);
}
