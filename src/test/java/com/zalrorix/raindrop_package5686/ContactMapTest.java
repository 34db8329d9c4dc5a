/*
 * Checks the Contact screen reached from the home screen, and the Map activity that Contact's
 * intent starts. The first test opens Contact, reads every row's text and the logo, then taps
 * fields and inspects each started intent or dialog. The second test takes the Address intent,
 * gives the shadow location manager a last known network and GPS position, and builds Map from
 * that intent. It then reads what the map view draws through Drawn, opens the tools panel, and
 * follows the route dialog to the intent it starts. Before each test, the static messages list is
 * emptied so that messages left by other test classes cannot add views.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.raindrop_package5686.style.contact.Contact;
import com.zalrorix.raindrop_package5686.style.map.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

/**
 * Contact from the home screen on the sample content.txt (a full entry with coordinates, then
 * one with only name, number and address), and Map started with the intent Contact builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactMapTest {

	/**
	 * Set by openContact and read by tap, marker and the location lookup, so each test calls
	 * openContact first.
	 */
	private RainDrop_package5686 activity;

	@Before
	public void reset() {
		RainDrop_package5686.messages.clear();
	}

	/**
	 * Clicks text3, the home entry that HomeTest pairs with contactListView. It then polls up to
	 * 40 times, settling 50 each pass, until the list has its two entry rows. If the rows never
	 * come, the loop just ends and the later assertions fail. It returns the decor view so that
	 * AppRunner.texts covers the whole window, the Back label included.
	 */
	private View openContact() {
		activity = AppRunner.start();
		activity.findViewById(R.id.text3).performClick();
		ListView list = (ListView) activity.findViewById(R.id.contactListView);
		for (int i = 0; i < 40 && list.getChildCount() < 2; i++) {
			AppRunner.settle(50);
		}
		return activity.getWindow().getDecorView();
	}

	/** Taps the row of the entry that starts with label; returns what it started. */
	private Intent tap(int entry, String label) {
		ListView list = (ListView) activity.findViewById(R.id.contactListView);
		// Each field of a row is a touchable TextView, and the cast expects only those. Every
		// field whose text starts with label is clicked, so a label must be unique within the row.
		for (View v : list.getChildAt(entry).getTouchables()) {
			if (((TextView) v).getText().toString().startsWith(label)) {
				v.performClick();
			}
		}
		// getNextStartedActivity consumes the intent, so each tap sees only its own. It returns
		// null when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contactsShowTheirFieldsAndHandEachOff() throws Exception {
		View screen = openContact();
		// Expected order is Back, then entry 0's six fields, then entry 1's three, with each field
		// shown as "Label : value".
		assertEquals(Arrays.asList("Back", "Company : RainDrop Trading Co., Ltd.",
				"Website : https://www.example.com", "Email : info@example.com", "Tel : 010-12345678",
				"Address : 1 Rain Street, Dongcheng District, Beijing", "Fax : 010-12345679",
				"Mobile site : m.example.com:8080", "Company : RainDrop Shanghai Shop",
				"Tel : 021-87654321", "Address : 88 Cloud Road, Shanghai"), AppRunner.texts(screen));
		ListView list = (ListView) activity.findViewById(R.id.contactListView);
		// The second entry has only name, number and address, so its row holds just three views.
		assertEquals(3, ((ViewGroup) list.getChildAt(1)).getChildCount());
		ImageView logo = (ImageView) activity.findViewById(R.id.contact_logo);
		// The two bitmaps are compared by the colour of their centre pixel, so a rescaled copy of
		// the asset still matches.
		assertEquals(Drawn.colour(BitmapFactory.decodeStream(activity.getAssets().open(
				"android/contactus/con_visualize.png"))),
				Drawn.colour(((BitmapDrawable) logo.getDrawable()).getBitmap()));
		Intent web = tap(0, "Website");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com", web.getDataString());
		assertEquals("http://m.example.com:8080", tap(0, "Mobile site").getDataString());
		Intent mail = tap(0, "Email");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// trim keeps the check independent of whitespace left from the "Label : value" text.
		assertEquals("info@example.com", mail.getData().getSchemeSpecificPart().trim());
		Intent dial = tap(1, "Tel");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("021-87654321", dial.getData().getSchemeSpecificPart().trim());
		Intent map = tap(0, "Address");
		assertEquals(Map.class.getName(), map.getComponent().getClassName());
		// The selected index is the tapped entry, 0 here. The coordinate arrays hold one slot per
		// entry, and the second slot is null because that entry has none.
		assertEquals(0, map.getIntExtra(Contact.selectedKey, -1));
		assertArrayEquals(new String[] { "39.9087", null }, map.getStringArrayExtra(Contact.LatitudeKey));
		assertArrayEquals(new String[] { "116.3975", null }, map.getStringArrayExtra(Contact.LongitudeKey));
		assertNull(tap(1, "Address")); // the second entry has no coordinates
		assertEquals("No coordinates", AppRunner.dialogText());
	}

	/**
	 * Builds a Location for the given provider, for use as the last known position.
	 */
	private static Location at(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	/**
	 * Centre colour of a marker drawable, in the same "#aarrggbb" form Drawn records, so it can be
	 * matched against Drawn.items.
	 */
	private String marker(int drawable) {
		return Drawn.colour(BitmapFactory.decodeResource(activity.getResources(), drawable));
	}

	/** Taps the marker at the map's centre (as the redrawn map sees it), picks a route style. */
	private String route(Map map, int style) {
		View screen = map.getWindow().getDecorView();
		Drawn.tap(screen, 160, 220);
		new Drawn(map.findViewById(R.id.map_view));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[By bus, On foot, By car]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(style);
		return shadowOf(map).getNextStartedActivity().getDataString();
	}

	/**
	 * Looks only among touchables, so it returns null for a view that is hidden or not clickable.
	 */
	private View shown(View screen, int id) {
		for (View v : screen.getTouchables()) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void mapMarksCompaniesAndMyPositionAndOpensTheRoute() {
		openContact();
		// Entry 0's Address intent carries its coordinates, 39.9087,116.3975, and becomes the
		// destination.
		Intent intent = tap(0, "Address");
		ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(
				Context.LOCATION_SERVICE));
		// Both providers are enabled with different positions before Map is built, so that its
		// setup sees them. Network is at 39.9187,116.4075 and GPS at 39.8987,116.3875.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				at(LocationManager.NETWORK_PROVIDER, 39.9187, 116.4075));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER,
				at(LocationManager.GPS_PROVIDER, 39.8987, 116.3875));
		// setup runs create, start and resume, so location listeners are registered from here on.
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class, intent).setup();
		Map map = controller.get();
		View screen = map.getWindow().getDecorView();
		View mapView = map.findViewById(R.id.map_view);
		// Both markers are expected at 160,235, because the map centres whichever position is
		// selected.
		String company = marker(R.drawable.mapbarpointp) + "@160,235";
		String me = marker(R.drawable.mapbarpointc) + "@160,235";
		// the second entry has no coordinates, so no marker
		assertEquals(Arrays.asList(company), new Drawn(mapView).items);
		// While the tools panel is closed, "Map tools" is the only text drawn on the window.
		assertEquals(Arrays.asList("Map tools"), AppRunner.texts(screen));
		Drawn.tap(screen, 131, 250); // beside the marker, where my position will move it
		// The draw after the tap lets the map act on it before the panel is opened.
		new Drawn(mapView);
		shown(screen, R.id.mapbarchange).performClick();
		// The open panel shows a close arrow and the two choices, each with a bullet.
		assertEquals(Arrays.asList("«", "●", "My position", "●", "Company"), AppRunner.texts(screen));
		map.findViewById(R.id.tvmyposition).performClick();
		assertTrue(new Drawn(mapView).items.contains(me));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no tap on it, no dialog
		// Now two markers, the company and my position, are drawn; none is duplicated, since Drawn
		// keeps each item once.
		assertEquals(2, new Drawn(mapView).items.size());
		map.findViewById(R.id.tvsj).performClick();
		assertTrue(new Drawn(mapView).items.contains(company));
		// 220,220 is off the centred company marker, so no route dialog appears.
		Drawn.tap(screen, 220, 220);
		new Drawn(mapView);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Style 1 (On foot) gives dirflg=w. With both providers enabled, the start point is the
		// network position, 39.9187,116.4075, and not GPS.
		String route = route(map, 1);
		assertTrue(route, route.contains("&saddr=39.9187,116.4075&daddr=39.9087,116.3975&"));
		assertTrue(route, route.endsWith("dirflg=w"));
		// With the network provider off, choosing my position and then the company again makes the
		// route start at the GPS position, 39.8987,116.3875. Style 0 (By bus) gives dirflg=r.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		map.findViewById(R.id.tvmyposition).performClick();
		map.findViewById(R.id.tvsj).performClick();
		route = route(map, 0);
		assertTrue(route, route.contains("&saddr=39.8987,116.3875&daddr=39.9087,116.3975&"));
		assertTrue(route, route.endsWith("dirflg=r"));
		// Clicking the toggle again closes the panel, leaving only its label.
		shown(screen, R.id.mapbarchange).performClick();
		assertEquals(Arrays.asList("Map tools"), AppRunner.texts(screen));
		// Location updates stop while the map is away and start again when it is back.
		controller.pause();
		// Pausing must remove every listener; resuming must register exactly one, not one more for
		// each resume.
		assertTrue(location.getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(1, location.getLocationUpdateListeners().size());
	}
}
