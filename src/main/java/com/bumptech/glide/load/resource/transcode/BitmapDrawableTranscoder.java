package com.bumptech.glide.load.resource.transcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;

/**
 * A resource transcoder that converts Bitmaps into BitmapDrawables.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    /**
     * Delegates to the two-argument constructor, taking the Resources from the given context.
     */
    public BitmapDrawableTranscoder(Context context) {
        this(context.getResources(), Glide.get(context).getBitmapPool());
    }

    /**
     * Both arguments pass through Preconditions.checkNotNull before being stored. The Context
     * constructor also ends up here.
     */
    public BitmapDrawableTranscoder(Resources resources, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        this.resources = Preconditions.checkNotNull(resources);
        this.bitmapPool = Preconditions.checkNotNull(bitmapPool);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, com.bumptech.glide.load.Options options) {
        // The result is built from the stored resources and pool plus the value taken from the
        // incoming resource.
        return LazyBitmapDrawableResource.obtain(this.resources, this.bitmapPool, toTranscode.get());
    }
}
