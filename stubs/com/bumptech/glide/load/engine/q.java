// Stand-in for Glide's Resource (obfuscated com.bumptech.glide.load.engine.q).
package com.bumptech.glide.load.engine;

public interface q<Z> {
	/** get: the resource's value. */
	Z c();
}
