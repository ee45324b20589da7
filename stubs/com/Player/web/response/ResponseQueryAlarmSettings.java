// Stand-in for the closed camera SDK class ResponseQueryAlarmSettings: the reply carrying alarm push settings.
package com.Player.web.response;

public class ResponseQueryAlarmSettings {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public AlarmSettingInfo[] devs;
	}
}
