package com.Belnolia.utils;

/**
 * The app's static settings: the server host and ports, the names it gives the server, the phone's
 * id and the files it keeps. Every field may be set at run time; the host is this machine unless
 * it is set to another one.
 */
public class AppConfig {
	/** Host handed to the account cloud, which answers with the best server. */
	public static String hostAddress = "127.0.0.1";
	/** Account server: stored in the user info and used for the per-user folder name. */
	public static String serverAddress = hostAddress;
	public static int serverPort = 8300;
	/** P2P (RTS) server that the app keeps connected and that the LAN search goes through. */
	public static String rtsServerIp = hostAddress;
	public static int rtsServerPort = 8300;

	/** Name and client flag that the app reports to the servers. */
	public static String customName = "PVMSPRO";
	public static String clientFlag = "PVMSPRO";
	public static int loginType = 0;

	/** The phone's id, set from SettingsLoader.getDeviceId at start. */
	public static String deviceId = "";
	/** An imsi learnt before; empty makes the login screen read it again. */
	public static String cachedImsi = "";

	/** Image shown for an alarm that brings none. */
	public static String defaultImage = "";

	/** The saved user (JSON of UserInfo) and the SDK's device list file. */
	public static String configPath = "//data//data//com.umeye.PVMSPRO//config.xml";
	public static String listPath = "//data//data//com.umeye.PVMSPRO//list.xml";
}
