// Stand-in for the RxPermissions library's headless fragment: it asks the activity for
// permissions and hands each answer to the stream that waits for it.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class RxPermissionsFragment extends Fragment {
	private static final int FIRST_REQUEST_CODE = 0x4e00;

	/** A request that has not been answered yet. */
	private static class Pending {
		int code;
		String[] permissions;
		SingleEmitter<List<Permission>> emitter;
		/** The activity was paused after the request, as the system's permission dialog does. */
		boolean paused;
	}

	private final List<Pending> pending = new ArrayList<Pending>();
	private int nextCode = FIRST_REQUEST_CODE;

	public RxPermissionsFragment() {
		setRetainInstance(true);
	}

	Single<List<Permission>> request(final String[] permissions) {
		return Single.create(new SingleOnSubscribe<List<Permission>>() {
			@Override
			public void subscribe(SingleEmitter<List<Permission>> emitter) {
				Pending request = new Pending();
				request.code = nextCode;
				nextCode = nextCode == FIRST_REQUEST_CODE + 0xff ? FIRST_REQUEST_CODE : nextCode + 1;
				request.permissions = permissions;
				request.emitter = emitter;
				pending.add(request);
				ActivityCompat.requestPermissions(getActivity(), permissions, request.code);
			}
		});
	}

	/** The answer to a request made here; the results follow the order of permissions. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (Pending request : new ArrayList<Pending>(pending)) {
			if (request.code == requestCode) {
				List<String> names = new ArrayList<String>();
				for (String permission : permissions) {
					names.add(permission);
				}
				List<Permission> results = new ArrayList<Permission>();
				for (String permission : request.permissions) {
					int i = names.indexOf(permission);
					boolean granted = i >= 0 && i < grantResults.length
							? grantResults[i] == PackageManager.PERMISSION_GRANTED : isGranted(permission);
					results.add(result(permission, granted));
				}
				answer(request, results);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (Pending request : pending) {
			request.paused = true;
		}
	}

	/** Coming back after the permission dialog: the answer is the permissions' state now. */
	@Override
	public void onResume() {
		super.onResume();
		for (Pending request : new ArrayList<Pending>(pending)) {
			if (request.paused) {
				List<Permission> results = new ArrayList<Permission>();
				for (String permission : request.permissions) {
					results.add(result(permission, isGranted(permission)));
				}
				answer(request, results);
			}
		}
	}

	private void answer(Pending request, List<Permission> results) {
		pending.remove(request);
		request.emitter.onSuccess(results);
	}

	private boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	private Permission result(String permission, boolean granted) {
		Activity activity = getActivity();
		boolean rationale = !granted && activity != null
				&& ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		return new Permission(permission, granted, rationale);
	}
}
