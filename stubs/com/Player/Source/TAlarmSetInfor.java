// Stand-in for the closed camera SDK class TAlarmSetInfor: the alarm push settings of one device.
package com.Player.Source;

import com.Player.web.response.AlarmSettingInfo;

public class TAlarmSetInfor {
	public int bIfSetAlarm;		// 1 when some phone gets this device's alarm pushes
	public String[] sClientIds;	// the push client ids of the phones that get them

	public static TAlarmSetInfor toTAlarmSetInfor(AlarmSettingInfo info) {
		TAlarmSetInfor t = new TAlarmSetInfor();
		if (info == null)
			return t;
		t.sClientIds = info.client_ids == null ? new String[0] : info.client_ids.clone();
		t.bIfSetAlarm = t.sClientIds.length > 0 ? 1 : 0;
		return t;
	}
}
