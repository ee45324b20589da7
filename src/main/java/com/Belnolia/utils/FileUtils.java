package com.Belnolia.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plain file helpers: text files, folders and file lists.
 */
public class FileUtils {
	/**
	 * The whole file as UTF-8 text, or null when it is missing or cannot be read.
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file with the text, creating its folder first.
	 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean isDirExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	/**
	 * Creates the folder and its parents when missing; false when it cannot be had.
	 */
	public static boolean ensureDir(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File dir = new File(path);
		if (dir.exists()) {
			return dir.isDirectory();
		}
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * The paths of the files under the folder and its subfolders whose extension is ext, in any
	 * case ("MP4" finds a.mp4 and b.MP4). Each folder is read in name order.
	 */
	public static List<String> listFiles(String path, String ext) {
		List<String> result = new ArrayList<String>();
		String suffix = "." + ext.toLowerCase(Locale.US);
		collectFiles(new File(path), suffix, result);
		return result;
	}

	private static void collectFiles(File dir, String suffix, List<String> result) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : sortFiles(files)) {
			if (file.isDirectory()) {
				collectFiles(file, suffix, result);
			} else if (file.getName().toLowerCase(Locale.US).endsWith(suffix)) {
				result.add(file.getPath());
			}
		}
	}

	/**
	 * Sorts the array in place by path name and returns it.
	 */
	public static File[] sortFiles(File[] files) {
		Arrays.sort(files);
		return files;
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
