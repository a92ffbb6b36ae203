// Stand-in for the GCM client library's GCMRegistrar (gcm.jar, not served by Maven Central).
// There is no GCM service here: register sends nothing, and the registration id stays "" until
// GCMBaseIntentService is handed one by a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static void onDestroy(Context context) {
		// The real library unregisters its retry receiver here; this stand-in holds none.
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
