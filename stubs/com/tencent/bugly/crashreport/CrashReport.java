// Stand-in for the Bugly crash-reporting SDK's CrashReport: no report server; crashes stay with
// the app's own handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context) {
	}
}
