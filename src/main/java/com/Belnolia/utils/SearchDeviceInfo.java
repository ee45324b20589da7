package com.Belnolia.utils;

import java.io.Serializable;

/**
 * A device found on the LAN (or reached through its access point): what the search reports of
 * it, handed between screens in an Intent.
 */
public class SearchDeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int dwVendorId;
	public int iDevPort;
	public String sDevName;
	/** The device's id (umid, its serial number). */
	public String sDevId;
	public String sDevUserName;
	public int bIfSetPwd;
	public int bIfEnableDhcp;
	public String sAdapterName_1;
	public String sAdapterMac_1;
	public String sIpaddr_1;
	public String sIpaddr_2;
	public String sNetmask_1;
	public String sGateway_1;
	public int usChNum;

	/** A device known by its address only; its port is set afterwards. */
	public SearchDeviceInfo(int dwVendorId, String sDevName, String sDevId, String sDevUserName,
			int bIfSetPwd, int bIfEnableDhcp, String sAdapterName_1, String sAdapterMac_1,
			String sIpaddr_1, String sNetmask_1, String sGateway_1, int usChNum) {
		this(dwVendorId, 0, sDevName, sDevId, sDevUserName, bIfSetPwd, bIfEnableDhcp, sAdapterName_1,
				sAdapterMac_1, sIpaddr_1, "", sNetmask_1, sGateway_1, usChNum);
	}

	/** A device as the LAN search reports it. */
	public SearchDeviceInfo(int dwVendorId, int iDevPort, String sDevName, String sDevId,
			String sDevUserName, int bIfSetPwd, int bIfEnableDhcp, String sAdapterName_1,
			String sAdapterMac_1, String sIpaddr_1, String sIpaddr_2, String sNetmask_1,
			String sGateway_1, int usChNum) {
		this.dwVendorId = dwVendorId;
		this.iDevPort = iDevPort;
		this.sDevName = sDevName;
		this.sDevId = sDevId;
		this.sDevUserName = sDevUserName;
		this.bIfSetPwd = bIfSetPwd;
		this.bIfEnableDhcp = bIfEnableDhcp;
		this.sAdapterName_1 = sAdapterName_1;
		this.sAdapterMac_1 = sAdapterMac_1;
		this.sIpaddr_1 = sIpaddr_1;
		this.sIpaddr_2 = sIpaddr_2;
		this.sNetmask_1 = sNetmask_1;
		this.sGateway_1 = sGateway_1;
		this.usChNum = usChNum;
	}

	public String getIp() {
		return sIpaddr_1;
	}

	public int getVendorId() {
		return dwVendorId;
	}

	public String getUserName() {
		return sDevUserName;
	}

	/** The device's id, which is also its serial number. */
	public String getUmid() {
		return sDevId;
	}
}
