// Part of the stand-in for the closed camera SDK (com.Player.*), no class of the SDK itself: the
// simulated cameras that the stand-in's clients talk to instead of real devices, read from
// cameras.txt beside this class, with the state each keeps on its own side (online, PTZ position,
// presets and cruise routes, motion settings, Wi-Fi, alarm recordings). Its public static methods
// are the cameras' own side for runs and tests.
package com.Player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TVideoFile;
import com.Player.Source.TWifiApInfor;
import com.Player.web.websocket.ClientCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class SimulatedCameras {
	public static final int OK = 0;
	public static final int ERR_UNKNOWN = -1;		// no such camera answers
	public static final int ERR_USER = -101;		// wrong user name
	public static final int ERR_PWD = -102;			// wrong password
	public static final int ERR_OFFLINE = -112;		// the camera is offline

	private static List<Camera> cameras;

	private SimulatedCameras() {
	}

	/** One simulated camera (or DVR) with the state it keeps. */
	public static class Camera {
		public final String umid;
		public final String name;
		public final String address;	// "" for a camera reached through the cloud alone
		public final int port;
		public final int vendorId;
		public final int channels;
		public final String apSsid;		// its own access point in setup mode, "" for none
		String user;
		String password;
		boolean online;
		TDevWifiInfor wifi;
		final List<int[]> daily = new ArrayList<int[]>();		// {start s, end s, type} of each day
		final List<long[]> alarmRecs = new ArrayList<long[]>();	// {start ms, end ms, channel}
		final List<TWifiApInfor> seenAps = new ArrayList<TWifiApInfor>();
		final Chan[] chans;

		Camera(String[] f) {
			umid = f[0].trim();
			name = f[1].trim();
			address = f[2].trim();
			port = parse(f[3], 0);
			vendorId = parse(f[4], 0);
			user = f[5].trim();
			password = f[6].trim();
			channels = Math.max(1, parse(f[7], 1));
			online = parse(f[8], 1) == 1;
			for (String span : split(f[9])) {
				String[] p = span.split("[-/]");
				daily.add(new int[] { seconds(p[0]), seconds(p[1]), p.length > 2 ? parse(p[2], 1) : 1 });
			}
			apSsid = f.length > 10 ? f[10].trim() : "";
			if (f.length > 11) {
				for (String ap : split(f[11])) {
					TWifiApInfor w = new TWifiApInfor();
					w.sSSID = ap.substring(0, ap.lastIndexOf(':'));
					w.iRSSI = parse(ap.substring(ap.lastIndexOf(':') + 1), 50);
					seenAps.add(w);
				}
			}
			chans = new Chan[channels];
			for (int i = 0; i < channels; i++)
				chans[i] = new Chan();
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}

		public synchronized boolean isOnline() {
			return online;
		}

		/** The Wi-Fi network the camera was told to join, or null. */
		public synchronized TDevWifiInfor getWifi() {
			return wifi;
		}

		/** 0 when the user and password are the camera's, else ERR_USER or ERR_PWD. */
		public synchronized int checkLogin(String u, String p) {
			if (!user.equals(u == null ? "" : u))
				return ERR_USER;
			if (!password.equals(p == null ? "" : p))
				return ERR_PWD;
			return OK;
		}

		/** 0, or why a client with these credentials cannot reach the camera now. */
		public synchronized int connect(String u, String p) {
			return online ? checkLogin(u, p) : ERR_OFFLINE;
		}

		Chan chan(int ch) {
			return chans[Math.max(0, Math.min(channels - 1, ch))];
		}

		/** {pan, tilt, zoom} of a channel now. */
		public synchronized float[] ptzPosition(int ch) {
			Chan c = chan(ch);
			c.settle(SystemClock.uptimeMillis());
			return new float[] { c.pan, c.tilt, c.zoom };
		}

		public synchronized int ptz(int ch, int code, int param) {
			return online ? chan(ch).ptz(code, param, SystemClock.uptimeMillis()) : ERR_OFFLINE;
		}

		public synchronized int ptzEx(int ch, int code, int route, int point, int data) {
			return online ? chan(ch).ptzEx(code, route, point, data, SystemClock.uptimeMillis()) : ERR_OFFLINE;
		}

		/** {enable, level, region} of a channel's motion detection. */
		public synchronized int[] motion(int ch) {
			Chan c = chan(ch);
			return new int[] { c.motionEnable, c.motionLevel, c.motionRegion };
		}

		public synchronized void setMotion(int ch, int enable, int level, int region) {
			Chan c = chan(ch);
			c.motionEnable = enable;
			c.motionLevel = Math.max(1, Math.min(6, level));
			c.motionRegion = region;
		}

		public synchronized void setPassword(String p) {
			password = p == null ? "" : p;
		}

		public synchronized void setWifi(TDevWifiInfor w) {
			TDevWifiInfor copy = new TDevWifiInfor();
			copy.bEnable = w.bEnable;
			copy.bDhcpEnable = w.bDhcpEnable;
			copy.bFieldEnable_AuthType = w.bFieldEnable_AuthType;
			copy.sWifiSSID = w.sWifiSSID;
			copy.sWifiPwd = w.sWifiPwd;
			wifi = copy;
		}

		/** The Wi-Fi networks the camera sees now, strongest first. */
		public synchronized List<TWifiApInfor> scanWifi() {
			List<TWifiApInfor> list = new ArrayList<TWifiApInfor>();
			for (TWifiApInfor a : seenAps) {
				TWifiApInfor w = new TWifiApInfor();
				w.sSSID = a.sSSID;
				w.iRSSI = a.iRSSI;
				list.add(w);
			}
			Collections.sort(list, new Comparator<TWifiApInfor>() {
				@Override
				public int compare(TWifiApInfor a, TWifiApInfor b) {
					return b.iRSSI - a.iRSSI;
				}
			});
			return list;
		}

		/**
		 * The recordings a channel holds that overlap [from, to] (ms), up to now: the daily spans
		 * of each day in the window and the alarm recordings, sorted by start.
		 */
		public synchronized List<TVideoFile> recordings(int ch, long from, long to) {
			List<long[]> spans = new ArrayList<long[]>();
			long now = System.currentTimeMillis();
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(from);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			while (day.getTimeInMillis() <= to) {
				for (int[] d : daily)
					spans.add(new long[] { day.getTimeInMillis() + d[0] * 1000L, day.getTimeInMillis() + d[1] * 1000L, d[2] });
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			for (long[] a : alarmRecs)
				if (a[2] == ch)
					spans.add(new long[] { a[0], a[1], 2 });
			List<TVideoFile> files = new ArrayList<TVideoFile>();
			for (long[] s : spans) {
				long start = s[0];
				long end = Math.min(s[1], now);
				if (start >= end || end <= from || start > to)
					continue;
				files.add(videoFile(ch, start, end, (int) s[2]));
			}
			Collections.sort(files, new Comparator<TVideoFile>() {
				@Override
				public int compare(TVideoFile a, TVideoFile b) {
					return Long.compare(startOf(a), startOf(b));
				}
			});
			return files;
		}

		TVideoFile videoFile(int ch, long start, long end, int type) {
			TVideoFile f = new TVideoFile();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(start);
			f.syear = c.get(Calendar.YEAR);
			f.smonth = c.get(Calendar.MONTH) + 1;
			f.sday = c.get(Calendar.DAY_OF_MONTH);
			f.shour = c.get(Calendar.HOUR_OF_DAY);
			f.sminute = c.get(Calendar.MINUTE);
			f.ssecond = c.get(Calendar.SECOND);
			c.setTimeInMillis(end);
			f.eyear = c.get(Calendar.YEAR);
			f.emonth = c.get(Calendar.MONTH) + 1;
			f.eday = c.get(Calendar.DAY_OF_MONTH);
			f.ehour = c.get(Calendar.HOUR_OF_DAY);
			f.eminute = c.get(Calendar.MINUTE);
			f.esecond = c.get(Calendar.SECOND);
			f.Channel = ch;
			f.nFileType = type;
			f.iCreateMode = type;
			f.iAlarmEvent = type == 2 ? 1 : 0;
			// 512 kbit/s of video
			f.nFileSize = (int) ((end - start) / 1000 * 64 * 1024);
			f.FileName = String.format(Locale.US, "ch%02d_%s_%d.h264", ch + 1,
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(start)), type);
			return f;
		}
	}

	/** The side of one channel: where it points and what it keeps. */
	static class Chan {
		float pan = 180, tilt = 0, zoom = 1, focus = 50, iris = 50;
		int moveCode;
		float speed;
		long since;
		int cruiseRoute;
		long cruiseSince;
		final Map<Integer, float[]> presets = new HashMap<Integer, float[]>();
		final Map<Integer, TreeMap<Integer, int[]>> routes = new HashMap<Integer, TreeMap<Integer, int[]>>();
		int motionEnable = 1, motionLevel = 3, motionRegion = 0;

		void settle(long now) {
			if (cruiseRoute != 0) {
				cruise(now);
				return;
			}
			float d = speed * (now - since) / 1000f;
			since = now;
			switch (moveCode) {
			case 0x9: tilt += d; break;
			case 0xa: tilt -= d; break;
			case 0xb: pan -= d; break;
			case 0xc: case 0x23: pan += d; break;
			case 0x24: pan += d / 2; break;
			case 0x6: zoom += d / 30; break;
			case 0x5: zoom -= d / 30; break;
			case 0x7: focus += d; break;
			case 0x8: focus -= d; break;
			case 0xd: iris += d; break;
			case 0xe: iris -= d; break;
			default: break;
			}
			pan = ((pan % 360) + 360) % 360;
			tilt = Math.max(-90, Math.min(90, tilt));
			zoom = Math.max(1, Math.min(10, zoom));
			focus = Math.max(0, Math.min(100, focus));
			iris = Math.max(0, Math.min(100, iris));
		}

		/** On a cruise the channel stays at each point's preset for the point's time, in turn. */
		void cruise(long now) {
			TreeMap<Integer, int[]> route = routes.get(cruiseRoute);
			List<int[]> points = new ArrayList<int[]>();
			int total = 0;
			if (route != null)
				for (int[] p : route.values())
					if (presets.containsKey(p[0])) {
						points.add(p);
						total += Math.max(1, p[1]);
					}
			if (total == 0)
				return;
			long t = ((now - cruiseSince) / 1000) % total;
			for (int[] p : points) {
				t -= Math.max(1, p[1]);
				if (t < 0) {
					float[] at = presets.get(p[0]);
					pan = at[0];
					tilt = at[1];
					zoom = at[2];
					return;
				}
			}
		}

		int ptz(int code, int param, long now) {
			settle(now);
			switch (code) {
			case 0:
				moveCode = 0;
				return OK;
			case 0x5: case 0x6: case 0x7: case 0x8: case 0x9: case 0xa: case 0xb: case 0xc:
			case 0xd: case 0xe: case 0x23: case 0x24:
				cruiseRoute = 0;
				moveCode = code;
				speed = Math.max(1, param) * 6;
				since = now;
				return OK;
			case 0x25:
				return ptzEx(37, routes.containsKey(param) ? param : 1, 0, 0, now);
			case 0x26:
				moveCode = 0;
				cruiseRoute = 0;
				return OK;
			case 0x27:
				float[] at = presets.get(param);
				if (at == null)
					return ERR_UNKNOWN;
				moveCode = 0;
				cruiseRoute = 0;
				pan = at[0];
				tilt = at[1];
				zoom = at[2];
				return OK;
			case 0xf:
				presets.put(param, new float[] { pan, tilt, zoom });
				return OK;
			case 0x10:
				return presets.remove(param) != null ? OK : ERR_UNKNOWN;
			default:
				return ERR_UNKNOWN;
			}
		}

		int ptzEx(int code, int route, int point, int data, long now) {
			settle(now);
			TreeMap<Integer, int[]> r = routes.get(route);
			switch (code) {
			case 30:
				if (r == null)
					routes.put(route, r = new TreeMap<Integer, int[]>());
				int[] p = r.get(point);
				if (p == null)
					r.put(point, new int[] { data, 5, 3 });
				else
					p[0] = data;
				return OK;
			case 31:
			case 32:
				if (r == null || r.get(point) == null)
					return ERR_UNKNOWN;
				r.get(point)[code == 31 ? 1 : 2] = data;
				return OK;
			case 33:
				return r != null && r.remove(point) != null ? OK : ERR_UNKNOWN;
			case 37:
				if (r == null || r.isEmpty())
					return ERR_UNKNOWN;
				moveCode = 0;
				cruiseRoute = route;
				cruiseSince = now;
				return OK;
			case 38:
				cruiseRoute = 0;
				return OK;
			case 40:
				if (cruiseRoute == route)
					cruiseRoute = 0;
				return routes.remove(route) != null ? OK : ERR_UNKNOWN;
			default:
				return ERR_UNKNOWN;
			}
		}
	}

	static synchronized List<Camera> cameras() {
		if (cameras == null) {
			cameras = new ArrayList<Camera>();
			try {
				InputStream in = SimulatedCameras.class.getResourceAsStream("/com/Player/cameras.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					cameras.add(new Camera(line.split(";", -1)));
				}
				r.close();
			} catch (Exception e) {
				throw new IllegalStateException("cameras.txt is missing or malformed", e);
			}
		}
		return cameras;
	}

	// ---- the cameras' own side, for runs and tests ----

	/** Every simulated camera. */
	public static List<Camera> all() {
		return new ArrayList<Camera>(cameras());
	}

	/** The camera with this umid, or null. */
	public static Camera byUmid(String umid) {
		for (Camera c : cameras())
			if (c.umid.equalsIgnoreCase(umid == null ? "" : umid.trim()))
				return c;
		return null;
	}

	/** The camera that answers at this address and port, or null. */
	public static Camera byAddress(String address, int port) {
		for (Camera c : cameras())
			if (!c.address.isEmpty() && c.address.equals(address) && c.port == port)
				return c;
		return null;
	}

	/** The camera whose setup access point has this SSID, or null. */
	public static Camera byApSsid(String ssid) {
		for (Camera c : cameras())
			if (!c.apSsid.isEmpty() && c.apSsid.equals(ssid))
				return c;
		return null;
	}

	/** The camera a device id (TFileListNode.sDevId) points at, or null. */
	public static Camera byDevId(String devId) {
		TDevNodeInfor t = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		if (t == null)
			return null;
		return t.pDevId.isEmpty() ? byAddress(t.pAddress, t.devport) : byUmid(t.pDevId);
	}

	/** Takes a camera offline or brings it back; the cloud tells the accounts holding it. */
	public static void setOnline(String umid, boolean online) {
		Camera c = byUmid(umid);
		if (c == null)
			throw new IllegalArgumentException("no simulated camera " + umid);
		synchronized (c) {
			if (c.online == online)
				return;
			c.online = online;
		}
		ClientCore.getInstance().onCameraStateChanged(c);
	}

	/**
	 * The camera sees motion on a channel. If its motion detection is on (and it is online), it
	 * records the moment and raises an alarm, which the cloud lists for the accounts holding it
	 * and pushes to their clients. Returns whether an alarm was raised.
	 */
	public static boolean raiseMotionAlarm(String umid, int channel) {
		Camera c = byUmid(umid);
		if (c == null)
			throw new IllegalArgumentException("no simulated camera " + umid);
		long now = System.currentTimeMillis();
		synchronized (c) {
			if (!c.online || c.chan(channel).motionEnable != 1)
				return false;
			c.alarmRecs.add(new long[] { now - 5000, now + 55000, channel });
		}
		ClientCore.getInstance().onCameraAlarm(c, channel, now);
		return true;
	}

	/** Puts every camera back as cameras.txt describes it (online, credentials, PTZ, settings). */
	public static synchronized void reset() {
		cameras = null;
	}

	// ---- what the stand-in's clients use ----

	/** Draws one frame of a channel: its scene as the PTZ points it, the name, channel and clock. */
	public static Bitmap drawFrame(Camera c, int ch, boolean hd, long clock, String status) {
		int w = hd ? 640 : 320;
		int h = hd ? 360 : 180;
		float[] p = c.ptzPosition(ch);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		int hue = Math.abs((c.umid + ch).hashCode()) % 360;
		cv.drawColor(Color.HSVToColor(new float[] { hue, 0.35f, 0.85f }));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// the ground below the horizon, which moves with the tilt
		float horizon = h / 2f + p[1] * (h / 90f) * p[2];
		paint.setColor(Color.HSVToColor(new float[] { (hue + 120) % 360, 0.5f, 0.45f }));
		cv.drawRect(0, Math.max(0, horizon), w, h, paint);
		// a mark every 30 degrees of pan, spread by the zoom
		paint.setColor(Color.WHITE);
		paint.setTextSize(h / 18f);
		for (int a = 0; a < 360; a += 30) {
			float off = ((a - p[0] + 540) % 360) - 180;
			float x = w / 2f + off * (w / 120f) * p[2];
			if (x < 0 || x > w)
				continue;
			cv.drawLine(x, horizon - h / 8f, x, horizon + h / 8f, paint);
			cv.drawText(a + "\u00b0", x + 2, horizon - h / 8f, paint);
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(h / 12f);
		float y = h / 10f;
		cv.drawText(c.name + "  CH" + (ch + 1), 6, y, paint);
		cv.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(clock)), 6, y * 2, paint);
		cv.drawText(String.format(Locale.US, "PTZ P:%.0f T:%.0f Z:%.1fx", p[0], p[1], p[2]), 6, y * 3, paint);
		if (status != null)
			cv.drawText(status, 6, h - y / 2, paint);
		return bmp;
	}

	static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		for (String part : s.split(","))
			if (!part.trim().isEmpty())
				list.add(part.trim());
		return list;
	}

	static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static int seconds(String hms) {
		String[] p = hms.trim().split(":");
		return parse(p[0], 0) * 3600 + parse(p[1], 0) * 60 + (p.length > 2 ? parse(p[2], 0) : 0);
	}

	static long startOf(TVideoFile f) {
		Calendar c = Calendar.getInstance();
		c.set(f.syear, f.smonth - 1, f.sday, f.shour, f.sminute, f.ssecond);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
