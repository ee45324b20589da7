package com.Belnolia.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log switch and its crash log.
 */
public class LogUtils {
	/** Turns the app's own log copy (AppMain.dumpLogcatToFile) on. */
	public static boolean logEnabled = false;

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Appends the time, the thread and the stack trace of a crash to the file at path, making its
	 * folder when needed.
	 */
	public static synchronized boolean writeCrashLog(Throwable ex, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(file, true));
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			out.println("---- " + time + " " + Thread.currentThread().getName());
			ex.printStackTrace(out);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e("LogUtils", "writeCrashLog " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
