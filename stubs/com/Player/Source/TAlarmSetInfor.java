// Stand-in for the closed camera SDK class TAlarmSetInfor: the alarm push settings of one device.
package com.Player.Source;

import com.Player.web.response.AlarmSettingInfo;

public class TAlarmSetInfor
{
	public String dev_id;
	public int bIfSetAlarm;		// 1 when some phone gets this device's alarm pushes
	public int[] alarm_types;
	public String[] sClientIds;	// the push client ids of the phones that get them

	public static TAlarmSetInfor toTAlarmSetInfor(AlarmSettingInfo info)
	{
		TAlarmSetInfor t = new TAlarmSetInfor();
		if (info == null)
			return t;
		t.dev_id = info.dev_id;
		t.sClientIds = info.client_ids == null ? new String[0] : info.client_ids.clone();
		t.alarm_types = info.alarm_types == null ? new int[0] : info.alarm_types.clone();
		t.bIfSetAlarm = t.sClientIds.length > 0 ? 1 : 0;
		return t;
	}
}
