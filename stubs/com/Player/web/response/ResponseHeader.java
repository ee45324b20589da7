// Stand-in for the closed camera SDK class ResponseHeader: the header of every cloud reply (code in e, the same in code).
package com.Player.web.response;

public class ResponseHeader {
	public int e;
	public int code;

	public ResponseHeader(int code) {
		this.e = code;
		this.code = code;
	}
}
