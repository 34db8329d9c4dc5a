/*
 * Runs one XML request and response exchange off the UI thread and hands the parsed entity, or an
 * error code, to a callback. doInBackground splits the given URL into host and path, takes the
 * request body from the parser and posts it through net. net picks a direct or cmwap-proxied route
 * from the current network and maps each failure to a numeric code string. Error replies are
 * retried up to twice before becoming an ErrorCode; otherwise the parser turns the reply into the
 * result that onPostExecute delivers.
 */
package com.zalrorix.framework.autoupdate;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 自动升级控制类
 * 
 */
public class AutoUpdateTask extends AsyncTask<String, String, BaseEntity> {

	private final int HTTP_HEAD_LENGTH = "http://".length();
	private final String HTTP_HEAD = "http://";

	private NetTaskResultInterface nwri = null; // 回调函数

	private AbstractBaseParser mBaseParse = null; // 数据解析器

	private Activity mActivity = null;

	private boolean isAutoCheck = false;
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	private String mainURL = "";
	private String subURL = "";

	/**
	 * Proxy host dialled instead of mainURL when checkNet reports a cmwap connection.
	 */
	private String cmwap = "10.0.0.172";

	public AutoUpdateTask(NetTaskResultInterface nwri,
			AbstractBaseParser parser, Activity activity, boolean isautocheck) {
		this.nwri = nwri;
		mBaseParse = parser;

		mActivity = activity;
		isAutoCheck = isautocheck;
	}

	/**
	 * Sets NetStyle from the active network: error when none is available, cmwap when a mobile
	 * network's extra info contains cmwap, normal otherwise. net calls it before every attempt, so
	 * each retry sees the current network.
	 */
	private void checkNet() {

		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isAvailable()) {
			NetStyle = NETSTYLE_ERROR;
			return;
		}

		if (networkinfo != null && networkinfo.isAvailable()) {

			String typenamelower = networkinfo.getTypeName().toLowerCase();
			// The type name is lowered before matching but the extra info is matched as is, so
			// only a lower-case cmwap there selects the proxy.
			if (typenamelower.indexOf("mobile") != -1 && networkinfo.getExtraInfo() != null
					&& networkinfo.getExtraInfo().indexOf("cmwap") != -1) {
				NetStyle = NETSTYLE_CMWAP;
			} else {
				NetStyle = NETSTYLE_NORMAL;

			}
		}
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		super.onPostExecute(result);
		// For a manual check, codes 10 to 14 reach the callback as an ErrorCode with an empty
		// code. Every other result, including parsed entities, passes through unchanged.
		if (!isAutoCheck) {
			// 过滤掉异常值
			if ((result instanceof ErrorCode)
					&& isException(((ErrorCode) result).getErrorCode())) {
				nwri.netTaskResultInterface(new ErrorCode(""));
			} else {
				nwri.netTaskResultInterface(result);
			}
		} else {
			nwri.netTaskResultInterface(result);
		}
	}

	/**
	 * 从URL中过滤出IP和子串
	 * 
	 * @param url
	 */
	private void checkURL(String url) {
		// Null or empty input returns at once and leaves mainURL and subURL unchanged.
		if ((url == null) || "".equals(url)) {
			return;
		}
		if (url.length() > HTTP_HEAD_LENGTH
				&& HTTP_HEAD.equals(url.substring(0, HTTP_HEAD_LENGTH))) {
			url = url.substring(HTTP_HEAD_LENGTH, url.length());
		}
		int position = url.indexOf("/");
		mainURL = url.substring(0, position);
		subURL = url.substring(position, url.length());
	}

	/**
	 * 是不是异常
	 * 
	 * @param string
	 * @return
	 */
	private boolean isException(String string) {
		// Codes 10 to 14 are the ones net returns on failure. Code 15, for an empty reply, is not
		// among them, so it is neither retried nor turned into an ErrorCode.
		return (string.equals("13")
				|| string.equals("10")
				|| string.equals("11")
				|| string.equals("12") || string
				.equals("14"));
	}

	// 发送请求并解析返回数据，网络异常时最多重试两次
	@Override
	protected BaseEntity doInBackground(String... params) {

		String sendtext = "";
		String backString = "";

		// params[0] must hold the service URL; checkURL has to run before net, which builds the
		// address from mainURL and subURL.
		checkURL(params[0]);

		sendtext = mBaseParse.getSendXML();

		backString = net(sendtext);

		// At most three attempts in total; any reply outside 10 to 14 ends the retries at once.
		if (isException(backString)) {
			backString = net(sendtext);
			if (isException(backString)) {
				backString = net(sendtext);
			}
		}


		if (isException(backString)) {
			return new ErrorCode(backString);
		}

		// A successful reply is handed back to the same parser that produced the request body.
		return mBaseParse.parser(backString);
	}

	/**
	 * 封装网络访问
	 * 
	 * @param sendtext
	 * @return 如果是网络错误，返回错误码
	 */
	private String net(String sendtext) {
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		BufferedWriter writer = null;

		ByteArrayOutputStream baos = null;
		String backString = "";
		URL url = null;
		try {
			checkNet();

			// On cmwap the connection goes to the proxy address with the original path, and the
			// real host travels in the X-Online-Host header.
			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				url = new URL("http://" + cmwap + this.subURL);
			} else {
				url = new URL("http://" + mainURL + this.subURL);
			}

			httpConnection = (HttpURLConnection) url.openConnection();

			if (NetStyle.equals(NETSTYLE_CMWAP)) {
				httpConnection.setRequestProperty("X-Online-Host", mainURL);
			}

			// 设置连接属性
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("content-type", "text/html");
			// Both connect and read timeouts are 60 000 ms.
			httpConnection.setConnectTimeout(60 * 1000);
			httpConnection.setReadTimeout(60 * 1000);
			httpConnection.connect();

			// 发送数据
			writer = new BufferedWriter(new OutputStreamWriter(
					httpConnection.getOutputStream(), "UTF-8"));
			writer.write(sendtext);
			writer.flush();
			writer.close();

			// 等待获取数据
			in = httpConnection.getInputStream();

			baos = new ByteArrayOutputStream();

			int offset = 0;
			byte[] b = new byte[256];

			// 读完数据即可返回
			while ((offset = in.read(b)) >= 0) {
				baos.write(b, 0, offset);
			}

			byte[] resultsByte = baos.toByteArray();
			baos.close();

			// 返回数据
			backString = new String(resultsByte, "UTF-8");

			in.close();
			// An empty body becomes code 15.
			if (backString == null || "".equals(backString)) {
				backString = "15";
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			backString = "10";
		} catch (ProtocolException e) {
			e.printStackTrace();
			backString = "11";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			backString = "12";
		} catch (IOException e) {
			// 这是当做权限或者网络错误

			e.printStackTrace();
			// Any other IOException becomes 13, or 14 when its text names an unknown host.
			// MalformedURLException, ProtocolException and UnsupportedEncodingException extend
			// IOException, so they are caught earlier with codes 10, 11 and 12.
			if (e.toString().toLowerCase().indexOf("unknownhost") != -1) {
				backString = "14";
			} else {
				backString = "13";
			}
		} finally {
			// Closing again here covers paths where an exception skipped the closes above.
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 关闭连接
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return backString;
	}
}
