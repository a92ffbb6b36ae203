// Stand-in for the Easy Facebook Android SDK login listener (not served by Maven Central), under the
// obfuscated names its callers use: a(session) on login, a() on logout, b() on a failed login.
package com.easy.facebook.android.facebook;

public interface d {
	void a(b_2 session);

	void a();

	void b();
}
