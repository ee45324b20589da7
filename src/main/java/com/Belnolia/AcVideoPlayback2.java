/*
 * Plays the local video file named by the "fileName" intent extra on a SurfaceView, with
 * play/pause, a seek bar, an elapsed/total time label and a button that saves the current frame as
 * a JPEG. The MediaPlayer is loaded each time the surface is created and stopped when the surface
 * is destroyed, and the playback position is carried across in savedPosition. The flags paused,
 * playing and seeking are shared by the player callbacks, the buttons and the progress loop. While
 * playing is true, a ProgressThread posts to progressHandler every 100 ms, and the handler updates
 * the seek bar and time label on the main thread. Rotation hides or shows the title and bottom
 * bars and resizes the surface through updateVideoLayout.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.fragment.LocalPhotoFragment;
import com.Belnolia.entity.Config;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.StorageUtil;
import com.umeye.PVMSPRO.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AcVideoPlayback2 extends Activity {
	private SurfaceView surfaceView;
	/**
	 * Keeps the ProgressThread loop alive, so setting it false ends that thread after its current
	 * 100 ms sleep.
	 */
	private boolean playing;
	private ImageButton playButton;
	private MediaPlayer mediaPlayer;
	private MediaMetadataRetriever retriever;
	/**
	 * Records a pause the user asked for, so that onPrepared and surfaceCreated do not restart
	 * playback after the surface is rebuilt.
	 */
	private boolean paused = false;
	private SeekBar seekBar;
	private String fileName;
	/**
	 * True from the moment the user grabs the seek bar until the player reports the seek done, and
	 * while it is true the progress handler leaves the bar alone.
	 */
	private boolean seeking = false;
	/**
	 * Position in milliseconds captured in surfaceDestroyed and replayed by surfaceCreated after
	 * the player is reloaded.
	 */
	private int savedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playing = true;
		setContentView(R.layout.ac_videoview);
		playButton = findViewById(R.id.iv_play);
		seekBar = findViewById(R.id.seekBar);
		surfaceView = findViewById(R.id.sv_main_surface);
		timeText = findViewById(R.id.tv_time);
		titleLayout = findViewById(R.id.title_layout);
		bottomLayout = findViewById(R.id.bottom);
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Starts playback on its own only when the user has not paused.
						if (!paused)
							mediaPlayer.start();
					}
				});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what,
					int extra) {
				return false;
			}
		});
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Both branches rewind to zero, and only when looping is set does playback
						// restart, otherwise the button shows the play icon again.
						if (looping) {
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						} else {
							mediaPlayer.seekTo(0);
							playButton.setImageResource(R.drawable.btn_play_normal);
						}
					}
				});
		mediaPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						seeking = false;
					}
				});
		mediaPlayer
				.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
							int height) {
						// Uses the last surface size from surfaceChanged rather than the
						// callback's width and height, because updateVideoLayout reads the video
						// size from the player itself.
						updateVideoLayout(surfaceWidth, surfaceHeight);
					}
				});

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// Reloads the file whenever the surface comes back, because surfaceDestroyed
				// stopped the player and a stopped MediaPlayer must be reset and prepared before
				// it can play again.
				if (!mediaPlayer.isPlaying()) {
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(fileName);
						mediaPlayer.prepare();
						// Restores the position saved when the surface was destroyed, and this is
						// 0 on first creation.
						mediaPlayer.seekTo(savedPosition);
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}

					int totalDuration = mediaPlayer.getDuration();
					seekBar.setMax(totalDuration);

					if (!paused) {
						playButton.setImageResource(R.drawable.btn_pause);
						playing = true;
						// A new progress thread is needed here because surfaceDestroyed set
						// playing false and ended the previous one.
						new ProgressThread().start();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder,
					int format, int width, int height) {
				// Stored for updateVideoLayout, which fits the video inside these bounds.
				surfaceWidth = width;
				surfaceHeight = height;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer != null) {
					// The position is read before stop(), which ends playback.
					savedPosition = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
					playing = false;
				}
			}
		});
		fileName = getIntent().getStringExtra("fileName");
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar,
					int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The player seeks to the position where the thumb was released, and
				// onSeekComplete later clears the seeking flag.
				int progress = bar.getProgress();
				mediaPlayer.seekTo(progress);
			}
		});
		// A separate retriever on the same file supplies the still frames for the snapshot button,
		// so grabbing a frame does not disturb the player.
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(fileName);
		snapButton = findViewById(R.id.btn_snap);
		snapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StorageUtil.isSdCardAvailable()) {
					Toast.makeText(AcVideoPlayback2.this,
							R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!FileUtils.ensureDir(Config.UserImageDir)) {
					Toast.makeText(AcVideoPlayback2.this,
							R.string.snap_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				// The gallery reload flag is set as soon as the storage checks pass, even if the
				// capture below later fails.
				LocalPhotoFragment.needsReload = true;
				// time is in microseconds
				Bitmap frame = retriever.getFrameAtTime(
						mediaPlayer.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
				// No frame comes back when the decoder cannot read one at this position.
				if (frame == null) {
					Toast.makeText(AcVideoPlayback2.this,
							R.string.snap_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				BufferedOutputStream bos = null;
				try {
					// Millisecond timestamps give 17-digit names, so two snapshots taken in
					// different milliseconds never share a file.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					String date = dateFormat.format(new Date());
					String filePath = Config.UserImageDir + date + ".jpeg";
					bos = new BufferedOutputStream(new FileOutputStream(
							filePath));
					frame.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					// The media-scan broadcast asks the system to index the new JPEG so that other
					// apps can see it.
					Uri data = Uri.parse("file://" + filePath);
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
					Toast.makeText(
							AcVideoPlayback2.this,
							getString(R.string.image_save_in)
									+ Config.UserImageDir, Toast.LENGTH_SHORT)
							.show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(AcVideoPlayback2.this,
							R.string.snap_fail, Toast.LENGTH_SHORT).show();
				} finally {
					try {
						if (bos != null)
							bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Surface size in pixels from the latest surfaceChanged call, and it stays 0 until the first
	 * one.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * Pauses when the player is running and resumes otherwise, and a progress thread is started
	 * again only if the previous one has ended, which avoids running two loops at once.
	 */
	public void togglePlay() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButton.setImageResource(R.drawable.btn_play_normal);
			paused = true;
		} else {
			if (!playing) {
				playing = true;
				new ProgressThread().start();
			}
			mediaPlayer.start();
			playButton.setImageResource(R.drawable.btn_pause);
			paused = false;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.mediaPlayer != null) {
			try {
				// stop() is wrapped because it can throw when the player is not in a state that
				// allows stopping, and release() must still run.
				this.mediaPlayer.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing playing lets any running ProgressThread leave its loop.
		playing = false;
	}

	class ProgressThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Reads the shared flag each pass, so at most one extra message is sent after playing
			// turns false.
			while (playing) {
				progressHandler.sendEmptyMessage(0);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created with the Activity on the main thread, so handleMessage runs where the views may be
	 * touched.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			// Skipped while the user drags, so the thumb is not pulled back to the playing
			// position.
			if (seeking)
				return;
			if (seekBar.getProgress() <= seekBar.getMax()) {
				int currentTime = mediaPlayer.getCurrentPosition();
				int totalDuration = mediaPlayer.getDuration();
				// Rounds down to whole seconds, for example 12345 ms puts the bar at 12000.
				seekBar.setProgress(currentTime / 1000 * 1000);
				timeText.setText(formatTime(currentTime) + "/"
						+ formatTime(totalDuration));
			}
		}
	};

	public static String formatTime(long millis) {
		// Example: 3725000 ms gives "01:02:05", and anything under an hour drops the hour field,
		// as in "02:05".
		int second = (int) (millis / 1000);
		// Hours are not wrapped, so 90000000 ms gives "25:00:00".
		second %= 60;
		int minute = (int) (millis / 1000 / 60);
		minute %= 60;
		int hour = (int) (millis / 1000 / 3600);
		String timeStr = "";
		if (hour > 0)
			timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
		else
			timeStr = String.format("%02d:%02d", minute, second);
		return timeStr;
	}

	private ImageButton snapButton;
	private ImageButton backButton;
	private TextView timeText;
	private RelativeLayout titleLayout;
	private LinearLayout bottomLayout;
	/**
	 * Chooses restart-from-zero over stop in onCompletion.
	 */
	private boolean looping = false;
	private boolean keepAspectRatio = true;

	public void updateVideoLayout(int width, int height) {
		int realWidth;
		int realHeight;
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		// Only portrait with keepAspectRatio letterboxes; landscape always fills the display.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (this.keepAspectRatio) {
				// Scales by the larger ratio so the video fits both bounds. For example, a
				// 1280x720 video on a 1080x1920 surface gives max(1.185, 0.375) = 1.185, which
				// yields 1080x608 after ceil.
				float ratio = Math.max((float) videoWidth / width,
						(float) videoHeight / height);
				realWidth = (int) Math.ceil((float) videoWidth / ratio);
				realHeight = (int) Math.ceil((float) videoHeight / ratio);
			} else {
				// The fullscreen flag hides the status bar when the view is stretched to the display.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Fills the whole display regardless of the video's aspect ratio.
				realWidth = getResources().getDisplayMetrics().widthPixels;
				realHeight = getResources().getDisplayMetrics().heightPixels;
			}
		} else {
			realWidth = getResources().getDisplayMetrics().widthPixels;
			realHeight = getResources().getDisplayMetrics().heightPixels;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				realWidth, realHeight);
		params.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs when the activity handles the rotation itself, and in landscape the bars are hidden
		// so the video can take the full display.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("Changel", "横屏" + newConfig);
			titleLayout.setVisibility(View.GONE);
			updateVideoLayout(surfaceWidth, surfaceHeight);
			bottomLayout.setVisibility(View.GONE);
		} else {
			Log.d("Changel", "竖屏" + newConfig);
			titleLayout.setVisibility(View.VISIBLE);
			updateVideoLayout(surfaceWidth, surfaceHeight);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.onBackPressed();
			return;
		}
		// Requesting portrait turns the screen back instead of leaving the page, and switching to
		// sensor afterwards lets later rotations follow the device again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

}
