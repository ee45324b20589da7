/*
 * Robolectric tests that drive the app from login to the live-view screen and check playback,
 * splits, snapshots, recording, audio, talk, stream switching, PTZ, thumbnails and reconnection
 * against simulated cameras. Each test first calls loginWith, which adds a simulated camera and
 * fills the device list. Then tapRow and openLive reach AcLive and store it in the shared fields
 * main, list, liveCtl, live and play, which the later helpers read. The tile helpers (tile,
 * playing, status, frameWidth, icon) read the state of that screen. waitFor, within and idle
 * advance the main looper so the app's posted work runs, and back tears the screen down at the end
 * of a test.
 */
package com.Belnolia;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.ConnectionChangeReceiver;
import com.Belnolia.entity.PlayLayout;
import com.Belnolia.entity.VideoCanvas;
import com.Belnolia.fragment.DeviceListFragment;
import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.utils.NetworkUtils;
import com.Belnolia.view.PageIndicatorView;
import com.Player.Core.PlayerCore;
import com.Player.SimulatedCameras;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue: live view. */
public class LiveViewTest extends AppTest {
	/**
	 * Identifiers that SimulatedCameras.byUmid resolves to a simulated camera; the tests expect
	 * DOOR to be named "Front Door" and DVR "Warehouse DVR" with four channels.
	 */
	static final String DOOR = "um20f1c3a9d84e7b06";
	static final String DVR = "um5b7e92d0c4a1f388";
	/**
	 * Per-user folder prefixes for snapshots and recordings; the tests append a "1001/" level and
	 * the channel name to reach the folder where a file should land.
	 */
	static final String SNAP = "/sdcard/PVMS PRO/Snap/127.0.0.1_" + USER + "/";
	static final String VIDEO = "/sdcard/PVMS PRO/Video/127.0.0.1_" + USER + "/";

	/**
	 * Set by loginWith and read by every later helper, so loginWith must run first in each test.
	 */
	AcMain main;
	DeviceListFragment list;
	/**
	 * Set by openLive; the controller lets the tests drive AcLive's lifecycle themselves, because
	 * Robolectric does not start or finish a started activity on its own.
	 */
	ActivityController<AcLive> liveCtl;
	AcLive live;
	/**
	 * The tile container of the live screen, whose canvas array holds one VideoCanvas per opened
	 * channel.
	 */
	PlayLayout play;

	@Before
	public void freshSettings() {
		// Config.optionInfos is static and outlives a test within one JVM, so it is cleared to
		// keep one test's saved options from reaching the next.
		Config.optionInfos = null;
	}

