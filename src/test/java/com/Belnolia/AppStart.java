/*
 * Boots the app from the launcher intent, follows each activity it starts over 20 one-second
 * looper steps, and draws the last one, plus any showing dialog, into a 480x800 PNG.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does (AppMain, then the manifest's launcher), lets the main looper
 * run through the splash's delays, prints the activity that is showing and writes a PNG of its
 * screen. Run by the README's start command; kept out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The package manager's launch intent is what the launcher sends, so AcLogo sees the same
		// action and categories as on a device.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity showing = Robolectric.buildActivity(AcLogo.class, launch).setup().get();
		// Each pass runs one second of looper time, so the splash gets 20 s in all. Only one
		// started intent is taken per pass, and any activity it names becomes the one shown.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null)
				continue;
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			showing = Robolectric.buildActivity(cls, next).setup().get();
		}
		System.out.println("Showing: " + showing.getClass().getName());
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View decor = showing.getWindow().getDecorView();
		// No window lays the views out here, so the decor is measured to exactly the bitmap's size
		// before drawing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		draw(decor, canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Alpha 0x80 over black dims the screen behind the dialog.
			canvas.drawColor(0x80000000);
			View view = dialog.getWindow().getDecorView();
			// A width of 440 leaves 20 px on each side (20 + 440 + 20 = 480). The height may take
			// up to the full 800.
			view.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			// Centres the dialog vertically: a measured height of 300 gives a top of (800 - 300) /
			// 2 = 250.
			canvas.translate(20, (800 - view.getMeasuredHeight()) / 2f);
			draw(view, canvas);
		}
		// The start.png system property overrides the output path.
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	private static void draw(View view, Canvas canvas) {
		// draw needs a layout first. The view is placed at the origin because the canvas
		// translation already positions it.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
	}
}
