/*
 * Fixed storage paths and file extensions on external storage, plus image, video and thumbnail
 * directories for the current user. Those three fields stay empty strings until InitUserDir fills
 * them.
 */
package com.Belnolia.entity;

import android.annotation.SuppressLint;

import com.Belnolia.utils.StorageUtil;

@SuppressLint("SdCardPath")
public class Config {

	public static final String LOG_PATH = "/sdcard/com.umeye.PVMS PRO/device/";
	private static final String IMAGE_DIR = "/sdcard/PVMS PRO/Snap/";
	private static final String VIDEO_DIR = "/sdcard/PVMS PRO/Video/";
	private static final String THUMB_DIR = "/sdcard/PVMS PRO/thumb/";
	public static final String SETTING_PATH = "/sdcard/PVMS PRO/setting.dat";
	public static String UserImageDir = "";
	public static String UserVideoDir = "";
	public static String ThumbDir = "";
	public static final String IMAGE_EX = "jpeg";
	public static final String VIDEO_EX = "mp4";

	/**
	 * Each directory is built as its base path plus StorageUtil.buildUserDirName(user, devId, url)
	 * plus a trailing slash. So callers can append a file name straight away. The builder runs
	 * three times with the same arguments.
	 */
	public static void InitUserDir(String user, String devId, String url) {
		UserImageDir = IMAGE_DIR + StorageUtil.buildUserDirName(user, devId, url) + "/";
		UserVideoDir = VIDEO_DIR + StorageUtil.buildUserDirName(user, devId, url) + "/";
		ThumbDir = THUMB_DIR + StorageUtil.buildUserDirName(user, devId, url) + "/";
	}

	public static final String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
	public static final String UPDATE_APK_NAME = "update.apk";
	public static final String UPDATE_URL = "http://update.example/liveupdate.aspx?p=app_android";

	/**
	 * Starts as null, so code that reads it must check it or assign it first.
	 */
	public static OptionInfos optionInfos;
}
