// Stand-in for the closed camera SDK class DevState: whether one device is online.
package com.Player.web.response;

public class DevState {
	public String dev_id;	// the umid asked for
	public int state;		// 1 online, 0 offline
}
