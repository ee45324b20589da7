package com.Belnolia.entity;

/**
 * What a device's super-password QR code holds once decrypted (JSON). type 0 asks for the
 * password itself, 1 for sending it by mail, 2 by message.
 */
public class DevQRCodeInfo {
	private int type;
	private String mac = "";
	private String time = "";
	private String email = "";
	private String area = "";
	private String phone = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
