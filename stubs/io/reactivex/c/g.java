// Stand-in for RxJava 2's Consumer under its obfuscated name (io.reactivex.functions.Consumer):
// a Consumer whose accept hands on to a.
package io.reactivex.c;

import io.reactivex.functions.Consumer;

public interface g<T> extends Consumer<T> {
	void a(T t) throws Exception;

	@Override
	default void accept(T t) throws Exception {
		a(t);
	}
}
