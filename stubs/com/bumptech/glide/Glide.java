// Stand-in for the Glide image library's Glide entry point, with the members that the library
// classes in this project call.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class Glide {
	private static Glide glide;

	private final BitmapPool bitmapPool = new BitmapPool();

	/** The one instance. */
	public static synchronized Glide get(Context context) {
		if (glide == null) {
			glide = new Glide();
		}
		return glide;
	}

	public BitmapPool getBitmapPool() {
		return bitmapPool;
	}
}
