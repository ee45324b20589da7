// Stand-in for Glide's Request (obfuscated com.bumptech.glide.request.c).
package com.bumptech.glide.request;

public interface c {
}
