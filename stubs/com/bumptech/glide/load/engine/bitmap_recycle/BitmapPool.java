// Stand-in for Glide's BitmapPool.
package com.bumptech.glide.load.engine.bitmap_recycle;

public class BitmapPool {
}
