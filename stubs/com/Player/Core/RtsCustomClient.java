// Stand-in for the closed camera SDK class RtsCustomClient: the client of the P2P relay server,
// and the LAN search for devices. The LAN search finds the simulated cameras that have an address
// (com.Player.SimulatedCameras); no network is used.
package com.Player.Core;

import com.Player.SimulatedCameras;
import com.Player.Source.TSearchDev;
import com.Player.web.websocket.ClientCore;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class RtsCustomClient {
	private volatile boolean created;
	private List<TSearchDev> found = new ArrayList<TSearchDev>();

	/** Connects to the relay server at ip:port: nonzero once connected, 0 when not. */
	public long PlayerClient_RTS_CreateClient(String ip, int port) {
		created = ip != null && !ip.isEmpty() && port > 0 && port < 65536;
		return created ? 1 : 0;
	}

	/** 2 while connected to the relay server, which the network must reach (as the cloud's), else 0. */
	public int QueryP2pServerConnState() {
		return created && ClientCore.getInstance().reachable() ? 2 : 0;
	}

	/** Searches the LAN: the number of devices that answered. */
	public int StartSearchDev(int timeout) {
		List<TSearchDev> list = new ArrayList<TSearchDev>();
		for (SimulatedCameras.Camera c : SimulatedCameras.all()) {
			if (c.address.isEmpty() || !c.isOnline())
				continue;
			TSearchDev d = new TSearchDev();
			d.dwVendorId = c.vendorId;
			d.iDevPort = c.port;
			d.sDevName = c.name;
			d.sDevId = c.umid;
			d.sDevUserName = c.getUser();
			d.bIfSetPwd = c.getPassword().isEmpty() ? 0 : 1;
			d.bIfEnableDhcp = 1;
			d.sAdapterName_1 = "eth0";
			d.sAdapterMac_1 = mac(c.umid);
			d.sIpaddr_1 = c.address;
			d.sIpaddr_2 = "";
			d.sNetmask_1 = "255.0.0.0";
			d.sGateway_1 = c.address;
			d.sCloudServerAddr = "";
			d.usChNum = c.channels;
			list.add(d);
		}
		found = list;
		return list.size();
	}

	public TSearchDev SearchDevByIndex(int index) {
		List<TSearchDev> list = found;
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public void StopSearchDev() {
	}

	/** A locally administered MAC address derived from the serial. */
	static String mac(String umid) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(umid.getBytes("UTF-8"));
			return String.format("02:%02X:%02X:%02X:%02X:%02X", d[0], d[1], d[2], d[3], d[4]);
		} catch (Exception e) {
			return "02:00:00:00:00:00";
		}
	}
}
