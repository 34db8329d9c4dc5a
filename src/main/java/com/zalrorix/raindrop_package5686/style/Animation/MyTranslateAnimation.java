/*
 * Moves an item and/or item page horizontally one unit per step on its own thread, pausing about 7
 * ms between steps and asking the view to redraw after each, until it has taken as many steps as
 * the two constructor positions are apart. Setters must be called before start(); the listener
 * hears start and end once each, and is then cleared.
 */
package com.zalrorix.raindrop_package5686.style.Animation;

import android.view.View;

import com.zalrorix.raindrop_package5686.style.product.ImageGallery;
import com.zalrorix.raindrop_package5686.style.product.ProductListGallery;

public class MyTranslateAnimation extends Thread {
	
	private int srcX = 0;
	private int toX = 0;
	private final long duration = 7;
	private ImageGallery.ParentItem item = null;
	private ProductListGallery.ItemPage itemPage = null;
	private boolean isToLeft = false;
	private View view = null;
	private MyTranslateAnimationLinstener listener = null;
	
	public MyTranslateAnimation(int srcX, int toX){
		this.srcX = srcX;
		this.toX = toX;
	}

	public void setItem(ImageGallery.ParentItem item) {
		this.item = item;
	}
	
	public void setItemPage(ProductListGallery.ItemPage itemPage) {
		this.itemPage = itemPage;
	}

	/**
	 * The step count is the absolute gap, so srcX 10 and toX 4 gives six steps; direction comes
	 * only from isToLeft, never from the sign of the gap.
	 */
	private int dis() {
		return Math.abs(this.toX - this.srcX);
	}
	
	public void setToLeft(boolean isToLeft) {
		this.isToLeft = isToLeft;
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public void setBackResult(MyTranslateAnimationLinstener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// The start comes from the target's current x, not srcX; if both targets are set, the
		// page's x wins and both then receive the same values.
		int x = 0;
		
		if (null != this.item) {
			x = this.item.getX();
		}
		if (null != this.itemPage) {
			x = this.itemPage.getX();			
		}
		int dis = 0;
		if (null != this.listener) {
			this.listener.onMyTranslateAnimationStart();
		}
		while (dis < this.dis()) {
			if (this.isToLeft) {
				x--;
			} else {
				x++;
			}
			if (null != item) {
				item.setX(x);
			}
			if (null != itemPage) {
				itemPage.setX(x);
			}
			dis++;
			 try {
				synchronized (this) {
					// A timed wait on this object acts as the step delay; a notify on this object
					// would end a pause early.
					this.wait(this.duration);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (null != this.view) {
				this.view.postInvalidate();
			}
		}
		if (null != listener) {
			this.listener.onMyTranslateAnimationEnd();
			this.listener = null;
		}
	}
	
}
