// Stand-in for the closed camera SDK class ResponseDeviceSuperPasswordInfo: the reply to a super-password request.
package com.Player.web.response;

public class ResponseDeviceSuperPasswordInfo {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public String super_password;	// set for type 0
	}
}
