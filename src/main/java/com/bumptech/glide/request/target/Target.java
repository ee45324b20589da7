/*
 * Defines the callback contract for an image load. The loader reports the start with a
 * placeholder, asks the target for its size through a SizeReadyCallback, then delivers the
 * resource with a transition or a failure drawable, and finally clears it; the target also keeps
 * the request tied to it.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * Receives a loaded resource, the placeholder drawables and the request bound to it.
 */
public interface Target<R> extends com.bumptech.glide.manager.LifecycleListener {

  int SIZE_ORIGINAL = Integer.MIN_VALUE;

  @Nullable
  com.bumptech.glide.request.Request getRequest();

  void onLoadStarted(@Nullable Drawable drawable);

  void getSize(SizeReadyCallback callback);

  void setRequest(@Nullable com.bumptech.glide.request.Request request);

  void onResourceReady(R resource, com.bumptech.glide.request.transition.Transition<? super R> transition);

  void onLoadFailed(@Nullable Drawable drawable);

  void removeCallback(SizeReadyCallback callback);

  void onLoadCleared(@Nullable Drawable drawable);
}
