/*
 * Drives pushed messages end to end through a CompanyServerProcess shared by the whole class.
 * login asks the server for a code and enters it, after which server.push reaches the app over its
 * connection. The tests then check the badges, the notification, the message list with its images,
 * the detail screen, and deletes through the long-press dialog. They also cover the MessageView
 * opened from the notification, and a login the server refuses after it restarts. Asynchronous
 * results are awaited by waitFor, which settles the app in steps of 50 until a condition holds or
 * 15 seconds pass.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.message.MessageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Pushed messages, from the home screen with the company server stand-in: badges, notification,
 * the message list with its images, detail, delete, the notification's MessageView, and a
 * message login the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

	/**
	 * The login number for every test; server.push and server.codeFor address the app by it.
	 */
	private static final String NUMBER = "13800000001";
	/**
	 * Static so that one server serves all tests. setUp creates it lazily,
	 * refusedMessageLoginIsReported replaces it, and stopServer stops it after the class.
	 */
	private static CompanyServerProcess server;
	private RainDrop_package5686 activity;

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new CompanyServerProcess();
		}
		RainDrop_package5686.messages.clear();
		// The number is static and survives between tests, so it is cleared to start each test
		// logged out.
		MyConstant.mTelNum = null;
		activity = AppRunner.start();
	}

	@After
	public void tearDown() {
		// A test that destroys the activity itself sets the field to null, so it is not destroyed
		// twice.
		if (activity != null) ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		server = null;
	}

	@Test
	public void pushedMessagesRaiseBadgesNotifyAndShowInTheList() throws Exception {
		login();
		activity.findViewById(R.id.text2).performClick();
		View intro = activity.getFlipper().getCurrentView();
		// pushUntil retries until the app's connection exists; after that, a single push must
		// succeed at once.
		pushUntil(200, "Look", "msg.png");
		assertEquals(200, server.push(NUMBER, "Hello", null));
		waitFor(() -> RainDrop_package5686.messages.size() == 2);

		// The home screen stays as flipper child 0 under the intro screen, so its badge can be
		// checked too.
		View homeBadge = activity.getFlipper().getChildAt(0).findViewById(R.id.messagenum);
		View introBadge = intro.findViewById(R.id.messagenum);
		for (View badge : new View[] { homeBadge, introBadge }) {
			assertEquals("2", ((TextView) badge).getText().toString());
			assertEquals(View.VISIBLE, badge.getVisibility());
		}
		Notification n = notifications().getNotification(R.string.messagetext);
		assertEquals("New message", n.tickerText.toString());
		assertEquals("You have new messages", shadowOf(n).getContentText().toString());

		intro.findViewById(R.id.message).performClick();
		// Opening the list hides the home badge.
		assertEquals(View.INVISIBLE, homeBadge.getVisibility());
		ListView list = (ListView) activity.getFlipper().getCurrentView().findViewById(R.id.msg_list);
		// Waits until both rows exist and the second row's image has loaded, since the image
		// arrives after the text.
		waitFor(() -> list.getChildCount() == 2 && image(list.getChildAt(1), R.id.msg_img) != null);
		List<String> rows = AppRunner.texts(list);
		// Rows are newest first, each a text then its time: index 0 is Hello, 2 is Look, and 3 is
		// Look's time.
		assertEquals(Arrays.asList("Hello", "Look"), Arrays.asList(rows.get(0), rows.get(2)));
		String time = rows.get(3);
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// A message without an image hides its image view entirely.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_img).getVisibility());
		assertEquals(64, image(list.getChildAt(1), R.id.msg_img).getWidth());
		// The downloaded picture is kept under the cache directory as messageImg/msg.png.
		assertTrue(new File(activity.getCacheDir(), "messageImg/msg.png").isFile());

		list.performItemClick(list.getChildAt(1), 1, 0);
		View detail = activity.getFlipper().getCurrentView();
		assertEquals(Arrays.asList(time, "Look"), AppRunner.texts(detail));
		assertEquals(64, image(detail, R.id.img).getWidth());
		detail.findViewById(R.id.back).performClick();

		// Choice 1 on row 0 deletes only Hello.
		delete(list, 0, 1);
		assertEquals(Arrays.asList("Look", time), AppRunner.texts(list));
		delete(list, 0, -1); // OK with nothing picked deletes nothing
		assertEquals(Arrays.asList("Look", time), AppRunner.texts(list));
		// Choice 0 deletes all, which leaves the single "No data" row.
		delete(list, 0, 0);
		assertEquals(Arrays.asList("No data"), AppRunner.texts(list));
		// The "No data" row opens nothing and deletes nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		delete(list, 0, 1);
		// The list is still the current screen, so clicking "No data" opened no detail.
		assertEquals(list, activity.getFlipper().getCurrentView().findViewById(R.id.msg_list));
		assertEquals(Arrays.asList("No data"), AppRunner.texts(list));

		// Destroyed, the activity leaves the message server.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
		activity = null;
		// After destroy, pushes must come back 404, meaning the app has left the server.
		pushUntil(404, "Gone", null);
	}

	@Test
	public void notificationOpensMessageViewWhichStoresAndDeletes() throws Exception {
		login();
		// Three messages, pushed oldest first; the list shows them newest first.
		pushUntil(200, "Look", "msg.png");
		assertEquals(200, server.push(NUMBER, "Hello", null));
		assertEquals(200, server.push(NUMBER, "Bye", null));
		waitFor(() -> RainDrop_package5686.messages.size() == 3);
		// The home badge is drawn whole, not clipped by its frame.
		View badge = activity.findViewById(R.id.messagenum);
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		int[] at = new int[2];
		badge.getLocationInWindow(at);
		// The pixel two in from the badge's top-right corner must have the badge's colour, which
		// fails if the frame clips the corner.
		assertEquals(0xFFD32F2F, picture.getPixel(at[0] + badge.getWidth() - 2, at[1] + 2));

		Notification n = notifications().getNotification(R.string.messagetext);
		// MessageView is built from the intent saved in the notification's content intent, as
		// tapping the notification would start it.
		MessageView view = Robolectric.buildActivity(MessageView.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		// Opening MessageView cancels the notification and takes all pending messages out of the
		// static list.
		assertNull(notifications().getNotification(R.string.messagetext));
		assertTrue(RainDrop_package5686.messages.isEmpty());
		ListView list = (ListView) view.findViewById(R.id.msg_list);
		AppRunner.settle(100);
		assertEquals(Arrays.asList("Bye", "Hello", "Look"), AppRunner.texts(list));
		delete(list, 0, 1);
		assertEquals(Arrays.asList("Hello", "Look"), AppRunner.texts(list));
		delete(list, 0, -1); // OK with nothing picked deletes nothing
		assertEquals(Arrays.asList("Hello", "Look"), AppRunner.texts(list));

		// What MessageView stored opens in the activity's list, the picture with its image even
		// below a message without one.
		activity.findViewById(R.id.message).performClick();
		ListView browser = (ListView) activity.getFlipper().getCurrentView().findViewById(R.id.msg_list);
		waitFor(() -> browser.getChildCount() == 2 && image(browser.getChildAt(1), R.id.msg_img) != null);
		assertEquals("Look", ((TextView) browser.getChildAt(1).findViewById(R.id.msg_content)).getText().toString());
		// These deletes go through MessageView's list: all, then "this one" on "No data", which
		// removes nothing.
		delete(list, 0, 0);
		delete(list, 0, 1); // on the "No data" row
		assertEquals(Arrays.asList("No data"), AppRunner.texts(list));
	}

	@Test
	public void refusedMessageLoginIsReported() throws Exception {
		login();
		pushUntil(200, "Hello", null);
		// The message server restarts and no longer knows the code; the app reconnects when it
		// comes back to the front.
		server.stop();
		server = new CompanyServerProcess();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		waitFor(() -> "Login failed: Messages".equals(AppRunner.dialogText()));
	}

	/**
	 * The neutral button asks the server for a code. Waiting for a code different from the old one
	 * keeps a code left by an earlier test from being typed. The positive button then logs in, and
	 * the method returns once isLogined is set.
	 */
	private void login() {
		activity.findViewById(R.id.login).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(NUMBER);
		String old = server.codeFor(NUMBER);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> server.codeFor(NUMBER) != null && !server.codeFor(NUMBER).equals(old));
		((EditText) dialog.findViewById(R.id.password_view)).setText(server.codeFor(NUMBER));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isLogined);
	}

	/** Pushes until the stand-in answers status: 200 once the app's connection is there, 404 gone. */
	private static void pushUntil(int status, String text, String image) {
		// BooleanSupplier cannot throw checked exceptions, so any failure of push is rethrown
		// unchecked and ends the test.
		waitFor(() -> {
			try {
				return server.push(NUMBER, text, image) == status;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Long-presses a row and confirms a choice: 0 deletes all, 1 this one, -1 none picked. */
	private static void delete(ListView list, int row, int choice) {
		// A choice below 0 clicks no item, so OK is pressed with nothing picked.
		list.getChildAt(row).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (choice >= 0) {
			shadowOf(dialog).clickOnItem(choice);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle(100);
	}

	/**
	 * Returns null until the image view holds a BitmapDrawable, which lets waitFor poll for a
	 * loaded image.
	 */
	private static Bitmap image(View parent, int id) {
		ImageView view = (ImageView) parent.findViewById(id);
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Settles before the first check, so the condition is always tested after at least one step.
	 * Limit example: with 15000 ms and 50 per step, there are up to about 300 passes if settling
	 * takes no extra time.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		boolean done;
		do {
			AppRunner.settle(50);
			done = condition.getAsBoolean();
		} while (!done && System.currentTimeMillis() < end);
		assertTrue("timed out", done);
	}
}
