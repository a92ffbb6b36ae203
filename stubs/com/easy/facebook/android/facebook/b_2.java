// Stand-in for the Easy Facebook Android SDK session (not served by Maven Central), under the
// obfuscated names its callers use: a() is the access token.
package com.easy.facebook.android.facebook;

public class b_2 {
	private final String accessToken;

	public b_2(String accessToken) {
		this.accessToken = accessToken;
	}

	public String a() {
		return accessToken;
	}
}
