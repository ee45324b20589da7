// Stand-in for Glide's Preconditions (obfuscated com.bumptech.glide.h.i).
package com.bumptech.glide.h;

public final class i {
	private i() {
	}

	/** checkNotNull */
	public static <T> T a(T arg) {
		if (arg == null) {
			throw new NullPointerException("Argument must not be null");
		}
		return arg;
	}
}
