/*
 * Downloads an image on a background thread and hands the decoded Bitmap to a callback.
 * doInBackground splits the first argument into a host and a path, then calls net() up to three
 * times until one of those calls returns a bitmap. Each call to net() re-checks connectivity,
 * builds the request URL from the split parts and decodes the whole response. onPostExecute then
 * runs on the UI thread and passes the result to the callback, or shows an alert instead when the
 * download failed and errors are to be shown.
 */
package com.zalrorix.framework.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.raindrop_package5686.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 新建
 */
public class NetTaskDownImage extends
		AsyncTask<String, String, Bitmap> {
	/**
	 * Length of HTTP_HEAD; checkURL needs the two to stay in step to test and strip the prefix.
	 */
	private final int HTTP_HEAD_LENGTH = 7;
	private final String HTTP_HEAD = "http://";

	/**
	 * Host part and path part set by checkURL; net() reads both, so checkURL must run before it.
	 */
	private String mainURL = "";
	private String subURL = "";
	private NetTaskDownImageResultInterface nwri = null;
	private Activity mActivity = null;
	private boolean isShowError = false;
	/**
	 * Set by checkNet before each request attempt to one of the three NETSTYLE values.
	 */
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	/**
	 * Host that takes the place of mainURL in the request URL when NetStyle is cmwap.
	 */
	private String cmwap = "10.0.0.172";

	public NetTaskDownImage(NetTaskDownImageResultInterface al, Activity activity, boolean isShowError) {
		nwri = al;
		mActivity = activity;
		this.isShowError = isShowError;
	}
	
	/**
	 * 检查URL地址
	 * @param url
	 */
	private void checkURL(String url){
		if(url != null && !"".equals(url)){
			if (url.length() > HTTP_HEAD_LENGTH) {
				if (HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))) {
					url = url.substring(HTTP_HEAD_LENGTH, url.length());
				}
			}
			int position = url.indexOf("/");
			mainURL = url.substring(0, position);
			subURL = url.substring(position, url.length());
		}
	}
	/**
	 * 检测网络连接情况
	 */
	private void checkNet() {
		//获取当前活动的网络信息
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or an unavailable one, gives error; a mobile network whose extra info
		// contains cmwap gives cmwap; every other case gives normal.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
		} else if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getTypeName().toLowerCase().indexOf("mobile") != -1) {
				if(networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().indexOf("cmwap") != -1){
					NetStyle = NETSTYLE_CMWAP;
				}else{
					NetStyle = NETSTYLE_NORMAL;
				}
			}else{
				NetStyle = NETSTYLE_NORMAL;
			}
		}		
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// With a null bitmap and isShowError set, only the alert is shown and the callback is not
		// called; in every other case the callback gets the result, which may be null.
		if (result == null) {
			if(this.isShowError){
				String message = mActivity.getResources().getString(R.string.downloadimageerror);
				AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
				dlg.setMessage(message);
				dlg.setPositiveButton(R.string.ok, null);
				dlg.show();
			}else{
				nwri.netTaskDownImageResultInterface(result);
			}
		} else {
			nwri.netTaskDownImageResultInterface(result);
		}
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		this.checkURL(url[0]);
		// Up to three attempts; each later attempt runs only if the one before it returned null.
		Bitmap bitmap = net();
		if(bitmap == null){
			bitmap = net();
			if(bitmap == null){
				bitmap = net();
			}
		}
		if(bitmap == null){
			return null;
		}else{
			return bitmap;
		}
	}
		
	private Bitmap net(){
		URL myFileUrl = null;
		Bitmap bitmap = null;
		byte[] response = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			//检测网络连接
			checkNet();
			String 	httpUrl = "";
			// Only cmwap changes the request: it goes to the cmwap host and carries the real host
			// in X-Online-Host, while error and normal both go straight to mainURL.
			if(NetStyle.equals(NETSTYLE_CMWAP)){
				httpUrl = this.HTTP_HEAD + cmwap + subURL;
			}else{
				httpUrl = this.HTTP_HEAD + mainURL+subURL;
			}
			myFileUrl = new URL(httpUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			if(NetStyle.equals(NETSTYLE_CMWAP)){
				conn.setRequestProperty("X-Online-Host", mainURL);   
			}
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] ch = new byte[256];
			int len = 0;
			// Copies the body in 256-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(ch)) >= 0) {
				baos.write(ch, 0, len);
			}
			response = baos.toByteArray();

			// decodeByteArray returns null for bytes it cannot decode, and doInBackground treats
			// that like a failed attempt.
			bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
			
			return bitmap;

		} catch (MalformedURLException e) {
			// Each of these failures is printed and turns the attempt into null, which lets
			// doInBackground try again.
			e.printStackTrace();
			return null;
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			// Both streams are closed whether the attempt succeeded or threw; errors while closing
			// are only printed.
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}			
	}

}
