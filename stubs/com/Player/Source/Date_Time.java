// Stand-in for the closed camera SDK class Date_Time: the date and time form that searches take.
package com.Player.Source;

public class Date_Time {
	public short year;
	public short month;		// 1..12
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
}
