// Stand-in for the closed camera SDK class DevItemInfo: one node of a device list as the cloud sends it.
package com.Player.web.response;

public class DevItemInfo {
	public String node_id;
	public String parent_node_id;	// "" for a top node
	public String node_name;
	public int node_type;			// 1 a device (DVR), 2 a camera (a channel of it)
	public String dev_id;			// the device id (TFileListNode.sDevId, see TDevNodeInfor)
	public int conn_mode;			// PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER or _CLOUD
	public int id_type;
	public int vendor_id;
	public String umid;				// serial of a cloud device, "" for a direct one
	public String ip;				// address of a direct device, "" for a cloud one
	public int port;
	public String user;
	public String passwd;
	public int channel;				// a camera's channel (from 0); a device's channel count
	public int stream;				// 1 HD, 0 SD
	public int state;				// 1 online, 0 offline
}
