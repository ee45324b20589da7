/*
 * Plays back one MP4 recording, named by the launching intent's "fileName" extra, through a
 * PlayerCore that draws into an ImageView. A background PollThread reads the player state once a
 * second and posts it to PlayerHandler, which runs on the UI thread. PlayerHandler updates the
 * play button, time text and seek bar, and stops or re-plays the player for several state codes.
 * Dragging the seek bar pauses the player; on release a worker thread seeks and resumes while a
 * loading dialog is shown, and dialogHandler dismisses that dialog afterwards.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.entity.Config;
import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.StorageUtil;
import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.umeye.PVMSPRO.R;

public class AcVideoPlayback extends Activity {

	/**
	 * Set once in onCreate and reused each time startPlayback re-initialises the player.
	 */
	private String fileName; // 录像文件名

	private PlayerCore player;

	private TMp4FileInfo fileInfo;

	/**
	 * Only read by PollThread, where it gates whether a state message is sent at all.
	 */
	private boolean polling = true; // 是否轮询播放状态

	public String statusText = "";

	/**
	 * Ends the PollThread loop; onDestroy sets it to false.
	 */
	private boolean running = true;

	private SeekBar progressBar;

	private ImageView videoView;

	private RelativeLayout titleLayout;// title 布局

	private ImageButton playButton;
    private ImageButton snapButton;
    private Button backButton;

	private TextView timeText; // 展示时分秒的TextView

	/**
	 * Whole seconds, truncated from the file's millisecond length, and used as the seek bar
	 * maximum; it stays 0 when no file info is returned.
	 */
	private int totalSeconds = 0; // 总的秒数(从MP4文件中获取)

	/**
	 * Written by SeekListener and read by seekRunnable on another thread; PlayerHandler resets it
	 * to 0 for every state except 1 and 6.
	 */
	private int seekPosition = 0; // 拖动到的时间转换为秒的数值

	private static final int LOADING_DIALOG = 2; // 加载框

	// *************调整进度条***********//
	private Runnable seekRunnable = new Runnable() {
		// Runs on a worker thread started by onStopTrackingTouch, so the seek work stays off the
		// UI thread.
		@Override
		public void run() {
			// seekPosition 为拖动到的秒数
			player.SetCurrentPlayTime(seekPosition * 1000);
			System.out.println(seekPosition + "+" + player.GetCurrentPlayTime());
			// 跳转到拖动到的时间点并继续播放
			player.SeekFilePos(seekPosition, 0);
			player.Resume();
			// Any message to dialogHandler dismisses the dialog, and posting it moves the
			// dismissal back onto the UI thread.
			dialogHandler.sendEmptyMessage(2);// 关闭加载框
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissDialog(LOADING_DIALOG);
			super.handleMessage(msg);
		}
	};
	private PlayerHandler playerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super
				.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayback);

		// Starts in portrait; PlayerHandler switches to sensor orientation while state 1 is
		// reported and back to portrait on state 2.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 父视图带过来的
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");

		// initView must create the player before PollThread starts, because the thread only sends
		// messages while player is non-null.
		initView();
		playerHandler = new PlayerHandler();
		new PollThread().start();
	}

	public void initView() {
		videoView = findViewById(R.id.imgLive);
		timeText = findViewById(R.id.tvState);
		titleLayout=findViewById(R.id.title_layout);
		ClickListener clickListener = new ClickListener();
		playButton = findViewById(R.id.btnPlay);
		playButton.setOnClickListener(clickListener);
		snapButton = findViewById(R.id.btn_snap);
		snapButton.setOnClickListener(clickListener);
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);

		player = new PlayerCore(this, 100);
		// Playback starts here, as soon as the screen opens.
		player.InitParam(fileName, 0, videoView);
		System.out.println("MP4 fileName is " + fileName);
		// May return null, and then totalSeconds stays 0, so the seek bar max is also 0.
		fileInfo = player.GetMp4FileInfo(fileName);

		if (fileInfo != null) {

			System.out.println(player.GetCurrentPlayTime() + "信息:帧" + fileInfo.fps + ",长度" + fileInfo.totaltime + ",宽"
					+ fileInfo.width + "x高" + fileInfo.height);
		}

		player.Play();

		if (fileInfo != null) {
			// For example, a totaltime of 90500 gives 90 seconds.
			totalSeconds = fileInfo.totaltime / 1000;
		}

		progressBar = findViewById(R.id.sbProgressNew);
		progressBar.setMax(totalSeconds);
		progressBar.setOnSeekBarChangeListener(new SeekListener());

	}

	/**
	 * 重连
	 */
	public void reconnect() {
		if (player != null) {
			// After the stop and a 100 ms wait, startPlayback re-initialises and plays the file,
			// unless the state already reads 1 or 6.
			stopPlayback();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			startPlayback();
			System.out.println("重新连接");
		}
	}

	/**
	 * 暂停录像回放
	 */
	public void pausePlayback() {

		// Already paused, so the player and the icon are left as they are.
		if (player.GetPlayerState() == 6) { // 已暂停
			return;
		}
		player.Pause();
		playButton.setImageResource(R.drawable.btn_play_normal);
	}

	/**
	 * 开始录像播放
	 */
	public void startPlayback() {

		if (player.GetPlayerState() == 1) { // 正在播放
			return;
		}

		if (player.GetPlayerState() == 6) { // 已暂停
			player.Resume();
			playButton.setImageResource(R.drawable.btn_pause);
			return;
		} else if (player.GetPlayerState() != 1) {
			playButton.setImageResource(R.drawable.btn_pause);
			player.InitParam(fileName, 0, videoView);
			player.Play();
		}

		System.out.println("-------------播放-----------------");
	}

	/**
	 * 停止播放
	 */
	public void stopPlayback() {
		if (player.GetPlayerState() == 2) { // 已停止
			return;
		}

		player.Stop();

		// The time text reads "00:00:00/" plus the total length.
		timeText.setText(formatSeconds(0) + "/" + formatSeconds(totalSeconds));
		playButton.setImageResource(R.drawable.btn_play_normal);

		System.out.println("-------------停止-----------------");
	}

	/**
	 * 状态提示框
	 * 
	 * @param message
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The button listener is empty, so a tap only closes the dialog.
		builder.setMessage(message).setPositiveButton(
				this.getResources().getString(R.string.positive),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape stretches the picture and hides the title and bottom bars; portrait fits the
		// picture and shows the bars again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("Changel", "横屏" + newConfig);
			videoView.setScaleType(ImageView.ScaleType.FIT_XY);

				titleLayout.setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(
					View.GONE);
		} else {
			Log.d("Changel", "竖屏" + newConfig);
			videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			titleLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * 拖动进度条监听类
	 */
	public class SeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and also for PlayerHandler's setProgress calls, so during
			// playback seekPosition follows the current second.
			seekPosition = seekBar.getProgress();
			timeText.setText(formatSeconds(seekPosition) + "/"
					+ formatSeconds(totalSeconds));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While paused the poll reports state 6, and for that state PlayerHandler neither
			// moves nor resets the bar, so the thumb stays under the user's finger.
			player.Pause();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekPosition = seekBar.getProgress();
			// 展示加载框
			showDialog(LOADING_DIALOG);
			new Thread(seekRunnable).start();
		}
	}

	/**
	 * 按钮点击事件
	 */
	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnPlay:

				// When stopped or pausing, a tap starts or resumes playback; otherwise it pauses.
				if (player.GetPlayerState() == 2) { // 已停止
					startPlayback();
					return;
				} else if (player.IsPausing) {
					startPlayback();
					return;
				} else {
					pausePlayback();
				}
				break;
			case R.id.btn_snap:
				try {
					// Exceptions are printed and the screen stays open.
					takeSnapshot();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	}

	class PollThread extends Thread {

		@Override
		public void run() {
			while (running) {
				if (polling && player != null) {
					int playState = player.GetPlayerState();

					// Only what is set; arg1 keeps its default of 0.
					Message msg = playerHandler.obtainMessage();
					msg.what = playState;
					playerHandler.sendMessage(msg);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 播放器消息类
	 */
	@SuppressLint("HandlerLeak")
	class PlayerHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {

			// Every state code from PollThread is handled below on the UI thread.
			super.handleMessage(msg);

			if (msg.what == 3) {
				Log.e("Reconect", "SDKError.Statue_ConnectFail");

				playButton.setImageResource(R.drawable.btn_play_normal);
				player.Stop();
			} else if (msg.what == -9) {
				Log.e("Reconect", "SDKError.Exception_ERRO");
				player.Stop();
			} else if (msg.what == -10) {
				Log.e("Reconect", "SDKError.NET_NODATA_ERROR");

				player.Stop();
				player.Play();
			} else if (msg.what == -11) {
				Log.e("Reconect", "SDKError.Exception_ERROR");
				player.Play();
			} else if (msg.what == -15) {
				Log.e("Reconect", "SDKError.Statue_RecordFileOver");
				player.Stop();
			} else if (msg.what == 6) {
				Log.e("Reconect", "SDKError.Statue_PAUSE");
				playButton.setImageResource(R.drawable.btn_play_normal);
			} else if (msg.what == 1) { // 正在播放
				playButton.setImageResource(R.drawable.btn_pause);
				// 获取到当前播放到的按秒计时的秒数
				int currentSeconds = player.GetCurrentPlayTime_Int() / 1000;

				timeText.setText(formatSeconds(currentSeconds) + "/"
						+ formatSeconds(totalSeconds));
				progressBar.setProgress(currentSeconds);
				switch (msg.arg1) {
				case 3:
					reconnect();
					break;
				case -10:
					reconnect();
					break;
				default:
					break;
				}
				// With a total of 90, a current value of 90 or more stops playback; the zero
				// checks keep a file with unknown length, or the first second, from stopping at
				// once.
				if(currentSeconds!=0&&totalSeconds!=0&&currentSeconds>=totalSeconds){//表示播放完毕。
					stopPlayback();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (msg.what == -1) {
				player.Stop();
			} else if (msg.what == -2) {
				player.Stop();
			} else if (msg.what == -3) {
				player.Stop();
			} else if (msg.what == -5) {
				player.Stop();
			} else if (msg.what == -6) {
				showAlert("Server is busying now!");
				player.Stop();
			} else if (msg.what == 2) { // 已停止
				playButton.setImageResource(R.drawable.btn_play_normal);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Every state except playing and paused rewinds the bar to 0.
			if (!(msg.what == 1 || msg.what == 6)) {
				seekPosition = 0;
				progressBar.setProgress(seekPosition);
			}

			// Checked after the state branches, so the play icon wins whenever the player reports
			// pausing.
			if (player.IsPausing) {
				playButton.setImageResource(R.drawable.btn_play_normal);
				return;
			}

		}
	}

	/**
	 * 拍照
	 * 
	 * @throws Exception
	 */
	private void takeSnapshot() throws Exception {
		if (!StorageUtil.isSdCardAvailable()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else if (!FileUtils.ensureDir(Config.UserImageDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			// The player is only given the folder and a flag here; the toast is shown at once, and
			// needsReload marks the local photo list for reloading.
			player.SetAlbumPath(Config.UserImageDir);

			player.SetSnapPicture(true);
			Toast.makeText(
					this,
					this.getString(R.string.image_save_in)
							+ Config.UserImageDir, Toast.LENGTH_SHORT).show();
			LocalPhotoFragment.needsReload = true;
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		stopPlayback();
		// The poll thread ends after its current one-second sleep.
		running = false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Other ids fall through to the default Activity handling.
		if (id == LOADING_DIALOG) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading));
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 将秒换算成时分秒
	 * 
	 * @param value
	 * @return
	 */
	public String formatSeconds(int value) {
		// For example, 3725 gives 1 hour, 125 / 60 = 2 minutes and 5 seconds, shown as "01:02:05".
		int hours = value / 3600;// 小时
		int minutes = value % 3600 / 60;// 分
		int seconds = value % 60;// 秒
		return formatHms(hours, minutes, seconds);
	}

	/**
	 * 将时分秒换算为String
	 * 
	 * @param hour
	 * @param minutes
	 * @param seconds
	 * @return 两位数保持原值，一位数补零，不大于零则为"00"。
	 */
	public String formatHms(int hour, int minutes, int seconds) {

		String sHour = String.valueOf(hour);
		String sMinutes = String.valueOf(minutes);
		String sSeconds = String.valueOf(seconds);

		// Values under 10 get a leading zero, so 5 becomes "05"; then zero or negative parts are
		// replaced by "00".
		if (hour < 10)
			sHour = "0" + sHour;
		if (minutes < 10)
			sMinutes = "0" + sMinutes;
		if (seconds < 10)
			sSeconds = "0" + seconds;

		if (hour <= 0)
			sHour = "00";
		if (minutes <= 0)
			sMinutes = "00";
		if (seconds <= 0)
			sSeconds = "00";

		return sHour + ":" + sMinutes + ":" + sSeconds;
	}
}
