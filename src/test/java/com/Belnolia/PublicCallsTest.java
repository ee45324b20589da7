/*
 * Exercises public entry points of the app and its libraries one at a time under Robolectric. Each
 * test calls them as their callers would, then checks logs, written files, shared preferences,
 * shadowed system services or handler messages. The device-thread tests share the codes list:
 * handler() records each message's what, and run() clears the list, starts a thread and returns
 * the first code, so run calls must go one after another. cloudLogin has to come before anything
 * that reads or changes the cloud account's devices. realWait lets the main looper move on while
 * it also sleeps in real time, for work that runs on the app's own threads.
 */
package com.Belnolia;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;

import com.Belnolia.adapter.MainPagerAdapter;
import com.Belnolia.entity.ConnectionChangeReceiver;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.utils.CameraAddTask;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.DeviceOperationThread;
import com.Belnolia.utils.LinkTagHandler;
import com.Belnolia.utils.LogUtil2;
import com.Belnolia.utils.LogUtils;
import com.Belnolia.utils.LoginThread;
import com.Belnolia.utils.ModifyDeviceThread;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.utils.XmlFileUtil;
import com.Belnolia.utils.XmlWriter;
import com.GalroMex.Jni.qyJniApi;
import com.Player.Core.RtsCustomClient;
import com.Player.Core.Utils.LogUtil;
import com.Player.SimulatedCameras;
import com.Player.web.websocket.ClientCore;
import com.app.utils.common.AppUtils;
import com.igexin.sdk.PushManager;
import com.privario.UmeyeApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue: public calls that nothing in the app starts, called the way their callers would. */
public class PublicCallsTest extends AppTest {
	/**
	 * Identifiers of two cameras on the cloud account; FRONT_DOOR is also looked up through
	 * SimulatedCameras.byUmid to read back a changed password.
	 */
	private static final String FRONT_DOOR = "um20f1c3a9d84e7b06";
	private static final String GARDEN = "um9c04d6e2b17a5f21";

