// Stand-in for the closed camera SDK class TDevWifiInfor: the Wi-Fi network a camera joins.
package com.Player.Source;

public class TDevWifiInfor {
	public int bEnable;
	public int bDhcpEnable;
	public int bFieldEnable_AuthType;
	public String sWifiSSID;
	public String sWifiPwd;
}
