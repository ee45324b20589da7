/*
 * Robolectric tests of start-up and the account screens. They cover the crash handler, the first
 * start with its privacy dialog and permissions, login checks, local login, automatic login after
 * a restart, the logout and exit prompts, registration, forgotten and changed passwords, the
 * protocol pages and the connectivity receiver. cloud() calls ClientCore with a main-looper
 * Handler and waits for the reply, and frontDoor() uses it to put a camera in a list. savedUser()
 * reads the user saved as JSON at AppConfig.configPath. restart() re-initialises the SDK client
 * and launches again, returning the first activity started.
 */
package com.Belnolia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.adapter.DeviceGroupAdapter;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.UserInfo;
import com.Belnolia.utils.AppConfig;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.NetworkUtils;
import com.Belnolia.utils.PrefUtils;
import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.umeye.PVMSPRO.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: start-up and account. */
public class StartAndAccountTest extends AppTest {
	/**
	 * The language and "/index.html" are appended to give the URL each page must load.
	 */
	private static final String PAGES = "http://www.vendor.example/privacy/";

	/** Makes a call of the cloud and waits for its reply. */
	private Object cloud(Consumer<Handler> call) {
		// The reply starts as the test object itself, which no reply can equal, so even a null
		// reply ends the wait.
		final Object[] reply = {this};
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				reply[0] = msg.obj;
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != StartAndAccountTest.this;
			}
		}));
		return reply[0];
	}

	/** Puts the camera Front Door in the list of the signed-in user, or the local list. */
	private void frontDoor() {
		cloud(new Consumer<Handler>() {
			public void accept(Handler h) {
				ClientCore.getInstance().addNodeInfo("Front Door", "", 2, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD,
						1009, "um20f1c3a9d84e7b06", "", 0, "admin", "door2468", 1, 1, 0, 0, 0, h);
			}
		});
	}

	/** The names that the device list shows. */
	private List<String> listed(AcMain main) {
		// The idle lets the device list fill before its adapter is read.
		idle(300);
		DeviceGroupAdapter a = (DeviceGroupAdapter) ((ListView) main.findViewById(R.id.lvLive)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (PlayNode n : a.getNodes())
			names.add(n.getName());
		return names;
	}

	private UserInfo savedUser() {
		return JSON.parseObject(FileUtils.readFile(AppConfig.configPath), UserInfo.class);
	}

	/** The app's process ends and starts again: the SDK client starts afresh, then the launcher. */
	private Intent restart() {
		// The client starts afresh before the launch, as after a real process start.
		ClientCore.getInstance().init(app);
		launch();
		final Intent[] started = new Intent[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		}));
		return started[0];
	}

	private AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// It fails at once when no dialog is showing, instead of failing later on a null.
		assertTrue(d != null && d.isShowing());
		return d;
	}

	private void press(int which) {
		dialog().getButton(which).performClick();
		idle(300);
	}

	private static String error(Activity a, int id) {
		// getError is null when the field shows no error.
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static TextView withLink(View v) {
		// A depth-first search returns the first TextView whose text is Spanned, which is the
		// dialog's message with the link.
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned)
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = withLink(((ViewGroup) v).getChildAt(i));
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void crashIsWrittenToCrashLogAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof AppMain.CrashHandler);
		// Reflection replaces the handler that CrashHandler hands on to, so the crash reaches the
		// test and not the runner. The finally block puts the old one back.
		Field previous = AppMain.class.getDeclaredField("defaultCrashHandler");
		previous.setAccessible(true);
		Object kept = previous.get(app);
		final Throwable[] reached = new Throwable[1];
		previous.set(app, new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				reached[0] = e;
			}
		});
		try {
			Thread t = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("lens cap on");
				}
			});
			// Joining waits until the thread has died and the handler has run.
			t.start();
			t.join();
		} finally {
			previous.set(app, kept);
		}
		assertEquals("lens cap on", reached[0].getMessage());
		// The log is written to crash_Log in the app's external files directory. The test waits
		// for the message, because the file may be written after the handler returns.
		File log = new File(app.getExternalFilesDir(null), "crash_Log");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return log.exists() && new String(Files.readAllBytes(log.toPath())).contains("lens cap on");
			}
		}));
	}

	@Test
	public void firstStartAsksPrivacyThenPermissionsThenShowsLogin() {
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		AcLogo logo = launch();
		// Refusing the privacy dialog finishes the logo screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logo.isFinishing());

		ActivityController<AcLogo> second = Robolectric.buildActivity(AcLogo.class).setup();
		TextView message = withLink(dialog().getWindow().getDecorView());
		Spanned text = (Spanned) message.getText();
		// The first clickable span opens AcProtocol, and the dialog stays up.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
		assertEquals(AcProtocol.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(dialog().isShowing());

		press(DialogInterface.BUTTON_POSITIVE);
		// Agreeing saves the flag and requests permissions, but no server is chosen until the
		// permissions are answered.
		assertTrue(PrefUtils.getBoolean(app, "IS_AGREE_PRIVACY_POLICY", false));
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());
		assertNull(ClientCore.getInstance().getCurrentServer());
		// The user answers the system's dialog: the camera allowed, the microphone refused.
		second.pause();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		second.resume();
		idle(100);
		// The toast names the refused permission followed by the note.
		assertEquals(Manifest.permission.RECORD_AUDIO + string(R.string.permission_note_2), toast());
		// After the answer, a push client id is stored and the current server becomes
		// AppConfig.hostAddress.
		assertNotNull(app.getSharedPreferences("push_sdk", 0).getString("clientid", null));
		assertEquals(AppConfig.hostAddress, ClientCore.getInstance().getCurrentServer()[0]);
		idle(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
		next(AcLogin.class);

		// On a later start with privacy agreed and every permission granted, no new dialog is
		// shown.
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(app).grantPermissions(PERMISSIONS);
		launch();
		next(AcLogin.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void loginChecksTheAccountAndShowsItsDevices() {
		account(USER, PASSWORD);
		cloud(new Consumer<Handler>() {
			public void accept(Handler h) {
				ClientCore.getInstance().loginServerAtUserId("", USER, PASSWORD, h);
			}
		});
		frontDoor();
		cloud(new Consumer<Handler>() {
			public void accept(Handler h) {
				ClientCore.getInstance().logoutServer(1, h);
			}
		});
		AcLogin login = startToLogin();
		// The checks run in order: an empty name, then an empty password, then an unknown user,
		// then a wrong password.
		click(login, R.id.btnLogin);
		assertEquals(string(R.string.Enter_LoginName), toast());
		type(login, R.id.etUser, USER);
		click(login, R.id.btnLogin);
		assertEquals(string(R.string.Enter_LoginPassword), toast());
		type(login, R.id.etUser, "bob");
		type(login, R.id.etPwd, PASSWORD);
		click(login, R.id.btnLogin);
		assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR), toast());
		type(login, R.id.etUser, USER);
		type(login, R.id.etPwd, "wrong1");
		click(login, R.id.btnLogin);
		assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), toast());

		// With remember and auto login unchecked, the saved user keeps the name but an empty
		// password.
		login.rememberPwdBox.setChecked(false);
		login.autoLoginBox.setChecked(false);
		AcMain main = login(login, USER, PASSWORD);
		assertEquals("[Front Door]", listed(main).toString());
		assertEquals(USER, app.getUserInfo().userName);
		assertEquals(USER, savedUser().userName);
		assertEquals("", savedUser().password);
	}

	@Test
	public void localLoginShowsTheLocalList() {
		// The local list is switched on while Front Door is added, so the camera lands there, and
		// it is switched off again before the login.
		ClientCore.getInstance().setLocalList(true);
		frontDoor();
		ClientCore.getInstance().setLocalList(false);
		AcLogin login = startToLogin();
		click(login, R.id.btnLocal);
		AcMain main = next(AcMain.class);
		assertEquals("[Front Door]", listed(main).toString());
		// Local login sets local mode with an empty user name.
		assertTrue(app.getUserInfo().isLocalMode);
		assertEquals("", app.getUserInfo().userName);
	}

	@Test
	public void savedUserLogsInOnNextStartUntilLogout() {
		startToMain();
		// The default login saves automatic login with the password.
		assertTrue(savedUser().isAuto);
		assertEquals(PASSWORD, savedUser().password);

		// With automatic login saved, a restart goes straight to AcMain.
		Intent started = restart();
		assertEquals(AcMain.class.getName(), started.getComponent().getClassName());
		AcMain main = Robolectric.buildActivity(AcMain.class, started).setup().get();
		assertEquals(USER, app.getUserInfo().userName);
		click(main, R.id.menu_btn);
		click(main, R.id.btn_logout);
		press(DialogInterface.BUTTON_POSITIVE);
		next(AcLogin.class);
		// Logging out marks the saved user, and the next restart stops at the login screen.
		assertTrue(savedUser().isLogout);

		assertEquals(AcLogin.class.getName(), restart().getComponent().getClassName());
	}

	@Test
	public void logoutAndExitAskFirst() {
		AcMain main = startToMain();
		click(main, R.id.menu_btn);
		click(main, R.id.btn_logout);
		assertEquals(string(R.string.Logout), shadowOf(dialog()).getMessage().toString());
		// No keeps the main screen and starts nothing.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertNull(nextIntent());

		// The back key asks to exit, and Yes finishes the screen and kills the process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.exit_monitor), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void registerChecksInOrderThenMakesTheAccount() {
		account(USER, PASSWORD);
		AcLogin login = startToLogin();
		click(login, R.id.btnReg);
		AcRegister reg = next(AcRegister.class);
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.email_error), error(reg, R.id.email));
		// "bob@" passes the first email check, so the next failure is the unchecked privacy box.
		type(reg, R.id.email, "bob@");
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.privacy_hint), toast());
		reg.findViewById(R.id.ck_register_sure).performClick();
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.noempty_username), toast());
		type(reg, R.id.username, USER);
		type(reg, R.id.passwd, "12345");
		type(reg, R.id.surepwd, "12345");
		click(reg, R.id.ok_btn);
		// The error joins the text with the minimum length of 6.
		assertEquals(string(R.string.pass_length_less) + " 6", error(reg, R.id.passwd));
		type(reg, R.id.passwd, "123456");
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.password_error1), error(reg, R.id.surepwd));
		type(reg, R.id.surepwd, "123456");
		// At this later check, an address without "@" is refused and the email field takes focus.
		type(reg, R.id.email, "Bob");
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.email_error), error(reg, R.id.email));
		assertTrue(reg.findViewById(R.id.email).isFocused());
		// one letter before the @ and a one-letter domain make a valid address
		type(reg, R.id.email, "b@x.com");
		click(reg, R.id.ok_btn);
		// The name USER already exists, so registration fails and the screen stays open.
		assertEquals(string(R.string.user_name_already_exists), toast());
		assertFalse(reg.isFinishing());

		// A new name registers, closes the screen and can log in with the new password.
		type(reg, R.id.username, "bob");
		type(reg, R.id.email, "bob+cams@example.com");
		click(reg, R.id.ok_btn);
		assertEquals(string(R.string.Register_Success), toast());
		assertTrue(reg.isFinishing());
		login(login, "bob", "123456");
	}

	@Test
	public void forgottenPasswordSendsMailToAKnownUser() {
		account(USER, PASSWORD);
		AcLogin login = startToLogin();
		type(login, R.id.etUser, "");
		click(login, R.id.btn_Forget);
		AcForgetPassword forget = next(AcForgetPassword.class);
		click(forget, R.id.btn_find_pass);
		assertEquals(string(R.string.UserNameEmpty), toast());
		type(forget, R.id.et_user, "nobody");
		click(forget, R.id.btn_find_pass);
		// An unknown user gets a failure toast, and the progress dialog is dismissed.
		assertEquals(string(R.string.find_pwd_failed), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(forget, R.id.et_user, USER);
		click(forget, R.id.btn_find_pass);
		// A known user gets a dialog whose message names the user.
		assertEquals(String.format(string(R.string.send_email), USER), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		AcMain main = startToMain();
		// The login-error notification opens the login screen over the main screen.
		AcLogin login = Robolectric.buildActivity(AcLogin.class, new Intent(app, AcLogin.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		click(login, R.id.btnPwd);
		AcChangPassword change = next(AcChangPassword.class);
		// Checks run in order: user name, password, confirmation, then the old password at the
		// server.
		click(change, R.id.ok_btn);
		assertEquals(string(R.string.UserNameEmpty), toast());
		type(change, R.id.username, USER);
		click(change, R.id.ok_btn);
		assertEquals(string(R.string.Password_empty), toast());
		type(change, R.id.newpasswd, "secret2");
		type(change, R.id.surepwd, "secret3");
		click(change, R.id.ok_btn);
		assertEquals(string(R.string.Password_not_same), toast());
		type(change, R.id.surepwd, "secret2");
		type(change, R.id.oldpasswd, "secret9");
		click(change, R.id.ok_btn);
		assertEquals(string(R.string.Modify_pwd_failed), toast());
		assertFalse(main.isFinishing());

		type(change, R.id.oldpasswd, PASSWORD);
		click(change, R.id.ok_btn);
		assertEquals(string(R.string.Modify_pwd_success), toast());
		assertTrue(change.isFinishing());
		// Success closes both the change screen and the main screen and opens the login screen,
		// where the old password is now refused.
		assertTrue(main.isFinishing());
		login = next(AcLogin.class);
		type(login, R.id.etUser, USER);
		type(login, R.id.etPwd, PASSWORD);
		click(login, R.id.btnLogin);
		assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), toast());
		login(login, USER, "secret2");
	}

	/** The page is handed to the WebView; the web server cannot be reached, so the load fails. */
	private void pageFailsAndCloses(Activity page, String lang) {
		// The page must load PAGES plus the language and "/index.html", and a host-lookup error is
		// raised through its WebViewClient.
		WebView web = page.findViewById(R.id.web_protocol);
		String url = PAGES + lang + "/index.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
		assertEquals(string(R.string.webview_load_error), toast());
		click(page, R.id.back_register);
		assertTrue(page.isFinishing());
	}

	@Test
	public void protocolAndPrivacyPagesShowTheLoadError() {
		account(USER, PASSWORD);
		AcLogin login = startToLogin();
		click(login, R.id.btnReg);
		click(next(AcRegister.class), R.id.tv_show_privacy);
		pageFailsAndCloses(next(AcProtocol.class), "en");

		AcMain main = login(login, USER, PASSWORD);
		click(main, R.id.menu_btn);
		click(main, R.id.title4);
		// Switching the qualifier to "de" makes the page load the German path.
		RuntimeEnvironment.setQualifiers("de");
		click(main, R.id.tv_showpro);
		pageFailsAndCloses(next(AcProtocol.class), "de");

		RuntimeEnvironment.setQualifiers("zh");
		// AcPrivacy is started directly and follows the "zh" qualifier.
		pageFailsAndCloses(Robolectric.buildActivity(AcPrivacy.class).setup().get(), "zh");
	}

	@Test
	public void connectivityChangeIsLearntAndAsksForTheBestServer() throws Exception {
		startToLogin();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName());
		// Exactly one receiver in the package handles CONNECTIVITY_ACTION. It is created by
		// reflection and called directly.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(change, 0);
		assertEquals(1, receivers.size());
		android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver)
				Class.forName(receivers.get(0).activityInfo.name).newInstance();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

		// With no active network, the receiver shows the network error and clears
		// NetworkUtils.isConnected.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(app, change);
		idle(100);
		assertEquals(string(R.string.EE_DVR_SDK_NET_ERROR), toast());
		assertFalse(NetworkUtils.isConnected);

		// The log is cleared so that the first entry under the receiver's tag comes from this
		// change.
		ShadowLog.clear();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, change);
		idle(100);
		assertTrue(NetworkUtils.isConnected);
		// Once connected, the receiver's first log line ends with AppConfig.hostAddress, the
		// server it asked for.
		assertTrue(ShadowLog.getLogsForTag("ConnectionChangeReceiver").get(0).msg.endsWith(AppConfig.hostAddress));
	}
}
