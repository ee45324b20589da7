// Stand-in for the closed camera SDK class ResponseServer: the reply naming the best server.
package com.Player.web.response;

public class ResponseServer {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public String ust_ip;
	}
}
