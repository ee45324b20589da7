package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * Receives a loaded resource, the placeholder drawables and the request bound to it.
 */
public interface Target<R> extends com.bumptech.glide.manager.LifecycleListener {

  /**
   * Holds Integer.MIN_VALUE, the smallest int, so it cannot match any non-negative value.
   */
  int c = Integer.MIN_VALUE;

  @Nullable
  com.bumptech.glide.request.Request a();

  void a(@Nullable Drawable drawable);

  void a(SizeReadyCallback callback);

  void a(@Nullable com.bumptech.glide.request.Request request);

  /**
   * Hands over the loaded resource together with the transition to apply to it.
   */
  void a(R resource, com.bumptech.glide.request.transition.Transition<? super R> transition);

  void b(@Nullable Drawable drawable);

  void b(SizeReadyCallback callback);

  void c(@Nullable Drawable drawable);
}
