// Stand-in for the Easy Facebook Android SDK graph client (not served by Maven Central), under the
// obfuscated names its callers use. Facebook cannot be reached, so every call fails with c.a_2.
package com.easy.facebook.android.a;

import java.util.List;

import com.easy.facebook.android.b.ad;
import com.easy.facebook.android.b.w;
import com.easy.facebook.android.c.a_2;

public class b_2 {

	public b_2(com.easy.facebook.android.facebook.b_2 session) {
	}

	/** The signed-in user's account. */
	public ad b() throws a_2 {
		throw new a_2("Facebook is not available");
	}

	/** The signed-in user's friends. */
	public List<w> a() throws a_2 {
		throw new a_2("Facebook is not available");
	}

	/** Posts on the user's wall and returns the post id. */
	public String a(String message, String tags, String picture, String link, String name) throws a_2 {
		throw new a_2("Facebook is not available");
	}
}
