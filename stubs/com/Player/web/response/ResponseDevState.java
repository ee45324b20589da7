// Stand-in for the closed camera SDK class ResponseDevState: the reply carrying device states.
package com.Player.web.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDevState {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public List<DevState> devs = new ArrayList<DevState>();
	}
}
