// Stand-in for the closed camera SDK class TWifiApInfor: one Wi-Fi network that a camera sees.
package com.Player.Source;

public class TWifiApInfor {
	public String sSSID;
	public int iRSSI;		// signal strength 0..100
}
