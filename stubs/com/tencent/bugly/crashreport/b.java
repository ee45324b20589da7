// Stand-in for the Bugly crash-reporting SDK (obfuscated com.tencent.bugly.crashreport.b): no
// report server; crashes stay with the app's own handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class b {
	/** init */
	public static void a(Context context) {
	}
}
