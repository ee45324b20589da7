// Stand-in for Glide's ResourceTranscoder (obfuscated com.bumptech.glide.load.resource.e.d).
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.q;
import com.bumptech.glide.load.f;

public interface d<Z, R> {
	/** transcode */
	q<R> a(q<Z> toTranscode, f options);
}
