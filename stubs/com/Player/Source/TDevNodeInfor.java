// Stand-in for the closed camera SDK class TDevNodeInfor: the connection parameters that a
// device id (TFileListNode.sDevId) carries, as "Key=value" pairs joined by '&' with URL-encoded
// values, e.g. "DevType=2&DevConn=2&DevVendor=1009&DevId=um..&DevIp=&DevPort=0&DevUser=admin&DevPwd=..&DevStream=1&DevChNo=0".
package com.Player.Source;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TDevNodeInfor {
	public String sNodeName = "";
	public int dwVendorId;
	public int devicetype;		// 1 a device (DVR), 2 a camera
	public String pDevUser = "";
	public String pDevPwd = "";
	public String pDevId = "";	// umid (serial) for a cloud device
	public String pAddress = "";
	public int iConnMode;
	public int streamtype = 1;	// 1 HD, 0 SD
	public int iChNo;			// a camera's channel (from 0); a DVR's channel count
	public int devport;

	/** Reads a device id back into its parameters; null when it is not one. */
	public static TDevNodeInfor changeToTDevNodeInfor(String devId, int connMode) {
		if (devId == null || !devId.contains("DevChNo="))
			return null;
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : devId.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		TDevNodeInfor t = new TDevNodeInfor();
		t.devicetype = toInt(m.get("DevType"), 2);
		t.iConnMode = toInt(m.get("DevConn"), connMode);
		t.dwVendorId = toInt(m.get("DevVendor"), 0);
		t.pDevId = str(m.get("DevId"));
		t.pAddress = str(m.get("DevIp"));
		t.devport = toInt(m.get("DevPort"), 0);
		t.pDevUser = str(m.get("DevUser"));
		t.pDevPwd = str(m.get("DevPwd"));
		t.streamtype = toInt(m.get("DevStream"), 1);
		t.iChNo = toInt(m.get("DevChNo"), 0);
		return t;
	}

	/** The device id of these parameters (the inverse of changeToTDevNodeInfor). */
	public String toDevId() {
		return "DevType=" + devicetype + "&DevConn=" + iConnMode + "&DevVendor=" + dwVendorId
				+ "&DevId=" + encode(pDevId) + "&DevIp=" + encode(pAddress) + "&DevPort=" + devport
				+ "&DevUser=" + encode(pDevUser) + "&DevPwd=" + encode(pDevPwd)
				+ "&DevStream=" + streamtype + "&DevChNo=" + iChNo;
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(str(s), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
