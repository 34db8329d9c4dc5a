/*
 * A Gallery that moves only by fling: onScroll is swallowed, and onFling snaps the horizontal
 * velocity to a fixed speed chosen by screen width.
 */
package com.zalrorix.raindrop_package5686.style.product.addone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.zalrorix.framework.constant.Constant;

public class WebViewGallery extends Gallery {

	public WebViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewGallery(Context context) {
		super(context);
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// For width 320, any velocityX above 300 becomes 700 and any below -300 becomes -700.
		// Slower flings and other widths pass through unchanged.
		if(Constant.ScreenWidth==240){
			if (velocityX > 200) {
				velocityX = 550;
			} else if (velocityX < -200) {
				velocityX = -550;
			}
		}else if(Constant.ScreenWidth==320){
			if (velocityX > 300) {
				velocityX = 700;
			} else if (velocityX < -300) {
				velocityX = -700;
			}
		}else if(Constant.ScreenWidth==480){
			if (velocityX > 300) {
				velocityX = 900;
			} else if (velocityX < -300) {
				velocityX = -900;
			}
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	/**
	 * Returning false without calling super means finger drags don't move the items.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

}
