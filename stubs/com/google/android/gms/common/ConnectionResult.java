// Stand-in for Google Play services' ConnectionResult (play-services is not served by Maven Central).
// The only result here is "service missing", which has no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}
}
