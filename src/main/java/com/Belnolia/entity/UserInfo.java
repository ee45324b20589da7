/*
 * Login details: address, credentials, imsi, port and mode flags. The fields are public, so
 * callers may use them directly or through the getters and setters.
 */
package com.Belnolia.entity;

/** 
 * Function: 保存用户信息
 */
public class UserInfo {

	/**
	 * The strings start empty rather than null, so concatenation such as toString never yields
	 * "null" unless a caller stores null.
	 */
	public String address = "";
	public String userName = "";
	public String password = "";
	public String imsi = "";

	public int port = 0;
	public boolean isAuto;
	public boolean isRemenber;
	/**
	 * Has no getter or setter and is reachable only as a field.
	 */
	public boolean isLogout = false;
	
	/*true为局域网模式，false是外网的模式*/
	public boolean isLocalMode = false;
		
	/**
	 * Leaves every field at its declared default: empty strings, port 0 and all flags false.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Sets everything except isAuto, isRemenber and isLogout, which stay false until set
	 * separately.
	 */
	public UserInfo(String address, String userName, String password, String imsi,
			int port, boolean isLocalMode) {
		super();
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}
	
	

	public boolean isLocalMode() {
		return isLocalMode;
	}

	public void setLocalMode(boolean isLocalMode) {
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public boolean isRemenber() {
		return isRemenber;
	}

	public void setRemenber(boolean isRemenber) {
		this.isRemenber = isRemenber;
	}

	@Override
	public String toString() {
		return "UserInfo [address=" + address + ", userName=" + userName
				+ ", password=" + password + ", imsi=" + imsi + ", isAuto="
				+ isAuto + ", isRemenber=" + isRemenber + ", port=" + port
				+ ", isLocalMode=" + isLocalMode + "]";
	}

	
	
	
}
