// Stand-in for the closed camera SDK class SystemUtil: facts about the phone.
package com.Player.Core.Utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class SystemUtil {
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/** The phone's IMEI, or "" when it has none or may not be read. */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
