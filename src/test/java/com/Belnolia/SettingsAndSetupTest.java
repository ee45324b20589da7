/*
 * Robolectric tests that drive the app's screens for settings, the super password, the version
 * page and Wi-Fi setup, and check the results against the simulated cameras and the phone's faked
 * Wi-Fi state. Each test starts by clearing the cached settings, so settings come back from
 * storage. Wi-Fi is shaped through the WifiManager shadow: scan() sets what a scan finds,
 * phoneOn() sets the network the phone is on, and network() reads what the app configured. Scanned
 * codes are encrypted with QrcodeEncUtil and handed to AcMain as the capture activity's result.
 * Permission dialogs are played by pausing and resuming the kept activity controller.
 */
package com.Belnolia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.view.PageIndicatorView;
import com.Player.Core.PlayerClient;
import com.Player.SimulatedCameras;
import com.Player.Source.TDevWifiInfor;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.QrcodeEncUtil;
import com.umeye.PVMSPRO.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: settings, super password, version and Wi-Fi setup. */
public class SettingsAndSetupTest extends AppTest {
	/**
	 * GARDEN is the serial the AP tests look up in SimulatedCameras after the app has talked to
	 * the camera through the access point GARDEN_AP.
	 */
	static final String GARDEN = "um9c04d6e2b17a5f21", GARDEN_AP = "cctv-9c04d6";
	/**
	 * DVR is the four-channel camera of the settings test, and FRONT is the one-channel camera of
	 * the camera Wi-Fi test.
	 */
	static final String DVR = "um5b7e92d0c4a1f388", FRONT = "um20f1c3a9d84e7b06";

	/**
	 * The app sees this WifiManager, so the scan results and connection info set on its shadow are
	 * what the app's screens read.
	 */
	WifiManager wifi;

	@Before
	public void phone() {
		// Config.optionInfos is a static field, so it is cleared before each test. A test then
		// does not start with the settings an earlier test left in it.
		Config.optionInfos = null;
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	// ---- settings ----

	@Test
	public void settingsAreSavedShownAfterRestartAndUsedByLiveView() {
		// Four channels give the live view four pages later, which the page count checks.
		cameraInAccount("Warehouse DVR", DVR, "admin", "store1357", 4);
		AcMain main = startToMain();
		page(main, R.id.title5);
		check(main, R.id.rg_1);
		check(main, R.id.rg_real);
		check(main, R.id.rg_talk2);
		click(main, R.id.ll_ptzStep);
		AlertDialog steps = (AlertDialog) ShadowDialog.getLatestDialog();
		// Index 9 of the step list is its tenth entry, which the screen then shows as step "10".
		steps.getListView().performItemClick(null, 9, 9);
		idle(100);
		assertEquals("10", text(main, R.id.tv_step));
		// The choice is written to setting.dat at once, before any restart.
		assertTrue(new File("/sdcard/PVMS PRO/setting.dat").isFile());

		// logged out, the app starts again and reads them back
		page(main, R.id.btn_logout);
		positive();
		next(AcLogin.class);
		// Clearing the cache again makes the values checked below come from setting.dat and not
		// from memory.
		Config.optionInfos = null;
		main = login(startToLogin(), USER, PASSWORD);
		page(main, R.id.title5);
		assertTrue(((RadioButton) main.findViewById(R.id.rg_1)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.rg_real)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.rg_talk2)).isChecked());
		assertEquals("10", text(main, R.id.tv_step));

