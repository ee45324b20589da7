// Stand-in for the closed camera SDK class TAlarmMotionDetect: a camera's motion detection settings.
package com.Player.Source;

public class TAlarmMotionDetect {
	public int bIfEnable;				// 1 motion detection on
	public int iLevel;					// sensitivity 1..6
	public int bFuncEnable_Region;		// 1 detection limited to a region
}
