package com.Belnolia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's connectivity.
 */
public class NetworkUtils {
	/**
	 * The connection state found by the latest check (every isNetworkAvailable call, including
	 * the one that ConnectionChangeReceiver makes on each change). The live view polls it. Until
	 * the first check it is taken as connected.
	 */
	public static volatile boolean isConnected = true;

	public static boolean isNetworkAvailable(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		}
		isConnected = connected;
		return connected;
	}
}
