// Stand-in for Glide's SizeReadyCallback (obfuscated com.bumptech.glide.request.a.m).
package com.bumptech.glide.request.a;

public interface m {
}
