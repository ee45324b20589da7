// Stand-in for the closed camera SDK class TDateTime: a local date and time.
package com.Player.Source;

import java.io.Serializable;

public class TDateTime implements Serializable {
	private static final long serialVersionUID = 1L;
	public int iYear;
	public int iMonth;		// 1..12
	public int iDay;
	public int iHour;
	public int iMinute;
	public int iSecond;

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}
}
