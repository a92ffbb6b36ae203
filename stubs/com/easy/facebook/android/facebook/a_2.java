// Stand-in for the Easy Facebook Android SDK login manager (not served by Maven Central), under the
// obfuscated names its callers use. No Facebook service is reachable here, so a login never
// succeeds: every attempt ends in the listener's failure callback b().
package com.easy.facebook.android.facebook;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
	private final d listener;

	public a_2(Activity activity, String appId, String[] permissions) {
		this.listener = (d) activity;
	}

	/** Whether a saved session exists; this stand-in never keeps one. */
	public boolean e() {
		return false;
	}

	/** Reuses the saved session; there is none, so the login fails. */
	public void d() {
		listener.b();
	}

	/** Starts a login; Facebook cannot be reached, so the login fails. */
	public void a() {
		listener.b();
	}

	/** Takes the login dialog's result; no result here carries a session. */
	public void a(Intent data) {
		listener.b();
	}
}
