// Stand-in for the closed camera SDK class CommenUtil: where the SDK keeps its files.
package com.Player.Core.Utils;

import android.content.Context;
import android.os.Environment;

public class CommenUtil {
	/** The external storage folder, or the app's own files folder when none is mounted. */
	public static String getExternalStorageFile(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		return context.getFilesDir().getAbsolutePath();
	}
}
