// Stand-in for RxBinding 2's RxView (obfuscated com.jakewharton.rxbinding2.a.o).
package com.jakewharton.rxbinding2.a;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.c.Stream;
import io.reactivex.functions.Cancellable;

public final class o {
	private static final Object CLICK = new Object();

	private o() {
	}

	/** clicks: one item per click on the view while subscribed. */
	public static Stream<Object> d(final View view) {
		return new Stream<Object>(Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(final ObservableEmitter<Object> emitter) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!emitter.isDisposed()) {
							emitter.onNext(CLICK);
						}
					}
				});
				emitter.setCancellable(new Cancellable() {
					@Override
					public void cancel() {
						view.setOnClickListener(null);
					}
				});
			}
		}));
	}
}
