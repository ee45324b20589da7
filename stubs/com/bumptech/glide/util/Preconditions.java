// Stand-in for Glide's Preconditions.
package com.bumptech.glide.util;

public final class Preconditions {
	private Preconditions() {
	}

	/** checkNotNull */
	public static <T> T a(T arg) {
		if (arg == null) {
			throw new NullPointerException("Argument must not be null");
		}
		return arg;
	}
}
