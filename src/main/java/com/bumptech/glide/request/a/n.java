package com.bumptech.glide.request.a;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * Receives a loaded resource, the placeholder drawables and the request bound to it.
 */
public interface n<R> extends com.bumptech.glide.d.i {

  /**
   * Holds Integer.MIN_VALUE, the smallest int, so it cannot match any non-negative value.
   */
  int c = Integer.MIN_VALUE;

  @Nullable
  com.bumptech.glide.request.c a();

  void a(@Nullable Drawable drawable);

  void a(m callback);

  void a(@Nullable com.bumptech.glide.request.c request);

  /**
   * Hands over the loaded resource together with the transition to apply to it.
   */
  void a(R resource, com.bumptech.glide.request.b.f<? super R> transition);

  void b(@Nullable Drawable drawable);

  void b(m callback);

  void c(@Nullable Drawable drawable);
}
