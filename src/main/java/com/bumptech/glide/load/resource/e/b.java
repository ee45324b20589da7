package com.bumptech.glide.load.resource.e;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h.i;
import com.bumptech.glide.load.engine.q;
import com.bumptech.glide.load.resource.bitmap.s;

/**
 * A resource transcoder that converts Bitmaps into BitmapDrawables.
 */
public class b implements d<Bitmap, BitmapDrawable> {
    private final Resources resources;
    private final com.bumptech.glide.load.engine.bitmap_recycle.e bitmapPool;

    /**
     * Delegates to the two-argument constructor, taking the Resources from the given context.
     */
    public b(Context context) {
        this(context.getResources(), Glide.b(context).b());
    }

    /**
     * Both arguments pass through i.a before being stored. The Context constructor also ends up
     * here.
     */
    public b(Resources resources, com.bumptech.glide.load.engine.bitmap_recycle.e bitmapPool) {
        this.resources = i.a(resources);
        this.bitmapPool = i.a(bitmapPool);
    }

    @Override
    public q<BitmapDrawable> a(q<Bitmap> toTranscode, com.bumptech.glide.load.f options) {
        // The result is built from the stored resources and pool plus the value taken from the
        // incoming resource.
        return s.a(this.resources, this.bitmapPool, toTranscode.c());
    }
}
