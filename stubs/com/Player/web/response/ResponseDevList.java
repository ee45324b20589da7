// Stand-in for the closed camera SDK class ResponseDevList: the reply carrying a device list.
package com.Player.web.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDevList {
	public ResponseHeader h;
	public Body b;

	public static class Body {
		public List<DevItemInfo> nodes = new ArrayList<DevItemInfo>();
	}
}
