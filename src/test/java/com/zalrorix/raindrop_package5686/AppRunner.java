package com.zalrorix.raindrop_package5686;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrorix.raindrop_package5686.style.effect.EffectText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric: a connected network, WIFI unless a test names
 * another (the default one has no type name, which the app's network check needs), the start
 * activity, and the main looper run until the background work has come back.
 */
public class AppRunner {

	public static RainDrop_package5686 start() {
		return start(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	public static RainDrop_package5686 start(int type, String typeName) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the field is set directly, because the app's network
		// check reads it.
		ReflectionHelpers.setField(ni, "mTypeName", typeName);
		shadowOf(cm).setActiveNetworkInfo(ni);
		RainDrop_package5686 activity = Robolectric.buildActivity(RainDrop_package5686.class)
				.setup().get();
		// 1500 ms gives the startup advert and update requests time to come back.
		settle(1500);
		return activity;
	}

	/** Lets background threads work for a while, then runs what they posted to the main looper. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The loop runs at least once even for 0 ms. Threads get 50 ms per turn before what they
		// posted is run.
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** The texts a person sees in the view tree, in drawing order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views and their children are skipped, and so are empty TextViews.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof EffectText) {
			out.add(((EffectText) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The message of the newest dialog still showing, or null. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed newest dialog gives null even while an older one still shows.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? null : message.toString();
	}
}
