// Stand-in for the closed camera SDK class LogOut: the SDK's log, written through android.util.Log
// and handed to the log writer threads (WriteAllLogThread, WriteDeepLogThread) while they run.
package com.Player.Source;

import android.content.Context;
import android.util.Log;

import com.Player.Core.Utils.CommenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogOut {
	private static final List<BlockingQueue<Object[]>> sinks = new CopyOnWriteArrayList<BlockingQueue<Object[]>>();
	private static String logDir;

	/** Sets the folder the log writers use when given none: path, or "log" in external storage. */
	public static void IniteWriteLog(Context context, String path) {
		logDir = path != null ? path : CommenUtil.getExternalStorageFile(context) + "/log";
	}

	public static String getLogDir() {
		return logDir;
	}

	public static void i(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	/** Logs a line and hands it, stamped, to every running writer: {priority, line}. */
	public static void write(int priority, String tag, String msg) {
		Log.println(priority, tag, msg == null ? "null" : msg);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " "
				+ "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + "/" + tag + ": " + msg;
		for (BlockingQueue<Object[]> q : sinks)
			q.offer(new Object[] { priority, line });
	}

	public static void addSink(BlockingQueue<Object[]> q) {
		sinks.add(q);
	}

	public static void removeSink(BlockingQueue<Object[]> q) {
		sinks.remove(q);
	}
}
