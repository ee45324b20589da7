// Stand-in for the closed camera SDK class ResponseQueryAlarm: the reply carrying the account's alarms.
package com.Player.web.response;

public class ResponseQueryAlarm {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public AlarmInfo[] alarms;
	}
}
