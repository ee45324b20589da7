package com.Belnolia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Belnolia.AppMain;
import com.Belnolia.entity.MessageInfo;
import com.Belnolia.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device list: the last list fetched, lookups in a list, the list fetched again from the
 * account, the alarm behind a push, and the device calls that the worker threads make. The
 * methods that wait for a reply run on worker threads only.
 */
public class DeviceListCache {
	/** How long a worker thread waits for the cloud's reply, in ms. */
	private static final long REPLY_TIMEOUT = 10 * 1000;

	/** The device whose recordings are being searched. */
	public static String currentDeviceId = "";

	private static List<PlayNode> cachedNodes = new ArrayList<PlayNode>();
	/** Alarm ids already handed to a push, so that each alarm is reported once. */
	private static final Set<String> reportedAlarms = new HashSet<String>();

	/** Keeps a copy of the list as the last one fetched. */
	public static synchronized void saveNodes(List<PlayNode> nodes) {
		cachedNodes = nodes == null ? new ArrayList<PlayNode>() : new ArrayList<PlayNode>(nodes);
	}

	private static synchronized List<PlayNode> orCached(List<PlayNode> nodes) {
		return nodes != null ? nodes : cachedNodes;
	}

	/** The node of a device or channel by its device id, or null. */
	public static PlayNode findNode(List<PlayNode> nodes, String deviceId) {
		for (PlayNode node : orCached(nodes)) {
			if (node.getDeviceId() != null && node.getDeviceId().equals(deviceId)) {
				return node;
			}
		}
		return null;
	}

	/** The node with this node id (a DVR is named by it to its channels), or null. */
	public static PlayNode findNodeById(String nodeId, List<PlayNode> nodes) {
		for (PlayNode node : orCached(nodes)) {
			if (node.getNode() != null && TextUtils.equals(node.getNode().dwNodeId, nodeId)) {
				return node;
			}
		}
		return null;
	}

	/** The channels (cameras) of the DVR with this node id, in list order. */
	public static List<PlayNode> findNodes(String nodeId, List<PlayNode> nodes) {
		List<PlayNode> channels = new ArrayList<PlayNode>();
		for (PlayNode node : orCached(nodes)) {
			if (node.isCamera() && TextUtils.equals(node.getParentId(), nodeId)) {
				channels.add(node);
			}
		}
		return channels;
	}

	/** The devices of the list without their channels: DVRs and cameras of no DVR. */
	public static List<PlayNode> filterDevices(List<PlayNode> nodes) {
		List<PlayNode> devices = new ArrayList<PlayNode>();
		for (PlayNode node : orCached(nodes)) {
			if (node.IsDvr() || (node.isCamera() && TextUtils.isEmpty(node.getParentId()))) {
				devices.add(node);
			}
		}
		return devices;
	}

	/**
	 * Fetches the device list of the account that the client is logged in to, keeps it and makes
	 * it the app's list. Nothing changes when the fetch fails.
	 */
	public static void refreshDeviceList(PlayerClient client, AppMain app) {
		Object reply = await(new Request() {
			public void send(Handler handler) {
				ClientCore.getInstance().getNodeList("", 0, 0, handler);
			}
		});
		if (!(reply instanceof ResponseDevList)) {
			Log.e("refreshDeviceList", "no reply");
			return;
		}
		ResponseDevList list = (ResponseDevList) reply;
		if (list.h == null || list.h.e != 200 || list.b == null || list.b.nodes == null) {
			Log.e("refreshDeviceList", "failed: " + (list.h == null ? "no header" : "code=" + list.h.e));
			return;
		}
		List<PlayNode> nodes = new ArrayList<PlayNode>();
		for (DevItemInfo item : list.b.nodes) {
			if (item != null) {
				nodes.add(PlayNode.ChangeData(item));
			}
		}
		saveNodes(nodes);
		app.setPlayNodes(nodes);
	}

	/**
	 * The alarm that a push announced: the newest alarm of the account's list that no earlier push
	 * has reported, or null.
	 */
	public static MessageInfo fetchAlarmMessage(Context context, PlayerClient client) {
		Object reply = await(new Request() {
			public void send(Handler handler) {
				ClientCore.getInstance().queryAlarmList(handler);
			}
		});
		if (!(reply instanceof ResponseQueryAlarm)) {
			return null;
		}
		ResponseQueryAlarm res = (ResponseQueryAlarm) reply;
		if (res.h == null || res.h.e != 200 || res.b == null || res.b.alarms == null) {
			return null;
		}
		synchronized (reportedAlarms) {
			MessageInfo newest = null;
			for (int i = 0; i < res.b.alarms.length; i++) {
				if (res.b.alarms[i] == null) {
					continue;
				}
				MessageInfo info = new MessageInfo(context, res.b.alarms[i]);
				if (reportedAlarms.contains(String.valueOf(info.getAlarmId()))) {
					continue;
				}
				// The time is "yyyy-MM-dd HH:mm:ss", so text order is time order.
				if (newest == null || String.valueOf(info.getTime()).compareTo(String.valueOf(newest.getTime())) > 0) {
					newest = info;
				}
			}
			if (newest != null) {
				reportedAlarms.add(String.valueOf(newest.getAlarmId()));
			}
			return newest;
		}
	}

