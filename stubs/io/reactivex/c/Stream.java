// Stand-in for the obfuscated RxJava 2 Observable that the permission and view-binding libraries
// return: a thin wrapper over a real io.reactivex.Observable, with the obfuscated member names.
package io.reactivex.c;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class Stream<T> {
	private final Observable<T> source;

	public Stream(Observable<T> source) {
		this.source = source;
	}

	/** compose: applies a transformer to this stream. */
	public <R> Stream<R> a(ObservableTransformer<? super T, ? extends R> transformer) {
		return new Stream<R>(source.compose(transformer));
	}

	/** subscribe */
	public Disposable j(Consumer<? super T> onNext) {
		return source.subscribe(onNext);
	}
}
