// Stand-in for the closed camera SDK class AlarmSettingInfo: the alarm push settings of one device.
package com.Player.web.response;

public class AlarmSettingInfo {
	public String[] client_ids;		// the phones (push client ids) that get its alarms
}
