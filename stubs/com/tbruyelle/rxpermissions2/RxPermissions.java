// Stand-in for the RxPermissions library: asks Android's own permission system for the
// permissions of the Activity it was built with and answers through a stream.
package com.tbruyelle.rxpermissions2;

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
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class RxPermissions {
	/** Tag of the headless fragment that waits for the answers. */
	public static final String TAG = "com.tbruyelle.rxpermissions2.RxPermissions";

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/** One Boolean, true when every permission is granted. */
	public Observable<Boolean> request(String... permissions) {
		return allGranted(ask(permissions));
	}

	/** One result per permission, in the order given. */
	public Observable<Permission> requestEach(String... permissions) {
		return ask(permissions);
	}

	/** Asks for the permissions on every upstream item and emits whether all are granted. */
	public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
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

	private static Observable<Boolean> allGranted(Observable<Permission> results) {
		return results.all(new Predicate<Permission>() {
			@Override
			public boolean test(Permission result) {
				return result.granted;
			}
		}).toObservable();
	}

	private Observable<Permission> ask(final String... permissions) {
		return Observable.defer(new Callable<ObservableSource<Permission>>() {
			@Override
			public ObservableSource<Permission> call() {
				List<String> missing = new ArrayList<String>();
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						missing.add(permission);
					}
				}
				Single<List<Permission>> answers = missing.isEmpty() ? Single.just(new ArrayList<Permission>())
						: host().request(missing.toArray(new String[0]));
				return answers.flatMapObservable(new Function<List<Permission>, ObservableSource<Permission>>() {
					@Override
					public ObservableSource<Permission> apply(List<Permission> answered) {
						List<Permission> all = new ArrayList<Permission>();
						for (String permission : permissions) {
							Permission found = new Permission(permission, true, false);
							for (Permission result : answered) {
								if (result.name.equals(permission)) {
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
	private RxPermissionsFragment host() {
		FragmentManager manager = activity.getFragmentManager();
		RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RxPermissionsFragment();
			manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
		}
		return fragment;
	}
}
