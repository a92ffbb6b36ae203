// Stand-in for Google Play services' GoogleAuthUtil (play-services is not served by Maven Central).
// There is no Google account service here, so no token is ever issued: getToken always throws.
package com.google.android.gms.auth;

import java.io.IOException;

import android.content.Context;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		throw new GoogleAuthException("Google Play services are not available");
	}
}
