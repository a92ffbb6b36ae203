// Stand-in for the Easy Facebook Android SDK friend record (not served by Maven Central), under the
// obfuscated names its callers use: a()/a(boolean) selected flag, b() picture URL, c() id, d() name.
package com.easy.facebook.android.b;

public class w {
	private boolean selected;
	private String picture;
	private String id;
	private String name;

	public boolean a() {
		return selected;
	}

	public void a(boolean selected) {
		this.selected = selected;
	}

	public String b() {
		return picture;
	}

	public String c() {
		return id;
	}

	public String d() {
		return name;
	}
}
