/*
 * Shows a remote page inside the activity. init inflates the web layout once, checks the network
 * and loads a start URL built from resource strings, adding the stored phone number only when the
 * activity is logged in. loadUrl clears cache and history, installs the client, the download
 * handler and the settings, then passes the URL through an AsyncTask that posts the load back to
 * the UI thread. The client shows the progress bar during loads, requests the start URL again once
 * per init on a cmwap network, and passes tel: and smsto: links to the dialer or the messaging
 * app.
 */
package com.zalrorix.rdbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;

public class BrowserWeb implements BaseStyle {
	private RainDrop_package5686 activity;
	private WebView webView = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Set by each init and cleared after the first finished page on cmwap, so that reload happens
	 * at most once per init.
	 */
	private boolean isFirstRunTime = false;
	private View web = null;
	/**
	 * Holds one of the three NETSTYLE values; checkNet refreshes it in init and after every
	 * finished page.
	 */
	private String NetStyle = "";
	private final String NETSTYLE_ERROR = "error";
	private final String NETSTYLE_NORMAL = "normal";
	private final String NETSTYLE_CMWAP = "cmwap";
	public BrowserWeb(RainDrop_package5686 activity) {
		this.activity = activity;
	}

	@Override
	public View init() {
		// The view tree is inflated only on the first init; later calls reuse it and just reload
		// the start URL.
		if (web == null) {
			web = activity.getLayoutInflater().inflate(R.layout.web, null);
			mProgressBar = (ProgressBar) web.findViewById(R.id.progressbar);
			mProgressBar.setVisibility(View.INVISIBLE);
			webView = (WebView) web.findViewById(R.id.webview);
		}
		this.isFirstRunTime = true;
		this.checkNet();
		String url = activity.getResources().getString(R.string.url);
		String appId = activity.getResources().getString(R.string.appid);
		String infoid = activity.getResources().getString(
				R.string.infoaddressid);
		if (activity.isLogined)
			loadUrl(url + "?tel=" + MyConstant.mTelNum + "&app_id=" + appId
					+ "&infoId=" + infoid);
		else
			loadUrl(url + "?tel=" + "" + "&app_id=" + appId + "&infoId="
					+ infoid);
		return web;
	}

	@Override
	public void onLeave() {

	}

	public void setMessageNum(int num) {

	}

	/**
	 * A missing or unavailable active network gives error. A network whose type name contains
	 * MOBILE and whose extra info contains cmwap gives cmwap; anything else gives normal.
	 */
	private void checkNet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isAvailable())) {
			if ((networkInfo.getTypeName().indexOf("MOBILE") != -1)
					&& (networkInfo.getExtraInfo() != null)
					&& (networkInfo.getExtraInfo().indexOf("cmwap") != -1)) {
				NetStyle = NETSTYLE_CMWAP;
			} else {
				NetStyle = NETSTYLE_NORMAL;
			}
		} else {
			NetStyle = NETSTYLE_ERROR;
		}
	}

	private void loadUrl(String url) {
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebViewClient(mWebViewClient);
		webView.setDownloadListener(downloadListener);
		// 手机网络配置
		webView.getSettings().setBlockNetworkImage(false);
		// 支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// Only the first array element is read. doInBackground just posts the load through
		// runOnUiThread, since WebView methods must run on the UI thread.
		new loadNews().execute(new String[] {url,null,null});
	}

	private class loadNews extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			loadWebUrl(params[0]);
			return null;
		}
		
	}
	public void loadWebUrl(final String url) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(url);
			}

		});
	}

	private DownloadListener downloadListener = new DownloadListener() {

		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	};
	private WebViewClient mWebViewClient = new WebViewClient() {
		// set when a tel:/smsto: link was handed off, so the page goes back once it finishes
		private boolean isAndroid = false;

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.INVISIBLE);
			checkNet();
			// Loads the same start URL that init built, calling the web view directly rather than
			// loadUrl.
			if ((NetStyle.equals(NETSTYLE_CMWAP)) && isFirstRunTime) {
				isFirstRunTime = false;
				String url1 = activity.getResources().getString(R.string.url);
				String appId = activity.getResources()
						.getString(R.string.appid);
				String infoid = activity.getResources().getString(
						R.string.infoaddressid);
				if (activity.isLogined)
					webView.loadUrl(url1 + "?tel=" + MyConstant.mTelNum
							+ "&app_id=" + appId + "&infoId=" + infoid);
				else
					webView.loadUrl(url1 + "?tel=" + "" + "&app_id=" + appId + "&infoId="
							+ infoid);
			}
			// goBack runs only when history allows it, and the flag is cleared first, so one
			// hand-off steps back once.
			if (isAndroid) {
				isAndroid = false;
				if (webView.canGoBack())
					webView.goBack();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL, including tel: and smsto:, is loaded in the view before any hand-off.
			view.loadUrl(url);
			if (url.indexOf("tel:") == 0) {
				isAndroid = true;
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				activity.startActivity(intent);
			} else {
				if (url.indexOf("smsto:") == 0) {
					// The number runs from the first colon to the first '?', or to the end of the
					// URL, so smsto:555?body=x gives 555. The sms_body extra is set to an empty
					// string.
					int end = url.indexOf("?");
					if (end < 0)
						end = url.length();
					String smsNum = url.substring(url.indexOf(":") + 1, end);
					isAndroid = true;
					Uri uri = Uri.parse("smsto:" + smsNum);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					activity.startActivity(it);
				}
			}
			return true;
		}
	};

}
