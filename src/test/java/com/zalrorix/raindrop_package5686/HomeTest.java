/*
 * Checks the home screen and its entries. After start, the flipper holds only the home view and
 * shows seven labels. Each of four entries pushes a second view holding a known widget, and Back
 * (the button, or the Back key where there is none) pops it again. The last test renders whole
 * windows into bitmaps and counts label-coloured pixels inside three custom views.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.zalrorix.rdbase.message.MessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** The home screen and the way each of its entries opens a screen and comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * A single flipper child means nothing but the home screen is open after start.
	 */
	@Test
	public void startShowsTheHomeEntries() {
		RainDrop_package5686 activity = AppRunner.start();
		assertEquals(1, activity.getFlipper().getChildCount());
		List<String> texts = AppRunner.texts(activity.getWindow().getDecorView());
		assertEquals(Arrays.asList("RainDrop", "Products", "About us", "Contact", "Online", "FAQ",
				"Login"), texts);
	}

	@Test
	public void eachEntryOpensItsScreenAndBackReturnsHome() {
		RainDrop_package5686 activity = AppRunner.start();
		View home = activity.getFlipper().getChildAt(0);
		// Each pair is a home entry id and a view id that must exist on the screen that entry
		// opens.
		int[][] entries = { { R.id.text1, R.id.productListGallery }, { R.id.text2, R.id.intro_pic },
				{ R.id.text3, R.id.contactListView }, { R.id.text4, R.id.webview } };
		for (int[] entry : entries) {
			home.findViewById(entry[0]).performClick();
			AppRunner.settle(300);
			View screen = activity.getFlipper().getCurrentView();
			// Two children: home below, the opened screen on top.
			assertEquals(2, activity.getFlipper().getChildCount());
			assertNotNull(screen.findViewById(entry[1]));
			View back = screen.findViewById(R.id.back);
			if (back != null) {
				back.performClick();
			} else {
				// the online page has no back button of its own: the Back key leaves it
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			AppRunner.settle(100);
			assertEquals(1, activity.getFlipper().getChildCount());
			// The identity check proves Back returns to the same home view and does not rebuild
			// it.
			assertTrue(activity.getFlipper().getCurrentView() == home);
		}
	}

	/**
	 * Each view's whole root is drawn into a bitmap. Pixels inside the view's window bounds that
	 * exactly equal 0xff725120 are counted, and more than 20 count as a drawn label. An exact
	 * match means any anti-aliased edge pixels are not counted.
	 */
	@Test
	public void customViewsDrawTheirLabels() {
		RainDrop_package5686 activity = AppRunner.start();
		View message = activity.findViewById(R.id.message);
		message.setVisibility(View.VISIBLE); // as after a login
		// The Back button comes from a separately built MessageView activity, so it has its own
		// root view.
		View back = Robolectric.buildActivity(MessageView.class).setup().get().findViewById(R.id.back);
		View[] views = { activity.findViewById(R.id.maintext), message, back };
		for (View view : views) {
			View screen = view.getRootView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			int[] at = new int[2];
			view.getLocationInWindow(at);
			int label = 0;
			for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
				for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
					label += picture.getPixel(x, y) == 0xff725120 ? 1 : 0;
				}
			}
			assertTrue(view + " draws its label", label > 20);
		}
	}
}
