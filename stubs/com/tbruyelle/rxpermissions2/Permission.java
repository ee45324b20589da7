// Stand-in for the RxPermissions library's Permission result.
package com.tbruyelle.rxpermissions2;

public class Permission {
	/** The permission's name. */
	public final String name;
	/** Whether it is granted. */
	public final boolean granted;
	/** Denied, and Android would show a rationale before asking again. */
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean showRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = showRationale;
	}
}
