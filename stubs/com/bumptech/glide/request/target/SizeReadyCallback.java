// Stand-in for Glide's SizeReadyCallback.
package com.bumptech.glide.request.target;

public interface SizeReadyCallback {
}
