package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google API client (shrunk name): connecting always succeeds, posted to the
 * main thread like a real connection, and then runs the given success callback.
 */
public class c {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable onConnected;
	private boolean connected = false;

	public c(Runnable onConnected) {
		this.onConnected = onConnected;
	}

	/** @return whether the client is connected */
	public boolean i() {
		return connected;
	}

	/** Connect */
	public void e() {
		handler.post(new Runnable() {
			public void run() {
				if(!connected) {
					connected = true;
					onConnected.run();
				}
			}
		});
	}

	/** Disconnect */
	public void disconnect() {
		connected = false;
	}
}
