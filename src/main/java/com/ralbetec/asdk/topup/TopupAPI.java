/*
 * Lazily created singleton that opens a top-up page in BrowserActivity. setContext must run first:
 * it keeps the context and reads the client secret, callback URI and server URL from the app's
 * manifest meta-data. topupTYM checks the token saved by AccessTokenUtil and falls back to UserAPI
 * login when the token is missing or expired; otherwise it signs and opens the top-up URL.
 * getPaymentDetails hands the work to UserAPI with this instance's context.
 */
package com.ralbetec.asdk.topup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.asdk.callback.PaymentDetailsCallback;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.commons.Util;
import com.ralbetec.asdk.topup.browser.BrowserActivity;
import com.ralbetec.asdk.user.UserAPI;

import java.util.List;

public class TopupAPI {

	private static final String TAG = TopupAPI.class.getSimpleName();
	private String clientSecret;
	private String callbackURI;
	private String serverUrl;
	/**
	 * volatile makes the double-checked locking in getInstance hold, so no thread sees a partly
	 * built instance.
	 */
	private static volatile TopupAPI defaultInstance;
	private Context context;

	public static TopupAPI getInstance() {
		if (defaultInstance == null) {
			synchronized (TopupAPI.class) {
				// This second check, made inside the lock, stops two threads that both passed the
				// first check from each creating an instance.
				if (defaultInstance == null)
					defaultInstance = new TopupAPI();
			}
		}
		return defaultInstance;
	}

	public TopupAPI setContext(Context context) {
		this.context = context;

		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// Without a meta-data bundle the three fields keep their earlier values, which are
			// null on the first call.
			if (null != bundle) {
				clientSecret = bundle.getString("client_secret");
				callbackURI = bundle.getString("callback_uri");
				serverUrl = bundle.getString("com.ralbetec.server_url");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return this;
	}

	public Context getContext() {
		return context;
	}

	public void topupTYM(List<String> arrScope, String username) {
		String access_token = AccessTokenUtil.getInstance().init(context).getSavedAccessToken();

		if (TextUtils.isEmpty(access_token))
			UserAPI.getInstance().setContext(context).login(arrScope);
		else {
			String check = AccessTokenUtil.getInstance().init(context).getAccessTokenExpires();
			if (Util.checkExpired(check)) {
				AccessTokenUtil.getInstance().init(context).clear();
				UserAPI.getInstance().setContext(context).login(arrScope);
			} else {
				// MD5 over the token, callback URI, the literal "topup" and the client secret,
				// joined in that order; a null part enters as the text "null".
				String hash = Util.generateHashMD5(access_token + callbackURI + "topup" + clientSecret);
				// serverUrl becomes part of the format pattern, so it needs a trailing slash
				// before "pay/", and any % in it would be read as a format specifier.
				String url = String
						.format(serverUrl + "pay/payment?access_token=%1$s&callback_uri=%2$s&type=topup&hash=%3$s",
								access_token
								, callbackURI
								, hash);

				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("browse_action", "topup");
				intent.putExtra("url_to_load", url);
				intent.putExtra("redirect_uri", callbackURI);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Requests payment details in the background and reports them to the callback.
	 * 
	 * @param accessToken
	 * @param transactionId
	 * @param callback
	 */
	public void getPaymentDetails(final String accessToken, final String transactionId,
			final PaymentDetailsCallback callback) {
		// Calling setContext here also reloads UserAPI's meta-data and replaces the context that
		// all of UserAPI's later calls use.
		UserAPI.getInstance().setContext(context).getPaymentDetails(accessToken, transactionId, callback);
	}
}
