/*
 * Builds the intro screen for the host activity and hands its view back from init. The first init
 * call inflates the layout and wires the back and message buttons to the activity's navigation. It
 * also sets up a zoomable, transparent WebView that shows a bundled HTML page and fills in the
 * message-count badge. Later init calls reuse the cached view and only update the message controls
 * for the current login state. loadAssetsImageInterface stores a bitmap, and onLeave drops that
 * reference again.
 */
package com.zalrorix.raindrop_package5686.style.intro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.loadresource.LoadAssetsImageInterface;

public class Intro implements LoadAssetsImageInterface, BaseStyle {

	/**
	 * Root view, null until the first init call; the null check on it makes every other view field
	 * and registration happen exactly once.
	 */
	private View intro = null;
	private RainDrop_package5686 activity = null;
	private TextView back = null;
	private WebView intro_webView = null;
	private TextView intro_Message = null;
	
	public Intro(RainDrop_package5686 activity) {
		this.activity = activity;
	}
	
	private TextView messageNum = null;

	/**
	 * 初始化方法，在Activity里面调用
	 * 
	 * @return
	 */
	@Override
	public View init() {
		if (intro == null) {
			intro = activity.getLayoutInflater().inflate(R.layout.intro, null);
			back = (TextView) intro.findViewById(R.id.back);
			back.setOnClickListener(clickBack);
			intro_webView = (WebView) intro.findViewById(R.id.intro_pic);
			intro_webView.setBackgroundColor(Color.TRANSPARENT);
			intro_webView.getSettings().setSupportZoom(true);

			intro_webView.getSettings().setDefaultTextEncodingName("UTF-8");
			intro_webView.getSettings().setBuiltInZoomControls(true);
			intro_webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色,透明
			// Initial scale is set only for screen widths of 240, 320 and 480; any other width
			// keeps the WebView's default scale.
			if(Constant.ScreenWidth == 240) {
				intro_webView.setInitialScale(43);
			}else if(Constant.ScreenWidth == 320) {
				intro_webView.setInitialScale(63);
			}else if(Constant.ScreenWidth == 480) {
				intro_webView.setInitialScale(96);
			}
		
			intro_Message = (TextView) intro.findViewById(R.id.message);
			intro_Message.setOnClickListener(clickMessage);
			messageNum = (TextView) intro.findViewById(R.id.messagenum);
			// Seeds the badge with the current size of the activity's static message list, then
			// passes the same view to the activity's message-receive registration; both run once
			// because they sit inside the first-call guard.
			activity.setShowMessageNum(messageNum,
					RainDrop_package5686.messages.size());
			
			activity.regMessageReceive(messageNum);
			intro_webView.loadUrl("file:///android_asset/android/intro/int_visualize.html");
		}
		
		// Runs on every init call: logged out hides both the message button and its count, while
		// logged in shows the button but leaves the count's visibility as it was.
		if (!activity.isLogined) {
			intro_Message.setVisibility(View.INVISIBLE);
			messageNum.setVisibility(View.INVISIBLE);
		} else {
			intro_Message.setVisibility(View.VISIBLE);
		}
		
		return intro;
	}

	private OnClickListener clickMessage = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			activity.showMessage();
		}
	};

	private OnClickListener clickBack = new OnClickListener() {

		@Override
		public void onClick(View v) {

			activity.showFlipperPrevious();

		}
	};

	private Bitmap mIntroImage = null;

	@Override
	public void onLeave() {
		// Clears the bitmap reference set by loadAssetsImageInterface, so only an image delivered
		// after leaving is kept.
		if (null != mIntroImage) {
			if (!mIntroImage.isRecycled()) {

			}
			mIntroImage = null;
		}
	}

	@Override
	public void loadAssetsImageInterface(Bitmap image) {
		mIntroImage = image;
	}

	@Override
	public void setMessageNum(int num) {
		
	}
}
