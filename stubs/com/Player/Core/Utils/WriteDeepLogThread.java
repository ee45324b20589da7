// Stand-in for the closed camera SDK class WriteDeepLogThread: writes the lines logged through the
// SDK's log at priority logType (android.util.Log.VERBOSE..ERROR) or above into the named file in
// the folder it is given, until setRun(false).
package com.Player.Core.Utils;

import android.content.Context;

import java.io.File;

public class WriteDeepLogThread extends LogWriterThread {
	public WriteDeepLogThread(Context context, String path, String fileName, int logType) {
		super(new File(dir(context, path), fileName == null ? "DeepLog.txt" : fileName), logType, true);
	}
}
