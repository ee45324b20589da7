// Stand-in for the Getui push SDK's push service that the app hands to PushManager: a plain
// Service, as no push server is reached.
package com.getui.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DemoPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
