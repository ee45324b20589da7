// Stand-in for the closed camera SDK class AlarmInfo: one alarm in the cloud's alarm list.
package com.Player.web.response;

public class AlarmInfo {
	public String alarm_id;
	public String dev_id;			// the sDevId of the account's camera node
	public String dev_name;
	public int alarm_type;			// 1 motion detection
	public String alarm_msg;
	public String alarm_time;		// "yyyy-MM-dd HH:mm:ss"
	public String alarm_small_image = "";
}
