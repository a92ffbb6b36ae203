/*
 * Helpers of the payment SDK: a blocking form POST that returns the reply body, an expiry test for
 * saved tokens, a lowercase MD5 hex digest and removal of the saved login from preferences. The ad
 * code's Util.post forwards to post here.
 */
package com.ralbetec.asdk.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Util {

	/**
	 * Posts the params as a form to the url and returns the reply body.
	 */
	public static String post(Context context, String url, Map<String, String> params)
			throws IOException {
		// Joins the entries in the map's iteration order and encodes each key and value as UTF-8:
		// {"a": "1 2", "b": null} becomes "a=1+2&b=null", because String.valueOf turns null into
		// "null".
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		// The call blocks until the whole reply is read, so it has to run off Android's main
		// thread, where network access throws.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException for error status codes, so a failed request
			// reaches the caller as an exception rather than as a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				result.write(buffer, 0, read);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * True when the saved expiry (Unix seconds) has passed or is not a number.
	 */
	public static boolean checkExpired(String expires) {
		if (TextUtils.isEmpty(expires))
			return true;
		try {
			// Seconds are scaled to milliseconds before comparing: "100" becomes 100000 ms, long
			// past, so it counts as expired; an expiry equal to now also counts as expired.
			return Long.parseLong(expires) * 1000 <= System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public static String generateHashMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so each of the 16 digest bytes
				// becomes two hex digits, 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs out: removes the saved token, refresh token, expiry and login flag.
	 */
	public static void clearPref(Context context) {
		// Uses the preferences file named after the package; all four removals go through one
		// editor, and commit writes them synchronously.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		pref.edit().remove("com.ralbetec.asdk.access_token").remove("refresh_token")
				.remove("expires").remove("is_login").commit();
	}
}
