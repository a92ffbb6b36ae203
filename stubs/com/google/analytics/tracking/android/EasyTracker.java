// Stand-in for Google Analytics SDK v2 EasyTracker (not served by Maven Central).
// Nothing is sent anywhere: the tracker keeps the hits it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;
	private static Tracker tracker = new Tracker();
	private Context context;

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
		this.context = context;
	}

	public void activityStart(Activity activity) {
		setContext(activity);
	}

	public void activityStop(Activity activity) {
	}
}
