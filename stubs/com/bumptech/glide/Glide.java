// Stand-in for the Glide image library's Glide entry point, under the obfuscated member names
// that the library classes in this project call.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class Glide {
	private static Glide glide;

	private final BitmapPool bitmapPool = new BitmapPool();

	/** get: the one instance. */
	public static synchronized Glide b(Context context) {
		if (glide == null) {
			glide = new Glide();
		}
		return glide;
	}

	/** getBitmapPool */
	public BitmapPool b() {
		return bitmapPool;
	}
}
