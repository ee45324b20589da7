package com.Belnolia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.umeye.PVMSPRO.R;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.SimulatedCameras;
import com.Player.web.websocket.ClientCore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric the way a user does: from AcLogo, with the camera SDK stand-in
 * behind it. Clears the paths the app writes before each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	public static final String USER = "alice";
	public static final String PASSWORD = "secret1";
	public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE};

	protected AppMain app;

	@Before
	public void clearApp() {
		delete(new File("/sdcard/PVMS PRO"));
		delete(new File("//data//data//com.umeye.PVMSPRO"));
		new File("//data//data//com.umeye.PVMSPRO").mkdirs();
		SimulatedCameras.reset();
		app = (AppMain) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(PERMISSIONS);
		AcMain.instance = null;
		// a new process starts with these set
		com.Belnolia.fragment.LocalVideoFragment.needsReload = true;
		com.Belnolia.fragment.LocalPhotoFragment.needsReload = true;
		com.Belnolia.fragment.LocalPhotoFragment.mediaList = null;
		com.Belnolia.fragment.LocalVideoFragment.justDeleted = false;
	}

	/** Puts back the handler that this test's AppMain wrapped, so apps don't pile up. */
	@After
	public void restoreCrashHandler() throws Exception {
		Field kept = AppMain.class.getDeclaredField("defaultCrashHandler");
		kept.setAccessible(true);
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof AppMain.CrashHandler)
			Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) kept.get(app));
	}

	protected static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Lets the main looper run for ms, giving the app's worker threads time too. */
	protected void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(2);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the looper until the condition holds, for at most 20 s of looper time. */
	protected boolean waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 400; i++) {
			try {
				if (condition.call())
					return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
		return false;
	}

	/** Waits for the app to start an activity of the class and brings it up. */
	protected <T extends Activity> T next(Class<T> cls) {
		final Intent[] found = new Intent[1];
		assertTrue("expected " + cls.getSimpleName(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null)
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						found[0] = i;
						return true;
					}
				return false;
			}
		}));
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The next activity the app starts, of whatever class, or null. */
	protected Intent nextIntent() {
		idle(200);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the app at AcLogo, as the launcher does. */
	protected AcLogo launch() {
		return Robolectric.buildActivity(AcLogo.class).setup().get();
	}

	/** First start: agree to the privacy dialog, then the app goes on to AcLogin. */
	protected AcLogin startToLogin() {
		launch();
		Dialog privacy = ShadowDialog.getLatestDialog();
		if (privacy != null && privacy.isShowing())
			((android.app.AlertDialog) privacy).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		return next(AcLogin.class);
	}

	/** An account that exists in the cloud, as made by registering. */
	protected void account(String user, String password) {
		final int[] code = {0};
		ClientCore.getInstance().registeredUser(user, password, user + "@example.com", "", "", "", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				code[0] = msg.obj == null ? -1 : ((com.Player.web.response.ResponseCommon) msg.obj).h.e;
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != 0;
			}
		}));
	}

	/** Logs in on AcLogin with the account's name and password and returns AcMain. */
	protected AcMain login(AcLogin login, String user, String password) {
		type(login, R.id.etUser, user);
		type(login, R.id.etPwd, password);
		click(login, R.id.btnLogin);
		return next(AcMain.class);
	}

	/** From the first start to AcMain, logged in with a new account. */
	protected AcMain startToMain() {
		account(USER, PASSWORD);
		return login(startToLogin(), USER, PASSWORD);
	}

	protected static void type(Activity a, int id, String text) {
		EditText e = a.findViewById(id);
		assertNotNull(e);
		e.setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		idle(100);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return app.getString(id);
	}
}
