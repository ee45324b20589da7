// Stand-in for the RxPermissions library's Permission result (obfuscated com.e.b.a).
package com.e.b;

public class a {
	/** The permission's name. */
	public final String a;
	/** Whether it is granted. */
	public final boolean b;
	/** Denied, and Android would show a rationale before asking again. */
	public final boolean c;

	public a(String name, boolean granted, boolean showRationale) {
		this.a = name;
		this.b = granted;
		this.c = showRationale;
	}
}
