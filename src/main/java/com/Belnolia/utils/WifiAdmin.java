package com.Belnolia.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: scan results, the network it is on, and joining a network. The connect
 * callback always runs on the main thread.
 */
public class WifiAdmin {
	private static final String TAG = "WifiAdmin";
	/** How long a connect waits for the phone to be on the asked network. */
	private static final long CONNECT_TIMEOUT_MS = 15000;
	private static final long CONNECT_POLL_MS = 500;

	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
	}

	/**
	 * onConnecting when the attempt starts; then onConnectResult with whether the phone got on the
	 * network in time, or onConnectFailed when the network could not even be set up.
	 */
	public interface WifiConnectCallback {
		void onConnecting();

		void onConnectResult(boolean isSuccess);

		void onConnectFailed();
	}

	private final WifiManager wifiManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Starts a new scan and returns the latest results (a copy; empty when there are none).
	 */
	@SuppressWarnings("deprecation")
	public List<ScanResult> getScanResults() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}

	/**
	 * The SSID of the network the phone is on, without quotes; "" when it is on none.
	 */
	public String getCurrentSsid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The security of the network the phone is on, from its scan result; WIFICIPHER_NOPASS when
	 * it is open or not found.
	 */
	public WifiCipherType getCipherType() {
		String ssid = getCurrentSsid();
		List<ScanResult> results = wifiManager.getScanResults();
		if (ssid.length() == 0 || results == null) {
			return WifiCipherType.WIFICIPHER_NOPASS;
		}
		for (ScanResult result : results) {
			if (ssid.equals(result.SSID)) {
				return cipherOf(result.capabilities);
			}
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}

	private static WifiCipherType cipherOf(String capabilities) {
		if (capabilities == null) {
			return WifiCipherType.WIFICIPHER_NOPASS;
		}
		if (capabilities.contains("WEP")) {
			return WifiCipherType.WIFICIPHER_WEP;
		}
		if (capabilities.contains("WPA") || capabilities.contains("PSK") || capabilities.contains("SAE")
				|| capabilities.contains("RSN")) {
			return WifiCipherType.WIFICIPHER_WPA;
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}

	/**
	 * Joins the network on a worker thread and reports through the callback on the main thread.
	 */
	public void connect(final String ssid, final String password, final WifiCipherType type,
			final WifiConnectCallback callback) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onConnecting();
			}
		});
		new Thread() {
			@Override
			public void run() {
				final boolean configured = startConnect(ssid, password, type);
				final boolean connected = configured && waitForNetwork(ssid);
				runOnMain(new Runnable() {
					@Override
					public void run() {
						if (configured) {
							callback.onConnectResult(connected);
						} else {
							callback.onConnectFailed();
						}
					}
				});
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private boolean startConnect(String ssid, String password, WifiCipherType type) {
		if (ssid == null || ssid.length() == 0) {
			return false;
		}
		try {
			if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
				return false;
			}
			// A stored network of the same name is replaced, so that the new password is used.
			List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
			if (configs != null) {
				for (WifiConfiguration config : configs) {
					if (quote(ssid).equals(config.SSID)) {
						wifiManager.removeNetwork(config.networkId);
					}
				}
			}
			int netId = wifiManager.addNetwork(buildConfig(ssid, password, type));
			if (netId == -1) {
				return false;
			}
			if (!wifiManager.enableNetwork(netId, true)) {
				return false;
			}
			wifiManager.reconnect();
			return true;
		} catch (SecurityException e) {
			Log.w(TAG, "connect to " + ssid + " refused: " + e.getMessage());
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private static WifiConfiguration buildConfig(String ssid, String password, WifiCipherType type) {
		if (password == null) {
			password = "";
		}
		if (type == null) {
			type = password.length() == 0 ? WifiCipherType.WIFICIPHER_NOPASS : WifiCipherType.WIFICIPHER_WPA;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quote(ssid);
		switch (type) {
		case WIFICIPHER_WEP:
			// A WEP key of 10, 26 or 58 hex digits is given as it is, any other as text.
			config.wepKeys[0] = password.matches("([0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58})")
					? password : quote(password);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = quote(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}

	/**
	 * Waits until the phone is on the network, or the time is up.
	 */
	private boolean waitForNetwork(String ssid) {
		long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
		while (true) {
			if (ssid.equals(getCurrentSsid())) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(CONNECT_POLL_MS);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	private static String quote(String text) {
		return "\"" + text + "\"";
	}

	private void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}
}
