/*
 * Robolectric tests of the app's local media: each test logs in through AcMain, adds one device,
 * opens its live view from the device list, records with btn_record or captures with btn_capture,
 * and then checks the recordings (title2) or photos (title3) page and the screens those pages
 * open. Helpers drive the screens as a user would. openLive and liveFromList reach AcLive, started
 * picks up the activity the app asked to launch and runs it up, and back runs a finishing screen
 * down, because the tests drive lifecycles by hand. The field main holds the current AcMain and is
 * replaced by recreateMain, while paced, drag, pinch and Surface stand in for the clock, the
 * fingers and the surface that the platform would supply.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Belnolia.entity.Config;
import com.Belnolia.fragment.DeviceListFragment;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.view.MyImageView;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: local recordings and photos, made through the live view. */
public class LocalMediaTest extends AppTest {
	/**
	 * Device id passed to addNodeInfo for the single device that every test adds.
	 */
	static final String UMID = "um20f1c3a9d84e7b06";

	/**
	 * Current AcMain, set by openLive through startToMain and swapped for the new instance by
	 * recreateMain, so the helpers that use it must run after openLive.
	 */
	AcMain main;

	/** Logs in, adds Front Door to the account as AddDeviceTask does, and opens it from the device list. */
	ActivityController<AcLive> openLive() {
		main = startToMain();
		// One-element array so the anonymous handler can write its result back; it stays 0 until a
		// reply arrives.
		final int[] code = {0};
		ClientCore.getInstance().addNodeInfo("Front Door", "", 1, 2, 1009, UMID, null, 0, "admin", "door2468", 1, 1, 1, 0, 0,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// The handler is bound to the main looper, so this runs only when that
						// looper handles the reply; the value read here must reach 200 before the
						// add counts as done.
						code[0] = ((ResponseCommon) msg.obj).h.e;
					}
				});
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] == 200;
			}
		}));
		((DeviceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_layout)).onRefresh();
		// After the refresh the list shows one row for the device; tapping it adds a second row,
		// the camera that liveFromList taps at position 1.
		ListView list = main.findViewById(R.id.lvLive);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		tapItem(list, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		return liveFromList();
	}

	/** Taps the camera on the device list page and waits for its tile to play. */
	ActivityController<AcLive> liveFromList() {
		// Returns to the device list page first, so this also works after a media page was opened,
		// which the tests that record a second time rely on.
		openPage(R.id.title1);
		tapItem(main.findViewById(R.id.lvLive), 1);
		// AcLive is built from the intent the tap asked for, and 1500 ms of idle gives its tile
		// time to start playing before any button is pressed.
		ActivityController<AcLive> live = started(AcLive.class);
		idle(1500);
		return live;
	}

	/** Records about ms of the selected tile with btn_record. */
	void record(Activity live, long ms) {
		// The first click starts recording and the second stops it; the toast after the stop names
		// the subfolder 1001/Front Door CH1/ under Config.UserVideoDir.
		click(live, R.id.btn_record);
		idle(ms);
		click(live, R.id.btn_record);
		assertEquals(string(R.string.video_save_in) + Config.UserVideoDir + "1001/Front Door CH1/", toast());
	}

	/** Waits for the app to start an activity of the class and runs it up. */
	<T extends Activity> ActivityController<T> started(Class<T> cls) {
		final Intent[] found = new Intent[1];
		assertTrue(cls.getSimpleName(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Drains every intent started so far and keeps the last one aimed at cls, so
				// intents for other classes are dropped and waiting for two classes at once would
				// lose one.
				while ((i = shadowOf(app).getNextStartedActivity()) != null)
					if (cls.getName().equals(i.getComponent().getClassName()))
						found[0] = i;
				return found[0] != null;
			}
		}));
		// setup() takes the new activity through create, start and resume before the test uses it.
		return Robolectric.buildActivity(cls, found[0]).setup();
	}

	/** Taps the screen's back button; the finishing screen then goes through its end. */
	void back(ActivityController<?> c, int id) {
		click(c.get(), id);
		// Fails if the button did not make the screen finish; the lifecycle is then run down by
		// hand, and the looper is idled so that follow-up messages run.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		idle(100);
	}

	void tapItem(AdapterView<?> list, int pos) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Builds the row view itself and passes it to performItemClick, which returns false when
		// no item click listener is set, so the assert catches a list that ignores taps.
		assertTrue(list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos)));
		idle(100);
	}

	/** Opens a page from AcMain's sliding menu. */
	void openPage(int entry) {
		// menu_btn opens the sliding menu, and entry then picks the page: title1 is the device
		// list, title2 the recordings and title3 the photos.
		click(main, R.id.menu_btn);
		click(main, entry);
		idle(200);
	}

	/** Opens the recordings (title2) or photos (title3) page and waits for its list. */
	GridView mediaPage(int entry, int count) {
		openPage(entry);
		GridView grid = main.findViewById(R.id.videolv);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can be null until the page's first load finishes, so it is checked
				// before its count.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		}));
		return grid;
	}

	View row(GridView grid, int pos) {
		// Builds a fresh row view on each call rather than reading the one on screen, so the row
		// reflects the adapter's state at this moment.
		return grid.getAdapter().getView(pos, null, grid);
	}

	/** The selection mark of a recordings row: GONE, or the drawable shown. */
	int mark(GridView grid, int pos) {
		// The row's first child is a group whose second child is the check mark. A mark that is
		// not VISIBLE reports View.GONE; otherwise the call returns the resource id its drawable
		// came from, trans when unselected and icon_selected when selected.
		ImageView check = (ImageView) ((ViewGroup) ((ViewGroup) row(grid, pos)).getChildAt(0)).getChildAt(1);
		return check.getVisibility() != View.VISIBLE ? View.GONE : shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	static String label(ViewGroup row, int i) {
		// Text of the i-th child of a row; recordings rows hold the file name at 1 and the device
		// and channel at 2.
		return ((TextView) row.getChildAt(i)).getText().toString();
	}

	int icon(Activity a, int id) {
		// Resource id that the image's current drawable was created from, used to tell the play
		// and pause icons apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static List<String> files(String dir, String ext) {
		return FileUtils.listFiles(dir, ext);
	}

	/** The snapshots straight in the user's Snap folder. */
	static int topSnaps() {
		// Matches only .jpeg names directly in the folder, not in subfolders. Live captures go
		// into 1001/Front Door CH1/, so only snapshots saved straight into Config.UserImageDir, as
		// playback's are, get counted.
		String[] names = new File(Config.UserImageDir).list(new FilenameFilter() {
			public boolean accept(File d, String n) {
				return n.endsWith(".jpeg");
			}
		});
		// list returns null while the folder does not exist, and that counts as no snapshots.
		return names == null ? 0 : names.length;
	}

	/** Runs the looper at the clock's pace (the screens' poll threads sleep in real time) until the condition holds, at most ms. */
	boolean paced(Callable<Boolean> condition, long ms) throws Exception {
		// Each round runs 50 ms of looper time and sleeps 50 ms of real time so the looper and the
		// threads keep step. With ms at 3000 the condition gets at most 60 rounds, and it is
		// tested once more after the loop.
		for (long t = 0; t < ms && !condition.call(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		return condition.call();
	}

	/** Drags a seek bar to progress, as the user's finger does. */
	static void drag(SeekBar bar, int progress) {
		// Calls the listener's start and stop of tracking around setProgress, so a listener that
		// acts on those calls sees what a finger would give it.
		SeekBar.OnSeekBarChangeListener l = ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	@Test
	public void recordingsPageListsSelectsAndDeletes() {
		ActivityController<AcLive> live = openLive();
		record(live.get(), 1000);
		record(live.get(), 1000);
		back(live, R.id.back_btn);
		// Two recordings are on disk, and the first row is expected to show made.get(0).
		List<String> made = files(Config.UserVideoDir, "mp4");
		assertEquals(2, made.size());

		GridView grid = mediaPage(R.id.title2, 2);
		ViewGroup first = (ViewGroup) row(grid, 0);
		assertEquals(new File(made.get(0)).getName(), label(first, 1));
		assertEquals("1001/Front Door CH1", label(first, 2));
		assertEquals(View.GONE, mark(grid, 0));

		// Edit mode shows the ll_menu bar and turns the marks from GONE to the unselected trans
		// drawable.
		click(main, R.id.edit_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(R.drawable.trans, mark(grid, 0));
		tapItem(grid, 1);
		assertEquals(R.drawable.icon_selected, mark(grid, 1));
		// selectallbtn toggles: the first click selects both rows, and the second clears both,
		// including row 1 that was tapped before.
		click(main, R.id.selectallbtn);
		assertEquals(R.drawable.icon_selected, mark(grid, 0));
		click(main, R.id.selectallbtn);
		assertEquals(R.drawable.trans, mark(grid, 0));
		assertEquals(R.drawable.trans, mark(grid, 1));
		tapItem(grid, 1);
		// The page puts in a new adapter after a delete, so waiting for a different adapter with
		// one row shows that the reload happened; deleting row 1 leaves made.get(0).
		ListAdapter before = grid.getAdapter();
		click(main, R.id.deletebtn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != before && grid.getAdapter().getCount() == 1;
			}
		}));
		assertEquals(string(R.string.delete_file_s), toast());
		assertEquals(made.subList(0, 1), files(Config.UserVideoDir, "mp4"));
		assertEquals(R.drawable.trans, mark(grid, 0));

		// Deleting the last file leaves the grid empty, and the toast then reads the
		// EE_DVR_SDK_NOTFOUND string instead of delete_file_s.
		click(main, R.id.selectallbtn);
		click(main, R.id.deletebtn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.EE_DVR_SDK_NOTFOUND).equals(toast());
			}
		}));
		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(files(Config.UserVideoDir, "mp4").isEmpty());
	}

	@Test
	public void deleteMarksGoWhenEditModeIsLeft() {
		ActivityController<AcLive> live = openLive();
		record(live.get(), 500);
		back(live, R.id.back_btn);
		GridView grid = mediaPage(R.id.title2, 1);
		click(main, R.id.edit_btn);
		tapItem(grid, 0);
		click(main, R.id.deletebtn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.EE_DVR_SDK_NOTFOUND).equals(toast());
			}
		}));
		// A second edit_btn click leaves edit mode and hides ll_menu.
		click(main, R.id.edit_btn);
		assertEquals(View.GONE, main.findViewById(R.id.ll_menu).getVisibility());

		// A new recording makes the page reload, and its row must show no mark, so no mark from
		// the earlier delete carries over.
		live = liveFromList();
		record(live.get(), 500);
		back(live, R.id.back_btn);
		mediaPage(R.id.title2, 1);
		assertEquals(View.GONE, mark(grid, 0));
	}

	@Test
	public void sdkRecordingPlaysInVideoPlayback() throws Exception {
		ActivityController<AcLive> live = openLive();
		// A 4000 ms recording gives a bar with a max of 4, one step per second, and the state text
		// reads 00:00:01/00:00:04 at progress 1.
		record(live.get(), 4000);
		back(live, R.id.back_btn);
		tapItem(mediaPage(R.id.title2, 1), 0);
		ActivityController<AcVideoPlayback> c = started(AcVideoPlayback.class);
		AcVideoPlayback play = c.get();
		SeekBar bar = play.findViewById(R.id.sbProgressNew);
		assertEquals(4, bar.getMax());
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 1;
			}
		}, 3000));
		assertEquals("00:00:01/00:00:04", text(play, R.id.tvState));
		assertNotNull(((ImageView) play.findViewById(R.id.imgLive)).getDrawable());
		assertEquals(R.drawable.btn_pause, icon(play, R.id.btnPlay));

		// btnPlay pauses playback: 2000 ms pass with a condition that never holds, yet the
		// progress still reads 1 and the icon turns to play.
		click(play, R.id.btnPlay);
		paced(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 2000);
		assertEquals(1, bar.getProgress());
		assertEquals(R.drawable.btn_play_normal, icon(play, R.id.btnPlay));
		// A snapshot from playback goes straight into Config.UserImageDir and not into a device
		// subfolder, so topSnaps counts it.
		click(play, R.id.btn_snap);
		assertEquals(string(R.string.image_save_in) + Config.UserImageDir, toast());
		assertEquals(1, topSnaps());

		// Dragging to 2 updates the state text at once, and playback goes on from there to 3.
		drag(bar, 2);
		assertEquals("00:00:02/00:00:04", text(play, R.id.tvState));
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 3;
			}
		}, 3000));
		// at the end it stops; play starts it again from the beginning
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return icon(play, R.id.btnPlay) == R.drawable.btn_play_normal && bar.getProgress() == 0;
			}
		}, 3000));
		click(play, R.id.btnPlay);
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 1;
			}
		}, 3000));
		back(c, R.id.back_btn);
	}

	@Test
	public void newRecordingPlaysInVideoPlayback2() throws Exception {
		ActivityController<AcLive> live = openLive();
		record(live.get(), 500);
		back(live, R.id.back_btn);
		File made = new File(files(Config.UserVideoDir, "mp4").get(0));
		// With the name ending in _new.mp4, the recordings page opens AcVideoPlayback2 for this
		// file rather than AcVideoPlayback.
		String path = made.getPath().replace(".mp4", "_new.mp4");
		assertTrue(made.renameTo(new File(path)));
		// MediaInfo(65000, 0) describes a 65000 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// A 64 by 48 blue frame, given to the retriever only at 30 s and at 32.5 s (half of 65000
		// ms), with the times in microseconds.
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		// the frames that the platform's decoder gives: at 30 s, and the middle one for the thumbnail
		ShadowMediaMetadataRetriever.addFrame(path, 30000000L, frame);
		ShadowMediaMetadataRetriever.addFrame(path, 32500000L, frame);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

		GridView grid = mediaPage(R.id.title2, 1);
		// The thumbnail view is the first child of the row's first group, and it holds a drawable
		// once the frame at the midpoint is read.
		assertNotNull(((ImageView) ((ViewGroup) ((ViewGroup) row(grid, 0)).getChildAt(0)).getChildAt(0)).getDrawable());
		tapItem(grid, 0);
		ActivityController<AcVideoPlayback2> c = started(AcVideoPlayback2.class);
		AcVideoPlayback2 play = c.get();
		SurfaceView surface = play.findViewById(R.id.sv_main_surface);
		// The test plays the platform's part and reports the surface created at 320 by 240 before
		// checking progress.
		Surface holder = new Surface(surface);
		holder.created();
		SeekBar bar = play.findViewById(R.id.seekBar);
		// The bar counts milliseconds: 2000 of 65000 shows as 00:02/01:05.
		assertEquals(65000, bar.getMax());
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 2000;
			}
		}, 3000));
		assertEquals("00:02/01:05", text(play, R.id.tv_time));

		click(play, R.id.iv_play);
		assertEquals(R.drawable.btn_play_normal, icon(play, R.id.iv_play));
		// no frame decodes at 2 s: nothing is saved, and the user is told so
		click(play, R.id.btn_snap);
		assertEquals(string(R.string.snap_fail), toast());
		assertEquals(0, topSnaps());
		// Dragging to 30000 ms reaches a time with a registered frame, so the next snapshot is
		// saved and decodes to the frame's 64 px width.
		drag(bar, 30000);
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return text(play, R.id.tv_time).equals("00:30/01:05");
			}
		}, 1000));
		click(play, R.id.btn_snap);
		assertEquals(string(R.string.image_save_in) + Config.UserImageDir, toast());
		assertEquals(1, topSnaps());
		Bitmap snap = BitmapFactory.decodeFile(new File(Config.UserImageDir).listFiles()[0].getPath());
		assertEquals(64, snap.getWidth());

		click(play, R.id.iv_play);
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return text(play, R.id.tv_time).equals("00:32/01:05");
			}
		}, 3000));
		// Destroying and recreating the surface during playback does not reset the position: the
		// time goes on from 00:32 to 00:33.
		holder.destroyed();
		holder.created();
		assertTrue(paced(new Callable<Boolean>() {
			public Boolean call() {
				return text(play, R.id.tv_time).equals("00:33/01:05");
			}
		}, 2000));

		// Turning to landscape hides title_layout and bottom, and back does not finish the screen
		// there; turning back to portrait shows bottom again.
		Configuration land = new Configuration(play.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(land);
		assertEquals(View.GONE, play.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.bottom).getVisibility());
		play.onBackPressed();
		assertFalse(play.isFinishing());
		Configuration port = new Configuration(land);
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		c.configurationChange(port);
		assertEquals(View.VISIBLE, play.findViewById(R.id.bottom).getVisibility());
		holder.destroyed();
		back(c, R.id.back_btn);
	}

	/** The surface's side, which the platform drives. */
	static class Surface {
		/**
		 * Robolectric's holder for the view, which keeps the callbacks the screen added.
		 */
		final ShadowSurfaceView.FakeSurfaceHolder holder;

		Surface(SurfaceView v) {
			holder = shadowOf(v).getFakeSurfaceHolder();
		}

		void created() {
			for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
				// surfaceCreated comes before surfaceChanged, the order the platform uses, with
				// format 0 and a 320 by 240 size.
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, 0, 320, 240);
			}
		}

		void destroyed() {
			for (SurfaceHolder.Callback cb : holder.getCallbacks())
				cb.surfaceDestroyed(holder);
		}
	}

	@Test
	public void photosPageListsOpensAndDeletes() {
		ActivityController<AcLive> live = openLive();
		// Each capture lands in the 1001/Front Door CH1/ subfolder, and the 300 ms idles give each
		// save time before the next one.
		click(live.get(), R.id.btn_capture);
		assertEquals(string(R.string.image_save_in) + Config.UserImageDir + "1001/Front Door CH1/", toast());
		idle(300);
		click(live.get(), R.id.btn_capture);
		idle(300);
		back(live, R.id.back_btn);
		List<String> snaps = files(Config.UserImageDir, "jpeg");
		assertEquals(2, snaps.size());

		GridView grid = mediaPage(R.id.title3, 2);
		// Row 1 opens the details pager at item 1, and a drag of 80% of its width to the right
		// turns back to item 0.
		tapItem(grid, 1);
		ActivityController<AcLocalPhotoDetails> c = started(AcLocalPhotoDetails.class);
		AcLocalPhotoDetails details = c.get();
		ViewPager pager = details.findViewById(R.id.photo_pager);
		assertEquals(1, pager.getCurrentItem());
		pager.beginFakeDrag();
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		idle(500);
		assertEquals(0, pager.getCurrentItem());

		MyImageView image = (MyImageView) pager.getChildAt(0);
		assertNotNull(image.getDrawable());
		// The gap goes 100, 200 and then 300 px across the pinch's three steps.
		pinch(image, 100, 300);
		assertTrue(image.getScaleX() > 1);
		// the fingers spread 200 px in all, and the scale follows them once
		assertEquals(1 + 200f / image.getWidth(), image.getScaleX(), 0.001f);
		assertTrue(image.isScaleMode());
		c.pause().stop().destroy();

		// Deleting row 0 on the photos page leaves only the second snapshot, snaps.get(1).
		click(main, R.id.edit_btn);
		tapItem(grid, 0);
		click(main, R.id.deletebtn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}));
		assertEquals(string(R.string.delete_file_s), toast());
		assertEquals(snaps.subList(1, 2), files(Config.UserImageDir, "jpeg"));
	}

	/** Drawn for real, the photos page shows the snapshot's thumbnail in its cell. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosPageShowsSnapshotWithNativeGraphics() {
		ActivityController<AcLive> live = openLive();
		click(live.get(), R.id.btn_capture);
		idle(300);
		back(live, R.id.back_btn);
		// NATIVE graphics mode makes real bitmaps, so once loaded the cell's background is a
		// BitmapDrawable holding a bitmap.
		ImageView image = row(mediaPage(R.id.title3, 1), 0).findViewById(R.id.photogp_img);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getBackground() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getBackground()).getBitmap() != null;
			}
		}));
	}

	/** The photos page reloading with a new snapshot, and a recreated AcMain. */
	@Test
	public void photosPageReloadsOnTheMainThreadAndInANewMain() {
		ActivityController<AcLive> live = openLive();
		click(live.get(), R.id.btn_capture);
		idle(300);
		back(live, R.id.back_btn);
		GridView grid = mediaPage(R.id.title3, 1);
		live = liveFromList();
		click(live.get(), R.id.btn_capture);
		idle(300);
		back(live, R.id.back_btn);
		// the page reloads as it opens; while the folder is read, the grid and its list agree
		assertTrue(main.findViewById(R.id.title3).performClick());
		// executePendingTransactions shows the page at once, and 500 ms then pass before the
		// grid's count is compared with its adapter's.
		main.getSupportFragmentManager().executePendingTransactions();
		sleep(500);
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		mediaPage(R.id.title3, 2);

		// a new AcMain lists them too
		recreateMain();
		mediaPage(R.id.title3, 2);
	}

	/** Leaving the recordings page while it reloads after a delete, and a recreated AcMain. */
	@Test
	public void recordingsPageLeftWhileReloadingAndInANewMain() {
		ActivityController<AcLive> live = openLive();
		record(live.get(), 500);
		record(live.get(), 500);
		back(live, R.id.back_btn);
		GridView grid = mediaPage(R.id.title2, 2);
		click(main, R.id.edit_btn);
		tapItem(grid, 0);
		// delete, and leave for the device list before the list comes back
		assertTrue(main.findViewById(R.id.deletebtn).performClick());
		assertTrue(main.findViewById(R.id.title1).performClick());
		main.getSupportFragmentManager().executePendingTransactions();
		idle(1000);
		// The delete still completes after the page is left: its toast shows, one recording
		// remains, and both this page and a new AcMain list it.
		assertEquals(string(R.string.delete_file_s), toast());
		assertEquals(1, files(Config.UserVideoDir, "mp4").size());
		mediaPage(R.id.title2, 1);

		recreateMain();
		mediaPage(R.id.title2, 1);
	}

	/** The system recreates AcMain (after a change of settings, say); main is the new one. */
	void recreateMain() {
		// The instance is read from AcMain.instance after the recreate, because the old main is no
		// longer the one in use.
		main.recreate();
		idle(300);
		main = (AcMain) AcMain.instance;
	}

	/** Two fingers that spread from gap to gap2 pixels apart. */
	static void pinch(View v, float gap, float gap2) {
		// Every event shares the down time t; the down event is a single finger at the view's
		// centre.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		// Pointer 1 goes down at index 1, followed by two moves. Each step sets the gap, and the
		// fingers sit at cx minus and plus half of it, so for 100 to 300 they sit 50, 100 and then
		// 150 px on each side of the centre.
		for (float[] step : new float[][] {{MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), gap},
				{MotionEvent.ACTION_MOVE, (gap + gap2) / 2}, {MotionEvent.ACTION_MOVE, gap2}}) {
			MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			xy[0].x = cx - step[1] / 2;
			xy[1].x = cx + step[1] / 2;
			xy[0].y = xy[1].y = cy;
			// Two pointers with ids 0 and 1, precision 1 on both axes, and every other field zero.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, (int) step[0], 2, p, xy, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
