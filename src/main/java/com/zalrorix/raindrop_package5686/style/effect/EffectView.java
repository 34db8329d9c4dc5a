/*
 * Draws a back button: the shared buttonBG bitmap at the top-left corner, with the localized back
 * label centered across the bitmap's width in outlined bold text. Text size and baseline follow
 * Constant.ScreenWidth, and only widths 240, 320 and 480 get a label.
 */
package com.zalrorix.raindrop_package5686.style.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;

/**
 * 返回按钮
 * 
 */
public class EffectView extends View {
	private int textSize = 14;
	private String text = "";

	public EffectView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		text = this.getResources().getString(R.string.back);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint mPaint = new Paint();
		// Widths 240, 320 and 480 give text sizes 11, 14 and 24. Any other width leaves the Paint
		// at its default size.
		if (Constant.ScreenWidth == 240) {
			mPaint.setTextSize(textSize - 3);
		} else if (Constant.ScreenWidth == 320) {
			mPaint.setTextSize(textSize);
		} else if (Constant.ScreenWidth == 480) {
			mPaint.setTextSize(textSize + 10);
		}
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setFakeBoldText(true);
		canvas.drawBitmap(RainDrop_package5686.buttonBG, 0, 0, mPaint);

		// Each baseline is textSize plus an offset: 20 at width 240, 26 at 320 and 37 at 480.
		// Centering uses buttonBG's width, not the view's, so the label lines up with the bitmap
		// drawn at the origin.
		if (Constant.ScreenWidth == 240) {
			drawEffectText(
					canvas,
					this.text,
					(int) ((RainDrop_package5686.buttonBG
							.getWidth() - mPaint.measureText(this.text)) / 2),
					textSize + 6, 0xff725120, 0xffffffff, mPaint);
		} else if (Constant.ScreenWidth == 320) {
			drawEffectText(
					canvas,
					this.text,
					(int) ((RainDrop_package5686.buttonBG
							.getWidth() - mPaint.measureText(this.text)) / 2),
					textSize + 12, 0xff725120, 0xffffffff, mPaint);
		} else if (Constant.ScreenWidth == 480) {
			drawEffectText(
					canvas,
					this.text,
					(int) ((RainDrop_package5686.buttonBG
							.getWidth() - mPaint.measureText(this.text)) / 2),
					textSize + 23, 0xff725120, 0xffffffff, mPaint);
		}
	}

	/**
	 * Outline first: four white copies shifted one pixel diagonally, then the label colour on top
	 * at the exact position.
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
