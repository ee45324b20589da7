/*
 * Plays back one camera's recordings for a single day. onCreate reads the camera id and an
 * optional start time from the intent, resolves the device node to get the snapshot and video
 * folders, binds a PlayerCore to the image view and starts a search. startSearch runs
 * searchRecordFiles on a worker thread, which fills videoFiles and sends a result code to
 * messageHandler. On success, onSearchDone starts playback and a 500 ms polling loop that runs
 * while playing is true. startTime and endTime are shared by initTimes, the date picker callback,
 * the search and playback, so they must be filled before any of those run.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.fragment.LocalVideoFragment;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.StorageUtil;
import com.Belnolia.utils.ViewHelper;
import com.Belnolia.view.DatePickerDialog;
import com.Belnolia.view.SeekTimeBar;
import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.umeye.PVMSPRO.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcRemotePlay extends Activity implements OnClickListener {

	private static final int MSG_PLAY = 2;
	private static final int MSG_SEARCH_FAIL = 3;
	private static final int MSG_NO_FILE = 4;

	public static final byte MODE_NONE = 0x00;

	public static final byte MODE_VOICE = 0x01;

	public static final byte MODE_SNAP = 0x02;

	public static final byte MODE_RECORD = 0x03;

	public static final byte MODE_PAUSE= 0x04;

	public static final int DEFAULT_CHANNEL = 0;
	private int mode;
	ImageButton playButton;
	ImageButton voiceButton;
	ImageButton recordButton;
	ImageButton snapButton;
	SeekTimeBar seekBar;
	DatePickerDialog datePicker;
	private TextView timeText;
	private ImageView liveView;
	private TextView titleView;
	private TDateTime startTime;
	private TDateTime endTime;
	public	String startTimeText;
	/**
	 * Static and public, so it holds the value computed by the most recently created instance.
	 * Only initTimes sets it, with the seconds forced to zero.
	 */
	public static long startMillis;
	private String cameraId;
	private List<TVideoFile> videoFiles;
	/**
	 * Starts true. It gates the polling loop in onSearchDone and is cleared by onDestroy and by
	 * failed or empty searches, so a later Stop is not repeated.
	 */
	private boolean playing = true;
	private AppMain appMain;
	private PlayerCore player;
	private String albumPath;
	private String videoDir;
	public ViewHelper zoomHelper;
	private LoadingDialog waitDialog;
	private LoadingDialog loadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		appMain = (AppMain) getApplicationContext();

		seekBar = findViewById(R.id.seekbar);
		playButton = findViewById(R.id.btn_play);
		voiceButton = findViewById(R.id.btn_voice);
		recordButton = findViewById(R.id.btn_record);
		snapButton = findViewById(R.id.btn_snap);
		timeText = findViewById(R.id.time_pick);
		titleView = findViewById(R.id.tv_title);
		// The camera id arrives under the "currentId" extra and is used both to find the device
		// node and to search and play.
		cameraId = getIntent().getStringExtra("currentId");

		// Optional extra in "yyyy-MM-dd HH:mm:ss" form; initTimes falls back to the current date
		// when it is absent.
		startTimeText = getIntent().getStringExtra("startTime");
		liveView = findViewById(R.id.imgLive);
		zoomHelper = ViewHelper.attach(liveView);
		liveView.setOnTouchListener(new PreviewTouchListener());

		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		snapButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		timeText.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// Must run after timeText is found, because it writes the date label, and before
		// startSearch, which reads startTime and endTime.
		initTimes();
		player = new PlayerCore(this);

		PlayNode node = DeviceListCache.findNode(appMain.getPlayNodes(),
				cameraId);
		// An id missing from the app's cached node list closes the screen before any directories
		// are built or the player is initialised.
		if(node == null) {
			finish();
			return;
		}
		albumPath = buildImageDir(node.getRoute());
		videoDir = buildVideoDir(node.getRoute());
		Log.w("getCurrentVideoDir","getCurrentVideoDir:"+videoDir);
		// The player is bound to the camera and the image view before the search; audio starts
		// closed and the voice button toggles it.
		player.InitParam(cameraId, -1, liveView);// 初始化视频信息
		player.CloseAudio();
		startSearch();
	}

	/**
	 * A second finger switches the view to MATRIX scaling so ViewHelper can zoom and pan the
	 * frame. When zoomHelper.onTouch returns true while in matrix mode, the view goes back to
	 * FIT_XY. The listener always returns true, so it consumes every touch on the view.
	 */
	class PreviewTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()&MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					Log.d("onTouchEvent", "PreView  ACTION_DOWN");
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					liveView.setScaleType(ScaleType.MATRIX);
					break;
				case MotionEvent.ACTION_UP:
					Log.d("onTouchEvent", "PreView  ACTION_UP");
					break;
				case MotionEvent.ACTION_POINTER_UP:
					Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("onTouchEvent", "PreView  ACTION_MOVE");
					break;
			}
			// The check runs after the switch, so the POINTER_DOWN that just enabled MATRIX is
			// already passed to the helper in the same event.
			if (liveView.getScaleType() == ScaleType.MATRIX
					&& zoomHelper.onTouch(liveView, event, null)) {
				liveView.setScaleType(ScaleType.FIT_XY);
			}
			return true;
		}
	}


	/**
	 * Player state 6 is answered with Resume and an early return, leaving the seek bar untouched.
	 * Camera state 1 or 2 causes a Stop first. Then, only when the player state is 2, 0, 3 or -10,
	 * the seek bar gets the date and range and PlayTimeFile plays the whole startTime to endTime
	 * window on channel 0. Any other state starts nothing.
	 */
	public void startPlayback() {

		if (player.GetPlayerState() == 6) {
			player.Resume();
			Log.d("btn_play", "重新开始播放");
			return;
		} else if (player.PlayCoreGetCameraPlayerState() == 1 || player.PlayCoreGetCameraPlayerState() == 2) {
			Log.d("btn_play", "已经在播放中");
			player.Stop();
		}
		if (player.GetPlayerState() == 2 || player.GetPlayerState() == 0
				|| player.GetPlayerState() == 3
				|| player.GetPlayerState() == -10) {
			Log.d("TDateTime","开始："+startTime.toString());
			Log.d("TDateTime","结束："+startTime.toString());
			// formatTime does not pad, so month 3 and day 5 give "yyyy-3-5".
			seekBar.setDate(formatTime(startTime));
			seekBar.setRange(player,startTime, endTime, 0);
			player.PlayTimeFile(startTime, endTime, 0);
			playButton.setImageResource(R.drawable.btn_pause);
			System.out.println("-------------播放-----------------");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any rotation resets zoom to FIT_XY. Landscape hides the title and bottom bars and goes
		// full screen; portrait restores both.
		liveView.setScaleType(ScaleType.FIT_XY);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_view).setVisibility(View.GONE);
			setFullScreen(true);

		} else {
			//竖屏
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
			setFullScreen(false);
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * FLAG_FULLSCREEN is changed through the window attributes. FLAG_LAYOUT_NO_LIMITS is added or
	 * cleared alongside it so the content may extend past the screen decorations while in full
	 * screen.
	 */
	public void setFullScreen(boolean fullScreen) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (!fullScreen) {
			winParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.setAttributes(winParams);
			win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			win.setAttributes(winParams);
			win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_play:
				// Only camera state 2 is treated as pausable. Every other state goes through
				// startPlayback, which itself decides between resuming, restarting or doing
				// nothing.
				if(player.PlayCoreGetCameraPlayerState() == 2){
					player.Pause();
					playButton.setImageResource(R.drawable.btn_play_normal);
					Log.d("btn_play", "暂停播放");
				} else {
					startPlayback();
					playButton.setImageResource(R.drawable.btn_pause);
				}

				break;
			case R.id.btn_voice:
				try {
					// GetIsVoicePause decides the direction of the toggle, and the icon follows
					// the new audio state.
					if (player.GetIsVoicePause()) {
						player.OpenAudio();
						voiceButton.setImageResource(R.drawable.btn_voice_selected);
					} else {
						player.CloseAudio();
						voiceButton.setImageResource(R.drawable.btn_voice_normal);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_record:
				try {
					// Exceptions from recording and snapshots are caught and printed, so a failing
					// click leaves the screen running.
					toggleRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_snap:
				try {
					takeSnapshot();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.time_pick:
				// The dialog is built once with a year range of 2015 to 2025 and reused on later
				// taps.
				if (datePicker == null) {
					datePicker = new DatePickerDialog(this,
							R.style.MMTheme_DataSheet, 2015, 2025,
							getString(R.string.select_date),
							new DatePickerDialog.TimePickerCallback() {

								@Override
								public void onTimeSet(int year, int month, int day,
													  int hour, int minute) {
									// A picked day becomes the window 00:00:04 to 23:59:59,
									// matching initTimes without a start extra, and a new search
									// follows. startMillis is not recomputed here.
									timeText.setText(year + "-"
											+ String.format("%02d", month) + "-"
											+ String.format("%02d", day));
									endTime.iYear = year;
									endTime.iMonth = month;
									endTime.iDay = day;
									endTime.iHour = 23;
									endTime.iMinute = 59;
									endTime.iSecond =59;
									startTime.iYear = year;
									startTime.iMonth = month;
									startTime.iDay = day;
									startTime.iHour = 0;
									startTime.iMinute = 0;
									startTime.iSecond = 4;
									startSearch();
								}
							});

				}
				datePicker.show();
				break;



			default:
				break;
		}
	}

	/**
	 * Each "###" in the route becomes a folder separator under Config.UserVideoDir, with a
	 * trailing slash, so "A###B" gives UserVideoDir + "A/B/".
	 */
	public String buildVideoDir(String route) {
		String path = Config.UserVideoDir + route.replace("###", "/") + "/";
		System.out.println("录像地址：" + path);
		return path;
	}

	/**
	 * Same mapping as buildVideoDir, but under Config.UserImageDir.
	 */
	public String buildImageDir(String route) {
		String path = Config.UserImageDir + route.replace("###", "/") + "/";
		System.out.println("图片地址：" + path);
		return path;
	}

	/**
	 * Returns false, without touching the player, when storage is unavailable or the folder cannot
	 * be created. Otherwise it flips recording: when already recording it stops and shows the
	 * folder; when not, it sets the folder and then starts. Both branches flag the local video
	 * list for reload.
	 */
	public boolean toggleRecord() throws Exception {
		if (!StorageUtil.isSdCardAvailable()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!FileUtils.ensureDir(videoDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			recordButton.setImageResource(R.drawable.btn_record);

			Toast.makeText(this,getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
			LocalVideoFragment.needsReload = true;
			return true;
		}

		// The output folder is set before recording is switched on, so the recording is written to
		// this camera's folder.
		player.SetVideoPath(videoDir);
		player.SetSnapVideo(true);
		recordButton.setImageResource(R.drawable.btn_recording);
		LocalVideoFragment.needsReload = true;
		return true;
	}

	/**
	 * Same storage checks as toggleRecord. The album path is set first, then a single picture is
	 * requested. The toast naming the folder is shown right after the request rather than after a
	 * file appears.
	 */
	public void takeSnapshot() throws Exception {
		if (!StorageUtil.isSdCardAvailable()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!FileUtils.ensureDir(albumPath)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		player.SetAlbumPath(albumPath);
		player.SetSnapPicture(true);
		Show.toast(this, getString(R.string.image_save_in) + albumPath);
		LocalPhotoFragment.needsReload = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the polling loop after its current sleep.
		playing = false;
		// Dismissed here, while its window still exists; a search that ends later finds it gone.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Stop runs on a new thread, and onDestroy returns without waiting for it.
		new Thread() {
			@Override
			public void run() {
				player.Stop();
				super.run();
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * The field is created during construction on the main thread, so handleMessage and the
	 * runnables posted by the polling loop run on the UI thread. Every result first dismisses the
	 * search dialog. The failure and empty cases show the same toast and stop the player once.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {

				case MSG_PLAY:
					onSearchDone();
					break;
				case MSG_SEARCH_FAIL:
					Show.toast(AcRemotePlay.this, R.string.search_f);
					if (playing) {
						player.Stop();
						playing = false;
					}
					break;
				case MSG_NO_FILE:
					Show.toast(AcRemotePlay.this, R.string.search_f);
					if (playing) {
						player.Stop();
						playing = false;
					}
					break;
			}
		}
	};

	/**
	 * Uses the start extra when it parses; otherwise the calendar keeps the current date and time.
	 * For a start text of "yyyy-MM-dd 14:20:33", the start becomes that day at 14:20:33, the end
	 * is 23:59:59 on the same day, and the label shows the zero-padded date. Without the extra,
	 * the start is today at 00:00:04. A text that fails to parse still takes its hour, minute and
	 * second from the current time, because startTimeText is non-null.
	 */
	void initTimes() {
		Calendar cal = Calendar.getInstance();
		if( startTimeText!= null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				cal.setTime(format.parse(startTimeText));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added and TDateTime holds 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		timeText.setText(year + "-" + String.format("%02d", month) + "-"
				+ String.format("%02d", day));
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = year;
		endTime.iMonth = month;
		endTime.iDay = day;
		endTime.iHour=23;
		endTime.iMinute=59;
		endTime.iSecond =59;
		startTime.iYear = year;
		startTime.iMonth = month;
		startTime.iDay = day;
		startTime.iHour = startTimeText == null? 0:cal.get(Calendar.HOUR_OF_DAY);
		startTime.iMinute = startTimeText == null? 0:cal.get(Calendar.MINUTE);
		startTime.iSecond = startTimeText == null? 4:cal.get(Calendar.SECOND);
		// The millis are rebuilt from the start fields with the seconds fixed at "00" in the
		// default time zone, so 14:20:33 yields the instant for 14:20:00.
		try {
			Calendar startCal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			startCal.setTime(format.parse(startTime.iYear+ String.format("%02d", startTime.iMonth)
					+ String.format("%02d", startTime.iDay)+ String.format("%02d", startTime.iHour)
					+ String.format("%02d", startTime.iMinute)+"00"));
			startMillis = startCal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		appMain = (AppMain) getApplicationContext();
	}

	public String formatTime(TDateTime t) {

		return t.iYear + "-" + t.iMonth + "-" + t.iDay;
	}

	/**
	 * The search dialog is created once and shown for each search; messageHandler dismisses it
	 * when the worker posts its result.
	 */
	public void startSearch() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(R.string.Searching2);
		}
		loadingDialog.show();
		new Thread() {
			@Override
			public void run() {
				searchRecordFiles(cameraId);

			}
		}.start();
	}

	/**
	 * Runs on the worker thread. The list is reused and emptied, the searched id is stored in
	 * DeviceListCache.currentDeviceId, and SearchRecFile is called on DEFAULT_CHANNEL. A positive
	 * return is treated as success: files are then pulled until Camera_GetNextFile returns null,
	 * after which the searcher is released. An empty result posts MSG_NO_FILE and a non-empty one
	 * posts MSG_PLAY; a return of zero or less posts MSG_SEARCH_FAIL.
	 */
	public void searchRecordFiles(final String deviceId) {
		if (this.videoFiles == null)
			this.videoFiles = new ArrayList<TVideoFile>();
		else {
			this.videoFiles.clear();
		}
		DeviceListCache.currentDeviceId = deviceId;
		PlayerSearchCore psc = new PlayerSearchCore(this);
		Date_Time sdate = toDateTime(startTime);
		Date_Time edate = toDateTime(endTime);

		Log.w("SearchRecFileEx",
				"查找设备号：" + deviceId + "(" + sdate.hour + ":" + sdate.minute
						+ "--" + edate.hour + ":" + edate.minute + ")");
		long msgID = psc.SearchRecFile(deviceId, sdate, edate,
				DEFAULT_CHANNEL, 0, 0);
		Log.w("SearchRecFileEx", "查找设备号：" + deviceId + "(" + sdate.hour + ":"
				+ sdate.minute + "--" + edate.hour + ":" + edate.minute
				+ "),ret=" + msgID);

		if (msgID > 0) {
			while (true) {

				TVideoFile vf = psc.Camera_GetNextFile();
				if (vf == null) {
					System.out.println("查找结点结束");
					psc.Release();
					break;
				} else {
					// The list stores a field-by-field copy rather than the object the searcher
					// returned.
					videoFiles.add(copyVideoFile(vf));
					String start = vf.shour + ":" + vf.sminute + ":"
							+ vf.ssecond;
					String stop = vf.ehour + ":" + vf.eminute + ":"
							+ vf.esecond;

					System.out.println("videofilename is:" + vf.FileName + " "
							+ vf.nFileSize + " " + start + "--" + stop + "  时长："
							+ durationSeconds(vf));

				}
			}

			if (videoFiles.size() == 0) {
				messageHandler.sendEmptyMessage(MSG_NO_FILE);
			} else {
				messageHandler.sendEmptyMessage(MSG_PLAY);
			}
			return;

		} else {

			messageHandler.sendEmptyMessage(MSG_SEARCH_FAIL);

		}

	}

	/**
	 * Returns early if the screen is finishing. Otherwise it starts playback, sets playing back to
	 * true, since an earlier failed search may have cleared it, and hands the file spans to the
	 * seek bar.
	 */
	public void onSearchDone() {
		// A search that ends after the user left the screen starts no playback and no polling.
		if (isFinishing()) {
			return;
		}
		startPlayback();
		playing = true;
		seekBar.setTimeArea(videoFiles);
		// Polls the player state every 500 ms while playing to update the time bar, wait dialog and orientation
		new Thread() {
			@Override
			public void run() {
				while (playing) {

					// Each tick posts to the UI thread instead of touching views from this thread.
					messageHandler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// Camera state 1 shows a lazily created wait dialog and any other
								// state hides it. State 2 allows sensor rotation and every other
								// state locks portrait. Exceptions are swallowed so one failing
								// poll does not stop later ticks.
								int state = player.PlayCoreGetCameraPlayerState();
								long t = player.GetCurrentTime_Int();

								seekBar.setTime(t);

								if(state==1){

									if(waitDialog==null){
										waitDialog = new LoadingDialog(AcRemotePlay.this);
									}

									if(!waitDialog.isShowing()) waitDialog.show();

								}else{
									if(waitDialog!=null
											&&waitDialog.isShowing()) waitDialog.dismiss();
								}

								if(state==2){
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								}else{
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
							} catch (Exception e) {
							}
						}

					});
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Fields are narrowed to short and byte. Calendar ranges fit: a year fits in a short, and the
	 * other fields stay well below the byte limit of 127.
	 */
	public Date_Time toDateTime(TDateTime t) {
		Date_Time td = new Date_Time();
		td.year = (short) t.iYear;
		td.month = (short) t.iMonth;
		td.day = (byte) t.iDay;
		td.hour = (byte) t.iHour;
		td.minute = (byte) t.iMinute;
		td.second = (byte) t.iSecond;
		return td;
	}

	/**
	 * Subtracts field by field and lets negative parts borrow. For example, 10:59:50 to 11:00:10
	 * on the same day gives 3600 - 59*60 - 40 = 20 seconds. Months and years are not included in
	 * the sum.
	 */
	public int durationSeconds(TVideoFile vf) {
		int seconds = 0;
		int days = vf.eday - vf.sday;
		int hours = vf.ehour - vf.shour;
		int minutes = vf.eminute - vf.sminute;
		int ss = vf.esecond - vf.ssecond;
		seconds = days * 24 * 3600 + hours * 3600 + minutes * 60 + ss;
		return seconds;

	}

	/**
	 * Copies each listed field into a new TVideoFile; FileName is a String, so sharing the
	 * reference is enough.
	 */
	public TVideoFile copyVideoFile(TVideoFile  vf) {
		TVideoFile tvf = new TVideoFile();
		tvf.Channel = vf.Channel;
		tvf.eday = vf.eday;
		tvf.ehour = vf.ehour;
		tvf.eminute = vf.eminute;
		tvf.emonth = vf.emonth;
		tvf.eminute = vf.eminute;
		tvf.esecond = vf.esecond;
		tvf.eyear = vf.eyear;
		tvf.FileName = vf.FileName;
		tvf.nFileSize = vf.nFileSize;
		tvf.nFileType = vf.nFileType;
		tvf.nParam1 = vf.nParam1;
		tvf.nParam2 = vf.nParam2;
		tvf.sday = vf.sday;
		tvf.shour = vf.shour;
		tvf.sminute = vf.sminute;
		tvf.smonth = vf.smonth;
		tvf.ssecond = vf.ssecond;
		tvf.syear = vf.syear;
		tvf.iAlarmEvent = vf.iAlarmEvent;
		tvf.iCreateMode = vf.iCreateMode;
		return tvf;
	}

}
