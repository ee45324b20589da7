// Stand-in for the closed camera SDK class P2pConnectInfo: how the cloud reaches one camera
// channel to arm its alarm push.
package com.Player.web.request;

public class P2pConnectInfo {
	public String umid;
	public String user;
	public String passwd;
	public String dev_name;
	public String dev_id;
	public int channel;
}
