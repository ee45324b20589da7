// Stand-in for the Umeng analytics SDK's UMConfigure: no analytics server, nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
	}

	public static void setLogEnabled(boolean enabled) {
	}
}
