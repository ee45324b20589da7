package com.Belnolia.entity;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/**
 * One node of the device list: a DVR (a device with channels) or a camera (one channel). It
 * wraps the SDK's list node and keeps the list screens' selection and expansion state.
 */
public class PlayNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Node types of the device list: a device added to the account, and one of its channels. */
	private static final int NODE_TYPE_DVR = 1;
	private static final int NODE_TYPE_CAMERA = 2;
	/** The device state that the cloud answers for a device that is online. */
	private static final int STATE_ONLINE = 1;

	public TFileListNode node;
	/** The device's serial (cloud id), used to ask for its state. */
	public String umid = "";
	/** The device's address, for a device added by IP. */
	public String ip = "";
	/** Selection in the device list: camera 0/1, DVR 0 none, 1 some, 2 all channels. */
	public int selectState = 0;
	/** Selection in the add-to-play list, with the same values. */
	public int addToPlaySelectState = 0;
	/** Expansion of a DVR in the device list, the alarm list and the add-to-play list. */
	public boolean isExpanded = false;
	public boolean isAlarmExpanded = false;
	public boolean isAddToPlayExpanded = false;
	public boolean parentIsDvr = false;

	private PlayNode() {
		node = new TFileListNode();
	}

	/**
	 * Builds a node from an item of the cloud's device list.
	 */
	public static PlayNode ChangeData(DevItemInfo item) {
		PlayNode playNode = new PlayNode();
		TFileListNode node = playNode.node;
		node.dwNodeId = notNull(item.node_id);
		node.dwParentNodeId = notNull(item.parent_node_id);
		node.sNodeName = notNull(item.node_name);
		node.sDevId = notNull(item.dev_id);
		node.iNodeType = item.node_type;
		node.id_type = item.id_type;
		node.usVendorId = item.vendor_id;
		node.iConnMode = item.conn_mode;
		node.ucDevState = item.state;
		playNode.umid = notNull(item.umid);
		playNode.ip = notNull(item.ip);
		return playNode;
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	/** "" for a node that has no parent. */
	public String getParentId() {
		return node.dwParentNodeId == null ? "" : node.dwParentNodeId;
	}

	public boolean IsDvr() {
		return node.iNodeType == NODE_TYPE_DVR;
	}

	public boolean isCamera() {
		return node.iNodeType == NODE_TYPE_CAMERA;
	}

	public boolean isOnline() {
		return node.ucDevState == STATE_ONLINE;
	}

	/** A DVR's channel count, which its device info holds; 0 for any other node. */
	public int getChildrenCount() {
		if (!IsDvr()) {
			return 0;
		}
		TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(node.sDevId, node.iConnMode);
		return info == null ? 0 : info.iChNo;
	}

	/**
	 * The sub folder of the snapshots and recordings, "###" standing for a separator: the node's
	 * name, under its parent's id for a channel, so that channels of two DVRs stay apart. For
	 * example "1002###CH1" gives the folder "1002/CH1/".
	 */
	public String getRoute() {
		String name = getName() == null ? "" : getName().replace("/", "_");
		if (getParentId().length() > 0) {
			return getParentId() + "###" + name;
		}
		return name;
	}
}
