// Stand-in for the Easy Facebook Android SDK user record (not served by Maven Central), under the
// obfuscated names its callers use: a() name, b() first name, c() last name, d() e-mail.
package com.easy.facebook.android.b;

public class ad {
	private String name;
	private String firstName;
	private String lastName;
	private String email;

	public String a() {
		return name;
	}

	public String b() {
		return firstName;
	}

	public String c() {
		return lastName;
	}

	public String d() {
		return email;
	}
}
