package com.zalrorix.raindrop_package5686;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a view as the screen would (needs NATIVE graphics) and keeps what landed inside it, in
 * drawing order and once (a thing drawn twice at one place shows once): each text as
 * "text@x,y", each bitmap as "#colour@x,y" (colour at its centre, x,y its bottom centre). Also
 * touches a screen with raw screen coordinates.
 */
class Drawn extends Canvas {

	final List<String> items = new ArrayList<String>();

	Drawn(View view) {
		// The view must already be laid out: createBitmap fails on a width or height of 0.
		super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(this);
	}

	static String colour(Bitmap b) {
		// The pixel is printed as eight hex digits with alpha first, so opaque red gives
		// "#ffff0000".
		return String.format("#%08x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}

	@Override
	public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
		// The point is the bitmap's bottom centre: a 40×30 bitmap drawn at left 100, top 50 is
		// kept at 120,80.
		keep(colour(b), (int) left + b.getWidth() / 2, (int) top + b.getHeight());
		super.drawBitmap(b, left, top, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		keep(text, (int) x, (int) y);
		super.drawText(text, x, y, paint);
	}

	private void keep(String what, int x, int y) {
		String item = what + "@" + x + "," + y;
		// Only x is checked against the canvas; y is kept as drawn. A repeat of the same item at
		// the same place is skipped, so redraws do not grow the list.
		if (x >= 0 && x < getWidth() && !items.contains(item)) {
			items.add(item);
		}
	}

	static void touch(View screen, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The event is recycled right after dispatch, so nothing may keep it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		screen.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View screen, int x, int y) {
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		touch(screen, MotionEvent.ACTION_UP, x, y);
	}
}
