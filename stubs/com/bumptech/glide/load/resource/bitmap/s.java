// Stand-in for Glide's BitmapDrawable resource (obfuscated com.bumptech.glide.load.resource.bitmap.s).
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.e;
import com.bumptech.glide.load.engine.q;

public class s implements q<BitmapDrawable> {
	private final BitmapDrawable drawable;

	private s(BitmapDrawable drawable) {
		this.drawable = drawable;
	}

	/** obtain: the bitmap as a BitmapDrawable resource, or null for no bitmap. */
	public static s a(Resources resources, e bitmapPool, Bitmap bitmap) {
		return bitmap == null ? null : new s(new BitmapDrawable(resources, bitmap));
	}

	@Override
	public BitmapDrawable c() {
		return drawable;
	}
}
