// Stand-in for Glide's BitmapPool (obfuscated com.bumptech.glide.load.engine.bitmap_recycle.e).
package com.bumptech.glide.load.engine.bitmap_recycle;

public class e {
}
