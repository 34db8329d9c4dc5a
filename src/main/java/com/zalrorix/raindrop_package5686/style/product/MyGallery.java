/*
 * Gallery that tells a tap from a slide: it keeps the down and up positions and, when neither axis
 * moved more than SLIDE_STEP, passes the child view under their midpoint to the setOnSlideClick
 * listener. Every event still goes on to Gallery, so its own scrolling works.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.zalrorix.raindrop_package5686.style.product.photoframe.MyLayoutView;

public class MyGallery extends Gallery{

	/**
	 * Pixels of movement on either axis beyond which a press counts as a slide.
	 */
	private static final float SLIDE_STEP=15f;
	private float[] downPos;
	private float[] upPos;
	private OnClickListener listener=null;
	private Context context=null;
	public MyGallery(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context=context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 手指一旦按下屏幕
			downPos=new float[2];
			downPos[0]=event.getX();
			downPos[1]=event.getY();
			break;
		case MotionEvent.ACTION_UP:// 手指离开屏幕
			upPos=new float[2];
			upPos[0]=event.getX();
			upPos[1]=event.getY();
			
			// The midpoint of down and up locates the tapped child.
			int x=(int)(downPos[0]+upPos[0])/2;
			int y=(int)(downPos[1]+upPos[1])/2;
			if(!isSlide()){
				View clickview=getClickView(x, y);
				if(clickview!=null&&listener!=null)
					listener.onClick(clickview);
			}
			// Cleared so isSlide reports false until a new down and up pair is recorded.
			upPos=null;
			downPos=null;
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 点击视图
	 */
	private View getClickView(int x,int y){
		View myView=null;
		int position=this.pointToPosition(x, y);
		if(position!=-1){
			// pointToPosition gives an adapter position, so the first visible position is
			// subtracted to get the child index; children must be MyLayoutView.
			myView=((MyLayoutView)this.getChildAt(position-this.getFirstVisiblePosition())).getChildViewByPoint(x, y);
		}
		return myView;
	}
	/**
	 * 是否滑动
	 */
	private boolean isSlide(){		
		if (downPos != null && upPos != null) {
			if (Math.abs(downPos[0]-upPos[0]) > SLIDE_STEP
					|| Math.abs(downPos[1]-upPos[1]) > SLIDE_STEP) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 设置自定义点击事件
	 */
	public void setOnSlideClick(OnClickListener listener){
		this.listener=listener;
	}
}
