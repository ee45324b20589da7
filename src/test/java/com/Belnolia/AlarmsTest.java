package com.Belnolia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.fragment.AlertEventFragment;
import com.Belnolia.fragment.AlertListFragment;
import com.Belnolia.utils.AlarmListManager;
import com.Belnolia.view.PullListView;
import com.Belnolia.utils.XmlFileUtil;
import com.Player.SimulatedCameras;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.umeye.PVMSPRO.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: alarms and push. */
public class AlarmsTest extends AppTest {
	static final String FRONT = "um20f1c3a9d84e7b06";	// 1 channel, online
	static final String DVR = "um5b7e92d0c4a1f388";		// 4 channels, online
	static final String YARD = "um3e8a51f70b96c2d4";		// 1 channel, offline
	static final String GARDEN = "um9c04d6e2b17a5f21";	// 1 channel, online

	/** Adds the cameras to the account the way AddDeviceTask adds them. */
	void addToAccount(boolean signIn, String... umids) {
		ClientCore cloud = ClientCore.getInstance();
		final int[] n = {0};
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				n[0]++;
			}
		};
		if (signIn)
			cloud.loginServerAtUserId("", USER, PASSWORD, h);
		for (String umid : umids) {
			SimulatedCameras.Camera c = SimulatedCameras.byUmid(umid);
			cloud.addNodeInfo(c.name, "", 1, 2, c.vendorId, umid, null, 0, c.getUser(), c.getPassword(),
					c.channels, c.channels, 1, 0, 0, h);
		}
		if (signIn)
			cloud.logoutServer(0, h);
		int expected = umids.length + (signIn ? 2 : 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return n[0] == expected;
			}
		}));
	}

	/** An account holding the cameras, logged in on AcMain. */
	AcMain mainWith(String... umids) {
		account(USER, PASSWORD);
		addToAccount(true, umids);
		return login(startToLogin(), USER, PASSWORD);
	}

	/** The menu's alerts entry: the alerts page with the device list first. */
	void openAlerts(AcMain main) {
		click(main, R.id.title6);
		idle(500);
	}

	static List<View> rows(ListView lv) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.show_name) != null)
				rows.add(lv.getChildAt(i));
		return rows;
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the list whose name shows the text. */
	static View row(ListView lv, String name) {
		for (View r : rows(lv))
			if (rowText(r, R.id.show_name).endsWith(name))
				return r;
		return null;
	}

	void tapRow(ListView lv, String name) {
		View r = row(lv, name);
		assertNotNull(name, r);
		int pos = lv.getPositionForView(r);
		lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
		idle(300);
	}

	/** A finger drags down from the top of the view and lets go. */
	void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 625; y += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 625, 0));
		idle(1500);
	}

	/**
	 * A pull-down on the alerts' device list. The layout hands the pull to its listener when its
	 * spinner's animation ends, which Robolectric does not run: the test hands it on.
	 */
	void swipeDown(AcMain main) {
		SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
		pullDown(swipe);
		assertTrue(swipe.isRefreshing());
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.alert_container)).onRefresh();
		idle(500);
		assertFalse(swipe.isRefreshing());
	}

	void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	@Test
	public void alertsPageSwitchesPagesAndEditMode() {
		AcMain main = mainWith(FRONT);
		SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		openAlerts(main);
		assertNotNull(main.findViewById(R.id.lvAlertDevList));
		assertEquals(View.GONE, main.findViewById(R.id.edit_btn).getVisibility());

		click(main, R.id.btnSwitch);
		idle(500);
		ListView events = main.findViewById(R.id.lv_event_list);
		assertNotNull(events);
		assertEquals(string(R.string.Configure_Alarm), text(main, R.id.btnSwitch));
		assertEquals(View.VISIBLE, main.findViewById(R.id.edit_btn).getVisibility());
		assertEquals(2, rows(events).size());
		assertEquals(View.GONE, rows(events).get(0).findViewById(R.id.delete2).getVisibility());

		click(main, R.id.edit_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(View.VISIBLE, rows(events).get(1).findViewById(R.id.delete2).getVisibility());
		click(main, R.id.selectallbtn);
		assertEquals(string(R.string.Cancel_All), text(main, R.id.selectallbtn));
		for (View r : rows(events))
			assertNotNull(((android.widget.ImageView) r.findViewById(R.id.delete2)).getDrawable());
		click(main, R.id.cancelbtn);
		assertEquals(View.GONE, main.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(View.GONE, rows(events).get(0).findViewById(R.id.delete2).getVisibility());

		click(main, R.id.btnSwitch);
		idle(500);
		assertNotNull(main.findViewById(R.id.lvAlertDevList));
		assertEquals(string(R.string.alarm_notify), text(main, R.id.btnSwitch));
		assertEquals(View.GONE, main.findViewById(R.id.edit_btn).getVisibility());
	}

	@Test
	public void alarmPushSwitchPerCamera() {
		AcMain main = mainWith(FRONT, YARD);
		openAlerts(main);
		ListView lv = main.findViewById(R.id.lvAlertDevList);
		assertEquals(2, rows(lv).size());
		assertEquals(View.GONE, row(lv, "Front Door").findViewById(R.id.item_toggle_switch).getVisibility());

		// the DVR row expands with its camera, whose switch is off until turned on
		tapRow(lv, "Front Door");
		assertEquals(3, rows(lv).size());
		ToggleButton sw = row(lv, "Front Door CH1").findViewById(R.id.item_toggle_switch);
		assertEquals(View.VISIBLE, sw.getVisibility());
		assertFalse(sw.isChecked());
		sw.performClick();
		idle(300);
		assertEquals(string(R.string.set_ok), toast());
		assertTrue(pushOn(devId("Front Door CH1")));

		// collapsed and expanded again, the row asks the cloud anew and shows it on
		tapRow(lv, "Front Door");
		assertEquals(2, rows(lv).size());
		tapRow(lv, "Front Door");
		sw = row(lv, "Front Door CH1").findViewById(R.id.item_toggle_switch);
		assertTrue(sw.isChecked());
		sw.performClick();
		idle(300);
		assertEquals(string(R.string.set_ok), toast());
		assertFalse(pushOn(devId("Front Door CH1")));
		tapRow(lv, "Front Door");
		tapRow(lv, "Front Door");
		assertFalse(((ToggleButton) row(lv, "Front Door CH1").findViewById(R.id.item_toggle_switch)).isChecked());

		// an offline camera cannot be set
		tapRow(lv, "Back Yard");
		sw = row(lv, "Back Yard CH1").findViewById(R.id.item_toggle_switch);
		sw.performClick();
		idle(300);
		assertEquals(string(R.string.alarminfo_equipment), toast());
		assertFalse(sw.isChecked());
	}

	@Test
	public void alarmListRefreshAndStatePoll() {
		AcMain main = mainWith(FRONT);
		openAlerts(main);
		ListView lv = main.findViewById(R.id.lvAlertDevList);
		tapRow(lv, "Front Door");
		// a device added elsewhere shows after a pull-down
		addToAccount(false, GARDEN);
		swipeDown(main);
		assertNotNull(row(lv, "Garden"));
		tapRow(lv, "Front Door");
		// the state poll sees the camera go offline; its switch then cannot be set
		SimulatedCameras.setOnline(FRONT, false);
		idle(31000);
		ToggleButton sw = row(lv, "Front Door CH1").findViewById(R.id.item_toggle_switch);
		sw.performClick();
		idle(300);
		assertEquals(string(R.string.alarminfo_equipment), toast());
		assertFalse(sw.isChecked());
	}

	@Test
	public void motionAlarmIsListedReadAndPlayedBack() {
		AcMain main = mainWith(FRONT);
		openAlerts(main);
		click(main, R.id.btnSwitch);
		idle(500);
		ListView events = main.findViewById(R.id.lv_event_list);
		assertEquals(0, rows(events).size());

		assertTrue(SimulatedCameras.raiseMotionAlarm(FRONT, 0));
		pullDown(events);
		assertEquals(1, rows(events).size());
		View r = rows(events).get(0);
		assertEquals(string(R.string.wifi_device_name) + "Front Door CH1", rowText(r, R.id.show_name));
		assertEquals(string(R.string.alarm_type) + "Motion detected", rowText(r, R.id.tv_message));
		MessageInfo alarm = app.getCachedMessages().get(0);
		assertTrue(alarm.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(alarm.getTime(), rowText(r, R.id.show_time));
		assertEquals(View.VISIBLE, r.findViewById(R.id.item_new).getVisibility());

		events.performItemClick(r, 1, 1);
		Intent play = nextIntent();
		assertEquals(AcRemotePlay2.class.getName(), play.getComponent().getClassName());
		assertEquals(devId("Front Door CH1"), play.getStringExtra("currentId"));
		assertEquals(alarm.getTime(), play.getStringExtra("startTime"));
		assertEquals(View.GONE, rows(events).get(0).findViewById(R.id.item_new).getVisibility());
		assertFalse(XmlFileUtil.readAlarmList("//data//data//com.umeye.PVMSPRO//AlarmList.xml").get(0).isNew());

		// the read mark survives the next query
		pullDown(events);
		assertEquals(View.GONE, rows(events).get(0).findViewById(R.id.item_new).getVisibility());
	}

	@Test
	public void deletingAlarmsOneChosenAndAll() {
		AcMain main = mainWith(FRONT);
		for (int i = 0; i < 6; i++)
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		openAlerts(main);
		click(main, R.id.btnSwitch);
		idle(500);
		PullListView events = main.findViewById(R.id.lv_event_list);
		assertEquals(6, count(events));

		// a long press deletes one after asking
		longPress(rows(events).get(0));
		confirm();
		assertEquals(string(R.string.delete_success), toast());
		assertEquals(5, count(events));

		// edit mode: the two chosen next to each other both go
		click(main, R.id.edit_btn);
		rows(events).get(0).findViewById(R.id.delete2).performClick();
		rows(events).get(1).findViewById(R.id.delete2).performClick();
		idle(100);
		click(main, R.id.deletebtn);
		confirm();
		assertEquals(3, count(events));

		// ids that come in another order than the list's all go too
		List<MessageInfo> cached = app.getCachedMessages();
		AlertEventFragment f = (AlertEventFragment) main.getSupportFragmentManager().findFragmentById(R.id.alert_container);
		f.confirmDelete(cached.get(1).getAlarmId(), cached.get(0).getAlarmId());
		confirm();
		assertEquals(1, count(events));

		// everything chosen deletes all, in the cloud too
		click(main, R.id.selectallbtn);
		click(main, R.id.deletebtn);
		assertEquals(string(R.string.delete_all_tips), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		confirm();
		assertEquals(0, count(events));
		pullDown(events);
		assertEquals(string(R.string.nodataerro), toast());
		assertEquals(0, count(events));
	}

	static int count(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount();
	}

	/** A finger held on the view past the long-press time. */
	void longPress(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(800);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	@Test
	public void alarmSettingsOfAChannel() {
		SimulatedCameras.byUmid(DVR).setMotion(1, 1, 5, 0);
		mainWith(DVR);
		// AcMenu as the live view's menu button starts it, with the DVR's node id
		AcMenu menu = Robolectric.buildActivity(AcMenu.class, new Intent(app, AcMenu.class)
				.putExtra("currentId", app.getPlayNodes().get(0).node.dwNodeId)).setup().get();
		ListView entries = menu.findViewById(R.id.lvLive);
		entries.performItemClick(entries.getChildAt(0), 0, 0);
		AcAlertSettings settings = next(AcAlertSettings.class);
		idle(500);
		assertEquals("Warehouse DVR", text(settings, R.id.tv_name));
		Spinner channels = settings.findViewById(R.id.sp_channel);
		assertEquals(4, channels.getCount());
		assertEquals(string(R.string.Channel2) + "Warehouse DVR CH2", channels.getItemAtPosition(1));
		ToggleButton push = settings.findViewById(R.id.toggle_notify);
		assertFalse(push.isChecked());
		assertEquals("3", text(settings, R.id.tv_sensor));

		// the second channel, its level picked and push turned on, saved
		channels.setSelection(1);
		idle(500);
		assertEquals("5", text(settings, R.id.tv_sensor));
		click(settings, R.id.rl_sensor_level);
		ListView levels = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(6, levels.getCount());
		levels.performItemClick(levels.getChildAt(1), 1, 1);
		assertEquals("2", text(settings, R.id.tv_sensor));
		push.performClick();
		click(settings, R.id.save_btn);
		idle(500);
		assertEquals(string(R.string.modify_dev_s), toast());
		assertEquals(2, SimulatedCameras.byUmid(DVR).motion(1)[1]);
		assertEquals(1, SimulatedCameras.byUmid(DVR).motion(1)[0]);
		assertTrue(pushOn(devId("Warehouse DVR CH2")));

		// the cloud out of reach: the save fails, the switch goes back and the cloud keeps push on
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		push.performClick();
		click(settings, R.id.save_btn);
		idle(500);
		assertEquals(string(R.string.modify_dev_f), toast());
		assertTrue(push.isChecked());
		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(pushOn(devId("Warehouse DVR CH2")));
	}

	static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The device id of the node with this name. */
	String devId(String name) {
		return node(name).getDeviceId();
	}

	/** Whether the cloud pushes the device's alarms to this phone. */
	boolean pushOn(String devId) {
		final String[][] ids = {null};
		ClientCore.getInstance().queryAlarmSettings(devId, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				ids[0] = ((ResponseQueryAlarmSettings) msg.obj).b.devs[0].client_ids;
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ids[0] != null;
			}
		}));
		return java.util.Arrays.asList(ids[0]).contains(PushManager.getInstance().getClientid(app));
	}

	/** Flips the alarm push switch of the camera's channel in the alerts page, then shows the device list again. */
	void switchPush(AcMain main, String camera) {
		openAlerts(main);
		ListView lv = main.findViewById(R.id.lvAlertDevList);
		tapRow(lv, camera);
		row(lv, camera + " CH1").findViewById(R.id.item_toggle_switch).performClick();
		idle(300);
		assertEquals(string(R.string.set_ok), toast());
		tapRow(lv, camera);
		click(main, R.id.title1);
	}

	/** Waits in real time for the service's thread, which sleeps a second between its rounds. */
	boolean waitReal(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.call())
				return true;
			idle(50);
			sleep(100);
		}
		return false;
	}

	@Test
	public void pushServiceAfterLogin() throws Exception {
		AcMain main = mainWith(FRONT);
		ServiceController<PushService> service = startPush();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			switchPush(main, "Front Door");
			assertTrue(waitReal(pushLoggedIn()));
			// a camera whose push is switched on: its alarm brings a notification, vibration, sound, broadcast, first in the list
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);
			assertTrue(waitReal(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(nm).size() == 1;
				}
			}));
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("Motion detected", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			assertTrue(service.get().alarmPlayer.isPlaying());
			MessageInfo alarm = app.getCachedMessages().get(0);
			assertEquals("Front Door CH1", alarm.getName());
			boolean broadcast = false;
			for (Intent i : shadowOf(app).getBroadcastIntents())
				broadcast |= "android.intent.action.MY_BROADCAST".equals(i.getAction())
						&& ((MessageInfo) i.getSerializableExtra("msg")).getAlarmId().equals(alarm.getAlarmId());
			assertTrue(broadcast);

			// do not disturb: the alarm is kept, with no notification
			nm.cancelAll();
			app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("ckwurao", 1).commit();
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);
			assertTrue(waitReal(new Callable<Boolean>() {
				public Boolean call() {
					return app.getCachedMessages().size() == 2;
				}
			}));
			assertEquals(0, shadowOf(nm).size());

			// push switched off in the alerts page: the alarm reaches no notification
			app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("ckwurao", 0).commit();
			switchPush(main, "Front Door");
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);

			// a device added elsewhere: the main screen's list follows
			addToAccount(false, GARDEN);
			ListView list = main.findViewById(R.id.lvLive);
			assertEquals(1, list.getAdapter().getCount());
			assertTrue(waitReal(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() == 2;
				}
			}));
			assertEquals(0, shadowOf(nm).size());
			assertEquals(2, app.getCachedMessages().size());

			// the password changed elsewhere: the login error shows and the service stops
			ClientCore.getInstance().modifyUserPassword(USER, PASSWORD, "changed9", null);
			assertTrue(waitReal(new Callable<Boolean>() {
				public Boolean call() {
					return !PushService.running;
				}
			}));
			idle(200);
			assertEquals(1, shadowOf(nm).size());
			assertEquals(string(R.string.re_login_error), shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			service.destroy();
		}
	}

	/** The node of this name in the app's list. */
	PlayNode node(String name) {
		for (PlayNode n : app.getPlayNodes())
			if (n.getName().equals(name))
				return n;
		return null;
	}

	@Test
	public void switchTappedBeforeItsStateIsKnownGoesBack() {
		AcMain main = mainWith(FRONT);
		openAlerts(main);
		ListView lv = main.findViewById(R.id.lvAlertDevList);
		// the cloud out of reach as the camera's row shows: its push state is not known
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tapRow(lv, "Front Door");
		shadowOf(cm).setActiveNetworkInfo(network);
		ToggleButton sw = row(lv, "Front Door CH1").findViewById(R.id.item_toggle_switch);
		sw.performClick();
		idle(300);
		assertFalse(sw.isChecked());
		assertFalse(pushOn(devId("Front Door CH1")));
	}

	@Test
	public void refreshAnsweredAfterLeavingTheDeviceListPollsNoMore() {
		AcMain main = mainWith(FRONT);
		openAlerts(main);
		SwipeRefreshLayout.OnRefreshListener devices = (SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.alert_container);
		// the pull's refresh fires as the events page takes over
		main.findViewById(R.id.btnSwitch).performClick();
		devices.onRefresh();
		idle(500);
		SimulatedCameras.setOnline(FRONT, false);
		idle(31000);
		assertTrue(node("Front Door").isOnline());
		// back on the device list, the state poll runs again
		click(main, R.id.btnSwitch);
		idle(500);
		assertFalse(node("Front Door").isOnline());
	}

	@Test
	public void unreadAlarmsAreCounted() {
		AcMain main = mainWith(FRONT);
		SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		final int[] unread = {-1};
		AlertListFragment.OnAlarmsQueriedListener counted = new AlertListFragment.OnAlarmsQueriedListener() {
			public void onAlarmsQueried(int msgCount, int alarmCount) {
				unread[0] = alarmCount;
			}
		};
		new AlarmListManager(main, counted).queryAlarms();
		idle(300);
		assertEquals(2, unread[0]);
		// one opened from the events page is read
		openAlerts(main);
		click(main, R.id.btnSwitch);
		idle(500);
		ListView events = main.findViewById(R.id.lv_event_list);
		events.performItemClick(rows(events).get(0), 1, 1);
		new AlarmListManager(main, counted).queryAlarms();
		idle(300);
		assertEquals(1, unread[0]);
	}

	/** AcLogin's start of PushService, with the alarm sound at hand. */
	ServiceController<PushService> startPush() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
	}

	Callable<Boolean> pushLoggedIn() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return app.getPlayerClient().IsLogin();
			}
		};
	}

	@Test
	public void pushServiceLogsInWithoutTheConfigFile() throws Exception {
		mainWith(FRONT);
		new File("//data//data//com.umeye.PVMSPRO//config.xml").delete();
		ServiceController<PushService> service = startPush();
		try {
			assertTrue(waitReal(pushLoggedIn()));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void alarmPushedWhileEditingEvents() throws Exception {
		AcMain main = mainWith(FRONT);
		for (int i = 0; i < 3; i++)
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);
		ServiceController<PushService> service = startPush();
		try {
			switchPush(main, "Front Door");
			assertTrue(waitReal(pushLoggedIn()));
			openAlerts(main);
			click(main, R.id.btnSwitch);
			idle(500);
			ListView events = main.findViewById(R.id.lv_event_list);
			// in edit mode the two lower ones go, the topmost stays
			click(main, R.id.edit_btn);
			for (View r : rows(events).subList(1, 3))
				r.findViewById(R.id.delete2).performClick();
			idle(100);
			click(main, R.id.deletebtn);
			confirm();
			assertEquals(1, rows(events).size());
			MessageInfo old = app.getCachedMessages().get(0);

			// an alarm comes in; the broadcast stays inside the app
			SimulatedCameras.raiseMotionAlarm(FRONT, 0);
			assertTrue(waitReal(new Callable<Boolean>() {
				public Boolean call() {
					return app.getCachedMessages().size() == 2;
				}
			}));
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if ("android.intent.action.MY_BROADCAST".equals(i.getAction()))
					assertEquals(app.getPackageName(), i.getPackage());

			// the row on screen is opened: it is read, the new alarm shows above it
			events.performItemClick(rows(events).get(0), 1, 1);
			idle(300);
			assertFalse(old.isNew());
			assertEquals(View.VISIBLE, rows(events).get(0).findViewById(R.id.item_new).getVisibility());
			assertEquals(View.GONE, rows(events).get(1).findViewById(R.id.item_new).getVisibility());

			// the older one chosen and deleted, the new one stays
			rows(events).get(1).findViewById(R.id.delete2).performClick();
			idle(100);
			assertNotNull(((android.widget.ImageView) rows(events).get(1).findViewById(R.id.delete2)).getDrawable());
			click(main, R.id.deletebtn);
			confirm();
			assertEquals(1, rows(events).size());
			assertFalse(old.getAlarmId().equals(app.getCachedMessages().get(0).getAlarmId()));
		} finally {
			service.destroy();
		}
	}
}
