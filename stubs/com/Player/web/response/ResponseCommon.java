// Stand-in for the closed camera SDK class ResponseCommon: a cloud reply that carries only its result.
package com.Player.web.response;

public class ResponseCommon {
	public ResponseHeader h;
	public ResponseHeader header;	// the same header, read under this name by some callers
	public boolean isLocalLogin;	// a login reply: true for the local list's user

	public ResponseCommon(int code) {
		h = new ResponseHeader(code);
		header = h;
	}
}
