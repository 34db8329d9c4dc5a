/*
 * Checks the two web screens on the home page, the intro and the online page. Each test opens its
 * entry and waits for the web view's first load, then reads the last loaded URL. For the online
 * page, the test calls the WebViewClient and the download listener directly as a page load would.
 * It then checks the progress bar and the intents started for dial, message and download links.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrorix.rdbase.MyConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The web pages from the home screen: the intro (About us) and the company's online page. The
 * web view draws nothing here; its client is driven as a page load would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest {

	/**
	 * The number follows tel=, and stays empty when logged out.
	 */
	private static final String ONLINE = "http://127.0.0.1:18686/online.html?tel=";

	private RainDrop_package5686 activity;

	@Before
	public void reset() {
		RainDrop_package5686.messages.clear();
		// Set before start so that a logged-in page can send it. It is static, so the @After
		// method clears it for other tests.
		MyConstant.mTelNum = "13800000001";
		activity = AppRunner.start();
	}

	@After
	public void forgetNumber() {
		MyConstant.mTelNum = null;
	}

	/**
	 * Polls up to 40 times, settling 50 each pass, until the web view has loaded a URL. It returns
	 * the web view even if none loaded.
	 */
	private WebView open(int entry, int webView) {
		activity.findViewById(entry).performClick();
		WebView web = (WebView) activity.getFlipper().getCurrentView().findViewById(webView);
		for (int i = 0; i < 40 && shadowOf(web).getLastLoadedUrl() == null; i++) {
			AppRunner.settle(50);
		}
		return web;
	}

	@Test
	public void introLoadsItsPage() {
		WebView intro = open(R.id.text2, R.id.intro_pic);
		assertEquals("file:///android_asset/android/intro/int_visualize.html",
				shadowOf(intro).getLastLoadedUrl());
	}

	@Test
	public void onlinePageSendsTheNumberAndHandsLinksOff() {
		// Only both together send the number: loggedOutOnlinePageSendsNoNumber keeps the same
		// number but leaves isLogined false and gets tel= empty.
		activity.isLogined = true; // as a login leaves it, with MyConstant.mTelNum
		WebView web = open(R.id.text4, R.id.webview);
		assertEquals(ONLINE + "13800000001&app_id=5686&infoId=2001", shadowOf(web).getLastLoadedUrl());
		View progress = activity.findViewById(R.id.progressbar);
		// The progress bar stays hidden until a page starts loading, shows during the load, and
		// hides again when the load finishes.
		assertEquals(View.INVISIBLE, progress.getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://127.0.0.1:18686/next", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(web, "http://127.0.0.1:18686/next");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		// Returning true means the web view does not load the tel link itself; a dial intent is
		// started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "smsto:123?body=x"));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The intent keeps the recipient but drops the ?body part.
		assertEquals("smsto:123", sms.getDataString());
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18686/a.pdf", "",
				"", "application/pdf", 1);
		// A download is handed off as a view intent for its URL.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18686/a.pdf", view.getDataString());
	}

	@Test
	public void loggedOutOnlinePageSendsNoNumber() {
		WebView web = open(R.id.text4, R.id.webview);
		assertEquals(ONLINE + "&app_id=5686&infoId=2001", shadowOf(web).getLastLoadedUrl());
	}
}