		// the live view plays one camera a page and moves the camera by the chosen step
		List<PlayNode> channels = new ArrayList<PlayNode>();
		// Only camera nodes are kept, and the DVR gives one per channel, so there are four.
		for (PlayNode n : app.getPlayNodes())
			if (n.isCamera())
				channels.add(n);
		assertEquals(4, channels.size());
		// AcLive takes its nodes from this static field, so the field must be set before the
		// activity is built.
		AcLive.playNodes = channels;
		AcLive live = Robolectric.buildActivity(AcLive.class, new Intent(app, AcLive.class).putExtra("dvrID", "")).setup().get();
		idle(1500);
		// One camera a page gives four pages for four channels.
		assertEquals(4, ((PageIndicatorView) live.findViewById(R.id.pageindicator)).getPageTotal());
		((android.support.v4.view.ViewPager) live.findViewById(R.id.banner)).setCurrentItem(2);
		idle(100);
		View right = live.findViewById(R.id.ptz_right);
		// The first component of channel 0's PTZ position is read before and after the press, and
		// the difference is the movement.
		float pan = SimulatedCameras.byUmid(DVR).ptzPosition(0)[0];
		touch(right, MotionEvent.ACTION_DOWN);
		// The button is held for one second so that the chosen step of 10 can move the pan by more
		// than 40.
		idle(1000);
		touch(right, MotionEvent.ACTION_UP);
		float moved = SimulatedCameras.byUmid(DVR).ptzPosition(0)[0] - pan;
		assertTrue("moved " + moved, moved > 40);
		click(live, R.id.back_btn);
	}

	@Test
	public void deniedStorageShowsItsNote() {
		// The controller is kept so that the system permission dialog can be played by pausing and
		// resuming AcMain.
		ActivityController<AcMain> c = mainController();
		AcMain main = c.get();
		// Storage is denied after AcMain has started, so the refusal meets the request made on
		// opening the settings page.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		page(main, R.id.title5);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// After the dialog closes, the resumed activity shows the storage note as a toast.
		permissionDialog(c);
		assertEquals(string(R.string.permission_storage_note_2), toast());
	}

	// ---- super password ----

	@Test
	public void scannedCodeShowsTheSuperPassword() {
		AcMain main = startToMain();
		page(main, R.id.title8);
		// The JSON is encrypted as a device's code would carry it. The first answer must be a
		// password and not the failure text.
		String withColons = scan(main, "{\"type\":0,\"mac\":\"9C:04:D6:E2:B1:7A\",\"time\":\"20260101120000\"}");
		assertNotEquals(string(R.string.get_pwd_send_failed), withColons);
		// The same MAC written in lower case with dashes, and with the same time, gives the same
		// password.
		assertEquals(withColons, scan(main, "{\"type\":0,\"mac\":\"9c-04-d6-e2-b1-7a\",\"time\":\"20260101120000\"}"));
		// The MAC without separators and a time one second later give a different password.
		assertNotEquals(withColons, scan(main, "{\"type\":0,\"mac\":\"9C04D6E2B17A\",\"time\":\"20260101120001\"}"));
		// Type 1 with an email address reports a mail sent, and type 2 with an area and a phone
		// number reports a message sent.
		assertEquals(string(R.string.sup_pwd_send_email),
				scan(main, "{\"type\":1,\"mac\":\"9C04D6E2B17A\",\"time\":\"1\",\"email\":\"a@example.com\"}"));
		assertEquals(string(R.string.sup_pwd_send_message),
				scan(main, "{\"type\":2,\"mac\":\"9C04D6E2B17A\",\"time\":\"1\",\"area\":\"44\",\"phone\":\"5550100\"}"));
		// Type 1 without an email address fails.
		assertEquals(string(R.string.get_pwd_send_failed), scan(main, "{\"type\":1,\"mac\":\"9C04D6E2B17A\",\"time\":\"1\"}"));
		// Text that is not an encrypted device code is refused as a parsing error.
		assertEquals(string(R.string.qr_code_parsing_error), handIn(main, "https://example.com/not-a-device"));
	}

	@Test
	public void deniedCameraGetsItsNoteAndNoScan() {
		ActivityController<AcMain> c = mainController();
		AcMain main = c.get();
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		page(main, R.id.title8);
		click(main, R.id.bt_find_sup_pwd);
		permissionDialog(c);
		assertEquals(string(R.string.permission_camera_note_3), toast());
		// Every activity started during the test is drained, and none of them may be the capture
		// screen.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			assertNotEquals(CustomCaptureActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
	}

	// ---- version ----

	@Test
	public void versionPageShowsVersionServerAndProtocol() {
		AcMain main = startToMain();
		page(main, R.id.title4);
		assertTrue(text(main, R.id.version).endsWith("v1.0"));
		String[] server = ClientCore.getInstance().getCurrentServer();
		// The label is "Ser:" followed by the first and second entries of the current server,
		// joined by a comma.
		assertEquals("Ser:" + server[0] + "," + server[1], text(main, R.id.show_server));
		click(main, R.id.tv_showpro);
		next(AcProtocol.class);
	}

	// ---- AP-mode Wi-Fi setup ----

	@Test
	@org.robolectric.annotation.Config(shadows = SpinnerSelectsOnLayout.class)
	public void apSetupSendsHomeNetworkToCamera() {
		// Of these three networks, the AP list shows only GARDEN_AP, while the SSID spinner later
		// lists all three.
		scan(ap("Office-5G", "[WPA2-PSK-CCMP][ESS]"), ap(GARDEN_AP, "[ESS]"), ap("HomeNet", "[WPA2-PSK-CCMP][ESS]"));
		phoneOn("HomeNet");
		AcLogin login = startToLogin();
		click(login, R.id.btn_AP);
		AcApList list = next(AcApList.class);
		ListView aps = list.findViewById(R.id.lvLive);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aps.getAdapter().getCount() == 1;
			}
		}));
		// Tapping the entry makes the app configure GARDEN_AP, which is checked below. The next
		// line reports the phone as joined.
		aps.performItemClick(null, 0, 0);
		phoneOn(GARDEN_AP);		// the phone has joined the camera's access point
		AcApSettings settings = next(AcApSettings.class);
		assertEquals(string(R.string.ap_device_succeed), toast());
		assertNotNull(network(GARDEN_AP));
		// The username field is filled with the access point's SSID.
		assertEquals(GARDEN_AP, text(settings, R.id.et_device_sn_username));
		Spinner ssids = settings.findViewById(R.id.sp_ssid);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ssids.getAdapter().getCount() == 3;
			}
		}));
		// Index 2 is HomeNet, in scan order. The shadow delivers the selection at the next layout,
		// so the test idles after it.
		ssids.setSelection(2);
		idle(100);
		type(settings, R.id.et_device_sn_password, "home-pass");
		click(settings, R.id.submit_btn);
		// The simulated camera holds the sent network once the app's request reaches it.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SimulatedCameras.byUmid(GARDEN).getWifi() != null;
			}
		}));
		TDevWifiInfor sent = SimulatedCameras.byUmid(GARDEN).getWifi();
		assertEquals("HomeNet", sent.sWifiSSID);
		assertEquals("home-pass", sent.sWifiPwd);
		// Success is shown only after the phone is back on HomeNet. The app also stores the home
		// password quoted, as WifiConfiguration keeps WPA keys.
		phoneOn("HomeNet");		// the phone is back on the home network
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogSays(R.string.ap_device_succeed);
			}
		}));
		assertEquals(string(R.string.wifi_connected), toast());
		assertEquals("\"home-pass\"", network("HomeNet").preSharedKey);
		// Pressing OK on the success dialog closes both the settings screen and the AP list.
		positive();
		assertTrue(settings.isFinishing());
		assertTrue(list.isFinishing());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = SpinnerSelectsOnLayout.class)
	public void apSetupWithoutCameraOrConnectionFails() {
		// With no camera access point in the scan, the list reports No_device, and OK closes it.
		scan(ap("HomeNet", "[WPA2-PSK-CCMP][ESS]"));
		phoneOn("HomeNet");
		AcLogin login = startToLogin();
		click(login, R.id.btn_AP);
		AcApList list = next(AcApList.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogSays(R.string.No_device);
			}
		}));
		positive();
		assertTrue(list.isFinishing());

		// the phone is on the camera's access point when the list opens, but leaves it before submit
		scan(ap("HomeNet", "[WPA2-PSK-CCMP][ESS]"), ap(GARDEN_AP, "[ESS]"));
		phoneOn(GARDEN_AP);
		click(login, R.id.btn_AP);
		list = next(AcApList.class);
		ListView aps = list.findViewById(R.id.lvLive);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return aps.getAdapter().getCount() == 1;
			}
		}));
		aps.performItemClick(null, 0, 0);
		AcApSettings settings = next(AcApSettings.class);
		Spinner ssids = settings.findViewById(R.id.sp_ssid);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ssids.getAdapter().getCount() == 2;
			}
		}));
		// The phone leaves the access point before submitting. Nothing reaches the camera, a
		// failure toast shows, and the settings screen stays open.
		phoneOn("HomeNet");
		type(settings, R.id.et_device_sn_password, "home-pass");
		click(settings, R.id.submit_btn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.ap_device_set_failed).equals(toast());
			}
		}));
		assertNull(SimulatedCameras.byUmid(GARDEN).getWifi());
		assertFalse(settings.isFinishing());
	}

	// ---- a camera's Wi-Fi ----

	@Test
	public void cameraWifiListSetsNetworkOnCamera() {
		cameraInAccount("Front Door", FRONT, "admin", "door2468", 1);
		startToMain();
		PlayNode channel = null;
		// The loop keeps the last camera node, which is the single channel of FRONT.
		for (PlayNode n : app.getPlayNodes())
			if (n.isCamera())
				channel = n;
		AcLive.playNodes = new ArrayList<PlayNode>(Arrays.asList(channel));
		AcLive live = Robolectric.buildActivity(AcLive.class, new Intent(app, AcLive.class)
				.putExtra("dvrID", channel.node.dwParentNodeId)).setup().get();
		click(live, R.id.btn_menu);
		AcMenu menu = next(AcMenu.class);
		ListView entries = menu.findViewById(R.id.lvLive);
		// Entry 1 of the live menu opens the camera's Wi-Fi list, which is filled from the
		// networks the camera reports.
		entries.performItemClick(null, 1, 1);
		AcWifiList wifiList = next(AcWifiList.class);
		ListView nets = wifiList.findViewById(R.id.lv_wifi);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nets.getAdapter().getCount() == 2;
			}
		}));
		View first = nets.getAdapter().getView(0, null, nets);
		assertEquals("HomeNet", ((TextView) first.findViewById(R.id.show_name)).getText().toString());
		// The signal icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.wifi_rssi_0, shadowOf(((android.widget.ImageView) first.findViewById(R.id.wifi_rssi)).getDrawable()).getCreatedFromResId());
		View second = nets.getAdapter().getView(1, null, nets);
		assertEquals("Office-5G", ((TextView) second.findViewById(R.id.show_name)).getText().toString());
		assertEquals(R.drawable.wifi_rssi_1, shadowOf(((android.widget.ImageView) second.findViewById(R.id.wifi_rssi)).getDrawable()).getCreatedFromResId());

		// Tapping a network asks for its password in a dialog whose view is an EditText.
		nets.performItemClick(null, 1, 1);
		((android.widget.EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("office-pass");
		positive();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.set_ok).equals(toast());
			}
		}));
		// The camera receives the chosen SSID and password, and the list screen finishes.
		assertEquals("Office-5G", SimulatedCameras.byUmid(FRONT).getWifi().sWifiSSID);
		assertEquals("office-pass", SimulatedCameras.byUmid(FRONT).getWifi().sWifiPwd);
		assertTrue(wifiList.isFinishing());

		// a camera that does not answer has no list to show
		SimulatedCameras.setOnline(FRONT, false);
		// With FRONT offline, reopening the list gives a failure toast and no entries.
		entries.performItemClick(null, 1, 1);
		ListView none = next(AcWifiList.class).findViewById(R.id.lv_wifi);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.wifi_get_failre).equals(toast());
			}
		}));
		assertEquals(0, none.getAdapter().getCount());
	}

	// ---- helpers ----

	/** A spinner tells its listener of a selection at its next layout, as on a phone, not at once. */
	@Implements(Spinner.class)
	public static class SpinnerSelectsOnLayout extends ShadowAbsSpinner {
		/**
		 * The Spinner being shadowed, whose real two-argument setSelection is called.
		 */
		@RealObject
		Spinner spinner;

		/**
		 * Routing setSelection(int) to setSelection(position, false) leaves the listener to fire
		 * at layout, as on a phone.
		 */
		@Implementation
		protected void setSelection(int position) {
			spinner.setSelection(position, false);
		}
	}

	/** Opens a page of AcMain through its sliding menu. */
	void page(AcMain main, int title) {
		// The sliding menu is opened first so that the title item can be clicked, and the idle
		// lets the page switch.
		click(main, R.id.menu_btn);
		click(main, title);
		idle(200);
	}

	/** The system's permission dialog: the activity is paused while it shows and resumed after. */
	void permissionDialog(ActivityController<AcMain> c) {
		// Pausing and then resuming is what AcMain sees when the system dialog shows and is
		// answered.
		c.pause();
		c.resume();
		idle(200);
	}

	/** startToMain, keeping AcMain's controller for its pause and resume. */
	ActivityController<AcMain> mainController() {
		// The account must exist before the login succeeds.
		account(USER, PASSWORD);
		AcLogin login = startToLogin();
		type(login, R.id.etUser, USER);
		type(login, R.id.etPwd, PASSWORD);
		click(login, R.id.btnLogin);
		// An array lets the anonymous Callable hand back the intent it found.
		final Intent[] found = new Intent[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (found[0] = shadowOf(app).getNextStartedActivity()) != null
						&& found[0].getComponent().getClassName().equals(AcMain.class.getName());
			}
		}));
		// AcMain is built from the intent the login started, so it receives the same extras.
		return Robolectric.buildActivity(AcMain.class, found[0]).setup();
	}

	/** Taps the scan button and hands in the code as the scanning activity does; the result text. */
	String scan(AcMain main, String json) {
		return handIn(main, QrcodeEncUtil.encrypt(json));
	}

	String handIn(AcMain main, String contents) {
		// The button must start CustomCaptureActivity, and its result is delivered back with
		// receiveResult as the scanner would return it.
		click(main, R.id.bt_find_sup_pwd);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomCaptureActivity.class.getName(), started.getComponent().getClassName());
		((TextView) main.findViewById(R.id.tv_result)).setText("");
		shadowOf(main).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_result).length() > 0;
			}
		}));
		return text(main, R.id.tv_result);
	}

	/** A camera in the account's list, added as the add screen adds it (by its serial). */
	void cameraInAccount(String name, String umid, String user, String pwd, int channels) {
		account(USER, PASSWORD);
		// code holds 0 while waiting, -1 for a reply with no object, and otherwise the reply's h.e
		// value, where 200 counts as success.
		final int[] code = {0};
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				code[0] = msg.obj == null ? -1 : ((com.Player.web.response.ResponseCommon) msg.obj).h.e;
			}
		};
		// The account is logged in first because the node is added under the signed-in user.
		ClientCore.getInstance().loginServerAtUserId("", USER, PASSWORD, h);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] == 200;
			}
		}));
		// The code is reset before each call so that the earlier 200 does not end the next wait.
		code[0] = 0;
		ClientCore.getInstance().addNodeInfo(name, "", 1, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, 0, umid,
				"", 0, user, pwd, channels, channels, 0, 0, 0, h);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] == 200;
			}
		}));
		code[0] = 0;
		// Any reply to the logout ends the wait, whatever its code.
		ClientCore.getInstance().logoutServer(0, h);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != 0;
			}
		}));
	}

	ScanResult ap(String ssid, String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The last byte comes from the SSID length plus 16. For example, "HomeNet" has 7
		// characters, which gives 23, that is hex 17.
		r.BSSID = "02:00:00:00:00:" + Integer.toHexString(ssid.length() + 16);
		r.capabilities = capabilities;
		r.level = -50;
		return r;
	}

	void scan(ScanResult... results) {
		// This list is what the app receives from WifiManager.getScanResults.
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	void phoneOn(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// This connection info carries the SSID the app sees the phone joined to.
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The network the app set up on the phone to join, or null. */
	android.net.wifi.WifiConfiguration network(String ssid) {
		for (android.net.wifi.WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	void check(Activity a, int radio) {
		((RadioButton) a.findViewById(radio)).performClick();
		idle(100);
	}

	boolean dialogSays(int message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// It is true only for an AlertDialog that is still showing with exactly that message.
		return d instanceof AlertDialog && d.isShowing()
				&& string(message).equals(shadowOf((AlertDialog) d).getMessage().toString());
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// The event uses the same down and event time, at the centre of the view.
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
