// Stand-in for Glide's LazyBitmapDrawableResource.
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class LazyBitmapDrawableResource implements Resource<BitmapDrawable> {
	private final BitmapDrawable drawable;

	private LazyBitmapDrawableResource(BitmapDrawable drawable) {
		this.drawable = drawable;
	}

	/** The bitmap as a BitmapDrawable resource, or null for no bitmap. */
	public static LazyBitmapDrawableResource obtain(Resources resources, BitmapPool bitmapPool, Bitmap bitmap) {
		return bitmap == null ? null : new LazyBitmapDrawableResource(new BitmapDrawable(resources, bitmap));
	}

	@Override
	public BitmapDrawable get() {
		return drawable;
	}
}
