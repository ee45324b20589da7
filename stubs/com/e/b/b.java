// Stand-in for the RxPermissions library (obfuscated com.e.b.b): asks Android's own permission
// system for the permissions of the Activity it was built with and answers through a stream.
package com.e.b;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.c.Stream;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class b {
	/** Tag of the headless fragment that waits for the answers. */
	public static final String TAG = "com.e.b.b";

	private final Activity activity;

	public b(Activity activity) {
		this.activity = activity;
	}

	/** request: one Boolean, true when every permission is granted. */
	public Stream<Boolean> c(String... permissions) {
		return new Stream<Boolean>(allGranted(ask(permissions)));
	}

	/** requestEach: one result per permission, in the order given. */
	public Stream<a> d(String... permissions) {
		return new Stream<a>(ask(permissions));
	}

	/** ensure: asks for the permissions on every upstream item and emits whether all are granted. */
	public <T> ObservableTransformer<T, Boolean> a(final String... permissions) {
		return new ObservableTransformer<T, Boolean>() {
			@Override
			public ObservableSource<Boolean> apply(Observable<T> upstream) {
				return upstream.concatMap(new Function<T, ObservableSource<Boolean>>() {
					@Override
					public ObservableSource<Boolean> apply(T item) {
						return allGranted(ask(permissions));
					}
				});
			}
		};
	}

	private static Observable<Boolean> allGranted(Observable<a> results) {
		return results.all(new Predicate<a>() {
			@Override
			public boolean test(a result) {
				return result.b;
			}
		}).toObservable();
	}

	private Observable<a> ask(final String... permissions) {
		return Observable.defer(new Callable<ObservableSource<a>>() {
			@Override
			public ObservableSource<a> call() {
				List<String> missing = new ArrayList<String>();
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						missing.add(permission);
					}
				}
				Single<List<a>> answers = missing.isEmpty() ? Single.just((List<a>) new ArrayList<a>())
						: host().request(missing.toArray(new String[0]));
				return answers.flatMapObservable(new Function<List<a>, ObservableSource<a>>() {
					@Override
					public ObservableSource<a> apply(List<a> answered) {
						List<a> all = new ArrayList<a>();
						for (String permission : permissions) {
							a found = new a(permission, true, false);
							for (a result : answered) {
								if (result.a.equals(permission)) {
									found = result;
								}
							}
							all.add(found);
						}
						return Observable.fromIterable(all);
					}
				});
			}
		});
	}

	/** The activity's headless fragment, added on first use. */
	private c host() {
		FragmentManager manager = activity.getFragmentManager();
		c fragment = (c) manager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new c();
			manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
		}
		return fragment;
	}
}
