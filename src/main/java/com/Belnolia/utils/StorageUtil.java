package com.Belnolia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Phone state the screens ask about (network type, language, permissions, storage) and the
 * thumbnail files of the device list.
 */
public class StorageUtil {
	/** Size of a DVR's merged thumbnail. */
	private static final int MERGED_WIDTH = 320;
	private static final int MERGED_HEIGHT = 240;

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isEnglish(Context context) {
		return "en".equals(language(context));
	}

	public static boolean isChinese(Context context) {
		return "zh".equals(language(context));
	}

	@SuppressWarnings("deprecation")
	private static String language(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale.getLanguage();
	}

	/**
	 * 1 when the permission is granted, 0 when it can be asked for (the manifest declares it),
	 * -1 when it cannot be had.
	 */
	public static int getPermissionState(Context context, String permission) {
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return 1;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String name : info.requestedPermissions) {
					if (permission.equals(name)) {
						return 0;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Whether the external storage, which holds the snapshots and recordings, is mounted for
	 * writing.
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder name that keeps one account's files apart: the non-empty parts joined by "_",
	 * with the characters that a file name cannot hold replaced by "_".
	 */
	public static String buildUserDirName(String user, String devId, String url) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { user, devId, url }) {
			if (part == null || part.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('_');
			}
			sb.append(part);
		}
		return sb.toString().replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static Bitmap decodeBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the image scaled down by a power of two to no less than width x height.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Draws a DVR's channel thumbnails (the files other than iconFile, in the given order) into
	 * one grid image of count cells, saves it as iconFile and returns it. With no channel
	 * thumbnail, the saved iconFile is returned, or null.
	 */
	public static Bitmap mergeThumbnails(File[] files, String iconFile, int count) {
		File icon = new File(iconFile);
		List<Bitmap> parts = new ArrayList<Bitmap>();
		for (File file : files) {
			if (count > 0 && parts.size() >= count) {
				break;
			}
			if (!file.isFile() || file.getAbsolutePath().equals(icon.getAbsolutePath())) {
				continue;
			}
			Bitmap bmp = decodeBitmap(file.getPath(), MERGED_WIDTH, MERGED_HEIGHT);
			if (bmp != null) {
				parts.add(bmp);
			}
		}
		if (parts.isEmpty()) {
			return decodeBitmap(iconFile);
		}

		int cells = Math.max(count, parts.size());
		int cols = (int) Math.ceil(Math.sqrt(cells));
		int rows = (cells + cols - 1) / cols;
		int cellW = MERGED_WIDTH / cols;
		int cellH = MERGED_HEIGHT / rows;
		Bitmap merged = Bitmap.createBitmap(cellW * cols, cellH * rows, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawColor(Color.BLACK);
		for (int i = 0; i < parts.size(); i++) {
			int left = (i % cols) * cellW;
			int top = (i / cols) * cellH;
			canvas.drawBitmap(parts.get(i), null, new Rect(left, top, left + cellW, top + cellH), null);
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(icon);
			merged.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		return merged;
	}
}
