// Stand-in for the closed camera SDK class PlayerClient: a signed-in client of the account cloud
// that receives its pushes (alarms, list changes, a changed password), and the direct calls to a
// camera (channel count, Wi-Fi setup). The cameras are the simulated ones (com.Player.SimulatedCameras).
package com.Player.Core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.Player.SimulatedCameras;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TLoginParam;
import com.Player.Source.TWifiApInfor;
import com.Player.web.websocket.ClientCore;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayerClient {
	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 2060;

	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 0;		// reached at its address
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;	// reached by its umid

	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 1;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 2;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 3;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 4;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 5;

	/** GetLastErrorEx after a failed login: wrong user or password, cloud unreachable. */
	public static final int ERROR_USER_PWD = 101;
	public static final int ERROR_NET = 102;

	private String user = "";
	private String password = "";
	private int saveMode;
	private int netState = 1;
	private volatile String account;
	private volatile int lastError;
	private final ConcurrentLinkedQueue<Integer> pushes = new ConcurrentLinkedQueue<Integer>();

	public void InitParam(String address, int port, String user, String password, String imsi, TLoginParam param) {
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
	}

	/** 1 the local device list, 0 an account's. */
	public void SetSaveMode(int mode) {
		saveMode = mode;
	}

	public void SetVendorClientFlag(String vendor, String clientFlag) {
	}

	public void SetSaveDirName(String dir) {
	}

	/** 1 when the phone has a network, 0 when not. */
	public void CLTSetNetState(int state) {
		netState = state;
	}

	/** Signs in with the InitParam credentials: 1 on success, -1 with GetLastErrorEx set. */
	public int LoginEx() {
		ClientCore cloud = ClientCore.getInstance();
		if (netState == 0) {
			lastError = ERROR_NET;
			return -1;
		}
		if (saveMode == 1)
			account = ClientCore.LOCAL_USER;
		else if (cloud.checkAccount(user, password) == 200)
			account = user;
		else {
			lastError = ERROR_USER_PWD;
			return -1;
		}
		lastError = 0;
		pushes.clear();
		cloud.register(this);
		return 1;
	}

	public boolean IsLogin() {
		return account != null;
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	/** The user whose pushes this client receives, or null before login. */
	public String getAccount() {
		return account;
	}

	/** Called by the cloud for the signed-in account. */
	public void push(int type) {
		pushes.add(type);
	}

	/**
	 * The next push for the signed-in account (NPC_D_MPI_MON_PUSH_TYPE_*), or -1 when none is
	 * left. A password changed since login is reported once and signs the client out.
	 */
	public int GetPushMsg() {
		String acc = account;
		if (acc == null || netState == 0)
			return -1;
		if (!ClientCore.LOCAL_USER.equals(acc) && !password.equals(ClientCore.getInstance().passwordOf(acc))) {
			RealseClient();
			lastError = ERROR_USER_PWD;
			return NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED;
		}
		Integer p = pushes.poll();
		return p == null ? -1 : p;
	}

	public void RealseClient() {
		ClientCore.getInstance().unregister(this);
		account = null;
		pushes.clear();
	}

	/** Channel count of the camera at address:port, -101/-102 for a wrong user/password, else < 0. */
	public int CameraGetDevChNum(int vendorId, String address, int port, String user, String password) {
		SimulatedCameras.Camera c = SimulatedCameras.byAddress(address, port);
		if (c == null || c.vendorId != vendorId)
			return SimulatedCameras.ERR_UNKNOWN;
		int r = c.connect(user, password);
		return r == SimulatedCameras.OK ? c.channels : r;
	}

	/** Channel count of the camera with this umid, -101/-102 for a wrong user/password, else < 0. */
	public int CameraGetDevChNum(String umid, String user, String password) {
		SimulatedCameras.Camera c = SimulatedCameras.byUmid(umid);
		if (c == null)
			return SimulatedCameras.ERR_UNKNOWN;
		int r = c.connect(user, password);
		return r == SimulatedCameras.OK ? c.channels : r;
	}

	/**
	 * The camera at address:port, or with the umid given as address; failing both, a camera in
	 * setup mode, which answers at its access point's address to a phone joined to that access
	 * point. {camera, 0} or {camera or null, the error}.
	 */
	static Object[] reach(String address, int port, String user, String password, boolean setup) {
		SimulatedCameras.Camera c = SimulatedCameras.byAddress(address, port);
		if (c == null)
			c = SimulatedCameras.byUmid(address);
		if (c != null)
			return new Object[] { c, c.connect(user, password) };
		c = setup ? SimulatedCameras.byApSsid(currentSsid()) : null;
		return new Object[] { c, c == null ? SimulatedCameras.ERR_UNKNOWN : c.checkLogin(user, password) };
	}

	/** Tells the camera which Wi-Fi to join: 1 on success, else < 0. */
	public long CameraSetWIFIConfig(String address, int port, int vendorId, String user, String password,
			TDevWifiInfor wifi) {
		Object[] r = reach(address, port, user, password, true);
		if ((Integer) r[1] != SimulatedCameras.OK)
			return (Integer) r[1];
		if (wifi == null || wifi.sWifiSSID == null || wifi.sWifiSSID.isEmpty())
			return SimulatedCameras.ERR_UNKNOWN;
		((SimulatedCameras.Camera) r[0]).setWifi(wifi);
		return 1;
	}

	/** The Wi-Fi networks the camera sees, strongest first, or null when it cannot be reached. */
	public List<TWifiApInfor> CameraGetWIFIApList(String address, int port, int vendorId, String user, String password) {
		Object[] r = reach(address, port, user, password, false);
		return (Integer) r[1] == SimulatedCameras.OK ? ((SimulatedCameras.Camera) r[0]).scanWifi() : null;
	}

	/** Sets the camera's user password (none when newPassword is empty): 1 on success, else < 0. */
	public long CameraSetUserPwd(String address, int port, int vendorId, String user, String password,
			String newPassword) {
		Object[] r = reach(address, port, user, password, true);
		if ((Integer) r[1] != SimulatedCameras.OK)
			return (Integer) r[1];
		((SimulatedCameras.Camera) r[0]).setPassword(newPassword);
		return 1;
	}

	static String currentSsid() {
		Context ctx = ClientCore.getInstance().getContext();
		if (ctx == null)
			return "";
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}
}
