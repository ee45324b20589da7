// Stand-in for the closed camera SDK class ClientCore: the account cloud (sign-in, device lists,
// device states, alarm push settings, alarms, best server, super passwords). It keeps its data in
// one file under the app's private files folder (FILE_NAME), so that accounts and their devices
// outlive a restart; deleting that file and calling init again starts from an empty cloud.
// Replies go to the caller's Handler: msg.obj the response, null when the cloud cannot be reached.
package com.Player.web.websocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.SimulatedCameras;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.AlarmSettingInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.response.ResponseHeader;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ClientCore {
	public static final String FILE_NAME = "simulated_cloud.json";
	/** The user that the app logs in as for its local device list. */
	public static final String LOCAL_USER = "nologinuser";

	public static boolean isSuportLocalAlarmPush;

	private static ClientCore instance;

	private Context context;
	private Store store = new Store();
	private String loggedUser;
	private boolean localList;
	private String host;
	private int hostPort;
	private final List<PlayerClient> clients = new ArrayList<PlayerClient>();

	/** What the file holds. */
	public static class Store {
		public Map<String, Account> accounts = new HashMap<String, Account>();
		public Map<String, List<DevItemInfo>> lists = new HashMap<String, List<DevItemInfo>>();
		public Map<String, List<AlarmInfo>> alarms = new HashMap<String, List<AlarmInfo>>();
		public Map<String, AlarmSettingInfo> settings = new HashMap<String, AlarmSettingInfo>();
		public Map<String, String> pushClients = new HashMap<String, String>();
		public int nextId = 1000;
	}

	public static class Account {
		public String password;
	}

	public static synchronized ClientCore getInstance() {
		if (instance == null)
			instance = new ClientCore();
		return instance;
	}

	/** The app starts: reads the stored cloud, with nobody signed in. */
	public synchronized void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		loggedUser = null;
		localList = false;
		host = null;
		clients.clear();
		store = new Store();
		File f = file();
		if (f != null && f.exists()) {
			try {
				FileInputStream in = new FileInputStream(f);
				byte[] data = new byte[(int) f.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0)
						break;
					n += r;
				}
				in.close();
				Store s = JSON.parseObject(new String(data, 0, n, "UTF-8"), Store.class);
				if (s != null)
					store = s;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	File file() {
		return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
	}

	synchronized void save() {
		File f = file();
		if (f == null)
			return;
		try {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(JSON.toJSONString(store).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean reachable() {
		if (context == null)
			return true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static void reply(Handler h, Object obj) {
		if (h != null)
			h.sendMessage(Message.obtain(h, obj == null ? -1 : 0, obj));
	}

	static ResponseCommon common(int code) {
		return new ResponseCommon(code);
	}

	/** When the cloud cannot be reached, answers null and tells the caller to change nothing. */
	boolean offline(Handler h) {
		if (reachable())
			return false;
		reply(h, null);
		return true;
	}

	/** Answers a request that carries only its result; null when the cloud cannot be reached. */
	void answer(Handler h, int code) {
		reply(h, reachable() ? common(code) : null);
	}

	// ---- server ----

	public synchronized void setupHost(String host, int port, String deviceId, int netType, String customName,
			String deviceInfo, String reserve1, String reserve2) {
		this.host = host;
		this.hostPort = port > 0 ? port : 8300;
	}

	public synchronized String[] getCurrentServer() {
		return host == null ? null : new String[] { host, String.valueOf(hostPort) };
	}

	public synchronized void getCurrentBestServer(Handler h) {
		if (!reachable() || host == null) {
			reply(h, null);
			return;
		}
		ResponseServer r = new ResponseServer();
		r.h = new ResponseHeader(200);
		r.b = new ResponseServer.Body();
		r.b.ust_ip = host;
		reply(h, r);
	}

	// ---- accounts ----

	public synchronized void setLocalList(boolean local) {
		localList = local;
	}

	public synchronized boolean IsLogin() {
		return loggedUser != null;
	}

	public synchronized void loginServerAtUserId(String userId, String name, String pwd, Handler h) {
		if (offline(h))
			return;
		ResponseCommon r;
		Account a = store.accounts.get(name);
		if (localList && LOCAL_USER.equals(name)) {
			loggedUser = LOCAL_USER;
			r = common(200);
			r.isLocalLogin = true;
		} else if (a == null)
			r = common(406);
		else if (!a.password.equals(pwd))
			r = common(512);
		else {
			loggedUser = name;
			localList = false;
			r = common(200);
		}
		reply(h, r);
	}

	public synchronized void logoutServer(int type, Handler h) {
		loggedUser = null;
		answer(h, 200);
	}

	public synchronized void registeredUser(String name, String pwd, String email, String extra1, String extra2,
			String extra3, Handler h) {
		if (offline(h))
			return;
		int code;
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd) || LOCAL_USER.equals(name))
			code = 400;
		else if (store.accounts.containsKey(name))
			code = 409;
		else {
			Account a = new Account();
			a.password = pwd;
			store.accounts.put(name, a);
			save();
			code = 200;
		}
		answer(h, code);
	}

	/** A known user is sent a mail to set a new password. */
	public synchronized void resetUserPassword(String name, int language, Handler h) {
		answer(h, store.accounts.containsKey(name) ? 200 : 406);
	}

	public synchronized void modifyUserPassword(String name, String oldPwd, String newPwd, Handler h) {
		if (offline(h))
			return;
		Account a = store.accounts.get(name);
		int code;
		if (a == null)
			code = 406;
		else if (!a.password.equals(oldPwd))
			code = 512;
		else if (TextUtils.isEmpty(newPwd))
			code = 400;
		else {
			a.password = newPwd;
			save();
			code = 200;
		}
		answer(h, code);
	}

	/** The password of an account now, or null (used by PlayerClient). */
	public synchronized String passwordOf(String name) {
		Account a = store.accounts.get(name);
		return a == null ? null : a.password;
	}

	/** 200, 406 or 512 for a client signing in with these credentials. */
	public synchronized int checkAccount(String name, String pwd) {
		Account a = store.accounts.get(name);
		return a == null ? 406 : a.password.equals(pwd) ? 200 : 512;
	}

	public synchronized void setUserPush(int state, int netType, String clientId, int userId, int nodeId, int timeAdd,
			Handler h) {
		if (offline(h))
			return;
		if (loggedUser == null) {
			answer(h, 401);
			return;
		}
		if (state == 0 || TextUtils.isEmpty(clientId))
			store.pushClients.remove(loggedUser);
		else
			store.pushClients.put(loggedUser, clientId);
		save();
		answer(h, 200);
	}

	// ---- device lists ----

	/** The list the session works on: the local one, or the signed-in account's; null if none. */
	List<DevItemInfo> currentList(boolean local) {
		String key = local || localList || LOCAL_USER.equals(loggedUser) ? LOCAL_USER : loggedUser;
		if (key == null)
			return null;
		List<DevItemInfo> list = store.lists.get(key);
		if (list == null) {
			list = new ArrayList<DevItemInfo>();
			store.lists.put(key, list);
		}
		return list;
	}

	String currentKey() {
		return localList || LOCAL_USER.equals(loggedUser) ? LOCAL_USER : loggedUser;
	}

	public void getNodeList(String userId, int pageIndex, int pageSize, Handler h) {
		getNodeList(false, userId, pageIndex, pageSize, h);
	}

	public synchronized void getNodeList(boolean local, String userId, int pageIndex, int pageSize, Handler h) {
		if (offline(h))
			return;
		List<DevItemInfo> list = currentList(local);
		ResponseDevList r = new ResponseDevList();
		if (list == null) {
			r.h = new ResponseHeader(401);
			reply(h, r);
			return;
		}
		r.h = new ResponseHeader(200);
		r.b = new ResponseDevList.Body();
		for (DevItemInfo d : list) {
			DevItemInfo c = JSON.parseObject(JSON.toJSONString(d), DevItemInfo.class);
			SimulatedCameras.Camera cam = SimulatedCameras.byDevId(d.dev_id);
			c.state = cam != null && cam.isOnline() ? 1 : 0;
			r.b.nodes.add(c);
		}
		reply(h, r);
	}

	/** Warms up connections to the listed devices; the stand-in needs none. */
	public void preConnectDev(List<DevItemInfo> nodes, int count) {
	}

	/**
	 * Adds a device node: a DVR (node type 1) with channels camera children (node type 2) named
	 * after it, or a single camera (node type 2). connMode 0 reaches it at ip:port, 2 by umid.
	 */
	public synchronized void addNodeInfo(String name, String parentId, int nodeType, int connMode, int vendorId,
			String umid, String ip, int port, String user, String pwd, int channels, int channels2, int stream,
			int reserve1, int reserve2, Handler h) {
		if (offline(h))
			return;
		List<DevItemInfo> list = currentList(false);
		if (list == null) {
			answer(h, 401);
			return;
		}
		boolean cloud = connMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		if (TextUtils.isEmpty(name) || (cloud ? TextUtils.isEmpty(umid) : TextUtils.isEmpty(ip))) {
			answer(h, 400);
			return;
		}
		DevItemInfo dev = new DevItemInfo();
		dev.node_id = String.valueOf(++store.nextId);
		dev.parent_node_id = parentId == null ? "" : parentId;
		dev.node_type = nodeType == 1 ? 1 : 2;
		dev.conn_mode = connMode;
		dev.id_type = connMode;
		dev.vendor_id = vendorId;
		dev.umid = cloud ? umid.trim() : "";
		dev.ip = cloud ? "" : ip.trim();
		dev.port = cloud ? 0 : port;
		dev.user = user == null ? "" : user;
		dev.passwd = pwd == null ? "" : pwd;
		dev.stream = stream == 0 ? 0 : 1;
		dev.channel = dev.node_type == 1 ? Math.max(1, channels) : 0;
		dev.node_name = name;
		dev.dev_id = devIdOf(dev);
		list.add(dev);
		if (dev.node_type == 1)
			setChildren(list, dev);
		save();
		answer(h, 200);
		push(currentKey(), PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
	}

	public synchronized void modifyNodeInfo(String nodeId, String name, int nodeType, int idType, int vendorId,
			String umid, String ip, int port, String user, String pwd, int channels, int stream, String reserve1,
			int reserve2, Handler h) {
		if (offline(h))
			return;
		List<DevItemInfo> list = currentList(false);
		DevItemInfo dev = list == null ? null : find(list, nodeId);
		if (dev == null) {
			answer(h, list == null ? 401 : 404);
			return;
		}
		if (!TextUtils.isEmpty(name))
			dev.node_name = name;
		if (!TextUtils.isEmpty(umid)) {
			dev.conn_mode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
			dev.umid = umid.trim();
			dev.ip = "";
			dev.port = 0;
		} else if (!TextUtils.isEmpty(ip)) {
			dev.conn_mode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
			dev.umid = "";
			dev.ip = ip.trim();
			dev.port = port;
		}
		dev.id_type = dev.conn_mode;
		dev.vendor_id = vendorId;
		dev.user = user == null ? "" : user;
		dev.passwd = pwd == null ? "" : pwd;
		dev.stream = stream == 0 ? 0 : 1;
		if (dev.node_type == 1) {
			dev.channel = Math.max(1, channels);
			dev.dev_id = devIdOf(dev);
			setChildren(list, dev);
		} else
			dev.dev_id = devIdOf(dev);
		save();
		answer(h, 200);
		push(currentKey(), PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
	}

	public synchronized void deleteNodeInfo(String nodeId, int nodeType, int idType, Handler h) {
		if (offline(h))
			return;
		List<DevItemInfo> list = currentList(false);
		DevItemInfo dev = list == null ? null : find(list, nodeId);
		if (dev == null) {
			answer(h, list == null ? 401 : 404);
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i) == dev || nodeId.equals(list.get(i).parent_node_id))
				list.remove(i);
		save();
		answer(h, 200);
		push(currentKey(), PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE);
	}

	static DevItemInfo find(List<DevItemInfo> list, String nodeId) {
		for (DevItemInfo d : list)
			if (d.node_id.equals(nodeId))
				return d;
		return null;
	}

	/** Gives a DVR exactly its channel count of camera children, keeping the ones it had. */
	void setChildren(List<DevItemInfo> list, DevItemInfo dvr) {
		List<DevItemInfo> kids = new ArrayList<DevItemInfo>();
		for (DevItemInfo d : list)
			if (dvr.node_id.equals(d.parent_node_id))
				kids.add(d);
		for (DevItemInfo k : kids)
			if (k.channel >= dvr.channel)
				list.remove(k);
		for (int ch = 0; ch < dvr.channel; ch++) {
			DevItemInfo k = null;
			for (DevItemInfo d : kids)
				if (d.channel == ch)
					k = d;
			if (k == null) {
				k = new DevItemInfo();
				k.node_id = String.valueOf(++store.nextId);
				k.parent_node_id = dvr.node_id;
				k.channel = ch;
				list.add(list.indexOf(dvr) + 1 + ch, k);
			}
			k.node_type = 2;
			k.node_name = dvr.node_name + " CH" + (ch + 1);
			k.conn_mode = dvr.conn_mode;
			k.id_type = dvr.id_type;
			k.vendor_id = dvr.vendor_id;
			k.umid = dvr.umid;
			k.ip = dvr.ip;
			k.port = dvr.port;
			k.user = dvr.user;
			k.passwd = dvr.passwd;
			k.stream = dvr.stream;
			k.dev_id = devIdOf(k);
		}
	}

	static String devIdOf(DevItemInfo d) {
		TDevNodeInfor t = new TDevNodeInfor();
		t.devicetype = d.node_type;
		t.iConnMode = d.conn_mode;
		t.dwVendorId = d.vendor_id;
		t.pDevId = d.umid;
		t.pAddress = d.ip;
		t.devport = d.port;
		t.pDevUser = d.user;
		t.pDevPwd = d.passwd;
		t.streamtype = d.stream;
		t.iChNo = d.channel;
		return t.toDevId();
	}

	public synchronized void getDevState(List<String> umids, Handler h) {
		if (offline(h))
			return;
		ResponseDevState r = new ResponseDevState();
		r.h = new ResponseHeader(200);
		r.b = new ResponseDevState.Body();
		for (String umid : umids) {
			SimulatedCameras.Camera c = SimulatedCameras.byUmid(umid);
			DevState s = new DevState();
			s.dev_id = umid;
			s.state = c != null && c.isOnline() ? 1 : 0;
			r.b.devs.add(s);
		}
		reply(h, r);
	}

	/** The id under which the cloud knows one channel of a device. */
	public String encryptDevId(String nodeId, String umid, int channel) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((nodeId + "/" + umid + "/" + channel).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++)
				sb.append(String.format("%02X", d[i]));
			return sb.toString();
		} catch (Exception e) {
			return nodeId + "_" + channel;
		}
	}

	// ---- alarm push settings ----

	/** Tells the cloud how to reach the devices whose push is about to be set; the stand-in needs none. */
	public void alarmSettings(P2pConnectInfo[] infos) {
	}

	/**
	 * Push of the devices' alarms to the phone with clientId: action 1 on, 2 off, 3 this phone
	 * alone; 4 clears this phone (every phone when clientId is empty) from all of the list's devices.
	 */
	public synchronized void alarmSettings(int action, String clientId, int[] types, Handler h, String... devIds) {
		if (offline(h))
			return;
		List<DevItemInfo> list = currentList(false);
		if (list == null) {
			answer(h, 401);
			return;
		}
		if (action == 4) {
			for (DevItemInfo d : list) {
				AlarmSettingInfo s = store.settings.get(d.dev_id);
				if (s != null)
					s.client_ids = TextUtils.isEmpty(clientId) ? new String[0] : without(s.client_ids, clientId);
			}
		} else if ((action == 1 || action == 2 || action == 3) && !TextUtils.isEmpty(clientId) && devIds != null) {
			for (String id : devIds) {
				AlarmSettingInfo s = setting(id);
				if (action == 1) {
					Set<String> set = new LinkedHashSet<String>(Arrays.asList(s.client_ids));
					set.add(clientId);
					s.client_ids = set.toArray(new String[0]);
				} else if (action == 2)
					s.client_ids = without(s.client_ids, clientId);
				else
					s.client_ids = new String[] { clientId };
			}
		} else {
			answer(h, 400);
			return;
		}
		save();
		answer(h, 200);
	}

	AlarmSettingInfo setting(String devId) {
		AlarmSettingInfo s = store.settings.get(devId);
		if (s == null) {
			s = new AlarmSettingInfo();
			s.client_ids = new String[0];
			store.settings.put(devId, s);
		}
		return s;
	}

	static String[] without(String[] ids, String id) {
		List<String> list = new ArrayList<String>();
		if (ids != null)
			for (String s : ids)
				if (!s.equals(id))
					list.add(s);
		return list.toArray(new String[0]);
	}

	public synchronized void queryAlarmSettings(String devId, Handler h) {
		if (offline(h))
			return;
		ResponseQueryAlarmSettings r = new ResponseQueryAlarmSettings();
		if (TextUtils.isEmpty(devId)) {
			r.h = new ResponseHeader(400);
			reply(h, r);
			return;
		}
		AlarmSettingInfo s = store.settings.get(devId);
		AlarmSettingInfo copy = new AlarmSettingInfo();
		copy.client_ids = s == null ? new String[0] : s.client_ids.clone();
		r.h = new ResponseHeader(200);
		r.b = new ResponseQueryAlarmSettings.Body();
		r.b.devs = new AlarmSettingInfo[] { copy };
		reply(h, r);
	}

	// ---- alarms ----

	public synchronized void queryAlarmList(Handler h) {
		if (offline(h))
			return;
		ResponseQueryAlarm r = new ResponseQueryAlarm();
		String key = currentKey();
		if (key == null) {
			r.h = new ResponseHeader(401);
			reply(h, r);
			return;
		}
		List<AlarmInfo> list = store.alarms.get(key);
		List<DevItemInfo> nodes = currentList(false);
		List<AlarmInfo> out = new ArrayList<AlarmInfo>();
		if (list != null)
			for (int i = list.size() - 1; i >= 0; i--) {
				AlarmInfo a = JSON.parseObject(JSON.toJSONString(list.get(i)), AlarmInfo.class);
				for (DevItemInfo d : nodes)
					if (d.dev_id.equals(a.dev_id))
						a.dev_name = d.node_name;
				out.add(a);
			}
		r.h = new ResponseHeader(200);
		r.b = new ResponseQueryAlarm.Body();
		r.b.alarms = out.toArray(new AlarmInfo[0]);
		reply(h, r);
	}

	public synchronized void deleteAlarm(String[] alarmIds, Handler h) {
		if (offline(h))
			return;
		String key = currentKey();
		List<AlarmInfo> list = key == null ? null : store.alarms.get(key);
		if (key == null) {
			answer(h, 401);
			return;
		}
		if (list != null && alarmIds != null) {
			List<String> ids = Arrays.asList(alarmIds);
			for (int i = list.size() - 1; i >= 0; i--)
				if (ids.contains(list.get(i).alarm_id))
					list.remove(i);
			save();
		}
		answer(h, 200);
	}

	public synchronized void deleteAllAlarm(Handler h) {
		if (offline(h))
			return;
		String key = currentKey();
		if (key == null) {
			answer(h, 401);
			return;
		}
		store.alarms.remove(key);
		save();
		answer(h, 200);
	}

	/**
	 * A camera raised a motion alarm on a channel: every list holding that channel gets it in its
	 * alarm list, and the clients signed in to it are told when push is on for the user and the channel.
	 */
	public synchronized void onCameraAlarm(SimulatedCameras.Camera cam, int channel, long time) {
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
		for (Map.Entry<String, List<DevItemInfo>> e : store.lists.entrySet()) {
			for (DevItemInfo d : e.getValue()) {
				if (d.node_type != 2 || d.channel != channel || SimulatedCameras.byDevId(d.dev_id) != cam)
					continue;
				AlarmInfo a = new AlarmInfo();
				a.alarm_id = String.valueOf(++store.nextId);
				a.dev_id = d.dev_id;
				a.dev_name = d.node_name;
				a.alarm_type = 1;
				a.alarm_msg = "Motion detected";
				a.alarm_time = when;
				List<AlarmInfo> list = store.alarms.get(e.getKey());
				if (list == null)
					store.alarms.put(e.getKey(), list = new ArrayList<AlarmInfo>());
				list.add(a);
				if (pushOn(e.getKey(), d.dev_id))
					push(e.getKey(), PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM);
			}
		}
		save();
	}

	/** Whether the user registered a phone for push (setUserPush) that the device's settings list. */
	boolean pushOn(String user, String devId) {
		String client = store.pushClients.get(user);
		AlarmSettingInfo s = store.settings.get(devId);
		return client != null && s != null && Arrays.asList(s.client_ids).contains(client);
	}

	/** A camera went offline or came back: the lists holding it are asked to refresh. */
	public synchronized void onCameraStateChanged(SimulatedCameras.Camera cam) {
		for (Map.Entry<String, List<DevItemInfo>> e : store.lists.entrySet())
			for (DevItemInfo d : e.getValue())
				if (SimulatedCameras.byDevId(d.dev_id) == cam) {
					push(e.getKey(), PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST);
					break;
				}
	}

	// ---- clients that receive pushes (PlayerClient) ----

	public synchronized void register(PlayerClient pc) {
		if (!clients.contains(pc))
			clients.add(pc);
	}

	public synchronized void unregister(PlayerClient pc) {
		clients.remove(pc);
	}

	void push(String user, int type) {
		if (user == null)
			return;
		for (PlayerClient pc : clients)
			if (user.equals(pc.getAccount()))
				pc.push(type);
	}

	// ---- super password ----

	/**
	 * Type 0 answers the super password derived from the device's MAC and the code's time; types
	 * 1 and 2 send it to the mail address or the phone number. The MAC is asked as 12 hex digits.
	 */
	public synchronized void getDeviceSuperPasswordInfo(int type, String mac, String time, String email, String area,
			String phone, Handler h) {
		if (offline(h))
			return;
		ResponseDeviceSuperPasswordInfo r = new ResponseDeviceSuperPasswordInfo();
		String m = mac == null ? "" : mac.toUpperCase(Locale.US);
		int code = 200;
		r.b = new ResponseDeviceSuperPasswordInfo.Body();
		if (!m.matches("[0-9A-F]{12}"))
			code = 400;
		else if (type == 0)
			r.b.super_password = superPassword(m, time);
		else if (TextUtils.isEmpty(type == 1 ? email : type == 2 ? phone : null))
			code = 400;
		if (code != 200)
			r.b = null;
		r.h = new ResponseHeader(code);
		reply(h, r);
	}

	static String superPassword(String mac, String time) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((mac + "|" + time).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++)
				sb.append((d[i] & 0xff) % 10);
			return sb.toString();
		} catch (Exception e) {
			return mac;
		}
	}
}
