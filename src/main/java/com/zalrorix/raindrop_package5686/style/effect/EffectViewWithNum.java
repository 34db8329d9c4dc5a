/*
 * Draws the message button: the shared buttonBG bitmap at the origin, with the localized message
 * label centered over the bitmap width and a one-pixel white outline. Size and baseline come from
 * Constant.ScreenWidth, and unlisted widths draw only the bitmap.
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
 * 消息按钮
 * 
 */
public class EffectViewWithNum extends View {

	private int textSize = 14;
	private String text = "";

	public EffectViewWithNum(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		text = this.getResources().getString(R.string.message);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint mPaint = new Paint();

		// Width 240 gives size 11, 320 gives 14 and 480 gives 24. Other widths keep the default
		// size and draw no label below.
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

		// Example at width 320: size 14, baseline 14 + 12 = 26, and x = (bitmap width minus label
		// width) / 2. Measuring with the already sized paint keeps the centering in step with the
		// text actually drawn.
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
	 * effectColor goes on four one-pixel diagonal offsets, then textColor at the exact position
	 * covers their middle.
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
