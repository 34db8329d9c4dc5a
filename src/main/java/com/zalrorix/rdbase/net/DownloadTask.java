/*
 * Downloads images for each task parameter on a background thread, preferring a copy cached under
 * the app's cache directory, and hands each result to a DownLoadImage callback. doInBackground
 * maps every parameter to a file name, then either reads the cached bytes or fetches them through
 * net(). Freshly fetched images are saved as PNG files, and each item is published as a
 * BitmapEntity. onProgressUpdate decodes the bytes on the UI thread and calls onUpload, and
 * onPostExecute calls onEnd. setDownloadInterface must run before execute, because the cache
 * lookup and the network check both read the stored context.
 */
package com.zalrorix.rdbase.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.rdbase.net.entity.BaseEntity;
import com.zalrorix.rdbase.net.entity.BitmapEntity;
import com.zalrorix.rdbase.net.interfaces.DownLoadImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Object, Object, Object> {
	private static final String MESSAGE_IMG = "messageImg";
	/**
	 * Delivery target for results; the download path publishes only when this is a DownLoadImage.
	 */
	private Object upLoadInterface = null;
	private Context mContext = null;

	/**
	 * Written by checkNet just before each remote fetch and read twice by net() for the same
	 * request; it stays empty until the first check.
	 */
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	private String cmwap = "10.0.0.172";
	/**
	 * Length of HTTP_HEAD, used to strip that prefix from links.
	 */
	private final int HTTP_HEAD_LENGTH = 7;
	private final String HTTP_HEAD = "http://";

	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values) {
		synchronized (this) {
			// Items that carry no bytes are dropped here, so no callback fires for them.
			if (values[0] instanceof BaseEntity) {
				BaseEntity base = (BaseEntity) values[0];
				byte[] bytes = base.getBytes();
				if (bytes == null) {
					return;
				}
				if (base instanceof BitmapEntity) {
					BitmapEntity bitmapEntity = (BitmapEntity) base;
					((DownLoadImage) upLoadInterface).onUpload(
							bitmapEntity.getUuid(), bitmapEntity.getTag(),
							BitmapFactory.decodeByteArray(bytes, 0,
									bytes.length));
				}
			}
		}
		super.onProgressUpdate(values);
	}

	public void setDownloadInterface(Object upLoadInterface, Context context) {
		this.upLoadInterface = upLoadInterface;
		this.mContext = context;
	}

	/**
	 * 检测当前网络状态，判断是否走cmwap代理
	 * **/
	private void checkNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(mContext.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {// 网络正常
			if (networkInfo != null && networkInfo.isAvailable()) {
				// A mobile network whose extra info contains "cmwap" switches to proxy mode; any
				// other available network counts as normal.
				if ((networkInfo.getTypeName().toLowerCase().indexOf("mobile") != -1)
						&& networkInfo.getExtraInfo() != null
						&& (networkInfo.getExtraInfo().indexOf("cmwap") != -1)) {
					NetStyle = NETSTYLE_CMWAP;
				} else {
					NetStyle = NETSTYLE_NORMAL;
				}
			}
		} else {// 网络异常
			NetStyle = NETSTYLE_ERROR;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (upLoadInterface instanceof DownLoadImage) {
			((DownLoadImage) upLoadInterface).onEnd();
		}
	}

	/**
	 * Buffers the whole file in 1024-byte chunks; returning null on a read failure makes
	 * doInBackground fall back to downloading.
	 */
	private byte[] getLocationImg(File file) {
		try (FileInputStream inStream = new FileInputStream(file)) {
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.flush();
			byte[] data = outStream.toByteArray();
			outStream.close();
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		for (int i = 0; i < params.length; i++) {
			byte[] bytes = null;
			Object object = params[i];
			File file = bitMapIsExistAtLocation(getPicName(object.toString()));
			if (file != null
					&& (bytes = getLocationImg(file)) != null) {// 本地存在
				BitmapEntity bitmapEntity = new BitmapEntity();
				// A uuid of 0 is replaced by the parameter's index, so the callback can match
				// results to input positions.
				if (bitmapEntity.getUuid() == 0) {
					bitmapEntity.setUuid(i);
				}
				bitmapEntity.setTag(object);
				bitmapEntity.setBytes(bytes);
				publishProgress(bitmapEntity);
			} else {// 本地不存在 下载
				if (object instanceof BaseEntity) {
					// Only form method 0 downloads anything; other values leave bytes null, and
					// the item is skipped without a callback.
					switch (((BaseEntity) params[i]).getFormMethod()) {
					case 0:
						bytes = net(((BaseEntity) params[i]).getUrl());
						break;
					default:
						break;
					}
				} else {
					// Any parameter that is not a BaseEntity is cast to String.
					bytes = net((String) params[i]);
				}
				if (bytes != null && upLoadInterface != null
						&& upLoadInterface instanceof DownLoadImage) {
					BitmapEntity bitmapEntity;
					if (object instanceof String) {
						bitmapEntity = new BitmapEntity();
					} else {
						// Non-String parameters are reused as the published entity, so they must
						// be BitmapEntity instances.
						bitmapEntity = ((BitmapEntity) object);
					}
					if (bitmapEntity.getUuid() == 0) {
						bitmapEntity.setUuid(i);
					}
					bitmapEntity.setTag(object);
					bitmapEntity.setBytes(bytes);
					// The bytes are decoded and re-encoded as PNG under the cache key; a later run
					// then finds them through bitMapIsExistAtLocation.
					saveBitToFile(getPicName(object.toString()),

					BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					publishProgress(bitmapEntity);
				}
			}
		}

		// The returned value reaches onPostExecute, which only forwards it to super.
		return params.length > 0 ? params[0] : null;
	}

	/**
	 * Returns the messageImg folder inside the app's cache directory, creating it on first use, or
	 * null when the cache directory is not writable.
	 */
	public File getExternalStoragePath() {
		File file = null;
		File cache = mContext.getCacheDir();
		if (cache.canWrite()) {
			file = new File(cache + "/" + MESSAGE_IMG);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return file;
	}

	public static String getPicName(String url) {
		// With no '/', lastIndexOf gives -1, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	/**
	 * Returns true only when a new file was written; an existing file is left untouched and yields
	 * false.
	 */
	private boolean saveBitToFile(String pictureName, Bitmap bitmap) {
		boolean sd = false;
		if (getExternalStoragePath() != null && bitmap != null) {
			File file;
			try {
				file = new File(getExternalStoragePath(), pictureName);
				if (file.exists()) {
					return false;
				}
				file.createNewFile();
				try (FileOutputStream fOut = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				}
				sd = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sd;
	}

	private File bitMapIsExistAtLocation(String pictureName) {
		File file = new File(getExternalStoragePath() + "/" + pictureName);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}

	private byte[] net(String link) {
		byte[] result = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		if (link != null && !"".equals(link)) {
			if (link.length() > HTTP_HEAD_LENGTH
					&& HTTP_HEAD.equals(link.substring(0, HTTP_HEAD_LENGTH))) {
				link = link.substring(HTTP_HEAD_LENGTH, link.length());
			}
			// A link with no '/' after the host gets the root path.
			if (link.indexOf("/") == -1) {
				link += "/";
			}
			// Splits at the first '/': for "a.com/img/x.png", href is "a.com" and urls is
			// "/img/x.png".
			int index = link.indexOf("/");
			String href = link.substring(0, index);
			String urls = link.substring(index, link.length());
			if (link != null) {
				try {
					if ("file://null".equals(link)) {// 无图片
						return null;
					} else if (link != null && !"".equals(link)
							&& link.contains("file:///")) {// 本地图片
						File file = new File(link.subSequence(7, link.length())
								.toString());
						// Read through inStream, which the finally block closes.
						inStream = new FileInputStream(file);
						byte[] buffer = new byte[1024];
						int len = -1;
						ByteArrayOutputStream fileBytes = new ByteArrayOutputStream();
						while ((len = inStream.read(buffer)) != -1) {
							fileBytes.write(buffer, 0, len);
						}
						byte[] data = fileBytes.toByteArray();
						fileBytes.close();
						result = data;
						return result;
					} else {
						String address;
						checkNet();
						// In proxy mode the request goes to the fixed cmwap host with the original
						// path, and the real host travels in the X-Online-Host header.
						if (NetStyle.equals(NETSTYLE_CMWAP)) {
							address = HTTP_HEAD + cmwap + urls;
						} else {
							address = HTTP_HEAD + href + urls;
						}
						url = new URL(address);
						conn = (HttpURLConnection) url.openConnection();
						if (NetStyle.equals(NETSTYLE_CMWAP)) {
							conn.setRequestProperty("X-Online-Host", href);
						}
						conn.setDoInput(true);
						conn.connect();
						inStream = conn.getInputStream();
						outStream = new ByteArrayOutputStream();
						// 将流读入字节数组返回
						byte[] ch = new byte[256]; // 256个字节一读取
						int len;
						// Appends every chunk until read returns -1 at end of stream.
						while ((len = inStream.read(ch)) >= 0) {
							outStream.write(ch, 0, len);
						}
						result = outStream.toByteArray();
						return result;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Both branches open inStream, so closing here covers the local-file read as
					// well as the HTTP read.
					if (outStream != null) {
						try {
							outStream.close();
							outStream = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
							inStream = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
}
