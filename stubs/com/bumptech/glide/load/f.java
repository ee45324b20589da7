// Stand-in for Glide's Options (obfuscated com.bumptech.glide.load.f).
package com.bumptech.glide.load;

public final class f {
}
