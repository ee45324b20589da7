package com.Belnolia.utils;

import com.Player.Core.PlayerClient;

/**
 * Keeps the SDK client for the running app: the thread lives while isRunning holds and, when
 * the app clears it, releases the client once (released tells that it has been).
 */
public class PlayerManager extends Thread {
	public static volatile boolean isRunning = true;
	public static volatile boolean released = false;

	private final PlayerClient client;

	public PlayerManager(PlayerClient client) {
		super("PlayerManager");
		this.client = client;
		isRunning = true;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (isRunning) {
				sleep(500);
			}
		} catch (InterruptedException e) {
			return;
		}
		release();
	}

	private void release() {
		synchronized (PlayerManager.class) {
			if (released || client == null) {
				return;
			}
			released = true;
		}
		client.RealseClient();
	}
}
