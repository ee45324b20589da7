// Stand-in for the Getui push SDK's PushManager: no push server; it hands out this install's
// client id once initialised.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private static final String PREFS = "push_sdk";

	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Starts the client: the id made on the first run of this install is kept in preferences. */
	public synchronized void initialize(Context context, Class<?> pushServiceClass) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
	}

	public synchronized void registerPushIntentService(Context context, Class<?> intentServiceClass) {
	}

	/** The client id, or null before initialize. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
