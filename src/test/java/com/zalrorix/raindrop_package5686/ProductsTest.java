/*
 * Checks the product list and product pages opened from the home screen. Taps and swipes are raw
 * touches on the decor view, and the list is read back by drawing the gallery into Drawn. Each
 * product is then read as its drawn name plus the colour of the logo drawn before it, and compared
 * with the name from mDataName and the centre colour of the folder's visualize image. The index
 * dots are read from the resource each dot image was created from. Product pages are identified by
 * the last URL loaded in the selected web view.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalrorix.raindrop_package5686.style.product.ImageGallery;
import com.zalrorix.raindrop_package5686.style.product.ProductList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Products from the home screen: the list pages of android/product/ and a product's pages. Taps
 * are at the photo frames of the default 320x470 screen: columns x 95 and 225, rows y 140 and 300.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsTest {

	private RainDrop_package5686 activity;
	private View screen;

	@Before
	public void reset() {
		// The static name map and number survive between tests.
		// unnamedFolderIsLeftOutAndProductWithoutPagesOrNumberSaysSo edits mDataName only after
		// start().
		RainDrop_package5686.mDataName.clear();
		RainDrop_package5686.messages.clear();
		ProductList.mTelNum = null;
	}

	private void start() {
		activity = AppRunner.start();
		screen = activity.getWindow().getDecorView();
	}

	private void openList() {
		activity.findViewById(R.id.text1).performClick();
		// At least one settle always runs, then polling continues until a product is drawn, up to
		// 40 passes.
		for (int i = 0; i < 40 && (i == 0 || page().isEmpty()); i++) {
			AppRunner.settle(50);
		}
	}

	private ImageGallery gallery() {
		return (ImageGallery) activity.findViewById(R.id.productListGallery);
	}

	private List<String> drawn() {
		return new Drawn(gallery()).items;
	}

	/** The products drawn on the list now, each its name and the colour of the logo above it. */
	private List<String> page() {
		// Walks the items of one drawing of the gallery. Each text is a product name, paired with
		// the item two places before it, the logo bitmap. substring(0, 9) keeps "#" and eight hex
		// digits and drops the "@x,y" part, so "Hat@..." after "#ff123456@..." gives
		// "Hat#ff123456". The loop starts at 2 because a name needs two items before it.
		List<String> drawn = drawn();
		List<String> page = new ArrayList<String>();
		for (int i = 2; i < drawn.size(); i++) {
			if (!drawn.get(i).startsWith("#")) {
				page.add(drawn.get(i).split("@")[0] + drawn.get(i - 2).substring(0, 9));
			}
		}
		return page;
	}

	private String product(String folder, String name) throws Exception {
		// Same form as page(): the name followed by the centre colour of that folder's visualize
		// image.
		return name + Drawn.colour(BitmapFactory.decodeStream(activity.getAssets().open(
				"android/product/" + folder + "/" + folder + "_visualize.png")));
	}

	/** A finger across the list at y 200, then the page animation run out (5 s at most). */
	private void swipe(int fromX, int toX) {
		// Down, a midpoint move, the end move and up, all at y 200 in the list. Example:
		// swipe(250, 50) moves through x 150.
		Drawn.touch(screen, MotionEvent.ACTION_DOWN, fromX, 200);
		Drawn.touch(screen, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
		Drawn.touch(screen, MotionEvent.ACTION_MOVE, toX, 200);
		Drawn.touch(screen, MotionEvent.ACTION_UP, toX, 200);
		List<String> before;
		List<String> now = drawn();
		long end = System.currentTimeMillis() + 5000;
		// Redraws every 150 until two drawings in a row match and the gallery reports no
		// animation, or until 5 s have passed.
		do {
			before = now;
			AppRunner.settle(150);
			now = drawn();
		} while ((!now.equals(before) || gallery().isAniStart()) && System.currentTimeMillis() < end);
	}

	/** The index dots of the screen shown: '*' the marked one. */
	private String dots(boolean background) {
		// List dots are image drawables, but product page dots are backgrounds, hence the flag. A
		// dot with no drawable counts as unmarked.
		ViewGroup row = (ViewGroup) activity.getFlipper().getCurrentView().findViewById(R.id.IndexPoint);
		String dots = "";
		for (int i = 0; i < row.getChildCount(); i++) {
			ImageView dot = (ImageView) row.getChildAt(i);
			Drawable d = background ? dot.getBackground() : dot.getDrawable();
			dots += d != null && shadowOf(d).getCreatedFromResId() == R.drawable.pointed ? "*" : ".";
		}
		return dots;
	}

	private String pageUrl() {
		Gallery pages = (Gallery) activity.findViewById(R.id.Gallery);
		// The selected child of the pages gallery is a WebView; its last URL identifies the page
		// shown.
		return shadowOf((WebView) pages.getSelectedView()).getLastLoadedUrl();
	}

	@Test
	public void listShowsFourAPageAndOpensTheTappedProduct() throws Exception {
		start();
		openList();
		// Four products fill the first page; with five products, the second page holds one.
		assertEquals(Arrays.asList(product("p1", "Umbrella"), product("p2", "Raincoat"),
				product("p3", "Rain boots"), product("p4", "Hat")), page());
		assertEquals("*.", dots(false));
		swipe(250, 50);
		assertEquals(Arrays.asList(product("p5", "Bag cover")), page());
		assertEquals(".*", dots(false));
		// 95,140 is the first photo frame, so on page two it opens p5's first page.
		Drawn.tap(screen, 95, 140);
		AppRunner.settle(200);
		assertEquals("file:///android_asset/android/product/p5/info51.html", pageUrl());
	}

	@Test
	@Config(qualifiers = "w360dp")
	public void logosShowOnAScreenOfAnotherWidth() throws Exception {
		start();
		openList();
		assertEquals(Arrays.asList(product("p1", "Umbrella"), product("p2", "Raincoat"),
				product("p3", "Rain boots"), product("p4", "Hat")), page());
	}

	@Test
	public void swipeTooShortOrPastTheLastPageStaysAndSwipeRightGoesBack() {
		start();
		openList();
		List<String> first = drawn();
		// A 50 pixel move is too short to turn the page; the drawing and dots stay the same.
		swipe(250, 200);
		assertEquals(first, drawn());
		assertEquals("*.", dots(false));
		swipe(250, 50);
		List<String> last = drawn();
		// A further left swipe on the last page changes nothing.
		swipe(250, 50);
		assertEquals(last, drawn());
		assertEquals(".*", dots(false));
		swipe(50, 250);
		assertEquals(first, drawn());
		assertEquals("*.", dots(false));
	}

	@Test
	public void productPagesFollowTheDotsAndTheCallDialsTelTxt() {
		start();
		openList();
		Drawn.tap(screen, 95, 140);
		AppRunner.settle(200);
		// p1 has two pages, and the first is shown with the first dot marked.
		assertEquals(2, ((Gallery) activity.findViewById(R.id.Gallery)).getCount());
		assertEquals("file:///android_asset/android/product/p1/info11.html", pageUrl());
		assertEquals("*.", dots(true));
		// the page a fling stops on (its scroller never ends on the paused clock)
		((Gallery) activity.findViewById(R.id.Gallery)).setSelection(1);
		AppRunner.settle(50);
		assertEquals("file:///android_asset/android/product/p1/info12.html", pageUrl());
		assertEquals(".*", dots(true));
		// The dial number comes from the product's tel.txt.
		activity.findViewById(R.id.telphone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	/** Named "tel.txt" is a product with no pages, and no tel.txt is read for the number. */
	@Test
	public void unnamedFolderIsLeftOutAndProductWithoutPagesOrNumberSaysSo() throws Exception {
		start();
		// Removing p3 and p5 and naming the tel.txt folder leaves four products: p1, p2, p4, and
		// Gift card last.
		RainDrop_package5686.mDataName.remove("p3");
		RainDrop_package5686.mDataName.remove("p5");
		RainDrop_package5686.mDataName.put("tel.txt", "Gift card");
		openList();
		List<String> page = page();
		assertEquals(Arrays.asList(product("p1", "Umbrella"), product("p2", "Raincoat"),
				product("p4", "Hat")), page.subList(0, 3));
		// Only the name is fixed for Gift card; its logo colour is whatever is drawn in its place.
		assertTrue(page.get(3), page.get(3).startsWith("Gift card#"));
		assertEquals(4, page.size());
		// A single page draws no index dots at all.
		assertEquals("", dots(false));
		// 225,300 is the second column of the second row, the fourth product, Gift card.
		Drawn.tap(screen, 225, 300);
		AppRunner.settle(200);
		// An empty page gallery and a toast report that the product has no pages.
		assertEquals(0, ((Gallery) activity.findViewById(R.id.Gallery)).getCount());
		assertEquals(activity.getString(R.string.no_product_info), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.telphone).performClick();
		assertEquals(activity.getString(R.string.no_tel_num_call), ShadowToast.getTextOfLatestToast());
		// With no number, only a toast appears and no dial intent is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
