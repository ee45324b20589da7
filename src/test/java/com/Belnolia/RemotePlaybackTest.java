/*
 * Drives the remote playback screens AcRemotePlay2 and AcRemotePlay, and PlaybackFragment in a
 * plain host, against two cloud cameras. Each test first calls startWithCameras, which logs in,
 * adds a one-channel and a four-channel camera and waits for the lists to show them. The checks
 * read state from views: clock draws the seek bar and takes its last text, framesShown and
 * hasFrame look for image views holding a drawable, and icon reads the resource an ImageButton's
 * drawable came from. Camera picking goes through AcAddToPlay, and handBack delivers its result to
 * the calling screen by hand.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.Belnolia.entity.PlayNode;
import com.Belnolia.fragment.DeviceListFragment;
import com.Belnolia.fragment.PlaybackFragment;
import com.Belnolia.utils.PlayBackLayout2;
import com.Belnolia.view.SeekTimeBar;
import com.Player.Core.PlayerClient;
import com.Player.SimulatedCameras;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: remote playback of a camera's recordings. */
public class RemotePlaybackTest extends AppTest {
	/**
	 * The channel node of the one-channel Front Door camera.
	 */
	static final String DOOR = "Front Door CH1";

	/** Logs in, puts the cameras on the account as AddDeviceTask does, and pulls the list down. */
	AcMain startWithCameras() {
		AcMain main = startToMain();
		// Two devices with 1 and 4 channels give 2 + 1 + 4 = 7 play nodes.
		addDevice("Front Door", "um20f1c3a9d84e7b06", "door2468", 1);
		addDevice("Warehouse DVR", "um5b7e92d0c4a1f388", "store1357", 4);
		// The devices were added after AcMain started, so the list fragment is refreshed to pull
		// them down.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof DeviceListFragment)
				((DeviceListFragment) f).onRefresh();
		final ListView lv = main.findViewById(R.id.lvLive);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The live list shows the two devices with their channels folded.
				return lv.getAdapter().getCount() == 2 && app.getPlayNodes().size() == 7;
			}
		}));
		return main;
	}

	void addDevice(String name, String umid, String pwd, int channels) {
		final boolean[] done = {false};
		// The device is put on the account as a cloud-connected node of the UMSP vendor, with its
		// channel count passed twice; done is set on any reply.
		ClientCore.getInstance().addNodeInfo(name, "", 1, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD,
				PlayerClient.NPC_D_MON_VENDOR_ID_UMSP, umid, "", 0, "admin", pwd, channels, channels, 1, 0, 0,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(android.os.Message msg) {
						done[0] = true;
					}
				});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		}));
	}

	/**
	 * Returns the first camera node with exactly this name, and fails with the name when there is
	 * none.
	 */
	PlayNode camera(String name) {
		for (PlayNode n : app.getPlayNodes())
			if (n.isCamera() && n.getName().equals(name))
				return n;
		throw new AssertionError(name);
	}

	/** AcRemotePlay2 as an alarm event opens it: the camera and the alarm's time. */
	AcRemotePlay2 playAt(String name, String time) {
		// currentId picks the camera and startTime the moment that playback starts from.
		return Robolectric.buildActivity(AcRemotePlay2.class, new Intent(app, AcRemotePlay2.class)
				.putExtra("currentId", camera(name).getDeviceId()).putExtra("startTime", time)).setup().get();
	}

	/**
	 * Today moved by offset days, formatted with Locale.US; "yyyy-M-d" drops leading zeros, as the
	 * seek bar's label does.
	 */
	static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
	}

	/** The seek bar's label as it draws it: the day and the playing clock. */
	static String clock(Activity a) {
		// The seek bar is drawn onto a 100 by 100 bitmap; its last drawn text is the label, and
		// double spaces become single so the day and the time join with one space.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.seekbar).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text.replace("  ", " ");
	}

	/** Waits for the playing clock to show the day at a time that matches the pattern. */
	boolean clockAt(Activity a, int offset, String time) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// time is a regular expression, such as "00:00:0[5-9]", so a clock that has
				// already moved on still matches.
				return clock(a).matches(day(offset, "yyyy-M-d") + " " + time);
			}
		});
	}

	static int icon(Activity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The tiles of the grid that are shown and hold a frame. */
	static int framesShown(ViewGroup grid) {
		// Counts the visible tiles that have an image view with a drawable anywhere beneath them.
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE && hasFrame(grid.getChildAt(i)))
				n++;
		return n;
	}

	static boolean hasFrame(View v) {
		if (v instanceof ImageView)
			return ((ImageView) v).getDrawable() != null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasFrame(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	void drag(SeekTimeBar bar, int hour) {
		// x lies at hour + 0.01 across the bar's inner width; with 1000 px and no padding, hour 12
		// gives 500.4 px, and 0.01 h is the 36 s that the check after the drag expects.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (hour + 0.01f) / 24;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same x, 50 ms apart, make a tap at that spot.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** Picks a day in the date picker that time_pick opens. */
	void pickDay(Activity a, int offset) {
		// Opens the date dialog, sets the day offset days from today and presses the dialog's
		// positive button.
		click(a, R.id.time_pick);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		DatePicker p = find(d.getWindow().getDecorView(), DatePicker.class);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.findViewById(android.R.id.button1).performClick();
		idle(100);
	}

	/**
	 * Depth-first search that returns the first view of the class, or null when there is none.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** In AcAddToPlay's list, taps the select button of the row with this name. */
	static void select(AcAddToPlay add, String name) {
		// Each row is built through the adapter's getView rather than taken from the list's
		// children, so the row need not be laid out to be clicked.
		ListView lv = add.findViewById(R.id.lvLive);
		for (int i = 0; i < add.nodes.size(); i++)
			if (add.nodes.get(i).getName().equals(name))
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_select).performClick();
	}

	/** Hands AcAddToPlay's result back to the screen that started it. */
	void handBack(Activity caller, AcAddToPlay add) {
		// Once AcAddToPlay is finishing, its result code and intent are delivered to the caller by
		// hand with receiveResult.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		}));
		shadowOf(caller).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle(100);
	}

	@Test
	public void playsCameraFromLiveView() {
		AcMain main = startWithCameras();
		ListView lv = main.findViewById(R.id.lvLive);
		// Tapping the first device unfolds its one channel, giving three rows; row 1 is the DOOR
		// channel.
		lv.performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3;
			}
		}));
		lv.performItemClick(null, 1, 1);
		AcLive live = next(AcLive.class);
		idle(1000);
		click(live, R.id.playback);
		AcRemotePlay2 play = next(AcRemotePlay2.class);
		// Playback opened from live view searches today.
		assertEquals(day(0, "yyyy-MM-dd"), text(play, R.id.time_pick));
		// today's first recording starts at 00:00:05; the clock moves on from there
		assertTrue(clockAt(play, 0, "00:00:0[5-9]"));
		assertEquals(DOOR, text(play, R.id.tv_title));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return framesShown(play.findViewById(R.id.play_layout)) == 1;
			}
		}));
		// The pause icon means playback is running.
		assertEquals(R.drawable.btn_pause, icon(play, R.id.btn_play));
	}

	@Test
	public void alarmEventPlaysFromItsTimeSeeksPausesAndSounds() {
		startWithCameras();
		// Opened as an alarm event does, at 07:40:00 yesterday.
		AcRemotePlay2 play = playAt(DOOR, day(-1, "yyyy-MM-dd") + " 07:40:00");
		assertEquals(day(-1, "yyyy-MM-dd"), text(play, R.id.time_pick));
		assertTrue(clockAt(play, -1, "07:40:0[1-9]"));
		// yesterday's alarm recording at 12:00
		drag(play.findViewById(R.id.seekbar), 12);
		String sought = clock(play);
		// Right after the drag the label shows the sought point, 12:00:36; the wait then needs the
		// clock to move while staying within that minute.
		assertTrue(sought, sought.matches(".* 12:00:3."));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !clock(play).equals(sought) && clock(play).matches(".* 12:00:..");
			}
		}));
		// The first tap pauses, so the icon shows play and the clock stays the same over 1.5 s;
		// the second tap starts it again.
		click(play, R.id.btn_play);
		idle(600);
		assertEquals(R.drawable.btn_play_normal, icon(play, R.id.btn_play));
		String paused = clock(play);
		idle(1500);
		assertEquals(paused, clock(play));
		click(play, R.id.btn_play);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !clock(play).equals(paused);
			}
		}));
		// Sound is switched on and then off, with the icon following each time.
		click(play, R.id.btn_voice);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(play, R.id.btn_voice) == R.drawable.btn_voice_selected;
			}
		}));
		click(play, R.id.btn_voice);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(play, R.id.btn_voice) == R.drawable.btn_voice_normal;
			}
		}));
	}

	@Test
	public void snapshotAndRecordLandInTheUsersFolders() {
		startWithCameras();
		AcRemotePlay2 play = playAt(DOOR, day(-1, "yyyy-MM-dd") + " 07:40:00");
		assertTrue(clockAt(play, -1, "07:40:0[1-9]"));
		// Files go under a folder for the server and user, then the camera's route with "###"
		// turned into path separators.
		String route = camera(DOOR).getRoute().replace("###", "/");
		File snap = new File("/sdcard/PVMS PRO/Snap/127.0.0.1_" + USER + "/" + route);
		File video = new File("/sdcard/PVMS PRO/Video/127.0.0.1_" + USER + "/" + route);
		click(play, R.id.btn_snap);
		// The toast gives the folder that the snapshot is saved in, ending with a slash.
		assertEquals(string(R.string.image_save_in) + snap + "/", toast());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return snap.list() != null && snap.list().length == 1;
			}
		}));
		click(play, R.id.btn_record);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return icon(play, R.id.btn_record) == R.drawable.btn_recording;
			}
		}));
		idle(1000);
		click(play, R.id.btn_record);
		assertEquals(string(R.string.video_save_in) + video + "/", toast());
		assertEquals(R.drawable.btn_record, icon(play, R.id.btn_record));
		// Stopping the recording leaves one non-empty .mp4 file in the video folder.
		assertTrue(video.list()[0].endsWith(".mp4") && new File(video, video.list()[0]).length() > 0);
	}

	@Test
	public void timePickSearchesAnotherDay() {
		startWithCameras();
		AcRemotePlay2 play = playAt(DOOR, day(-1, "yyyy-MM-dd") + " 07:40:00");
		assertTrue(clockAt(play, -1, "07:40:0[1-9]"));
		pickDay(play, -3);
		assertEquals(day(-3, "yyyy-MM-dd"), text(play, R.id.time_pick));
		// A day picked three days back plays from that day's first recording.
		assertTrue(clockAt(play, -3, "00:00:0[5-9]"));
		// nothing is recorded yet for tomorrow
		pickDay(play, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.search_f).equals(toast());
			}
		}));
	}

	@Test
	public void frameTransferAndDoubleTapSwitchViews() {
		startWithCameras();
		AcRemotePlay2 play = playAt(DOOR, day(-1, "yyyy-MM-dd") + " 07:40:00");
		PlayBackLayout2 grid = play.findViewById(R.id.play_layout);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return framesShown(grid) == 1;
			}
		}));
		// tv_frame_transfer switches between one and four visible tiles, and a double tap on a
		// tile goes back to one.
		assertEquals("1", text(play, R.id.tv_frame_transfer));
		click(play, R.id.tv_frame_transfer);
		assertEquals("4", text(play, R.id.tv_frame_transfer));
		assertEquals(4, visibleTiles(grid));
		grid.getChildAt(0).performClick();
		grid.getChildAt(0).performClick();
		idle(100);
		assertEquals("1", text(play, R.id.tv_frame_transfer));
		assertEquals(1, visibleTiles(grid));
		click(play, R.id.tv_frame_transfer);
		assertEquals("4", text(play, R.id.tv_frame_transfer));
	}

	static int visibleTiles(ViewGroup grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			n += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	@Test
	public void addToPlayPlaysSeveralCameras() {
		startWithCameras();
		AcRemotePlay2 play = playAt(DOOR, day(-1, "yyyy-MM-dd") + " 07:40:00");
		click(play, R.id.menu_btn1);
		AcAddToPlay add = next(AcAddToPlay.class);
		// The button opens AcAddToPlay in playback mode, listing the two devices.
		assertTrue(add.getIntent().getBooleanExtra("isPlayBack", false));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.nodes.size() == 2;
			}
		}));
		select(add, "Front Door");
		select(add, "Warehouse DVR");
		click(add, R.id.start_liveview);
		// Both devices together cover five channels and are refused with this toast; Warehouse DVR
		// alone is then accepted and fills four tiles.
		assertEquals(string(R.string.Maximum_Support), toast());
		select(add, "Front Door");
		click(add, R.id.start_liveview);
		handBack(play, add);
		assertEquals("4", text(play, R.id.tv_frame_transfer));
		PlayBackLayout2 grid = play.findViewById(R.id.play_layout);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return framesShown(grid) == 4;
			}
		}));
		assertEquals("Warehouse DVR CH1", text(play, R.id.tv_title));

		// the single-choice form, under request code 5
		play.startActivityForResult(new Intent(play, AcAddToPlay.class).putExtra("isPlayBack", true)
				.putExtra("isSingleSelect", true), 5);
		AcAddToPlay one = next(AcAddToPlay.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return one.nodes.size() == 2;
			}
		}));
		ListView lv = one.findViewById(R.id.lvLive);
		lv.performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return one.nodes.size() == 3;
			}
		}));
		lv.performItemClick(null, 1, 1);
		handBack(play, one);
		assertEquals(DOOR, text(play, R.id.tv_title));
	}

	@Test
	public void acRemotePlayPlaysSearchesAndCaptures() {
		startWithCameras();
		// The other playback screen, opened the same way, shows its frame in one image view.
		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class,
				new Intent(app, AcRemotePlay.class).putExtra("currentId", camera(DOOR).getDeviceId())
						.putExtra("startTime", day(-1, "yyyy-MM-dd") + " 07:40:00")).setup();
		AcRemotePlay play = c.get();
		assertTrue(clockAt(play, -1, "07:40:0[1-9]"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) play.findViewById(R.id.imgLive)).getDrawable() != null;
			}
		}));
		click(play, R.id.btn_voice);
		// On this screen the voice and record icons change as soon as the button is tapped.
		assertEquals(R.drawable.btn_voice_selected, icon(play, R.id.btn_voice));
		click(play, R.id.btn_voice);
		assertEquals(R.drawable.btn_voice_normal, icon(play, R.id.btn_voice));
		String route = camera(DOOR).getRoute().replace("###", "/");
		File snap = new File("/sdcard/PVMS PRO/Snap/127.0.0.1_" + USER + "/" + route);
		File video = new File("/sdcard/PVMS PRO/Video/127.0.0.1_" + USER + "/" + route);
		click(play, R.id.btn_snap);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return snap.list() != null && snap.list().length == 1;
			}
		}));
		click(play, R.id.btn_record);
		assertEquals(R.drawable.btn_recording, icon(play, R.id.btn_record));
		idle(1000);
		click(play, R.id.btn_record);
		assertEquals(string(R.string.video_save_in) + video + "/", toast());
		assertTrue(new File(video, video.list()[0]).length() > 0);
		// the date picker offers the years up to 2025
		click(play, R.id.time_pick);
		Dialog d = ShadowDialog.getLatestDialog();
		// The picked day is written into time_pick, and that day is searched from its first
		// recording.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 11, 31);
		d.findViewById(android.R.id.button1).performClick();
		assertEquals("2025-12-31", text(play, R.id.time_pick));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return clock(play).matches("2025-12-31 00:00:0[5-9]");
			}
		}));
		// The controller is taken down so that this screen's playback stops.
		c.pause().stop().destroy();
	}

	@Test
	public void playbackFragmentPlaysInItsHost() {
		startWithCameras();
		// TDateTime months start at 1, so Calendar's zero-based month has 1 added.
		TDateTime start = new TDateTime();
		TDateTime end = new TDateTime();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		start.iYear = end.iYear = cal.get(Calendar.YEAR);
		start.iMonth = end.iMonth = cal.get(Calendar.MONTH) + 1;
		start.iDay = end.iDay = cal.get(Calendar.DAY_OF_MONTH);
		start.iHour = 7;
		start.iMinute = 40;
		end.iHour = 23;
		end.iMinute = 59;
		Bundle args = new Bundle();
		// The fragment reads the camera node and its start and end times from these argument keys.
		args.putSerializable("node", camera(DOOR));
		args.putSerializable("startDateTime", start);
		args.putSerializable("endTDateTime", end);
		PlaybackFragment f = new PlaybackFragment();
		f.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		idle(100);
		assertEquals(DOOR, text(host, R.id.tv_title));
		PlayBackLayout2 grid = host.findViewById(R.id.play_layout);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return framesShown(grid) == 1;
			}
		}));
		assertTrue(clockAt(host, -1, "07:40:0[1-9]"));
		// This fragment starts in four-tile mode, whereas AcRemotePlay2 starts with one tile.
		assertEquals("4", text(host, R.id.tv_frame_transfer));
		assertEquals(4, visibleTiles(grid));
		click(host, R.id.tv_frame_transfer);
		assertEquals("1", text(host, R.id.tv_frame_transfer));
		assertEquals(1, visibleTiles(grid));
		click(host, R.id.menu_btn1);
		AcAddToPlay add = next(AcAddToPlay.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.nodes.size() == 2;
			}
		}));
		select(add, "Warehouse DVR");
		click(add, R.id.start_liveview);
		handBack(host, add);
		assertEquals("4", text(host, R.id.tv_frame_transfer));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return framesShown(grid) == 4;
			}
		}));

		// a recording over the end of a month lasts its 20 seconds
		TVideoFile file = new TVideoFile();
		// The recording runs from 23:59:50 on a month's last day to 00:00:10 on the next month's
		// first day, so the duration has to carry across the month.
		file.syear = file.eyear = 2024;
		file.smonth = 1;
		file.sday = 31;
		file.shour = 23;
		file.sminute = 59;
		file.ssecond = 50;
		file.emonth = 2;
		file.eday = 1;
		file.esecond = 10;
		assertEquals(20, f.getDurationSeconds(file));
	}

	@Test
	public void acRemotePlayLeftDuringTheSearchPlaysNothing() {
		startWithCameras();
		ActivityController<AcRemotePlay> c;
		// the camera is slow to answer, and Back comes first
		synchronized (SimulatedCameras.byUmid("um20f1c3a9d84e7b06")) {
			c = Robolectric.buildActivity(AcRemotePlay.class, new Intent(app, AcRemotePlay.class)
					.putExtra("currentId", camera(DOOR).getDeviceId())).setup();
			assertTrue(c.get().findViewById(R.id.back_btn).performClick());
			c.pause().stop().destroy();
		}
		// Two seconds leave time for a late reply to arrive before the image view is checked.
		idle(2000);
		// no frame: at most the empty picture that the stop leaves
		android.graphics.drawable.Drawable shown = ((ImageView) c.get().findViewById(R.id.imgLive)).getDrawable();
		assertTrue(shown == null || ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() == null);
	}
}
