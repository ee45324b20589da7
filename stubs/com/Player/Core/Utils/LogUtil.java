// Stand-in for the closed camera SDK class LogUtil: log lines through the SDK's log (LogOut).
package com.Player.Core.Utils;

import android.util.Log;

import com.Player.Source.LogOut;

public class LogUtil {
	public static final String TAG = "PlayerSdk";

	public static void LOGE(String msg) {
		LogOut.write(Log.ERROR, TAG, msg);
	}
}