	/** Logs in and adds a simulated camera to the account as AddDeviceTask does. */
	void loginWith(String umid) {
		// startToMain comes from the shared test base and returns the main screen after login.
		main = startToMain();
		SimulatedCameras.Camera c = SimulatedCameras.byUmid(umid);
		// Registers the camera in the account with its name, identifier, credentials and channel
		// count, which is passed twice. Replies are delivered through a handler on the main
		// looper, so they only arrive while the test idles that looper.
		ClientCore.getInstance().addNodeInfo(c.name, "", 1, 2, 1009, umid, null, 0, c.getUser(), c.getPassword(), c.channels,
				c.channels, 1, 0, 0, new Handler(Looper.getMainLooper()));
		// The device list is assumed to be the first fragment of the main screen; onRefresh
		// reloads it from the account just changed.
		list = (DeviceListFragment) main.fragments.get(0);
		list.onRefresh();
		// waitFor returns false on timeout, and assertTrue turns that into a failure instead of
		// letting the test go on with an empty list.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodes.size() > 0;
			}
		}));
	}

	/** Taps the device list's row that shows this name, once the list shows it. */
	void tapRow(final String name) {
		ListView lv = main.findViewById(R.id.lvLive);
		// A one-element array lets the anonymous Callable write the found index back, since it can
		// only capture effectively final locals; it stays -1 when no row matches before the wait
		// ends.
		final int[] row = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.nodes.size(); i++)
					if (name.equals(list.nodes.get(i).getName())) {
						row[0] = i;
						return true;
					}
				return false;
			}
		});
		// The waitFor result is ignored here, so this check reports a missing row by name.
		if (row[0] < 0)
			fail("no row " + name);
		// The view argument is null, and position and id are both the row index, which is enough
		// for the list's item-click listener.
		lv.performItemClick(null, row[0], row[0]);
		// Gives the app time to react, for example by expanding a camera row into its channel
		// rows.
		idle(200);
	}

	/** From the app's start to the live view of a camera's first channel. */
	void watch(String umid) {
		loginWith(umid);
		openFirstChannel(umid);
	}

	/** Expands the camera's row in the device list and taps its first channel. */
	void openFirstChannel(String umid) {
		String name = SimulatedCameras.byUmid(umid).name;
		// The first tap expands the camera row; only then does the "name CH1" row exist for the
		// second tap to find.
		tapRow(name);
		tapRow(name + " CH1");
		openLive();
	}

	/** Brings up the AcLive that the app started. */
	void openLive() {
		final Intent[] found = new Intent[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Drains every activity the app has asked to start and keeps the last AcLive among
				// them, so earlier intents cannot hide it.
				while ((i = shadowOf(app).getNextStartedActivity()) != null)
					if (AcLive.class.getName().equals(i.getComponent().getClassName()))
						found[0] = i;
				return found[0] != null;
			}
		}));
		// setup() takes the activity through create, start and resume with the app's own intent,
		// so AcLive reads the same extras it would on a device.
		liveCtl = Robolectric.buildActivity(AcLive.class, found[0]).setup();
		live = liveCtl.get();
		play = live.findViewById(R.id.play_layout);
	}

	VideoCanvas tile(int i) {
		return play.canvas[i];
	}

	boolean playing(int i) {
		return tile(i).getState() == PlayLayout.PLAYING;
	}

	/** The text of a tile's status line, the bar at its bottom. */
	String status(int i) {
		// Relies on the status bar being the first child of the tile's view.
		return ((TextView) tile(i).getView().getChildAt(0)).getText().toString();
	}

	int frameWidth(int i) {
		// Width of the last frame drawn into the tile; the tests expect 640 on the HD stream and
		// 320 on SD.
		return ((BitmapDrawable) tile(i).imgVideo.getDrawable()).getBitmap().getWidth();
	}

	int icon(int id) {
		// Compares drawables by the resource id they were created from, which the shadow records,
		// because drawable objects themselves cannot be compared.
		return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The page indicator under the tiles: one dot a page up to four pages, none for one. */
	void assertPages(int pages, int current) {
		PageIndicatorView v = live.findViewById(R.id.pageindicator);
		assertEquals(pages, v.getPageTotal());
		assertEquals(current, v.getCurrentPage());
		// The indicator keeps a page count and a current page, but draws dots only from two pages
		// up: pages 4 gives 4 children, pages 1 gives 0.
		assertEquals(pages == 1 ? 0 : pages, v.getChildCount());
	}

	/** Swipes the control bar under the tiles to its page, where the page's buttons show. */
	View control(int page, int id) {
		live.bannerPager.setCurrentItem(page);
		// Lets the pager attach the page's views; the assertion makes a missing button fail here,
		// not later as a NullPointerException.
		idle(100);
		View v = live.findViewById(id);
		assertNotNull(v);
		return v;
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, at (5, 5) in the view's own coordinates, with no
		// meta state; recycle returns the event to the shared pool.
		MotionEvent e = MotionEvent.obtain(t, t, action, 5, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Runs the looper until the condition holds, at most for the seconds of looper time given,
	 * letting the live poll (every 500 ms of real time) tick about once a looper second.
	 */
	boolean within(int seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Each step runs 50 ms of looper time and sleeps 25 ms of real time, so one looper second
		// takes about half a second of real time. within(5, c) makes at most 100 checks. The check
		// after the loop covers a condition that turns true on the last step.
		for (int t = 0; t < seconds * 1000; t += 50) {
			if (condition.call())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			sleep(25);
		}
		return condition.call();
	}

	/** The system's permission dialog covers the screen for a while and is answered. */
	void dialogShown() {
		// Pausing and resuming the activity stands in for the dialog, so AcLive runs its code for
		// losing and regaining the foreground around the answer.
		liveCtl.pause();
		idle(300);
		liveCtl.resume();
		idle(100);
	}

	/** Back, then the system takes the screen down. */
	void back() {
		click(live, R.id.back_btn);
		// The back button should make AcLive call finish(); the controller then runs the remaining
		// lifecycle so the screen's teardown, including stopping its players, really happens.
		assertTrue(live.isFinishing());
		liveCtl.pause().stop().destroy();
		idle(300);
	}

	@Test
	public void watchCameraFromTheList() {
		watch(DOOR);
		// One camera with one opened channel gives a single tile.
		assertEquals(1, play.canvas.length);
		assertEquals("Front Door CH1", text(live, R.id.wndno_title));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && status(0).contains("fps");
			}
		}));
		// The status line shows frame rate, bit rate and the connection type once the stream is
		// measured.
		assertTrue(status(0), status(0).matches(".*\\d+fps \\d+kbps P2P.*"));
		assertEquals(640, frameWidth(0));
		assertEquals(R.drawable.pause_sel, icon(R.id.btn_play));

		// the play button stops the tile and starts it again
		click(live, R.id.btn_play);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).getState() == PlayLayout.STOP && status(0).trim().equals(string(R.string.stop));
			}
		}));
		assertEquals(R.drawable.play_sel, icon(R.id.btn_play));
		click(live, R.id.btn_play);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && icon(R.id.btn_play) == R.drawable.pause_sel;
			}
		}));

		// Kept before back() because the tile is torn down with the activity, so the player can
		// only be queried through this reference afterwards.
		PlayerCore player = tile(0).player;
		back();
		assertEquals(4, player.PlayCoreGetCameraPlayerState());
	}

	@Test
	public void severalCamerasSplitsPagesAndDoubleTap() {
		loginWith(DVR);
		tapRow("Warehouse DVR");
		ListView lv = main.findViewById(R.id.lvLive);
		// Builds the first row directly from the adapter to reach its selection box; clicking
		// start_liveview then opens every channel of the selected device, which here gives four
		// tiles.
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(row.findViewById(R.id.item_select).performClick());
		click(main, R.id.start_liveview);
		openLive();
		assertEquals(4, play.canvas.length);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && playing(1) && playing(2) && playing(3);
			}
		}));
		assertPages(1, 0);
		// a point inside a tile finds that tile
		View cell = tile(3).getView();
		// The centre of tile 3's view, in the layout's coordinates, must map back to index 3.
		assertEquals(3, play.getCanvasIndex(cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2));

		// four cameras offer the splits 1 and 4 only
		assertFalse(control(1, R.id.btnWndSelect9).performClick());
		assertFalse(live.findViewById(R.id.btnWndSelect16).performClick());
		click(live, R.id.btnWndSelect1);
		// Split 1 puts one tile on each page, so four tiles make four pages.
		assertEquals(4, play.getAdapter().getCount());
		assertPages(4, 0);

		// a swipe to the next page plays it, selects its tile and the others stop after 5 s
		play.setCurrentItem(1);
		idle(100);
		assertEquals("Warehouse DVR CH2", text(live, R.id.wndno_title));
		assertPages(4, 1);
		// Idles longer than the 5 s after which the tiles that are off screen stop.
		idle(6000);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(1);
			}
		}));
		assertFalse(playing(0));
		assertFalse(playing(2));

		// back to four a page, then a tap selects a tile and a double tap shows it alone
		click(live, R.id.btnWndSelect4);
		// Split 4 puts all four tiles back on one page, and they start playing again.
		assertEquals(1, play.getAdapter().getCount());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && playing(2) && playing(3);
			}
		}));
		// A single tap selects tile 3, and the title switches to its channel.
		touch(tile(3).getView(), MotionEvent.ACTION_DOWN);
		assertEquals("Warehouse DVR CH4", text(live, R.id.wndno_title));
		// The pauses between tap pairs keep two separate taps from counting as a double tap.
		idle(300);
		// Two downs with no idle between them count as a double tap: tile 3 is shown alone, so
		// there are four pages and page 3 is current.
		touch(tile(3).getView(), MotionEvent.ACTION_DOWN);
		touch(tile(3).getView(), MotionEvent.ACTION_DOWN);
		assertEquals(4, play.getAdapter().getCount());
		assertEquals(3, play.getCurrentItem());
		idle(300);
		// A second double tap returns to four tiles on one page, and all of them play again.
		touch(tile(3).getView(), MotionEvent.ACTION_DOWN);
		touch(tile(3).getView(), MotionEvent.ACTION_DOWN);
		assertEquals(1, play.getAdapter().getCount());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && playing(1) && playing(2) && playing(3);
			}
		}));

		// Back stops every tile
		PlayerCore[] players = {tile(0).player, tile(1).player, tile(2).player, tile(3).player};
		back();
		for (PlayerCore p : players)
			assertEquals(4, p.PlayCoreGetCameraPlayerState());
	}

	@Test
	public void snapshotLandsInTheUsersSnapFolder() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		click(live, R.id.btn_capture);
		// The snapshot folder is the user's snap folder plus the "1001" level and the channel
		// name.
		File dir = new File(SNAP + "1001/Front Door CH1/");
		// The toast names the folder the snapshot was saved in, with a trailing slash.
		assertEquals(string(R.string.image_save_in) + dir.getPath() + "/", toast());
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpeg"));
		// decodeFile returns null for a file that is not a valid image, so this checks that a real
		// picture was written.
		assertNotNull(android.graphics.BitmapFactory.decodeFile(shots[0].getPath()));

		// a stopped tile takes no snapshot
		click(live, R.id.btn_play);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).getState() == PlayLayout.STOP;
			}
		}));
		click(live, R.id.btn_capture);
		assertEquals(string(R.string.only_play_snap), toast());
		// Still one file: the refused snapshot wrote nothing.
		assertEquals(1, dir.listFiles().length);
		back();

		// the local photos page lists it
		assertTrue(main.findViewById(R.id.title3).performClick());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalPhotoFragment.mediaList != null && LocalPhotoFragment.mediaList.size() == 1;
			}
		}));
		assertEquals(shots[0].getPath(), LocalPhotoFragment.mediaList.get(0).getFileName());
	}

	@Test
	public void recordingStartsAndStops() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		// The tile's recording marker, hidden while no recording runs.
		View rec = tile(0).tvisRecordingStatus;
		assertEquals(View.GONE, rec.getVisibility());
		click(live, R.id.btn_record);
		assertEquals(View.VISIBLE, rec.getVisibility());
		assertEquals(R.drawable.btn_recording, icon(R.id.btn_record));
		// After 1.5 s the icon still shows that recording is running.
		idle(1500);
		assertEquals(R.drawable.btn_recording, icon(R.id.btn_record));
		click(live, R.id.btn_record);
		File dir = new File(VIDEO + "1001/Front Door CH1/");
		// Stopping the recording toasts the video folder, built like the snapshot folder.
		assertEquals(string(R.string.video_save_in) + dir.getPath() + "/", toast());
		assertEquals(View.GONE, rec.getVisibility());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.btn_record) == R.drawable.record_selector;
			}
		}));
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp4"));
		// More than 1000 bytes shows that frames were written into the file, beyond a file header.
		assertTrue(files[0].length() > 1000);

		// a stopped tile does not record, and the icon does not claim it does
		click(live, R.id.btn_play);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).getState() == PlayLayout.STOP;
			}
		}));
		// The button has a listener, so performClick returns true, but the tile is stopped, so
		// only the refusal toast appears and neither icon nor marker changes.
		assertTrue(live.findViewById(R.id.btn_record).performClick());
		assertEquals(string(R.string.only_play_record), toast());
		assertEquals(R.drawable.record_selector, icon(R.id.btn_record));
		assertEquals(View.GONE, rec.getVisibility());
		back();

		// the local recordings page lists it
		assertTrue(main.findViewById(R.id.title2).performClick());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = main.findViewById(R.id.videolv);
				return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 1;
			}
		}));
	}

	@Test
	public void soundAndTalk() {
		loginWith(DOOR);
		// Denied before AcLive opens, so the screen finds no microphone grant when talk is first
		// pressed.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		openFirstChannel(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		click(live, R.id.btn_voice);
		assertTrue(tile(0).IsAudio());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.btn_voice) == R.drawable.btn_voice_selected;
			}
		}));
		click(live, R.id.btn_voice);
		assertFalse(tile(0).IsAudio());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.btn_voice) == R.drawable.voice_selector;
			}
		}));

		// holding intercom asks for the microphone first, once a press; a denial gets its toast
		View talk = control(0, R.id.intercom);
		int toasts = ShadowToast.shownToastCount();
		touch(talk, MotionEvent.ACTION_DOWN);
		idle(100);
		// The first press on intercom requests the microphone instead of talking.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
		// The finger moves and lifts before the request is answered; the assertion on the toast
		// count then checks that only one denial toast is shown.
		touch(talk, MotionEvent.ACTION_MOVE);
		touch(talk, MotionEvent.ACTION_UP);
		dialogShown();
		assertEquals(string(R.string.permission_record_note_3), toast());
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		// After a denial, talk must never have started.
		assertFalse(tile(0).IsPPt());

		// granted, the next hold talks while held
		touch(talk, MotionEvent.ACTION_DOWN);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		dialogShown();
		assertEquals(string(R.string.permission_record_note_2), toast());
		// Lifting the finger here ends the press that asked for permission; talk only starts with
		// the next press, while it is held.
		touch(talk, MotionEvent.ACTION_UP);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		touch(talk, MotionEvent.ACTION_DOWN);
		assertTrue(tile(0).IsPPt());
		// While the finger is down the intercom shows its talking icon, and it goes back to the
		// disabled icon on release.
		assertEquals(R.drawable.btn_talk_normal, icon(R.id.intercom));
		idle(300);
		touch(talk, MotionEvent.ACTION_UP);
		assertFalse(tile(0).IsPPt());
		assertEquals(R.drawable.btn_talk_disabled, icon(R.id.intercom));
		back();
	}

	/** A finger on a button of the control bar, moved dx sideways; past the slop the bar takes it. */
	void finger(View button, int action, float dx) {
		int[] b = new int[2];
		int[] p = new int[2];
		button.getLocationInWindow(b);
		live.bannerPager.getLocationInWindow(p);
		long t = SystemClock.uptimeMillis();
		// Coordinates are given relative to bannerPager: the button's window position minus the
		// pager's, plus half the button's size, plus dx. The event goes to the pager, so the
		// pager's own touch handling decides whether it takes the gesture from the button.
		MotionEvent e = MotionEvent.obtain(t, t, action, b[0] - p[0] + button.getWidth() / 2f + dx, b[1] - p[1] + button.getHeight() / 2f, 0);
		live.bannerPager.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void talkAndPtzStopWhenTheFingerSlidesOntoThePager() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		View talk = control(0, R.id.intercom);
		finger(talk, MotionEvent.ACTION_DOWN, 0);
		assertTrue(tile(0).IsPPt());
		// Two moves of 40 and 80 pixels take the finger past the touch slop, so the pager takes
		// the gesture and the button loses it; that loss must end talk.
		finger(talk, MotionEvent.ACTION_MOVE, -40);
		finger(talk, MotionEvent.ACTION_MOVE, -80);
		assertFalse(tile(0).IsPPt());
		assertEquals(R.drawable.btn_talk_disabled, icon(R.id.intercom));
		finger(talk, MotionEvent.ACTION_UP, -80);

		SimulatedCameras.Camera cam = SimulatedCameras.byUmid(DOOR);
		View right = control(2, R.id.ptz_right);
		// Waits so the swipe to page 2 is finished before the finger lands.
		idle(1000);	// the bar settles on its page
		float start = cam.ptzPosition(0)[0];
		finger(right, MotionEvent.ACTION_DOWN, 0);
		idle(1000);
		finger(right, MotionEvent.ACTION_MOVE, -40);
		finger(right, MotionEvent.ACTION_MOVE, -80);
		float pan = cam.ptzPosition(0)[0];
		// One held second at the default speed moves the pan about 18 degrees; the tolerance of 4
		// allows for timing.
		assertEquals(start + 18, pan, 4);
		idle(1000);
		// Once the pager has taken the finger, the pan stays put for a further second, so the move
		// was stopped and not merely ignored.
		assertEquals(pan, cam.ptzPosition(0)[0], 0.001);
		finger(right, MotionEvent.ACTION_UP, -80);
		back();
	}

	@Test
	public void streamSwitchAndRefresh() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && icon(R.id.btn_play) == R.drawable.pause_sel;
			}
		}));
		// The HD icon and 640-pixel frames mark the main stream; one click switches to the SD icon
		// and 320-pixel frames, and another click switches back.
		assertEquals(R.drawable.btn_hd, icon(R.id.stream));
		control(0, R.id.stream).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.stream) == R.drawable.btn_sd;
			}
		}));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frameWidth(0) == 320;
			}
		}));
		live.findViewById(R.id.stream).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(R.id.stream) == R.drawable.btn_hd;
			}
		}));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frameWidth(0) == 640;
			}
		}));

		// refresh replays the tile on a new connection
		PlayerCore before = tile(0).player;
		click(live, R.id.refresh);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).player != before && playing(0);
			}
		}));
		// The replaced player must be stopped, not left running beside the new one.
		assertEquals(4, before.PlayCoreGetCameraPlayerState());
		back();
	}

	@Test
	public void ptzMovesWhileHeldPresetsAndCruise() throws Exception {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		SimulatedCameras.Camera cam = SimulatedCameras.byUmid(DOOR);
		int[] ids = {R.id.ptz_up, R.id.ptz_down, R.id.ptz_left, R.id.ptz_right, R.id.ptz_add_zoom, R.id.ptz_addn_zoom};
		// The index each button changes in ptzPosition, paired with the expected change after a
		// one-second hold.
		int[] axis = {1, 1, 0, 0, 2, 2};
		float[] speed = {18, -18, -18, 18, 0.6f, -0.6f};	// the default step 3: 18 degrees a second
		control(2, R.id.ptz_up);
		for (int k = 0; k < ids.length; k++) {
			View b = live.findViewById(ids[k]);
			float before = cam.ptzPosition(0)[axis[k]];
			touch(b, MotionEvent.ACTION_DOWN);
			idle(1000);
			touch(b, MotionEvent.ACTION_UP);
			float after = cam.ptzPosition(0)[axis[k]];
			// The tolerance is a fifth of the speed; for example, 18 degrees a second gives a
			// window of 3.6 around before + 18.
			assertEquals("button " + k, before + speed[k], after, Math.abs(speed[k]) / 5);
			idle(500);
			// Half a second after release the position must not change at all, which shows that
			// the release sent a stop.
			assertEquals("stops on release " + k, after, cam.ptzPosition(0)[axis[k]], 0.001);
		}

		// a preset keeps where it points, goes back there, and once cleared goes nowhere
		android.widget.Spinner presets = (android.widget.Spinner) control(3, R.id.Sppreset);
		// Preset 5 stores the current position; after a move to the right, the action button must
		// return there exactly.
		presets.setSelection(5);
		click(live, R.id.add);
		float[] at = cam.ptzPosition(0);
		View right = control(2, R.id.ptz_right);
		touch(right, MotionEvent.ACTION_DOWN);
		idle(1000);
		touch(right, MotionEvent.ACTION_UP);
		control(3, R.id.action).performClick();
		assertArrayEquals(at, cam.ptzPosition(0), 0.001f);
		presets.setSelection(6);
		// The camera is back at preset 5's point, so preset 6 stores the same position, which the
		// cruise later uses.
		click(live, R.id.add);	// preset 6 where preset 5 is
		presets.setSelection(5);
		// Once preset 5 is cleared, going to it must leave the camera where the move to the left
		// put it.
		click(live, R.id.clear);
		touch(control(2, R.id.ptz_left), MotionEvent.ACTION_DOWN);
		idle(1000);
		touch(live.findViewById(R.id.ptz_left), MotionEvent.ACTION_UP);
		float[] moved = cam.ptzPosition(0);
		control(3, R.id.action).performClick();
		assertArrayEquals(moved, cam.ptzPosition(0), 0.001f);

		// a cruise over presets 6 (at) and 7 (moved) runs until stopped
		presets.setSelection(7);
		// Preset 7 stores the moved position, so the cruise has two different points.
		click(live, R.id.add);
		click(live, R.id.auto);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		android.widget.Spinner point = d.findViewById(R.id.sp_cruise_preset);
		point.setSelection(6);
		idle(100);
		assertTrue(d.findViewById(R.id.Preset_cruise_add_preset).performClick());
		point.setSelection(7);
		idle(100);
		assertTrue(d.findViewById(R.id.Preset_cruise_add_preset).performClick());
		assertTrue(d.findViewById(R.id.Preset_cruise_start).performClick());
		boolean[] seen = new boolean[2];
		// Samples every half second for six seconds; each point counts as seen once the pan comes
		// within 0.01 of it.
		for (int t = 0; t < 12; t++) {
			float pan = cam.ptzPosition(0)[0];
			seen[0] |= Math.abs(pan - at[0]) < 0.01;
			seen[1] |= Math.abs(pan - moved[0]) < 0.01;
			idle(500);
		}
		assertTrue("the cruise visits both points", seen[0] && seen[1]);
		assertTrue(d.findViewById(R.id.Preset_cruise_stop).performClick());
		float stopped = cam.ptzPosition(0)[0];
		idle(3000);
		// Three seconds after stop the pan must not change, so the stop reached the camera.
		assertEquals(stopped, cam.ptzPosition(0)[0], 0.001);

		// points deleted one by one, then the route: it no longer starts
		assertTrue(d.findViewById(R.id.Preset_cruise_del_preset).performClick());
		assertTrue(d.findViewById(R.id.Preset_cruise_delete).performClick());
		assertTrue(d.findViewById(R.id.Preset_cruise_start).performClick());
		idle(3000);
		assertEquals(stopped, cam.ptzPosition(0)[0], 0.001);
		back();
	}

	@Test
	public void firstPlaySavesTheThumbnailThatTheListShows() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		String dvrNode = list.nodes.get(0).node.dwNodeId;
		// Thumbnails are kept in a folder per device node, under ThumbDir.
		File thumbs = new File(Config.ThumbDir + dvrNode + "/");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thumbs.listFiles() != null && thumbs.listFiles().length == 1;
			}
		}));
		// The saved file's name begins with the tile's DevId, which ties the image to its channel.
		assertTrue(thumbs.listFiles()[0].getName().startsWith(tile(0).DevId));
		back();
		list.onRefresh();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After a refresh the single camera row shows a thumbnail; expanding it adds the
				// channel row, whose thumbnail must load too.
				return list.adapter.getBitmaps().length == 1 && list.adapter.getBitmaps()[0] != null;
			}
		}));
		tapRow("Front Door");
		assertEquals("Front Door CH1", list.nodes.get(1).getName());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.adapter.getBitmaps().length == 2 && list.adapter.getBitmaps()[1] != null;
			}
		}));
	}

	@Test
	public void cameraThatStopsAnsweringIsReconnected() throws Exception {
		watch(DOOR);
		// the tile shows its frame rate once the poll has seen it playing
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && status(0).contains("fps");
			}
		}));
		PlayerCore first = tile(0).player;
		// The camera going silent must be reported in the tile's status within 5 s.
		SimulatedCameras.setOnline(DOOR, false);
		assertTrue(within(5, new Callable<Boolean>() {
			public Boolean call() {
				return status(0).trim().equals(string(R.string.alarminfo_equipment));
			}
		}));
		SimulatedCameras.setOnline(DOOR, true);
		// the poll gives a playing tile 10 s, then retries 6 s later (its clock is the real one)
		assertFalse(within(10, new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).player != first;
			}
		}));
		assertTrue(within(40, new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && tile(0).player != first;
			}
		}));
		back();
	}

	@Test
	public void wrongPasswordIsShownAndNotRetried() throws Exception {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		// Changing the camera's password makes the refresh fail on authentication.
		SimulatedCameras.byUmid(DOOR).setPassword("changed1");
		control(0, R.id.refresh).performClick();
		assertTrue(within(5, new Callable<Boolean>() {
			public Boolean call() {
				return status(0).trim().equals(string(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR));
			}
		}));
		PlayerCore player = tile(0).player;
		// 16 s covers the 10 s grace and the 6 s retry that an unreachable camera gets; a wrong
		// password must not trigger a new player.
		assertFalse(within(16, new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).player != player;
			}
		}));
		// The tile's state holds the password error code, not a play state.
		assertEquals(SimulatedCameras.ERR_PWD, tile(0).getState());
		back();
	}

	@Test
	public void livePollFollowsTheConnection() throws Exception {
		// the receiver as the manifest declares it
		app.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0) && status(0).contains("fps");
			}
		}));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change is how the receiver learns the
		// phone went offline; it sets NetworkUtils.isConnected and toasts a network error.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		assertFalse(NetworkUtils.isConnected);
		assertEquals(string(R.string.EE_DVR_SDK_NET_ERROR), toast());
		// The camera goes offline too, but with the phone offline the poll must not run, so the
		// status does not change within 4 s.
		SimulatedCameras.setOnline(DOOR, false);
		assertFalse("no poll while the phone is offline",
				within(4, new Callable<Boolean>() {
					public Boolean call() {
						return status(0).trim().equals(string(R.string.alarminfo_equipment));
					}
				}));

		// Restoring the network resumes the poll, which then reports the offline camera within 5
		// s.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(100);
		assertTrue(NetworkUtils.isConnected);
		assertTrue(within(5, new Callable<Boolean>() {
			public Boolean call() {
				return status(0).trim().equals(string(R.string.alarminfo_equipment));
			}
		}));
		back();
	}

	@Test
	public void playbackAndMenuFromTheLiveView() {
		watch(DOOR);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playing(0);
			}
		}));
		control(0, R.id.playback).performClick();
		// Playback is started for a result with the channel's DevId as currentId.
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(live).getNextStartedActivityForResult();
		assertEquals(AcRemotePlay2.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(tile(0).DevId, next.intent.getStringExtra("currentId"));
		comeBack(next);

		PlayerCore before = tile(0).player;
		click(live, R.id.btn_menu);
		next = shadowOf(live).getNextStartedActivityForResult();
		assertEquals(AcMenu.class.getName(), next.intent.getComponent().getClassName());
		// The menu gets the device node's id, not the channel's, and on return the tile plays on a
		// new player.
		assertEquals(list.nodes.get(0).node.dwNodeId, next.intent.getStringExtra("currentId"));
		comeBack(next);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(0).player != before && playing(0);
			}
		}));
		back();
	}

	/** The started screen covers the live view, the tiles stop, then Back on it returns here. */
	void comeBack(org.robolectric.shadows.ShadowActivity.IntentForResult started) {
		// The started screen is not really shown; pausing and stopping AcLive stands in for being
		// covered by it, which must stop the tiles.
		liveCtl.pause().stop();
		idle(300);
		assertFalse(playing(0));
		// Delivers a cancelled result as the covering screen's Back would, then restarts and
		// resumes AcLive so it starts its tiles again.
		shadowOf(live).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		liveCtl.restart().resume();
		idle(100);
	}
}
