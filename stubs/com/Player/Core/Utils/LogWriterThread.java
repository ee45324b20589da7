// Part of the stand-in for the closed camera SDK: what its two log writer threads share. Writes
// the lines logged through LogOut (at or above a priority) into a file until setRun(false).
package com.Player.Core.Utils;

import android.content.Context;

import com.Player.Source.LogOut;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

abstract class LogWriterThread extends Thread {
	private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private volatile boolean run = true;
	private final File file;
	private final int minPriority;
	private final boolean flushEachLine;

	LogWriterThread(File file, int minPriority, boolean flushEachLine) {
		this.file = file;
		this.minPriority = minPriority;
		this.flushEachLine = flushEachLine;
		LogOut.addSink(queue);
	}

	public void setRun(boolean run) {
		this.run = run;
		if (!run)
			LogOut.removeSink(queue);
	}

	@Override
	public void run() {
		Writer out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileWriter(file, true);
			while (run || !queue.isEmpty()) {
				Object[] item = queue.poll(200, TimeUnit.MILLISECONDS);
				if (item == null) {
					out.flush();
					continue;
				}
				if ((Integer) item[0] >= minPriority) {
					out.write((String) item[1]);
					out.write("\n");
					if (flushEachLine)
						out.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LogOut.removeSink(queue);
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static File dir(Context context, String path) {
		if (path != null)
			return new File(path);
		if (LogOut.getLogDir() != null)
			return new File(LogOut.getLogDir());
		return new File(CommenUtil.getExternalStorageFile(context), "log");
	}
}
