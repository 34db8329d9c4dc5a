/*
 * Draws a string as bold, anti-aliased text with a one-pixel white outline. The text is centered
 * horizontally in the view, and its baseline sits at the text size. The setters only store a value
 * and schedule a redraw.
 */
package com.zalrorix.raindrop_package5686.style.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrorix.framework.constant.Constant;

/**
 * 带白色描边的居中文字
 * 
 */
public class EffectText extends View {

	private String text = "";
	private int textSize = 18;

	public EffectText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.postInvalidate(); // 更新该View的状态
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		this.postInvalidate(); // 更新该View的状态
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint mPaint = new Paint();
		// Known screens force the size here: width 240 gives 15, 320 gives 18, 480 by 800 gives 27
		// and 480 by 854 gives 32. Any other screen keeps the field as it is, so a value from
		// setTextSize only lasts on those other sizes.
		if (Constant.ScreenWidth == 240) {
			textSize = 15;
		} else if (Constant.ScreenWidth == 320) {
			textSize = 18;
		} else if (Constant.ScreenWidth == 480) {
			if (Constant.ScreenHeight == 800) {
				textSize = 27;
			} else if (Constant.ScreenHeight == 854) {
				textSize = 32;
			}
		}
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setFakeBoldText(true);
		drawEffectText(canvas, this.text,
				(int) ((this.getWidth() - mPaint.measureText(this.text)) / 2),
				textSize, 0xff725120, 0xffffffff, mPaint);
	}

	/**
	 * The four copies offset one pixel diagonally in effectColor form the outline, and the
	 * textColor pass drawn last covers their centre.
	 */
	private void drawEffectText(Canvas canvas, String text, int x, int y,
			int textColor, int effectColor, Paint paint) {
		paint.setColor(effectColor);
		canvas.drawText(text, x - 1, y - 1, paint);
		canvas.drawText(text, x - 1, y + 1, paint);
		canvas.drawText(text, x + 1, y - 1, paint);
		canvas.drawText(text, x + 1, y + 1, paint);
		paint.setColor(textColor);
		canvas.drawText(text, x, y, paint);
	}
}
