/*
 * Loads an image from the app's assets on a background thread and hands the decoded Bitmap to a
 * LoadAssetsImageInterface callback. The first execute argument is a path prefix. The task tries
 * con_visualize.png, then .jpg, then .jpeg under that prefix, and uses the first one that opens.
 */
package com.zalrorix.rdbase.loadresource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalrorix.rdbase.MyConstant;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载assets目录下的 con_visualize图片异步类
 * 
 * 
 */
public class LoadAssetsImage extends AsyncTask<String, String, Bitmap> {

	private LoadAssetsImageInterface laii = null;// 回调接口，数据准备完毕后需要使用的画面实现回调接口即可。

	private Bitmap image = null;// 图片

	public LoadAssetsImage(LoadAssetsImageInterface laii) {
		this.laii = laii;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Runs on the UI thread. The result is null when none of the three files opens or decoding
		// fails, so the callback must accept null.
		this.laii.loadAssetsImageInterface(result);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream is = null;
		// MyConstant.mAssetManager must be set before the task runs. The file name is appended
		// directly to params[0], so "img/" gives "img/con_visualize.png".
		try {
			// 你的图片主机入口路径+con_visualize
			is = MyConstant.mAssetManager.open(params[0] + "con_visualize.png");
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// 图片不存在的话读取其他格式的图片
			try {
				is = MyConstant.mAssetManager.open(params[0]
						+ "con_visualize.jpg");
				image = BitmapFactory.decodeStream(is);
			} catch (IOException e1) {
				try {
					is = MyConstant.mAssetManager.open(params[0]
							+ "con_visualize.jpeg");
					image = BitmapFactory.decodeStream(is);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

}
