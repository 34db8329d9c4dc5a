/*
 * Callback receiving a bitmap with an index and object, then an end notice.
 */
package com.zalrorix.rdbase.net.interfaces;

import android.graphics.Bitmap;

public interface DownLoadImage {
	void onUpload(int current, Object object, Bitmap bitmap);
	void onEnd();
}
