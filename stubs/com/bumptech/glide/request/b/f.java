// Stand-in for Glide's Transition (obfuscated com.bumptech.glide.request.b.f).
package com.bumptech.glide.request.b;

public interface f<R> {
}
