/*
 * Robolectric tests that drive the app's server-backed jobs against a local server process on port
 * 18686: login with a verification code, the FAQ list with its mine/others toggle, paging and
 * asking, questions from a product page, and the advert and update check at start. Error tests
 * cover blank or wrong input and a server that is gone. Each test gets a fresh server from setUp,
 * stopped again in tearDown. Helpers click views on the flipper's current screen, then poll
 * AppRunner.settle until the app's mProgressDialog field is null, which is how a test knows a
 * request has finished. post() sends raw XML as another phone would, to seed or read server data.
 */
package com.zalrorix.raindrop_package5686;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.autoupdate.AutoUpdate;
import com.zalrorix.framework.autoupdate.AutoUpdateParse;
import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.faq.FAQInfo;
import com.zalrorix.rdbase.faq.FAQList;
import com.zalrorix.rdbase.faq.FAQListparse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs that talk to the company's server, each started from the home screen with the
 * stand-in running on 127.0.0.1 (one fresh stand-in per test), and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a screen tall enough for a few FAQ rows
public class ServerJobsTest {

	/**
	 * Tests that stop the server early set this to null so tearDown does not stop it a second
	 * time.
	 */
	private CompanyServerProcess server;
	private RainDrop_package5686 app;

	@Before
	public void setUp() throws Exception {
		// Static fields are reset so one test's login number or pushed messages do not show up in
		// the next test.
		MyConstant.mTelNum = null;
		RainDrop_package5686.messages.clear();
		// A new server per test keeps questions added by one test out of the lists that another
		// test counts exactly.
		server = new CompanyServerProcess();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginGivesCodeThenLogsIn() throws Exception {
		app = AppRunner.start();
		// The message view stays invisible until login; after it, the view shows on the home
		// screen and on the product list opened through text1.
		assertEquals(View.INVISIBLE, app.findViewById(R.id.message).getVisibility());
		login("13800000001");
		assertTrue(app.isLogined);
		assertEquals("13800000001", MyConstant.mTelNum);
		assertEquals(View.VISIBLE, app.findViewById(R.id.message).getVisibility());
		click(R.id.text1);
		assertEquals(View.VISIBLE, screen().findViewById(R.id.message).getVisibility());
	}

	@Test
	public void faqListToggleAskAndRetry() throws Exception {
		app = AppRunner.start();
		login("13800000001");
		click(R.id.faq);
		waitIdle();
		TextView toggle = (TextView) screen().findViewById(R.id.otherfaq);
		// The list opens on the user's own questions, so the toggle's label names the list it
		// would switch to, not the one shown.
		assertEquals(List.of("Q:Can I pay by card?"), asks()); // the user's own first
		assertEquals("Others' questions", toggle.getText().toString());
		toggle.performClick();
		waitIdle();
		assertEquals(List.of("Q:When do you open?", "Q:Do you deliver to my town?",
				"Q:Is product 2 still available?"), asks());
		assertEquals("My questions", toggle.getText().toString());
		toggle.performClick();
		waitIdle();
		assertEquals(List.of("Q:Can I pay by card?"), asks());
		assertEquals("Others' questions", toggle.getText().toString());

		EditText box = (EditText) screen().findViewById(R.id.faqEditText);
		box.setText("Do you ship abroad?");
		screen().findViewById(R.id.faqButton).performClick();
		waitIdle();
		// shown() searches every showing dialog, not only the latest one.
		assertTrue(shown("Your question was sent"));
		assertEquals(List.of("Q:Can I pay by card?", "Q:Do you ship abroad?"), asks());

		// The box is left empty after a successful send, so a second click only asks for input;
		// that prompt is a dialog title, hence latestTitle().
		screen().findViewById(R.id.faqButton).performClick();
		assertEquals("Please enter your question", latestTitle());
		// Spaces pass the app's empty check, but the server trims the ask and answers result "no",
		// so the failure dialog appears; Retry resends the same blank text and fails again.
		box.setText("   ");
		screen().findViewById(R.id.faqButton).performClick();
		waitIdle();
		assertEquals("Sending failed", AppRunner.dialogText());
		button(AlertDialog.BUTTON_POSITIVE).performClick(); // Retry
		waitIdle();
		assertEquals("Sending failed", AppRunner.dialogText());
	}

	@Test
	public void faqNextPage() throws Exception {
		String ask = "<dns><mode>1.1</mode><company_id>1001</company_id><product_id>0</product_id>"
				+ "<mobile_num>%s</mobile_num><ask>%s %d</ask></dns>";
		// Mode 1.1 without a phone_num tag files each text as a question. With the seeded data the
		// user owns 1+20=21 entries and others own 3+20=23.
		for (int i = 1; i <= 20; i++) {
			post(String.format(ask, "13800000001", "Mine", i)); // the user's own
			post(String.format(ask, "13800000005", "Seed", i)); // another number's
		}
		app = AppRunner.start();
		login("13800000001");
		click(R.id.faq);
		waitIdle();
		TextView toggle = (TextView) screen().findViewById(R.id.otherfaq);
		ListView list = (ListView) screen().findViewById(R.id.faq_list);
		// First page of 20: the seeded card question plus Mine 1 to Mine 19.
		assertEquals(20, list.getAdapter().getCount());
		// Counts progress dialogs so far; the three expected later are the user's page 2, the
		// others' page 1 after the toggle, and the others' page 2.
		int requests = requests();
		list.setSelection(19); // the last row asks for the next page of the user's own questions
		waitIdle();
		// Page 2 of 21 own entries holds only entry 21, Mine 20.
		assertEquals(List.of("Q:Mine 20"), asks());
		assertEquals("Others' questions", toggle.getText().toString());
		toggle.performClick();
		waitIdle();
		list.setSelection(19); // and of the others' questions
		waitIdle();
		// Others: 3 seeded plus Seed 1..17 fill page 1, leaving Seed 18..20 on page 2.
		assertEquals(List.of("Q:Seed 18", "Q:Seed 19", "Q:Seed 20"), asks());
		assertEquals("My questions", toggle.getText().toString());
		// Scrolling onto a last page must not start another request, so the count is exactly three
		// more.
		assertEquals("the last pages ask for no more", requests + 3, requests());
	}

	@Test
	public void productPageQuestion() throws Exception {
		app = AppRunner.start();
		openProductPage();
		askOnPage("Is it waterproof?");
		assertEquals("Your question was sent", AppRunner.dialogText());
		// Listing product 11 directly shows that the page's question reached the server under that
		// product's id.
		String answer = post("<dns><mode>1.0</mode><company_id>1001</company_id>"
				+ "<product_id>11</product_id><count>20</count></dns>");
		assertTrue(answer, answer.contains("<product>11</product>")
				&& answer.contains("<ask>Is it waterproof?</ask>"));

		askOnPage("");
		assertEquals("Please enter your question", latestTitle());
		askOnPage("  ");
		assertEquals("Sending failed", AppRunner.dialogText());
		button(AlertDialog.BUTTON_POSITIVE).performClick(); // Retry
		waitIdle();
		assertEquals("Sending failed", AppRunner.dialogText());
	}

	@Test
	public void advertAndUpdateAtStart() throws Exception {
		// kill -STOP freezes the server process, so requests made at start hang until CONT and the
		// list opens without an advert.
		signal("STOP"); // a slow server: the product list is open before the advert comes
		app = AppRunner.start();
		click(R.id.text1);
		ImageView ad = (ImageView) screen().findViewById(R.id.adImg);
		assertNull(ad.getDrawable());
		signal("CONT");
		waitFor("advert image", () -> app.mAdImg != null);
		assertEquals("www.example.com/offer", app.mAdUrl);
		assertNotNull(ad.getDrawable());
		ad.performClick();
		assertEquals("http://www.example.com/offer",
				shadowOf(app).getNextStartedActivity().getDataString());
		app.showFlipperPrevious(); // a list opened after shows it too
		click(R.id.text1);
		assertNotNull(((ImageView) screen().findViewById(R.id.adImg)).getDrawable());

		waitFor("update dialog", () -> AppRunner.dialogText() != null);
		assertEquals("A new version is available: Version 1.1: faster FAQ list and message fixes.",
				AppRunner.dialogText());
		button(AlertDialog.BUTTON_POSITIVE).performClick(); // Download
		// Settling after Download lets the view intent be started before it is read.
		AppRunner.settle(100);
		assertEquals("http://127.0.0.1:18686/raindrop-1.1.apk",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** A mobile network without an APN name (extra info) talks to the server directly. */
	@Test
	public void updateCheckOnAMobileNetwork() throws Exception {
		app = AppRunner.start(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		waitFor("update dialog", () -> AppRunner.dialogText() != null);
		assertTrue(AppRunner.dialogText().startsWith("A new version is available"));
	}

	/** A reply laid out on several lines, and the update reply under another root element. */
	@Test
	public void repliesParseWhateverTheirLayout() {
		FAQListparse faq = new FAQListparse("1001", "0", "0", "20", null, "other");
		// Puts a newline and two spaces between every pair of adjacent tags; the parsed fields
		// must come out the same as from the compact reply.
		FAQList list = (FAQList) faq.parser(faq.getBackTestXML().replace("><", ">\n  <"));
		assertEquals("1", list.getPageNum());
		assertEquals("up", list.getPageFlag());
		FAQInfo info = list.getFaqList().get(0);
		assertEquals(List.of("ssss", "sssss", "ssss", "sss", "sss"), List.of(info.getProduct(),
				info.getDate(), info.getMobileNum(), info.getAsk(), info.getAnswer()));
		AutoUpdateParse update = new AutoUpdateParse("1.0", "2001", "1001");
		assertEquals("no", ((AutoUpdate) update.parser(update.getBackTestXML())).getUpdate());
	}

	// ------------------------------------------------------------------ errors

	@Test
	public void loginErrors() throws Exception {
		app = AppRunner.start();
		click(R.id.login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// NEUTRAL asks for a code; with an empty number field no request is made and a prompt
		// appears.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("Please enter your phone number", AppRunner.dialogText());
		((EditText) dialog.findViewById(R.id.username_edit)).setText("13900000000");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitIdle();
		assertEquals("This number is not registered", AppRunner.dialogText());
		((EditText) dialog.findViewById(R.id.username_edit)).setText("13800000002");
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitIdle();
		// Codes are random six digits, so the wrong code is chosen to differ from the real one:
		// "111111" only when the real code is "000000".
		String wrong = "000000".equals(server.codeFor("13800000002")) ? "111111" : "000000";
		((EditText) dialog.findViewById(R.id.password_view)).setText(wrong);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle();
		assertEquals("Login failed: The verification code is wrong.", AppRunner.dialogText());
		assertFalse(app.isLogined);
		// A failed login leaves the login dialog open for another try.
		assertTrue(dialog.isShowing());
	}

	/** Each waitIdle() also checks that the progress dialog has closed. */
	@Test
	public void serverDownShowsErrorCodes() throws Exception {
		server.stop();
		server = null;
		app = AppRunner.start();
		// Lets the start-up advert and update requests fail; neither leaves an advert URL nor an
		// update dialog.
		waitIdle();
		assertNull(app.mAdUrl);
		assertNull(AppRunner.dialogText()); // no update dialog
		click(R.id.faq);
		waitIdle();
		assertEquals("Network error, code: 13", AppRunner.dialogText());
		// Only the home screen is in the flipper: a failed load does not add the FAQ screen.
		assertEquals(1, app.getFlipper().getChildCount());
		openProductPage();
		askOnPage("Hello?");
		assertEquals("Network error, code: 13", AppRunner.dialogText());
	}

	@Test
	public void serverDownInsideFaq() throws Exception {
		app = AppRunner.start();
		click(R.id.faq);
		waitIdle();
		// Without a login the own-questions list has no entries and shows one "No data" row.
		assertEquals(List.of("No data"), AppRunner.texts(screen().findViewById(R.id.faq_list)));
		screen().findViewById(R.id.otherfaq).performClick();
		waitIdle();
		// With no number logged in, none of the four seeded entries is "mine", so all four count
		// as others' questions (three when the owner of one is logged in).
		assertEquals(4, asks().size());
		server.stop();
		server = null;
		screen().findViewById(R.id.otherfaq).performClick();
		waitIdle();
		assertEquals("Network error, code: 13", AppRunner.dialogText());
		// The failed reload leaves the previous four rows on screen.
		assertEquals(4, asks().size());
	}

	// ------------------------------------------------------------------ helpers

	private void login(String number) throws Exception {
		click(R.id.login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(number);
		// NEUTRAL requests the code and POSITIVE submits it; the code typed is the one codeFor
		// gives for this number.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitIdle();
		assertEquals("The verification code has been sent to your phone", AppRunner.dialogText());
		((EditText) dialog.findViewById(R.id.password_view)).setText(server.codeFor(number));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle();
		assertEquals("Login successful", AppRunner.dialogText());
		assertFalse(dialog.isShowing());
	}

	/** Opens the product list, then taps the first product's photo frame. */
	private void openProductPage() {
		click(R.id.text1);
		waitFor("the first product", () -> {
			// The tap at (95, 200) on the window is retried on each poll, since the product row
			// may not be laid out yet. Three flipper children mean the product page opened on top
			// of home and the list.
			Drawn.tap(app.getWindow().getDecorView(), 95, 200);
			AppRunner.settle(50);
			return app.getFlipper().getChildCount() == 3;
		});
	}

	/** Taps the first page of the open product, types text into the ask dialog and sends it. */
	private void askOnPage(String text) {
		View gallery = screen().findViewById(R.id.Gallery);
		// instanceof is false for null, so a missing Gallery shows up as a timeout rather than an
		// exception.
		waitFor("product page", () -> gallery instanceof android.view.ViewGroup
				&& ((android.view.ViewGroup) gallery).getChildCount() > 0);
		View page = ((android.view.ViewGroup) gallery).getChildAt(0);
		assertEquals(0, page.getTag());
		page.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle();
	}

	/** Pauses (STOP) or resumes (CONT) the stand-in's process. */
	private void signal(String name) throws Exception {
		// Reads the private process field by reflection; needs a Unix kill command, and waitFor
		// only waits for kill itself to exit.
		long pid = ((Process) ReflectionHelpers.getField(server, "process")).pid();
		new ProcessBuilder("kill", "-" + name, String.valueOf(pid)).start().waitFor();
	}

	private View screen() {
		// Lookups go through the current view because screens share ids; R.id.message exists on
		// both home and the product list.
		return app.getFlipper().getCurrentView();
	}

	private void click(int id) {
		screen().findViewById(id).performClick();
		// A fixed settle after each click lets click listeners posted to the looper run.
		AppRunner.settle(100);
	}

	/** The questions shown in the FAQ list, in order. */
	private List<String> asks() {
		List<String> out = new java.util.ArrayList<String>();
		for (String text : AppRunner.texts(screen().findViewById(R.id.faq_list))) {
			// Keeps only question rows, skipping answers and other row texts.
			if (text.startsWith("Q:")) {
				out.add(text);
			}
		}
		return out;
	}

	private boolean shown(String message) {
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// Only showing AlertDialogs that have a message are compared; dialogs with only a
			// title never match.
			if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				return true;
			}
		}
		return false;
	}

	private String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private View button(int which) {
		return ShadowAlertDialog.getLatestAlertDialog().getButton(which);
	}

	/** How many requests showed the progress dialog so far. */
	private int requests() {
		int n = 0;
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// getShownDialogs keeps dialogs that have since closed, so this counts every request
			// that showed a progress dialog since the test began.
			n += d instanceof android.app.ProgressDialog ? 1 : 0;
		}
		return n;
	}

	private Object progress() {
		// Null means no request is running; the app's field is private, so it is read by
		// reflection.
		return ReflectionHelpers.getField(app, "mProgressDialog");
	}

	/** Runs the app until its progress dialog has closed and its list rows are laid out. */
	private void waitIdle() {
		AppRunner.settle(100); // dialog buttons run their listeners through the looper
		// Polls until the request that opened the progress dialog has ended; a dialog that never
		// closes fails after the 30-second limit in waitFor.
		waitFor("the answer", () -> progress() == null);
		AppRunner.settle(200);
	}

	private void waitFor(String what, BooleanSupplier done) {
		// After 30 seconds the assertTrue fails with the waited-for name in its message.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			AppRunner.settle(50);
		}
	}

	/** Posts a request straight to the stand-in, as another phone would; returns its answer. */
	private static String post(String xml) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18686/").openConnection();
		// setDoOutput makes HttpURLConnection send a POST, which the server routes by <mode>.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		// Reading the body sends the request; a status of 400 or above, such as an unknown mode,
		// throws IOException here.
		String answer = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		conn.disconnect();
		return answer;
	}
}
