package com.Belnolia.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.Belnolia.entity.OptionInfos;
import com.Player.Source.TAlarmSetInfor;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * The phone's identity (device id, description, imsi), permission checks, the OptionInfos
 * settings file and the push state of this phone in a device's alarm settings.
 */
public class SettingsLoader {
	private static final String PREFS = "device_identity";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * The phone's Android id. Without one, a random id is made once and kept in the preferences,
	 * so the phone keeps the same id across starts.
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	/** Maker, model and Android version of the phone, as sent to the server. */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/** The SIM's subscriber id, or "" without a SIM or without READ_PHONE_STATE. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImsi(Context context) {
		if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			Log.w("SettingsLoader", "getImsi: " + e.getMessage());
			return "";
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reads the settings written by writeOption. A missing or unreadable file gives the default
	 * settings, never null.
	 */
	public static OptionInfos load(String path) {
		File file = new File(path);
		if (file.isFile()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				Object value = in.readObject();
				if (value instanceof OptionInfos) {
					return (OptionInfos) value;
				}
			} catch (Exception e) {
				Log.w("SettingsLoader", "load " + path + ": " + e);
			} finally {
				FileUtils.close(in);
			}
		}
		return new OptionInfos();
	}

	/** Saves the settings, making the folder when needed. */
	public static boolean writeOption(OptionInfos options, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(options);
			out.flush();
			return true;
		} catch (Exception e) {
			Log.w("SettingsLoader", "writeOption " + path + ": " + e);
			return false;
		} finally {
			FileUtils.close(out);
		}
	}

	/**
	 * Whether this phone (its push client id) is among the clients that get the device's alarms
	 * in the queried alarm settings.
	 */
	public static boolean isPushEnabled(Context context, TAlarmSetInfor settings) {
		if (settings == null || settings.sClientIds == null) {
			return false;
		}
		String clientId = PushManager.getInstance().getClientid(context);
		if (TextUtils.isEmpty(clientId)) {
			return false;
		}
		for (String id : settings.sClientIds) {
			if (clientId.equals(id)) {
				return true;
			}
		}
		return false;
	}
}
