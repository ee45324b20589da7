/*
 * Shows recorded video from a camera node for a chosen day. onCreate reads a node id and an
 * optional start time from the launching intent, looks the node up in the application's node list,
 * turns the time into a start and end pair, and calls startSearch. startSearch shows a loading
 * dialog and runs one PlaybackSearchThread per node. Each thread lists the recorded files on the
 * device and posts back to the main thread, where playSingleNode hands the node, times and file
 * list to the PlayBackLayout2. The date picker repeats the search for another day, and the
 * AcAddToPlay screen can return several nodes for multi-view playback through onActivityResult.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.fragment.VideoCanvasCallback;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.StateChangeListener2;
import com.Belnolia.entity.VideoCanvas;
import com.Belnolia.entity.VideoListResult;
import com.Belnolia.utils.PlayBackLayout2;
import com.Belnolia.utils.DeviceListCache;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.view.DatePickerDialog;
import com.Belnolia.view.SeekTimeBar;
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

public class AcRemotePlay2 extends Activity implements View.OnClickListener {
	// 启动时间-毫秒
	public static long startTimeMillis;
	private static final int LEVEL_TWO = 2;
	private static final int REQUEST_ADD_PLAYBACK = 3;
	private static final int LEVEL_FOUR = 4;
	// 时间轴
	SeekTimeBar seekBar;
	// 播放
	ImageButton playButton;
	// 快照
	ImageButton snapButton;

	Button menuButton;

	private TextView frameTransferView;
	private PlayBackLayout2 playLayout;
	/**
	 * Raw start-time extra in yyyy-MM-dd HH:mm:ss form; when it is null, buildSearchTimes searches
	 * today from 00:00:04.
	 */
	public String startTime;
	/** 当前节点ID **/
	private String currentNodeId;
	private TextView timePickView;
	private DatePickerDialog datePicker;
	// 标题
	private TextView titleView;
	// 语音
	private ImageButton voiceButton;
	// 录像
	private ImageButton recordButton;
	private AppMain app;
	// 当前播放的节点
	private List<PlayNode> playNodes = new ArrayList<PlayNode>(16);
	// 远程搜索框
	private LoadingDialog loadingDialog, secondaryDialog;
	// 图片保存地址
	private String imageDir;
	// 录像保存地址
	private String videoDir;
	/**
	 * Created with the activity on the main thread, so runnables posted from PlaybackSearchThread
	 * run there and may touch views.
	 */
	private Handler handler = new Handler();
	private int status;
	/**
	 * True while the layout shows one picture. The frame-count label reads "1" then and "4"
	 * otherwise, and both the click handler and the double-click handler keep the flag and the
	 * label in step.
	 */
	private boolean singleView = true;

	public final static byte MODE_NONE = 0;
	public final static byte MODE_SINGLE = 1;
	public final static byte MODE_DUAL = 2;
	public final static byte MODE_TRIPLE = 3;
	public final static byte MODE_QUAD = 4;
	public static final int STATE_IDLE = 0x00;

	/**
	 * Refills the existing list in place instead of assigning a new one, so the instance that
	 * onCreate passed to playLayout.init is the one that holds the new nodes.
	 */
	public void replacePlayNodes(List<PlayNode> playNodes) {
		if (this.playNodes == null) {
			this.playNodes = new ArrayList<PlayNode>();
		}
		this.playNodes.clear();
		this.playNodes.addAll(playNodes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play2);
		app = (AppMain) getApplicationContext();
		seekBar = findViewById(R.id.seekbar);
		playButton = findViewById(R.id.btn_play);
		voiceButton = findViewById(R.id.btn_voice);
		recordButton = findViewById(R.id.btn_record);
		snapButton = findViewById(R.id.btn_snap);
		timePickView = findViewById(R.id.time_pick);
		titleView = findViewById(R.id.tv_title);
		frameTransferView = findViewById(R.id.tv_frame_transfer);
		menuButton = findViewById(R.id.menu_btn1);
		menuButton.setOnClickListener(this);

		// currentId names the node searched on start and again for each date picked; startTime may
		// be absent.
		currentNodeId = getIntent().getStringExtra("currentId");
		startTime = getIntent().getStringExtra("startTime");
		// 初始化父容器对象
		playLayout = findViewById(R.id.play_layout);
		playLayout.setTitleView(titleView);
		// Flips between one and four pictures. The flag and the label change first, then
		// changeLayout switches the layout.
		frameTransferView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleView) {
					singleView = false;
					frameTransferView.setText("4");
				} else {
					singleView = true;
					frameTransferView.setText("1");
				}
				playLayout.changeLayout();
			}
		});

		playLayout.setStateChangeListener(new PlaybackStateListener());
		// playNodes is still empty here; it is filled later by replacePlayNodes when several nodes
		// come back from AcAddToPlay.
		playLayout.init(this, playNodes, false);
		playLayout.setOnePageNum(1);
		// 双击切换画面数
		playLayout.setOnDoubleClickListener(new PlayBackLayout2.OnDoubleClickListener() {
			// Double-tapping switches the picture count inside the layout, which reports the new
			// state here so that the flag and the label match it.
			@Override
			public void onDoubleClick(boolean singleView) {
				AcRemotePlay2.this.singleView = singleView;
				if (singleView) {
					frameTransferView.setText("1");
				} else {
					frameTransferView.setText("4");
				}
			}
		});
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		snapButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		timePickView.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// Must run after timePickView is found and startTime is read, because it writes the date
		// into that view and parses that extra.
		TDateTime[] times = buildSearchTimes();
		// Without a matching node there is nothing to search, so the screen closes at once.
		PlayNode node = DeviceListCache.findNode(app.getPlayNodes(), currentNodeId);
		if (node == null) {
			AcRemotePlay2.this.finish();
			return;
		}
		// 图片文件存放目录
		imageDir = buildImageDir(node.getRoute());
		// 录像文件存放目录
		videoDir = buildVideoDir(node.getRoute());
		// times[0] is the start and times[1] the end, both built by buildSearchTimes.
		startSearch(times[0], times[1], node);
	}

	/**
	 * The dialog is created once and reused. Each node gets its own search thread, and every
	 * thread dismisses this same dialog when it ends.
	 */
	public void startSearch(final TDateTime start, final TDateTime end, PlayNode... nodes) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(R.string.Searching2);
		}
		loadingDialog.show();
		for (int i = 0; i < nodes.length; i++) {
			new PlaybackSearchThread(nodes[i], start, end).start();
		}
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * activity is running. Note that this will <em>only</em> be called if you
	 * have selected configurations you would like to handle with the
	 * {@link android.R.attr#configChanges} attribute in your manifest. If any
	 * configuration change occurs that is not selected to be reported by that
	 * attribute, then instead of reporting it the system will stop and restart
	 * the activity (to have it launched with the new configuration).
	 *
	 * <p>
	 * At the time that this function has been called, your Resources object
	 * will have been updated to return resource values matching the new
	 * configuration.
	 *
	 * @param newConfig
	 *            The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title bar and bottom controls and goes full screen; portrait brings
		// them back and leaves full screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_view).setVisibility(View.GONE);
			this.setFullScreen(true);
			playLayout.setLand(true);
		} else {
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
			this.setFullScreen(false);
			playLayout.setLand(false);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 设置Activity为全屏
	 */
	public void setFullScreen(boolean fullScreen) {
		// Sets or clears FLAG_FULLSCREEN through the window attributes, and adds or clears
		// FLAG_LAYOUT_NO_LIMITS together with it.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (!fullScreen) {

			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}

	@Override
	public void onClick(View v) {
		// One handler serves every button on the screen, chosen by view id.
		switch (v.getId()) {
		// 返回
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.btn_play:
			playLayout.playOrPause();
			break;
		case R.id.btn_record:
			try {
				// A false result from toggleRecord puts the icon back to idle here; the recording
				// icon itself is set by the state listener's isRecord.
				if (!playLayout.toggleRecord()) {
					recordButton.setImageResource(R.drawable.btn_record);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_voice:
			// Inverts the layout's current audio state; the icon then follows through isAudio in
			// the listener.
			if (!playLayout.getAudio()) {
				playLayout.setIsAudio(true);
			} else {
				playLayout.setIsAudio(false);
			}
			break;
		case R.id.menu_btn1:
			// Opens the node picker in playback mode; its answer arrives in onActivityResult under
			// REQUEST_ADD_PLAYBACK.
			Intent addToPlayIntent = new Intent(this, AcAddToPlay.class);
			addToPlayIntent.putExtra("isPlayBack", true);
			startActivityForResult(addToPlayIntent, REQUEST_ADD_PLAYBACK);
			break;
		case R.id.btn_snap:
			try {
				playLayout.snapshot();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.time_pick:
			// The picker is built on first use and kept, so later taps reuse the same dialog and
			// callback.
			if (datePicker == null) {
				// Picking a day searches the whole day again for the camera this screen opened with.
				datePicker = new DatePickerDialog(this, R.style.MMTheme_DataSheet, 2015,
						Calendar.getInstance().get(Calendar.YEAR), getString(R.string.select_date),
						new DatePickerDialog.TimePickerCallback() {
							@Override
							public void onTimeSet(int year, int month, int day, int hour, int minute) {
								// Shows the picked day zero-padded, so month 3 and day 7 appear as
								// "-03-07".
								timePickView.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
								TDateTime start = new TDateTime();
								TDateTime end = new TDateTime();
								start.iYear = end.iYear = year;
								start.iMonth = end.iMonth = month;
								start.iDay = end.iDay = day;
								// Start seconds are 4, as in buildSearchTimes when no start time
								// is given; the end is the last second of the picked day.
								start.iSecond = 4;
								end.iHour = 23;
								end.iMinute = 59;
								end.iSecond = 59;
								startSearch(start, end, DeviceListCache.findNode(app.getPlayNodes(), currentNodeId));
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
	 * 录像文件存放目录路径
	 *
	 * @return
	 */
	public String buildVideoDir(String route) {
		// Replaces every "###" in the route with "/", so route a###b gives UserVideoDir + "a/b/".
		String path = Config.UserVideoDir + route.replace("###", "/") + "/";
		System.out.println("录像地址：" + path);
		return path;
	}

	/**
	 * 图片文件存放目录路径
	 *
	 * @return
	 */
	public String buildImageDir(String route) {
		// Same path rule as buildVideoDir, rooted at UserImageDir instead.
		String path = Config.UserImageDir + route.replace("###", "/") + "/";
		System.out.println("图片地址：" + path);
		return path;
	}

	@Override
	protected void onResume() {
		if (playLayout != null) {
			// Unpauses before resumePlay, matching the pause set in onPause.
			playLayout.setPaused(false, 0);
			playLayout.resumePlay();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (playLayout != null) {
			// Pauses the layout while the screen is not in front, passing 5000 as the second
			// argument; onDestroy makes the same call.
			playLayout.setPaused(true, 5000);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// No null check is needed here because onCreate looks playLayout up before its early
		// finish.
		playLayout.setPaused(true, 5000);
		// Dismissed here, while its window still exists; a search that ends later finds it gone.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 解析上个界面传过来的时间
	 */
	TDateTime[] buildSearchTimes() {
		// Starts from the current time. If parsing fails, the current time stays, and because
		// startTime is non-null, its hour, minute and second are then taken from now.
		Calendar cal = Calendar.getInstance();
		if (startTime != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				cal.setTime(format.parse(startTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		TDateTime[] times = new TDateTime[2];
		int syear = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added to get 1 to 12.
		int smonth = cal.get(Calendar.MONTH) + 1;
		int sday = cal.get(Calendar.DAY_OF_MONTH);
		// 显示选定的日期
		timePickView.setText(syear + "-" + String.format("%02d", smonth) + "-" + String.format("%02d", sday));
		// 起始时间设定为对应时间设定的值
		TDateTime start_time = new TDateTime();
		TDateTime end_time = new TDateTime();
		end_time.iYear = syear;
		end_time.iMonth = smonth;
		end_time.iDay = sday;
		end_time.iHour = 23;
		end_time.iMinute = 59;
		// The end time is always 23:59:59 of the chosen day.
		end_time.iSecond = 59;

		start_time.iYear = syear;
		start_time.iMonth = smonth;
		start_time.iDay = sday;
		// Without startTime the search runs from 00:00:04; with it, from the parsed time, such as
		// 14:05:30.
		start_time.iHour = startTime == null ? 0 : cal.get(Calendar.HOUR_OF_DAY);
		start_time.iMinute = startTime == null ? 0 : cal.get(Calendar.MINUTE);
		start_time.iSecond = startTime == null ? 4 : cal.get(Calendar.SECOND);

		try {
			Calendar startCal = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// startTimeMillis drops the seconds: a start of 14:05:30 is stored as 14:05:00 of that
			// day in milliseconds. A parse failure here leaves the field at its previous value.
			startCal.setTime(format.parse(start_time.iYear + String.format("%02d", start_time.iMonth)
					+ String.format("%02d", start_time.iDay) + String.format("%02d", start_time.iHour)
					+ String.format("%02d", start_time.iMinute) + "00"));
			startTimeMillis = startCal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		times[0] = start_time;
		times[1] = end_time;
		app = (AppMain) getApplicationContext();

		return times;
	}

	/**
	 * 格式化日期时间
	 *
	 * @param t
	 * @return
	 */
	public String formatDateTime(TDateTime t) {
		// No zero padding is applied: month 3 and day 7 give year-3-7.
		return t.iYear + "-" + t.iMonth + "-" + t.iDay;
	}

	/**
	 * 将TDateTime转换为结构体 Date_Time
	 *
	 * @param t
	 * @return
	 */
	public Date_Time toDateTimeStruct(TDateTime t) {
		// Narrows each field: year and month to short, the rest to byte, which holds days, hours,
		// minutes and seconds without loss.
		Date_Time time = new Date_Time();
		time.year = (short) t.iYear;
		time.month = (short) t.iMonth;
		time.day = (byte) t.iDay;
		time.hour = (byte) t.iHour;
		time.minute = (byte) t.iMinute;
		time.second = (byte) t.iSecond;
		return time;
	}

	/**
	 * 获取TVideoFile的时长
	 *
	 * @return
	 */
	public int getFileDuration(TVideoFile file) {
		// Length in seconds, built from the day, hour, minute and second differences; month and
		// year are not used. Negative parts balance out, so 09:59:50 to 10:00:10 gives 3600 - 3540
		// - 40 = 20.
		int duration = 0;
		duration += 24 * 3600 * (file.eday - file.sday);
		duration += 3600 * (file.ehour - file.shour);
		duration += 60 * (file.eminute - file.sminute);
		duration += file.esecond - file.ssecond;
		return duration;
	}

	public TVideoFile copyVideoFile(TVideoFile file) {
		// Builds a separate TVideoFile and copies the fields one by one, so later writes to the
		// copy's fields leave the source's fields alone.
		TVideoFile video = new TVideoFile();
		video.Channel = file.Channel;
		video.eday = file.eday;
		video.ehour = file.ehour;
		video.eminute = file.eminute;
		video.emonth = file.emonth;
		video.eminute = file.eminute;
		video.esecond = file.esecond;
		video.eyear = file.eyear;
		video.FileName = file.FileName;
		video.nFileSize = file.nFileSize;
		video.nFileType = file.nFileType;
		video.nParam1 = file.nParam1;
		video.nParam2 = file.nParam2;
		video.sday = file.sday;
		video.shour = file.shour;
		video.sminute = file.sminute;
		video.smonth = file.smonth;
		video.ssecond = file.ssecond;
		video.syear = file.syear;
		video.iAlarmEvent = file.iAlarmEvent;
		video.iCreateMode = file.iCreateMode;
		return video;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onFragmentResult", "onActivityResult requestCode：" + requestCode + ",resultCode:" + resultCode);
		// Only RESULT_OK is handled; a picker that returns any other code changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ADD_PLAYBACK) {
				// 接收通道
				@SuppressWarnings("unchecked")
				List<PlayNode> nodes = (List<PlayNode>) data.getSerializableExtra("playNode");
				// 开始时间
				TDateTime startTime = (TDateTime) data.getSerializableExtra("startDateTime");
				// 结束时间
				TDateTime endTime = (TDateTime) data.getSerializableExtra("endTDateTime");
				@SuppressWarnings("unchecked")
				List<VideoListResult> result = (List<VideoListResult>) data.getSerializableExtra("vedioList");
				if (nodes != null && nodes.size() > 0) {
					// Multi-node playback uses the four-picture layout, so a single view is
					// switched by simulating a tap on the label, which also updates singleView and
					// the label text.
					if (singleView) {
						frameTransferView.performClick();
					}
					playMultipleNodes(nodes, startTime, endTime, result);
				}
				Log.w("onActivityResult", "ADD_TO_PLAYBACK_MULTI");
			} else if (requestCode == 5) {
				// 接收通道
				PlayNode node = (PlayNode) data.getSerializableExtra("playNode");
				// 时间
				TDateTime startTime = (TDateTime) data.getSerializableExtra("startDateTime");
				// 结束时间
				TDateTime endTime = (TDateTime) data.getSerializableExtra("endTDateTime");
				VideoListResult result = (VideoListResult) data.getSerializableExtra("vedioList");
				// Request code 5 carries one node and one VideoListResult instead of lists.
				if (node != null) {
					playSingleNode(node, startTime, endTime, result);
				}
				Log.w("onActivityResult", "ADD_TO_PLAYBACK_SINGLE");
			}
		}
	}

	/**
	 * 播放单个视频节点
	 *
	 * @param node
	 */
	public void playSingleNode(PlayNode node, TDateTime startTime, TDateTime endTime, VideoListResult result) {
		// The data goes to the layout before startPlay; audio is turned off for each newly started
		// playback, and the title shows the node's name.
		playLayout.setPlayData(node, startTime, endTime, seekBar, result);
		titleView.setText(node.getName());
		playLayout.startPlay();
		playLayout.setIsAudio(false);
	}

	/**
	 * 选择多个节点进行播放时会调用该方法
	 *
	 * @param nodes
	 */
	public void playMultipleNodes(List<PlayNode> nodes, TDateTime startTime, TDateTime endTime,
			List<VideoListResult> resultList) {
		if (nodes != null && nodes.size() > 0) {
			// 新的播放节点集合类设置
			replacePlayNodes(nodes);
			// All nodes share the same start and end times and the result list returned by the
			// picker.
			playAllNodes(startTime, endTime, resultList);
			Log.i("nodelist", "多选播放节点名称是： " + nodes.get(0).getName());
		}
	}

	/**
	 * 播放所有的节点的视频
	 *
	 * @param start
	 * @param end
	 */
	public void playAllNodes(TDateTime start, TDateTime end, List<VideoListResult> resultList) {
		if (playNodes != null) {
			// playAll runs only from this callback, once the layout reports a VideoCanvas ready,
			// not directly after setPlayNodes.
			playLayout.setPlayNodes(playNodes, start, end, seekBar, resultList, new VideoCanvasCallback() {
				@Override
				public void onVideoCanvasReady(VideoCanvas vc) {
					playLayout.playAll();// 将所有的通道的流打开
				}
			});
		}
	}

	/**
	 * 远程回放回调
	 *
	 */
	class PlaybackStateListener implements StateChangeListener2 {

		/**
		 * Only the play, record and audio changes update the screen, each by swapping its button
		 * icon; the other callbacks do nothing.
		 */
		@Override
		public void stateChange(int channelNum, int nViewIdx, String channelName, String deviceName, int state) {
		}

		@Override
		public void isPlaying(int channelNum, boolean isPlay) {
			if (isPlay) {
				playButton.setImageResource(R.drawable.btn_pause);
			} else {
				playButton.setImageResource(R.drawable.btn_play_normal);
			}
		}

		@Override
		public void isRecord(int channelNum, boolean isRecord) {
			if (isRecord) {
				recordButton.setImageResource(R.drawable.btn_recording);
			} else {
				recordButton.setImageResource(R.drawable.btn_record);
			}
		}

		@Override
		public void showControlBtn(int channelNum, boolean isShow) {
		}

		@Override
		public void isAudio(int channelNum, boolean isAudio) {
			if (isAudio) {
				voiceButton.setImageResource(R.drawable.btn_voice_selected);
			} else {
				voiceButton.setImageResource(R.drawable.btn_voice_normal);
			}
		}

		@Override
		public void isMainStream(int channelNum, int mainStream) {
		}

		@Override
		public void isTalk(int channelNum, boolean isTalk) {
		}

	}

	/**
	 * Runs one device search off the main thread; the node and times are fixed at construction and
	 * reused to start playback.
	 */
	class PlaybackSearchThread extends Thread {

		// 搜索的节点
		PlayNode node;
		// 搜索的开始时间
		TDateTime startTime;
		// 搜索的结束时间
		TDateTime endTime;

		/**
		 * 构造方法
		 *
		 * @param searchNode
		 * @param start
		 * @param end
		 */
		public PlaybackSearchThread(PlayNode searchNode, TDateTime start, TDateTime end) {
			node = searchNode;
			startTime = start;
			endTime = end;
		}

		@Override
		public void run() {
			PlayerSearchCore search = new PlayerSearchCore(AcRemotePlay2.this);
			List<TVideoFile> videos = new ArrayList<TVideoFile>();
			Date_Time start = toDateTimeStruct(startTime);
			Date_Time end = toDateTimeStruct(endTime);
			// The returned count decides the path: a value of 0 or less is treated as no result
			// and leads to the search-failed toast.
			int size = search.SearchRecFileEx(node.getDeviceId(), start, end, 0xFF);
			System.out.println("查找设备号：" + node.getDeviceId() + "(" + start.hour + ":" + start.minute + "--" + end.hour
					+ ":" + end.minute + ")," + "ret=" + size);

			if (size > 0) {
				// Reads files until GetNextRecFile returns null; the count from SearchRecFileEx is
				// not used as a loop bound.
				while (true) {
					TVideoFile file = search.GetNextRecFile();
					if (file != null) {
						videos.add(file);
						String fileStart = file.shour + ":" + file.sminute + ":" + file.ssecond;
						String fileEnd = file.ehour + ":" + file.eminute + ":" + file.esecond;
						System.out.println(fileStart + "--" + fileEnd + "  " + "时长：" + getFileDuration(file) + ";" + "文件类型:"
								+ file.iCreateMode + ";" + "报警类型:" + file.iAlarmEvent);
					} else {
						break;
					}
				}
				search.Release();
				System.out.println("查找结点结束:" + videos.size());
				// A positive count that still yields no files ends like a failed search: the
				// dialog is dismissed and the search-failed toast is shown.
				if (videos.size() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							Show.toast(AcRemotePlay2.this, R.string.search_f);
						}
					});

					return;
				} else {
					// Wraps the list so that playSingleNode can pass it to the layout together
					// with this thread's node and times.
					final VideoListResult result = new VideoListResult();
					result.multiData = videos;
					// 在主线程开始播放
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							// A search that ends after the user left the screen plays nothing.
							if (!isFinishing()) {
								playSingleNode(node, startTime, endTime, result);
							}
						}
					});
					return;
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						Show.toast(AcRemotePlay2.this, R.string.search_f);
					}
				});
			}

			// Reached only when SearchRecFileEx returned 0 or less. Both branches for a positive
			// count return before this line, after their own Release above.
			search.Release();
		}
	}

}
