// Stand-in for the closed camera SDK class PlayerSearchCore: searches one camera channel's
// recordings over a time window. The cameras are the simulated ones (com.Player.SimulatedCameras).
package com.Player.Core;

import android.content.Context;

import com.Player.SimulatedCameras;
import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerSearchCore {
	private List<TVideoFile> found = new ArrayList<TVideoFile>();
	private int next;

	public PlayerSearchCore(Context context) {
	}

	/**
	 * Searches the recordings of the device id's channel that overlap start..end, of the types in
	 * the mask (bit 0 scheduled, bit 1 alarm; 0xFF all): their count, or < 0 (-101/-102 wrong
	 * user/password, -112 offline, -1 unknown device).
	 */
	public int SearchRecFileEx(String devId, Date_Time start, Date_Time end, int typeMask) {
		return search(devId, start, end, -1, typeMask);
	}

	/** The same, on the given channel of a DVR's device id, of one type (0 all). */
	public long SearchRecFile(String devId, Date_Time start, Date_Time end, int channel, int type, int reserve) {
		return search(devId, start, end, channel, type == 0 ? 0xFF : type);
	}

	int search(String devId, Date_Time start, Date_Time end, int dvrChannel, int typeMask) {
		found = new ArrayList<TVideoFile>();
		next = 0;
		TDevNodeInfor t = TDevNodeInfor.changeToTDevNodeInfor(devId, -1);
		SimulatedCameras.Camera c = SimulatedCameras.byDevId(devId);
		if (t == null || c == null || start == null || end == null)
			return SimulatedCameras.ERR_UNKNOWN;
		int r = c.connect(t.pDevUser, t.pDevPwd);
		if (r != SimulatedCameras.OK)
			return r;
		int ch = t.devicetype == 2 ? t.iChNo : Math.max(0, dvrChannel);
		for (TVideoFile f : c.recordings(ch, millis(start), millis(end)))
			if ((typeMask & (1 << (f.nFileType - 1))) != 0)
				found.add(f);
		return found.size();
	}

	/** The next recording found, or null when none is left. */
	public TVideoFile GetNextRecFile() {
		return next < found.size() ? found.get(next++) : null;
	}

	public TVideoFile Camera_GetNextFile() {
		return GetNextRecFile();
	}

	public void Release() {
		found = new ArrayList<TVideoFile>();
		next = 0;
	}

	static long millis(Date_Time t) {
		Calendar c = Calendar.getInstance();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
