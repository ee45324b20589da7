// Stand-in for the closed camera SDK class TVideoFile: one recording found on a camera.
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Channel;
	public String FileName;
	public int nFileSize;
	public int nFileType;		// 1 scheduled, 2 alarm
	public int nParam1;
	public int nParam2;
	public int iAlarmEvent;		// 1 when an alarm made it
	public int iCreateMode;
	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
}
