// Stand-in for the Facebook Android SDK 3.x AppEventsLogger (only an AAR on Maven Central).
// No Facebook service is reachable here, so app activations are not reported anywhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}
}
