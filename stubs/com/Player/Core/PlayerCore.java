// Stand-in for the closed camera SDK class PlayerCore: plays one channel of a camera live or its
// recordings over a time window (new PlayerCore(ctx)), or a recording file that it made
// (new PlayerCore(ctx, 100)), drawing the frames into the caller's ImageView on the main thread
// a few times a second; takes snapshots (JPEG) and records (its own frame file, named .mp4);
// audio, talk, stream, PTZ and the camera's motion and Wi-Fi settings. The cameras are the
// simulated ones (com.Player.SimulatedCameras); a device id is a TFileListNode.sDevId.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.Player.SimulatedCameras;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TMp4FileInfo;
import com.Player.Source.TVideoFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayerCore {
	/** The SDK's record format switch; this stand-in records its own frame file either way. */
	public static boolean isNewRecordMode;

	public boolean isQueryDevInfo;
	public String DeviceNo;
	public TDevNodeInfor tDevNodeInfor;
	public boolean IsPausing;

	static final int FRAME_MS = 250;
	static final int CONNECT_MS = 500;
	static final int READY = 0, CONNECTING = 1, PLAYING = 2, FAILED = 3, STOPPED = 4, PAUSED = 6, ENDED = 7;
	static final int NO_DATA = -10;
	static final byte[] MAGIC = "SIMREC1\n".getBytes();

	private final boolean fileMode;
	private final Handler main = new Handler(Looper.getMainLooper());
	private ImageView view;
	private volatile int state = READY;
	private int stream = 1;
	private int channel;
	private SimulatedCameras.Camera camera;
	private String albumPath = "";
	private String albumName;
	private String videoPath = "";
	private boolean audioOn, talking, snapPicture, snapVideo, cleanLastView = true;
	private Bitmap frame;
	private long dataCount;
	private final ArrayDeque<long[]> recent = new ArrayDeque<long[]>();	// {uptime, bytes} of the last second
	private long lastTick;
	// playback of a camera's recordings
	private boolean timePlay;
	private long from, to, clock;
	private List<long[]> spans = new ArrayList<long[]>();
	// recording, and playback of a recording file
	private Recorder recorder;
	private RecFile file;
	private long filePos;
	private int shownIndex = -1;

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};

	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public PlayerCore(Context context) {
		this(context, 0);
	}

	/** Mode 100 plays recording files (InitParam with the file's path). */
	public PlayerCore(Context context, int mode) {
		fileMode = mode == 100;
	}

	public synchronized void InitParam(String devId, int stream, ImageView view) {
		DeviceNo = devId;
		this.view = view;
		if (fileMode)
			return;
		tDevNodeInfor = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		camera = SimulatedCameras.byDevId(devId);
		if (tDevNodeInfor != null) {
			channel = tDevNodeInfor.devicetype == 2 ? tDevNodeInfor.iChNo : 0;
			this.stream = stream >= 0 ? stream : tDevNodeInfor.streamtype;
			tDevNodeInfor.streamtype = this.stream;
		}
	}

	public void SetPPtMode(boolean ppt) {
	}

	public void SetOpenLog(boolean open) {
	}

	public void SetPlayModel(int model) {
	}

	public void SetbCleanLastView(boolean clean) {
		cleanLastView = clean;
	}

	public void SetAlbumPath(String dir) {
		SetAlbumPath(dir, null);
	}

	/** Snapshots go into dir, under name when one is given, else a time-stamped .jpeg name. */
	public synchronized void SetAlbumPath(String dir, String name) {
		albumPath = dir == null ? "" : dir;
		albumName = name;
	}

	public synchronized void SetVideoPath(String dir) {
		videoPath = dir == null ? "" : dir;
	}

	// ---- play, pause, stop ----

	public synchronized void Play() {
		if (TextUtils.isEmpty(DeviceNo))
			return;
		halt();
		if (fileMode) {
			openFile();
			return;
		}
		timePlay = false;
		begin();
	}

	/** Plays the camera's recordings from start to end, with a clock that moves on from start. */
	public synchronized void PlayTimeFile(TDateTime start, TDateTime end, int flag) {
		if (TextUtils.isEmpty(DeviceNo) || fileMode || start == null || end == null)
			return;
		halt();
		timePlay = true;
		from = millis(start);
		to = millis(end);
		begin();
	}

	void begin() {
		state = CONNECTING;
		IsPausing = false;
		main.postDelayed(connectTask, CONNECT_MS);
	}

	synchronized void connect() {
		if (state != CONNECTING)
			return;
		camera = SimulatedCameras.byDevId(DeviceNo);
		if (camera == null || tDevNodeInfor == null) {
			state = FAILED;
			return;
		}
		int r = camera.connect(tDevNodeInfor.pDevUser, tDevNodeInfor.pDevPwd);
		if (r != SimulatedCameras.OK) {
			state = r;
			return;
		}
		if (timePlay) {
			spans.clear();
			for (TVideoFile f : camera.recordings(channel, from, to))
				spans.add(new long[] { startOf(f), endOf(f) });
			if (spans.isEmpty()) {
				state = NO_DATA;
				return;
			}
			clock = Math.max(from, spans.get(0)[0]);
		}
		state = PLAYING;
		lastTick = SystemClock.uptimeMillis();
		tick();
	}

	public synchronized void Pause() {
		if (state != PLAYING)
			return;
		main.removeCallbacks(tickTask);
		advance();
		state = PAUSED;
		IsPausing = true;
	}

	public synchronized void Resume() {
		if (state != PAUSED)
			return;
		state = PLAYING;
		IsPausing = false;
		lastTick = SystemClock.uptimeMillis();
		tick();
	}

	public synchronized void Stop() {
		halt();
		state = STOPPED;
		IsPausing = false;
		talking = false;
		filePos = 0;
		if (cleanLastView && view != null) {
			final ImageView v = view;
			main.post(new Runnable() {
				@Override
				public void run() {
					v.setImageBitmap(null);
				}
			});
		}
	}

	void halt() {
		main.removeCallbacks(connectTask);
		main.removeCallbacks(tickTask);
		closeRecorder();
	}

	/** Camera state: 0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 6 paused, 7 ended, < 0 an error. */
	public int PlayCoreGetCameraPlayerState() {
		return state;
	}

	/** Player state: 0 ready, 1 playing, 2 stopped, 3 failed, 6 paused, -10 no data, -15 end of file. */
	public int GetPlayerState() {
		switch (state) {
		case READY: return 0;
		case CONNECTING: case PLAYING: return 1;
		case PAUSED: return 6;
		case STOPPED: return 2;
		case ENDED: return fileMode ? -15 : 2;
		case NO_DATA: return NO_DATA;
		default: return 3;
		}
	}

	/** Moves the clock on by the time since the last tick. */
	void advance() {
		long now = SystemClock.uptimeMillis();
		long dt = now - lastTick;
		lastTick = now;
		if (fileMode) {
			filePos += dt;
			if (filePos >= file.duration) {
				filePos = file.duration;
				state = ENDED;
			}
		} else if (timePlay) {
			clock += dt;
			for (int i = 0; i < spans.size(); i++) {
				long[] s = spans.get(i);
				if (clock < s[0]) {
					clock = s[0];
					return;
				}
				if (clock < s[1])
					return;
			}
			clock = spans.get(spans.size() - 1)[1];
			state = ENDED;
		}
	}

	synchronized void tick() {
		if (state != PLAYING)
			return;
		advance();
		if (state != PLAYING) {
			closeRecorder();
			return;
		}
		if (fileMode)
			showFileFrame();
		else {
			if (!camera.isOnline()) {
				state = SimulatedCameras.ERR_OFFLINE;
				closeRecorder();
				return;
			}
			long shown = timePlay ? clock : System.currentTimeMillis();
			String status = (stream == 1 ? "HD" : "SD") + (audioOn ? "  AUDIO" : "") + (talking ? "  TALK" : "")
					+ (timePlay ? "  PLAYBACK" : "");
			show(SimulatedCameras.drawFrame(camera, channel, stream == 1, shown, status), null);
		}
		main.postDelayed(tickTask, FRAME_MS);
	}

	/** Shows a frame, counts its data, and feeds a pending snapshot and the recording. */
	void show(Bitmap bmp, byte[] jpeg) {
		frame = bmp;
		if (jpeg == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
			jpeg = out.toByteArray();
		}
		long now = SystemClock.uptimeMillis();
		dataCount += jpeg.length;
		recent.add(new long[] { now, jpeg.length });
		while (!recent.isEmpty() && recent.peekFirst()[0] <= now - 1000)
			recent.pollFirst();
		if (snapPicture)
			writeSnapshot();
		if (snapVideo && !fileMode)
			record(bmp, jpeg, now);
		if (view != null) {
			if (Looper.myLooper() == Looper.getMainLooper())
				view.setImageBitmap(bmp);
			else {
				final ImageView v = view;
				main.post(new Runnable() {
					@Override
					public void run() {
						v.setImageBitmap(bmp);
					}
				});
			}
		}
	}

	public synchronized int GetPlayFrameRate() {
		return state == PLAYING ? recent.size() : 0;
	}

	/** kbit/s over the last second. */
	public synchronized int GetFrameBitRate() {
		long bytes = 0;
		for (long[] r : recent)
			bytes += r[1];
		return state == PLAYING ? (int) (bytes * 8 / 1000) : 0;
	}

	public long getDataCount() {
		return dataCount;
	}

	public String GetConnectedType() {
		return tDevNodeInfor != null && tDevNodeInfor.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER ? "LAN" : "P2P";
	}

	/** The time shown, in seconds since 1970: the recordings' clock, or now when live. */
	public synchronized long GetCurrentTime_Int() {
		if (timePlay) {
			if (state == PLAYING)
				advance();
			return clock / 1000;
		}
		return System.currentTimeMillis() / 1000;
	}

	// ---- stream, audio, talk ----

	public synchronized void setMediaStreamType(int stream) {
		this.stream = stream;
		if (tDevNodeInfor != null)
			tDevNodeInfor.streamtype = stream;
	}

	/** Switches a playing channel to the HD (1) or SD (0) stream: 0, or < 0 when not playing. */
	public synchronized int CameraSwitchChannel(int stream) {
		if (state != PLAYING)
			return -1;
		setMediaStreamType(stream);
		return 0;
	}

	public void OpenAudio() {
		audioOn = true;
	}

	public void CloseAudio() {
		audioOn = false;
	}

	public boolean GetIsVoicePause() {
		return !audioOn;
	}

	public synchronized void StartPPTAudio() {
		if (state == PLAYING && !fileMode)
			talking = true;
	}

	public void StopPPTAudio() {
		talking = false;
	}

	public boolean GetIsPPT() {
		return talking;
	}

	// ---- snapshot and recording ----

	/** Asks for a JPEG of the current frame in the album path; taken now if there is a frame. */
	public synchronized void SetSnapPicture(boolean snap) {
		snapPicture = snap;
		if (snap && frame != null && (state == PLAYING || state == PAUSED))
			writeSnapshot();
	}

	public boolean GetIsSnapPicture() {
		return snapPicture;
	}

	void writeSnapshot() {
		try {
			File dir = new File(albumPath);
			dir.mkdirs();
			String name = albumName != null ? albumName : stamp() + ".jpeg";
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			snapPicture = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Records the frames into a new file in the video path until SetSnapVideo(false). */
	public synchronized void SetSnapVideo(boolean on) {
		if (!on)
			closeRecorder();
		snapVideo = on;
	}

	public boolean GetIsSnapVideo() {
		return snapVideo;
	}

	void record(Bitmap bmp, byte[] jpeg, long now) {
		try {
			if (recorder == null) {
				File dir = new File(videoPath);
				dir.mkdirs();
				recorder = new Recorder(new File(dir, stamp() + ".mp4"), bmp.getWidth(), bmp.getHeight(), now);
			}
			recorder.add(now, jpeg);
		} catch (Exception e) {
			e.printStackTrace();
			snapVideo = false;
		}
	}

	void closeRecorder() {
		if (recorder != null) {
			recorder.close();
			recorder = null;
		}
		snapVideo = false;
	}

	static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** A recording file: MAGIC, width, height, then frames of {ms from the start, length, JPEG}. */
	static class Recorder {
		final DataOutputStream out;
		final long start;

		Recorder(File f, int w, int h, long start) throws Exception {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
			out.write(MAGIC);
			out.writeInt(w);
			out.writeInt(h);
			this.start = start;
		}

		void add(long now, byte[] jpeg) throws Exception {
			out.writeInt((int) (now - start));
			out.writeInt(jpeg.length);
			out.write(jpeg);
		}

		void close() {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The frames of a recording file: {ms, offset, length} each. */
	static class RecFile {
		final String path;
		int width, height;
		long duration;
		final List<long[]> frames = new ArrayList<long[]>();

		RecFile(String path) {
			this.path = path;
		}

		static RecFile open(String path) {
			try {
				File f = new File(path);
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
				byte[] magic = new byte[MAGIC.length];
				in.readFully(magic);
				if (!new String(magic).equals(new String(MAGIC))) {
					in.close();
					return null;
				}
				RecFile r = new RecFile(path);
				r.width = in.readInt();
				r.height = in.readInt();
				long off = MAGIC.length + 8;
				while (off + 8 <= f.length()) {
					int ms = in.readInt();
					int len = in.readInt();
					if (off + 8 + len > f.length())
						break;
					in.skipBytes(len);
					r.frames.add(new long[] { ms, off + 8, len });
					off += 8 + len;
				}
				in.close();
				if (r.frames.isEmpty())
					return null;
				r.duration = r.frames.get(r.frames.size() - 1)[0] + FRAME_MS;
				return r;
			} catch (Exception e) {
				return null;
			}
		}

		byte[] read(int i) throws Exception {
			long[] fr = frames.get(i);
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			byte[] b = new byte[(int) fr[2]];
			raf.seek(fr[1]);
			raf.readFully(b);
			raf.close();
			return b;
		}
	}

	// ---- recording files (mode 100) ----

	public TMp4FileInfo GetMp4FileInfo(String path) {
		RecFile r = RecFile.open(path);
		if (r == null)
			return null;
		TMp4FileInfo info = new TMp4FileInfo();
		info.width = r.width;
		info.height = r.height;
		info.totaltime = (int) r.duration;
		info.fps = (int) Math.round(r.frames.size() * 1000.0 / r.duration);
		return info;
	}

	void openFile() {
		file = RecFile.open(DeviceNo);
		if (file == null) {
			state = FAILED;
			return;
		}
		if (filePos >= file.duration)
			filePos = 0;
		shownIndex = -1;
		state = PLAYING;
		IsPausing = false;
		lastTick = SystemClock.uptimeMillis();
		tick();
	}

	void showFileFrame() {
		int i = 0;
		while (i + 1 < file.frames.size() && file.frames.get(i + 1)[0] <= filePos)
			i++;
		if (i == shownIndex)
			return;
		try {
			byte[] jpeg = file.read(i);
			Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (bmp != null) {
				shownIndex = i;
				show(bmp, jpeg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Position in a recording file, ms. */
	public synchronized void SetCurrentPlayTime(int ms) {
		filePos = file == null ? Math.max(0, ms) : Math.max(0, Math.min(ms, file.duration));
	}

	public synchronized int GetCurrentPlayTime() {
		if (state == PLAYING && fileMode)
			advance();
		return (int) filePos;
	}

	public int GetCurrentPlayTime_Int() {
		return GetCurrentPlayTime();
	}

	/** Moves to second sec of a recording file and shows the frame there; Resume plays on. */
	public synchronized void SeekFilePos(int sec, int flag) {
		if (file == null)
			return;
		filePos = Math.max(0, Math.min(sec * 1000L, file.duration));
		lastTick = SystemClock.uptimeMillis();
		if (state == ENDED && filePos < file.duration) {
			state = PAUSED;
			IsPausing = true;
		}
		if (state == PLAYING || state == PAUSED)
			showFileFrame();
	}

	// ---- PTZ and the camera's settings ----

	SimulatedCameras.Camera reach(String devId) {
		TDevNodeInfor t = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		SimulatedCameras.Camera c = SimulatedCameras.byDevId(devId);
		if (t == null || c == null || c.connect(t.pDevUser, t.pDevPwd) != SimulatedCameras.OK)
			return null;
		return c;
	}

	static int channelOf(String devId) {
		TDevNodeInfor t = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		return t != null && t.devicetype == 2 ? t.iChNo : 0;
	}

	/** A PTZ command (code, and its step or preset number): 0 done, < 0 not. */
	public int SetPtz(int code, int param) {
		SimulatedCameras.Camera c = reach(DeviceNo);
		return c == null ? SimulatedCameras.ERR_UNKNOWN : c.ptz(channel, code, param);
	}

	/** A cruise route command on a point of a route: 30 add, 31 time, 32 speed, 33 delete. */
	public int SetPtzEx(int code, int route, int point, int data) {
		SimulatedCameras.Camera c = reach(DeviceNo);
		return c == null ? SimulatedCameras.ERR_UNKNOWN : c.ptzEx(channel, code, route, point, data);
	}

	/** A cruise route command: 37 start, 38 stop, 40 delete. */
	public int SetPtzEx(int code, int route) {
		return SetPtzEx(code, route, 0, 0);
	}

	public long CameraGetAlarmMotion(String devId, TAlarmMotionDetect motion) {
		SimulatedCameras.Camera c = reach(devId);
		if (c == null || motion == null)
			return SimulatedCameras.ERR_UNKNOWN;
		int[] m = c.motion(channelOf(devId));
		motion.bIfEnable = m[0];
		motion.iLevel = m[1];
		motion.bFuncEnable_Region = m[2];
		return 0;
	}

	public long CameraSetAlarmMotion(String devId, TAlarmMotionDetect motion) {
		SimulatedCameras.Camera c = reach(devId);
		if (c == null || motion == null || motion.iLevel < 1 || motion.iLevel > 6)
			return SimulatedCameras.ERR_UNKNOWN;
		c.setMotion(channelOf(devId), motion.bIfEnable, motion.iLevel, motion.bFuncEnable_Region);
		return 0;
	}

	static long millis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long startOf(TVideoFile f) {
		Calendar c = Calendar.getInstance();
		c.set(f.syear, f.smonth - 1, f.sday, f.shour, f.sminute, f.ssecond);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long endOf(TVideoFile f) {
		Calendar c = Calendar.getInstance();
		c.set(f.eyear, f.emonth - 1, f.eday, f.ehour, f.eminute, f.esecond);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
