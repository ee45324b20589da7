// Stand-in for the closed camera SDK class TFileListNode: one node of an account's device list.
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dwNodeId = "";
	public String dwParentNodeId = "";	// "" for a top node, else the DVR's dwNodeId
	public String sNodeName = "";
	public int iNodeType;				// 1 a device (DVR), 2 a camera (one channel of it)
	public int id_type;
	public int iConnMode;				// PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER or _CLOUD
	public int usVendorId;
	public String sDevId = "";			// the device id: see TDevNodeInfor
	public int ucDevState;				// 1 online, 0 offline
}
