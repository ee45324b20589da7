// Stand-in for Glide's LifecycleListener (obfuscated com.bumptech.glide.d.i).
package com.bumptech.glide.d;

public interface i {
}
