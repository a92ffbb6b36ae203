// Stand-in for the Google Analytics SDK v2 Tracker (not served by Maven Central).
// No analytics service is reachable here: hits are not sent anywhere.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendView(String screenName) {
	}
}