	/**
	 * Adds a cloud (umid) device under parent (or at the top when null): the camera is asked for
	 * its channel count, then the device is added to the account with that many channels. Returns
	 * the channel count, or the camera's failure code (0 or less), or 0 when the cloud refuses.
	 */
	public static int addCloudDevice(PlayerClient client, boolean useFlag, TFileListNode parent,
			String name, String umid, int deviceType, String user, String password, int port) {
		int count = client.CameraGetDevChNum(umid, user, password);
		if (count <= 0) {
			return count;
		}
		int vendorId = PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
		if (umid.length() == 16 || umid.toLowerCase().startsWith("xm")) {
			vendorId = PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
		}
		return addNode(name, parent, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD, vendorId, umid, null, 0, user, password, count) ? count : 0;
	}

	/**
	 * Adds a device by its address under parent (or at the top when null), with the given channel
	 * count or, when that is 0, the count the camera answers. Returns the channel count, the
	 * camera's failure code, or 0 when the cloud refuses.
	 */
	public static int addDirectDevice(PlayerClient client, boolean useFlag, TFileListNode parent,
			String name, String address, int devicePort, int channel, int deviceType, String user,
			String password, int port) {
		// The vendor follows the port, as on the add screen.
		int vendorId = devicePort == 34567 ? PlayerClient.NPC_D_MON_VENDOR_ID_HZXM : PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
		int count = channel > 0 ? channel : client.CameraGetDevChNum(vendorId, address, devicePort, user, password);
		if (count <= 0) {
			return count;
		}
		return addNode(name, parent, PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, vendorId, null, address, devicePort, user, password, count) ? count : 0;
	}

	/** Logs in to a found device with the user alone (a device without a password). */
	public static boolean login(PlayerClient client, SearchDeviceInfo info, String user) {
		return channelCount(client, info, user, "") > 0;
	}

	/** Logs in to a found device with the user and password; true when it answers. */
	public static boolean operateDevice(PlayerClient client, SearchDeviceInfo info, String user, String password) {
		return channelCount(client, info, user, password) > 0;
	}

	/**
	 * Sets the found device's user password: newPassword when enabled, none otherwise. The
	 * current password logs in.
	 */
	public static boolean modifyDevice(PlayerClient client, SearchDeviceInfo info, String user, String password,
			String newPassword, boolean enabled) {
		long ret = client.CameraSetUserPwd(info.sIpaddr_1, info.iDevPort, info.dwVendorId, user, password,
				enabled ? newPassword : "");
		if (ret > 0) {
			info.bIfSetPwd = enabled ? 1 : 0;
			return true;
		}
		return false;
	}

	private static int channelCount(PlayerClient client, SearchDeviceInfo info, String user, String password) {
		if (TextUtils.isEmpty(info.sIpaddr_1) && !TextUtils.isEmpty(info.sDevId)) {
			return client.CameraGetDevChNum(info.sDevId, user, password);
		}
		return client.CameraGetDevChNum(info.dwVendorId, info.sIpaddr_1, info.iDevPort, user, password);
	}

	/** Adds one device node to the account, the way the add screen does, and waits for the answer. */
	private static boolean addNode(final String name, TFileListNode parent, final int connMode, final int vendorId,
			final String umid, final String address, final int port, final String user, final String password,
			final int count) {
		final String parentId = parent == null ? "" : parent.dwNodeId;
		Object reply = await(new Request() {
			public void send(Handler handler) {
				ClientCore.getInstance().addNodeInfo(name, parentId, 1, connMode, vendorId, umid, address, port,
						user, password, count, count, 1, 0, 0, handler);
			}
		});
		if (!(reply instanceof ResponseCommon)) {
			return false;
		}
		ResponseCommon result = (ResponseCommon) reply;
		if (result.h == null || result.h.e != 200) {
			Log.e("addNodeInfo", "failed: " + (result.h == null ? "no header" : "code=" + result.h.e));
			return false;
		}
		return true;
	}

	/** A cloud request whose reply goes to the given handler. */
	interface Request {
		void send(Handler handler);
	}

	/**
	 * Sends the request with a handler on a looper of its own and waits for its reply; the
	 * reply's obj, or null when none came in time.
	 */
	static Object await(Request request) {
		HandlerThread thread = new HandlerThread("DeviceListCache");
		thread.start();
		final Object[] reply = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		Handler handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
				done.countDown();
			}
		};
		try {
			request.send(handler);
			done.await(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			thread.quit();
		}
		return reply[0];
	}
}
