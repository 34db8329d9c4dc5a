package com.zalrorix.raindrop_package5686;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start command, `mvn -q test -Dtest=Start`: starts RainDrop_package5686 as Android
 * would, prints the texts on screen and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		RainDrop_package5686 activity = AppRunner.start();
		View screen = activity.getWindow().getDecorView();
		for (String text : AppRunner.texts(screen)) {
			System.out.println("screen: " + text);
		}
		String dialog = AppRunner.dialogText();
		if (dialog != null) {
			System.out.println("dialog: " + dialog);
		}
		// createBitmap throws on a zero width or height, so the screen must already be laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels rather than a blank picture.
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/start.png");
	}
}
