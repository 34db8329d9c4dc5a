/*
 * A LinearLayout that finds the deepest visible child under a point, descending into nested
 * MyLayoutView children.
 */
package com.zalrorix.raindrop_package5686.style.product.photoframe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLayoutView extends LinearLayout {

	public MyLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children are tested from last to first, so a later-drawn child wins where children overlap.
	 * Each hit rect is shifted by the parent's offset: a parent at left 10, top 20 moves child
	 * rect (0,0,50,50) to (10,20,60,70), which contains the point (30,30). Returns null when no
	 * child matches.
	 */
	private View getChildViewByPoint(int x, int y, Rect parentRect,View parent) {
		Rect frame = new Rect();
		int count = ((MyLayoutView)parent).getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			View child = ((MyLayoutView)parent).getChildAt(i);
			if (child != null) {
				if (child.getVisibility() == View.VISIBLE) { 
					child.getHitRect(frame);
					frame.left +=parentRect.left;
					frame.top+=parentRect.top;
					frame.right+=parentRect.left;
					frame.bottom+=parentRect.top;
					if(frame.contains(x, y)){
						if(child instanceof MyLayoutView){
							return getChildViewByPoint(x, y,frame, child);
						}else {
							return child;
						}
					}
				}
			}
		}
		return null;
	}

	public View getChildViewByPoint(int x, int y) {
		Rect parentRect = new Rect();
		getHitRect(parentRect);
		return getChildViewByPoint(x, y, parentRect,this);
	}
}
