// Stand-in for the closed camera SDK class WriteAllLogThread: writes every line logged through the
// SDK's log into AllLog.txt in the folder it is given, until setRun(false).
package com.Player.Core.Utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class WriteAllLogThread extends LogWriterThread {
	/** realTime: each line is flushed to the file at once, else once no line has come for 200 ms. */
	public WriteAllLogThread(Context context, String path, boolean realTime) {
		super(new File(dir(context, path), "AllLog.txt"), Log.VERBOSE, realTime);
	}
}
