// Stand-in for Google Analytics SDK v2 EasyTracker (not served by Maven Central).
// No analytics service is reachable here: nothing is tracked or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;
	private static final Tracker tracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
