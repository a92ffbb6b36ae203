// Stand-in for the Google Analytics SDK v2 Tracker (not served by Maven Central).
// It keeps every hit it is given, in order; nothing leaves the device.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	private final List<String> hits = new ArrayList<String>();

	Tracker() {
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hits.add("event\t" + category + "\t" + action + "\t" + label + "\t" + value);
	}

	public void sendView(String screenName) {
		hits.add("view\t" + screenName);
	}

	public List<String> getHits() {
		return hits;
	}
}
