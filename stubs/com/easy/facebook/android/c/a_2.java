// Stand-in for the Easy Facebook Android SDK error (not served by Maven Central), under the
// obfuscated name its callers use.
package com.easy.facebook.android.c;

public class a_2 extends Exception {

	public a_2(String message) {
		super(message);
	}
}
