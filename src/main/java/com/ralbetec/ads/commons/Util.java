/*
 * Wraps platform lookups for the ad code: posting forms through the payment SDK's Util.post,
 * checking whether packages are installed, reading the device id and manifest meta-data, and
 * building a key store from a bundled certificate.
 */
package com.ralbetec.ads.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ralbetec.ads.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;

public class Util {

	public static String post(Context context, String url, Map<String, String> params)
			throws IOException {
		return com.ralbetec.asdk.commons.Util.post(context, url, params);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
	 * exception alone selects false.
	 */
	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getClientId(Context context) {
		return getMetaData(context, "client_id");
	}

	/**
	 * InAppPayPalActivity reads this same meta-data key as its server base URL.
	 */
	public static String getServerUrl(Context context) {
		return getMetaData(context, "com.ralbetec.server_url");
	}

	/**
	 * Reads the app's own manifest meta-data; a key that is absent gives null from
	 * Bundle.getString, and a failed lookup also returns null.
	 */
	private static String getMetaData(Context context, String name) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A key store trusting the certificate of the raw resource appotaks (PEM).
	 */
	public static KeyStore getKeyStore(Context context) {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream creates an empty store, and this has to happen before any
			// entry can be set.
			keyStore.load(null, null);
			InputStream in = context.getResources().openRawResource(R.raw.appotaks);
			keyStore.setCertificateEntry("appotaks",
					CertificateFactory.getInstance("X.509").generateCertificate(in));
			in.close();
			return keyStore;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