	@Test
	public void umeyeApplicationPrintsDeviceInfoAndWritesOneLogOfEachKind() throws Exception {
		UmeyeApplication umeye = new UmeyeApplication();
		umeye.printDeviceInfo(app);
		List<ShadowLog.LogItem> info = ShadowLog.getLogsForTag("examplecorp");
		// printDeviceInfo writes six lines under the tag read here, and the last one ends with the
		// platform's SDK level.
		assertEquals(6, info.size());
		assertTrue(info.get(5).msg.endsWith(String.valueOf(android.os.Build.VERSION.SDK_INT)));

		String dir = "/sdcard/PVMS PRO/log";
		// Each start is called twice so that the counts of 1 below show a second start adds no
		// second writer to the same file.
		umeye.startAllLog(true, dir);
		umeye.startAllLog(true, dir);
		// The deep log is opened at Log.ERROR, so only error lines may reach Deep.txt.
		umeye.startDeepLog(dir, "Deep.txt", Log.ERROR);
		umeye.startDeepLog(dir, "Deep.txt", Log.ERROR);
		// The receiver logs a line holding its own name, which lands in the all-log only.
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		LogUtil.LOGE("dealScanResult result: abc");
		File all = new File(dir, "AllLog.txt"), deep = new File(dir, "Deep.txt");
		// The files are written off the test thread, so this polls in real time, for up to 3 s,
		// until both hold the error line.
		assertTrue(realWait(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return read(all).contains("dealScanResult") && read(deep).contains("dealScanResult");
			}
		}, 3000));
		// count gives the number of times the text occurs; a 2 here would mean two writers share
		// the file.
		assertEquals("one writer each", 1, count(read(all), "ConnectionChangeReceiver"));
		assertEquals(1, count(read(all), "dealScanResult"));
		assertEquals(1, count(read(deep), "dealScanResult"));
		assertFalse("an info line is under the deep log's level", read(deep).contains("ConnectionChangeReceiver"));

		// The sleeps on both sides of the error line leave time for any write still pending, so a
		// missing line really means the writers have stopped.
		umeye.stopAllLog();
		umeye.stopDeepLog();
		sleep(500);
		LogUtil.LOGE("after stop");
		sleep(500);
		assertFalse(read(all).contains("after stop"));
		assertFalse(read(deep).contains("after stop"));
	}

	@Test
	public void appUtilsSetsUpPushAndTellsForegroundAndActivities() throws Exception {
		// After initPush the client id is in the push SDK and is also kept in the push_sdk
		// preferences under clientid.
		AppUtils.initPush(app);
		String id = PushManager.getInstance().getClientid(app);
		assertNotNull(id);
		assertEquals(id, app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE).getString("clientid", null));

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ShadowActivityManager sam = shadowOf(am);
		// A process entry under the app's own package; isAppInForeground decides from its
		// importance.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		sam.setProcesses(Collections.singletonList(p));
		assertTrue(AppUtils.isAppInForeground(app));
		// p is changed in place after setProcesses, with no second setProcesses call, and the
		// check is repeated.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		assertFalse(AppUtils.isAppInForeground(app));

		// isAppOnForeground decides from the top activity of the running task: one of the app's
		// activities gives true, another package's gives false.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, AcMain.class);
		sam.setTasks(Collections.singletonList(task));
		assertTrue(AppUtils.isAppOnForeground(app));
		task.topActivity = new ComponentName("org.other.app", "org.other.app.Main");
		assertFalse(AppUtils.isAppOnForeground(app));

		// getActivityClasses returns a class for each activity that the package's manifest lists,
		// so its size equals the manifest's count; an unknown package gives an empty list.
		List<Class> activities = AppUtils.getActivityClasses(app, app.getPackageName());
		assertTrue(activities.containsAll(Arrays.asList(AcLogo.class, AcLogin.class, AcMain.class, AcLive.class,
				CustomCaptureActivity.class)));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities.length,
				activities.size());
		assertTrue(AppUtils.getActivityClasses(app, "org.no.such.app").isEmpty());
	}

	@Test
	public void logUtil2LogsOnlyWhenEnabledAndLinkTagSpansItsText() {
		// enabled is a static flag, so the finally puts it back for any test that runs later.
		try {
			LogUtil2.debug("Lu2", "one");
			LogUtil2.warn(app, "two");
			LogUtil2.enabled = false;
			LogUtil2.error("Lu2", "three");
			LogUtil2.info(app, "four");
		} finally {
			LogUtil2.enabled = true;
		}
		// Only the debug and warn calls made before the switch are logged: one entry under the
		// given tag, and one under the context's simple class name.
		assertEquals(1, ShadowLog.getLogsForTag("Lu2").size());
		assertEquals("one", ShadowLog.getLogsForTag("Lu2").get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag(app.getClass().getSimpleName()).size());
		// The form that takes a context uses that context's simple class name as its tag.
		assertEquals(Log.WARN, ShadowLog.getLogsForTag(app.getClass().getSimpleName()).get(0).type);

		// LinkTagHandler turns the custom tag into one ClickableSpan that covers exactly the text
		// between its tags.
		Spanned text = (Spanned) Html.fromHtml("Read the <mxgsa>privacy policy</mxgsa> first", null, new LinkTagHandler(app));
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		assertEquals("privacy policy", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
	}

	/** Loads the native GalroMex library: keep on the default configuration. */
	@Test
	public void qyJniApiAnswersFromItsNativeLibrary() {
		// The root is the external storage directory with the library's folder name added.
		String root = qyJniApi.getRootPath(app, qyJniApi.sRootDir);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalroMex", root);
		// Initialize runs first with that root; each setter below is then read back through its
		// getter.
		qyJniApi.Initialize(root);
		qyJniApi.SetStep(2.5f);
		qyJniApi.SetInv(true);
		qyJniApi.SetShowType(3);
		qyJniApi.SetSpanAg(45f);
		assertEquals(2.5f, qyJniApi.GetStep(), 0);
		assertTrue(qyJniApi.GetInv());
		assertEquals(3, qyJniApi.GetShowType());
		assertEquals(45f, qyJniApi.GetSpanAg(), 0);
		// Pitch is held to the range -30 to 30, so a move that asks for 80 ends at 30, while a yaw
		// of 10 is kept as given.
		qyJniApi.SetCameraPitchMinMax(-30, 30);
		qyJniApi.MoveCameraEx(10, 80, 0);
		assertEquals(10f, qyJniApi.GetCameraYaw(), 0);
		assertEquals(30f, qyJniApi.GetCameraPitch(), 0);
		qyJniApi.ScaleEx(2);
		assertEquals(2f, qyJniApi.GetScale(), 0);
		// Destroy sets the scale back to 1.
		qyJniApi.Destroy();
		assertEquals(1f, qyJniApi.GetScale(), 0);
	}

	@Test
	public void xmlHelpersWriteAndReadBackAlarmsAndPtzStep() {
		// Before anything is saved, readAlarmList returns an empty list, not null.
		String alarms = "//data//data//com.umeye.PVMSPRO//AlarmList.xml";
		assertTrue(XmlFileUtil.readAlarmList(alarms).isEmpty());
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (int i = 1; i <= 2; i++) {
			MessageInfo m = new MessageInfo();
			m.setId("id" + i);
			m.setAlarmId("a" + i);
			// The name holds an ampersand and angle brackets, so the round trip also checks
			// escaping in the XML.
			m.setName("Front Door & <" + i + ">");
			m.setType(i);
			m.setMessage("motion");
			m.setTime("2024-05-0" + i + " 10:00:00");
			// Only the first message is new, so both values of the flag are checked.
			m.setNew(i == 1);
			list.add(m);
		}
		assertTrue(XmlWriter.saveAlarmList(alarms, list));
		List<MessageInfo> read = XmlFileUtil.readAlarmList(alarms);
		assertEquals(2, read.size());
		for (int i = 0; i < 2; i++) {
			MessageInfo a = list.get(i), b = read.get(i);
			// The lists are compared field by field and position by position, so entries must come
			// back in the order they were saved.
			assertEquals(Arrays.asList(a.getId(), a.getAlarmId(), a.getName(), a.getType(), a.getMessage(), a.getTime(), a.isNew()),
					Arrays.asList(b.getId(), b.getAlarmId(), b.getName(), b.getType(), b.getMessage(), b.getTime(), b.isNew()));
		}

		String config = "//data//data//com.umeye.PVMSPRO//LocalConfig.xml";
		// Before any save, readPtzStep gives 5.
		assertEquals(5, XmlFileUtil.readPtzStep(config));
		XmlWriter.savePtzStep(8, config);
		assertEquals(8, XmlFileUtil.readPtzStep(config));
	}

	@Test
	public void deviceThreadsReportTheirCodes() {
		// The adds and the list refresh below act on the logged-in cloud account.
		cloudLogin();
		// The code checked is the what of the first message the task sends to its handler; this
		// add is by host and port.
		assertEquals(CameraAddTask.MODE_CLOUD, run(new CameraAddTask(app, app.getPlayerClient(), false, null, handler(),
				"Warehouse", "127.0.0.1", "34567", 0, 0, "admin", "store1357", 0)));
		assertEquals(CameraAddTask.MODE_CLOUD, run(new CameraAddTask(app, app.getPlayerClient(), false, null, handler(),
				"Front Door", FRONT_DOOR, 0, "admin", "door2468", 0)));
		// Adding the already added FRONT_DOOR again, now with a wrong password, reports
		// MODE_DIRECT.
		assertEquals(CameraAddTask.MODE_DIRECT, run(new CameraAddTask(app, app.getPlayerClient(), false, null, handler(),
				"Again", FRONT_DOOR, 0, "admin", "wrong", 0)));
		// the form that is handed the AppMain uses its camera client
		assertEquals(CameraAddTask.MODE_CLOUD, run(new CameraAddTask(app, false, null, handler(),
				"Garden", GARDEN, 0, "admin", "", 0, app, 1)));
		// The refresh rebuilds the app's play nodes; top-level nodes have an empty parent id, and
		// each shows its channel count.
		DeviceListCache.refreshDeviceList(app.getPlayerClient(), app);
		List<String> names = new ArrayList<String>();
		for (PlayNode n : app.getPlayNodes())
			if (TextUtils.isEmpty(n.getParentId()))
				names.add(n.getName() + "/" + n.getChildrenCount());
		assertEquals(Arrays.asList("Warehouse/4", "Front Door/1", "Garden/1"), names);

		// Search results as a device scan gives them; the door carries network fields, the garden
		// leaves them blank.
		SearchDeviceInfo door = new SearchDeviceInfo(1009, 5800, "Front Door", FRONT_DOOR, "admin", 1, 1, "eth0", "",
				"127.0.0.1", "", "255.0.0.0", "127.0.0.1", 1);
		SearchDeviceInfo garden = new SearchDeviceInfo(1009, 0, "Garden", GARDEN, "admin", 0, 1, "", "", "", "", "", "", 1);
		int ok = ModifyDeviceThread.MSG_SUCCESS, failed = ModifyDeviceThread.MSG_FAILURE;
		assertEquals(ok, run(new DeviceOperationThread(app.getPlayerClient(), door, handler(), "admin", "door2468")));
		assertEquals(failed, run(new DeviceOperationThread(app.getPlayerClient(), door, handler(), "admin", "nope")));
		// LoginThread is given a user name only, so it succeeds for the garden camera, added with
		// an empty password, and fails for the door.
		assertEquals(ok, run(new LoginThread(app.getPlayerClient(), garden, handler(), "admin")));
		assertEquals(failed, run(new LoginThread(app.getPlayerClient(), door, handler(), "admin")));
		// The password change reaches the camera record; afterwards the old password no longer
		// matches, so a second change from it fails.
		assertEquals(ok, run(new ModifyDeviceThread(app.getPlayerClient(), door, handler(), "admin", "door2468", "porch77", true)));
		assertEquals("porch77", SimulatedCameras.byUmid(FRONT_DOOR).getPassword());
		assertEquals(failed, run(new ModifyDeviceThread(app.getPlayerClient(), door, handler(), "admin", "door2468", "x", true)));
	}

	@Test
	public void keepConnectionAliveReconnectsOnEachMissFromTheThirdInARow() {
		// creates counts client creations and polls counts state queries.
		final AtomicInteger creates = new AtomicInteger(), polls = new AtomicInteger();
		// Holds the thread that polls, so the finally can interrupt it and end the loop once the
		// test is over.
		final Thread[] poller = new Thread[1];
		app.rtsClient = new RtsCustomClient() {
			@Override
			public long PlayerClient_RTS_CreateClient(String ip, int port) {
				// The first create returns 0, and the app is expected to try again at once.
				return creates.incrementAndGet() == 1 ? 0 : super.PlayerClient_RTS_CreateClient(ip, port);
			}

			@Override
			public int QueryP2pServerConnState() {
				poller[0] = Thread.currentThread();
				polls.incrementAndGet();
				return super.QueryP2pServerConnState();
			}
		};
		// with no network the relay server, like the cloud, cannot be reached
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// retryCount is read and changed by the loop, so it is reset before the loop starts.
		app.retryCount = 0;
		app.keepConnectionAlive();
		try {
			assertTrue(realWait(new Callable<Boolean>() {
				public Boolean call() {
					return polls.get() == 1;
				}
			}, 2000));
			assertEquals("a failed connect is tried again at once", 2, creates.get());
			assertFalse(AppMain.p2pConnected);
			assertTrue(realWait(new Callable<Boolean>() {
				public Boolean call() {
					return polls.get() == 2;
				}
			}, 7000));
			assertEquals(2, creates.get());
			assertTrue(realWait(new Callable<Boolean>() {
				public Boolean call() {
					return polls.get() == 3 && creates.get() == 3;
				}
			}, 7000));
			// From the third miss in a row on, each poll is followed by one more create, and
			// retryCount has reached 3.
			assertEquals(3, app.retryCount);
			assertTrue(realWait(new Callable<Boolean>() {
				public Boolean call() {
					return polls.get() == 4 && creates.get() == 4;
				}
			}, 7000));
		} finally {
			if (poller[0] != null)
				poller[0].interrupt();
		}
	}

	@Test
	public void storagePathAndPlayNodesByMode() {
		// getStoragePath returns the external storage directory while it is mounted and null
		// otherwise; the state is set back to mounted for the steps below.
		assertEquals(Environment.getExternalStorageDirectory().toString(), app.getStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(app.getStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		cloudLogin();
		ClientCore cloud = ClientCore.getInstance();
		// Warehouse is given by host and port with two channels, Garden by its identifier with
		// one.
		cloud.addNodeInfo("Warehouse", "", 1, 0, 2060, null, "127.0.0.1", 34567, "admin", "store1357", 2, 2, 1, 0, 0, null);
		cloud.addNodeInfo("Garden", "", 2, 2, 1009, GARDEN, null, 0, "admin", "", 1, 1, 1, 0, 0, null);
		DeviceListCache.refreshDeviceList(app.getPlayerClient(), app);
		PlayNode dvr = app.getPlayNodes().get(0);
		// isAlarmExpanded opens the DVR's channels in mode 1 only; mode 2 follows
		// isAddToPlayExpanded and then lists 4 nodes, and mode 7 gives the top-level nodes here.
		dvr.isAlarmExpanded = true;
		assertEquals("Warehouse,Garden", names(app.getPlayNodesByMode(0)));
		assertEquals("Warehouse,Warehouse CH1,Warehouse CH2,Garden", names(app.getPlayNodesByMode(1)));
		assertTrue(app.getPlayNodesByMode(1).get(1).parentIsDvr);
		assertEquals("Warehouse,Garden", names(app.getPlayNodesByMode(2)));
		dvr.isAddToPlayExpanded = true;
		assertEquals(4, app.getPlayNodesByMode(2).size());
		assertEquals("Warehouse,Garden", names(app.getPlayNodesByMode(7)));
	}

	@Test
	public void dumpLogcatToFileOnlyWhenLoggingIsOn() {
		// The dump goes to the package name followed by _LocatLog under external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "_LocatLog");
		delete(dir);
		try {
			// logEnabled is static; while it is false no directory is made, and the sleep leaves
			// room for any background work to show up first.
			LogUtils.logEnabled = false;
			app.dumpLogcatToFile();
			sleep(300);
			assertFalse(dir.exists());
			LogUtils.logEnabled = true;
			// With logging on, exactly one .txt file appears.
			app.dumpLogcatToFile();
			// No logcat runs here: the file is made, and stays empty when the command cannot start.
			assertTrue(realWait(new Callable<Boolean>() {
				public Boolean call() {
					return dir.list() != null && dir.list().length == 1;
				}
			}, 3000));
			assertTrue(dir.list()[0].endsWith(".txt"));
			sleep(300);
			assertEquals(0, new File(dir, dir.list()[0]).length());
		} finally {
			// The flag is left off for later tests, whatever happens above.
			LogUtils.logEnabled = false;
		}
	}

	@Test
	public void libraryClassesOfTheFirstCommit() {
		Configuration tr = new Configuration(app.getResources().getConfiguration());
		tr.setLocale(new Locale("tr"));
		assertEquals("İSTANBUL", new android.support.v7.d.AllCapsTransformationMethod(app.createConfigurationContext(tr)).getTransformation("istanbul", null));
		tr.setLocale(Locale.US);
		assertEquals("ISTANBUL", new android.support.v7.d.AllCapsTransformationMethod(app.createConfigurationContext(tr)).getTransformation("istanbul", null));

		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		BitmapDrawable drawable = new com.bumptech.glide.load.resource.transcode.BitmapDrawableTranscoder(app).transcode(new com.bumptech.glide.load.engine.Resource<Bitmap>() {
			public Bitmap get() {
				return bitmap;
			}
		}, new com.bumptech.glide.load.Options()).get();
		// The transcoder wraps the resource's bitmap itself, with no copy made.
		assertSame(bitmap, drawable.getBitmap());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(android.view.View.generateViewId());
		host.setContentView(pager);
		ArrayList<Fragment> pages = new ArrayList<Fragment>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
		pager.setAdapter(new MainPagerAdapter(host.getSupportFragmentManager(), pages));
		idle(100);
		// ViewPager by default adds only the pages next to the current one, so page 2 is added
		// only after it is selected.
		assertTrue(pages.get(0).isAdded());
		assertFalse(pages.get(2).isAdded());
		pager.setCurrentItem(2);
		idle(100);
		assertTrue(pages.get(2).isAdded());
		assertEquals(3, pager.getAdapter().getCount());
	}

	// ---- helpers ----

	private final List<Integer> codes = new ArrayList<Integer>();

	/**
	 * A new handler on the main looper that appends each message's what to codes.
	 */
	private Handler handler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
	}

	/** Starts the thread and returns the code it sends to its handler. */
	private int run(Thread t) {
		// Clearing first means the code returned comes from this thread alone; if the thread sends
		// more than one message, only the first is returned.
		codes.clear();
		t.start();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !codes.isEmpty();
			}
		}));
		return codes.get(0);
	}

	/**
	 * Blocks until the login handler gets a message of any kind; IsLogin then tells success from
	 * failure.
	 */
	private void cloudLogin() {
		account(USER, PASSWORD);
		final boolean[] done = {false};
		ClientCore.getInstance().loginServerAtUserId("", USER, PASSWORD, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		}));
		assertTrue(ClientCore.getInstance().IsLogin());
	}

	/**
	 * Joins the node names with commas, with no comma before the first; an empty list gives an
	 * empty string.
	 */
	private static String names(List<PlayNode> nodes) {
		StringBuilder s = new StringBuilder();
		for (PlayNode n : nodes)
			s.append(s.length() == 0 ? "" : ",").append(n.getName());
		return s.toString();
	}

	/** Waits in real time (for the app's own threads that sleep), for at most ms. */
	private boolean realWait(Callable<Boolean> condition, long ms) throws RuntimeException {
		// Each round checks, moves the main looper on by 50 ms and sleeps 50 ms for real, so 3000
		// ms allows 60 checks; an exception from the condition is rethrown wrapped.
		for (long t = 0; t < ms; t += 50) {
			try {
				if (condition.call())
					return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(50);
		}
		return false;
	}

	private static String read(File f) throws Exception {
		// A missing file reads as an empty string, so the contains checks fail instead of
		// throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	private static int count(String text, String part) {
		// The quoted part is matched literally, and limit -1 keeps trailing empty pieces, so
		// "aXbX" split on "X" gives three pieces and a count of 2; an empty text gives 0.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
