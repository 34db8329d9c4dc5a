/*
 * A WebView built to sit as a page in a horizontal gallery. The constructor's initView sets zoom,
 * JavaScript, transparency, an initial scale based on screen width, a download handler and a
 * client that toggles the activity's indeterminate progress. onTouchEvent passes touches to the
 * page while it sits at left 0 and turns short taps into calls on the stored click listener. It
 * hands horizontal drags that start at either scroll edge to the parent, so swiping past the edge
 * of the page moves the gallery.
 */
package com.zalrorix.raindrop_package5686.style.product.addone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;

import com.zalrorix.framework.constant.Constant;

public class SleekWebView extends WebView {
	private Context mContext;
	private float lastTouchX;
	private float lastTouchY;
	private int maxScrollX=-1;
	/**
	 * Set once a drag is handed to the parent; it keeps the page from getting events until
	 * ACTION_UP clears it.
	 */
	private boolean mParentIsScroll=false;
	private OnClickListener mListener;
	private int getMaxScrollX()
	{
		// Falls back to the scroll range minus the visible width when no positive maximum was
		// stored; maxScrollX starts at -1 and is never set here, so the computed value is always
		// used.
		return maxScrollX>0?maxScrollX:getVerticalScrollbarWidth()+computeHorizontalScrollRange() -getWidth();
	}
	public SleekWebView(Context context) {
		this(context,null);
	}

	/**
	 * Long presses do nothing: false is returned without calling super.
	 */
	public boolean performLongClick()
	{
		return false;
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		mListener =l;
		super.setOnClickListener(l);
	}
	private void initView() {
		// A do-nothing default listener keeps mListener non-null, since onTouchEvent calls it
		// without a check.
		setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		//手机网络配置
		this.getSettings().setBlockNetworkImage(false);
		//支持缩放
		this.getSettings().setSupportZoom(true);
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		this.getSettings().setBuiltInZoomControls(true);
		//设置使页面支持透明效果
		this.setBackgroundColor(Color.TRANSPARENT);
		//按屏幕宽度设置初始缩放
		if(Constant.ScreenWidth==240)
		this.setInitialScale(44);
		else if(Constant.ScreenWidth==320)
			this.setInitialScale(64);
		else if(Constant.ScreenWidth==480)
			this.setInitialScale(96);
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		getSettings().setSupportMultipleWindows(true);
		getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		setWebViewClient(mWebViewClient);
	
	}
	public SleekWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		mContext = context;
	}
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		int dx = movedX(evt);
		boolean move = moved(evt);
		
		// The page gets events only while the parent isn't scrolling and this view sits at left 0.
		// A release that moved 15 pixels or less on both axes since the last ACTION_DOWN counts as
		// a tap.
		if (!mParentIsScroll&& getLeft()==0) {
			super.onTouchEvent(evt);
			if(!move && evt.getAction()==MotionEvent.ACTION_UP)
			{
				mListener.onClick(SleekWebView.this);
			}
		}
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = evt.getX();
			lastTouchY = evt.getY();
			// A touch-down mid-page stays local. At scroll 0 or at the right edge, ACTION_DOWN is
			// also forwarded so the parent starts tracking a gesture it may take over.
			if (getScrollX() != getMaxScrollX()
					&& getScrollX() != 0&& getLeft()==0) {
				break;
			}else if(getLeft()==0){
				if (getParent() != null)
					((View) this.getParent()).onTouchEvent(evt);
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag of more than 20 pixels right at scroll 0, or more than 20 left at the right
			// edge, goes to the parent. For example, a touch-down at x 100 that moves to x 125
			// gives dx 25.
			if (getScrollX() == 0 && dx > 20 && getParent() != null) {
				((View) this.getParent()).onTouchEvent(evt);
				mParentIsScroll=true;
			} else {
				if (getScrollX() == getMaxScrollX() && dx < -20
						&& getParent() != null){
					((View) this.getParent()).onTouchEvent(evt);
					mParentIsScroll=true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The parent gets ACTION_UP only if it took the drag, and the flag is reset for the
			// next gesture.
			if (getParent() != null && mParentIsScroll) {
				((View) this.getParent()).onTouchEvent(evt);
			}
			mParentIsScroll=false;
			break;
		}
		return true;
	}
	private boolean moved(MotionEvent evt) {
		return Math.abs(evt.getX() - lastTouchX) > 15 || Math.abs(evt.getY()
				- lastTouchY) > 15;
	}
	private int movedX(MotionEvent evt) {
		return (int) (evt.getX() - lastTouchX);
	}
	/**
	 * Instance initializers run right after super(...) returns, so this client exists before
	 * initView installs it. Each callback casts mContext to Activity, so the view must be built
	 * with an Activity context.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onLoadResource(WebView view, String url) {
			((Activity) mContext).setProgressBarIndeterminateVisibility(true);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			((Activity) mContext).setProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((Activity) mContext).setProgressBarIndeterminateVisibility(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true; // loaded above, so the web view doesn't load it again
		}
	};
}
