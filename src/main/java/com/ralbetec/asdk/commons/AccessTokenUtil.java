/*
 * Obtains, refreshes and stores access tokens for the SDK against a configurable server. init
 * reads the client credentials, server URL and a log flag from the app's manifest meta-data, and
 * opens a private SharedPreferences file named after the package, which every save, read and clear
 * method then uses, so init must run before any of them. The public async methods each start an
 * AsyncTask that shows a non-cancelable progress dialog, posts to the server on a worker thread
 * through a private helper, and reports back on the UI thread through GetAccessTokenCallback. The
 * error path is chosen whenever the result carries a non-empty error message.
 * getRalbetecAccessToken chains two requests: it fetches a request token first, then exchanges it
 * for an access token.
 */
package com.ralbetec.asdk.commons;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.callback.GetAccessTokenCallback;
import com.ralbetec.asdk.model.RalbetecAccessToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenUtil {

	private static final String TAG = "GetAccessToken";

	/**
	 * Static, so it is shared through the class, but only init assigns it; it stays null until
	 * init has run.
	 */
	private static SharedPreferences pref;

	private Context context;

	private String clientId, clientSecret, serverUrl;

	/**
	 * Defaults to true, but init replaces it with the meta-data value, where a missing enable_log
	 * key reads as false; only the refresh and user-token helpers consult it.
	 */
	private boolean enableLog = true;

	/**
	 * Double-checked lazy creation, which relies on defaultInstance being volatile so no thread
	 * sees a partly built object.
	 */
	public static AccessTokenUtil getInstance() {
		if (defaultInstance == null) {
			synchronized (AccessTokenUtil.class) {
				if (defaultInstance == null) {
					defaultInstance = new AccessTokenUtil();
				}
			}
		}
		return defaultInstance;
	}

	private static volatile AccessTokenUtil defaultInstance;

	/**
	 * Returns this so it can be chained onto getInstance(). A failed package lookup is only
	 * logged, and the credential fields then keep whatever values they had before.
	 */
	public AccessTokenUtil init(Context ctx) {
		this.context = ctx;
		try {
			SharedPreferences prf = ctx.getSharedPreferences(
					ctx.getPackageName(), Context.MODE_PRIVATE);
			pref = prf;
			// pref is already assigned at this point, so token storage still works when this
			// lookup throws.
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				clientId = bundle.getString("client_id");
				clientSecret = bundle.getString("client_secret");
				serverUrl = bundle.getString("com.ralbetec.server_url");
				enableLog = bundle.getBoolean("enable_log");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return this;
	}

	public String getSavedAccessToken() {
		// Returns an empty string when nothing is stored; saveAccessTokenStr and saveAccessToken
		// write this same key.
		return pref.getString("com.ralbetec.asdk.access_token", "");
	}

	public void saveAccessTokenStr(String token) {
		// commit writes synchronously, so the value is persisted by the time this returns.
		pref.edit().putString("com.ralbetec.asdk.access_token", token).commit();
	}

	public String getAccessTokenExpires() {
		return pref.getString("expires", "");
	}

	public void saveAccessTokenExpires(String expires) {
		pref.edit().putString("expires", expires).commit();
	}

	public boolean checkLogin() {
		return pref.getBoolean("is_login", false);
	}

	/**
	 * All four values go out in one commit; is_login is the flag checkLogin reads back.
	 */
	public void saveAccessToken(RalbetecAccessToken token) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("com.ralbetec.asdk.access_token", token.getAccessToken());
		editor.putString("refresh_token", token.getRefreshToken());
		editor.putString("expires", token.getExpires());
		editor.putBoolean("is_login", true);
		editor.commit();
	}

	/**
	 * Removes every key in this preferences file, so afterwards checkLogin returns false and the
	 * string getters return empty strings.
	 */
	public void clear() {
		pref.edit().clear().commit();
	}

	public String getRequestToken(Context ctx, String responseType,
			String clientId, String redirectUri, List<String> scopes,
			String state, String lang) {
		// getting token
		String token = "";

		// Joins scopes with commas and trims the trailing comma below: ["read","write"] gives
		// "read,write,", then "read,write"; an empty list gives "", and max(0, -1) keeps
		// substring(0, 0) valid.
		String scopesStr = "";
		for (String str : scopes) {
			scopesStr += str + ",";
		}

		try {
			// Every argument travels in the query string, each name and value URL-encoded, so the
			// params map posted below stays empty.
			String url = serverUrl + "auth/app/request_token?"
					+ new StringBuilder()
							.append(URLEncoder.encode(
									"response_type", "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(responseType, "UTF-8"))
							.append("&")
							.append(URLEncoder.encode("client_id",
									"UTF-8")).append("=")
							.append(URLEncoder.encode(clientId, "UTF-8"))
							.append("&")
							.append(URLEncoder.encode(
									"redirect_uri", "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(redirectUri, "UTF-8"))
							.append("&")
							.append(URLEncoder.encode("scope",
									"UTF-8"))
							.append("=")
							.append(URLEncoder.encode(scopesStr.substring(0,
									Math.max(0, scopesStr.length() - 1)), "UTF-8"))
							.append("&")
							.append(URLEncoder.encode("state",
									"UTF-8"))
							.append("=")
							.append(URLEncoder.encode(state, "UTF-8"))
							.append("&")
							.append(URLEncoder.encode("lang",
									"UTF-8"))
							.append("=")
							.append(URLEncoder.encode(lang, "UTF-8")).toString();

			Map<String, String> params = new HashMap<String, String>();
			// Starts at 2000 to 2999 ms and doubles after each failed attempt: a start of 2500
			// sleeps 2500, 5000, 10000 and 20000 ms across the four gaps between five attempts.
			long backoffTimeMs = 2000
					+ new Random().nextInt(1000);
			for (int i = 1; i <= 5; i++) {
				try {
					String strResult = Util.post(ctx, url, params);
					JSONObject object = new JSONObject(strResult);
					boolean status = object.getBoolean("status");
					// A false status returns the empty string at once, without retrying.
					if (status) {
						token = object.getString("request_token");
					}
					return token;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
					if (i == 5) {
						break;
					}
					try {
						Log.d(TAG, "Sleeping for " + backoffTimeMs + " ms before retry");
						Thread.sleep(backoffTimeMs);
					} catch (InterruptedException e1) {
						Log.d(TAG, "Thread interrupted: abort remaining retries!");
						// Restores the interrupt flag so code further up the worker thread can
						// still see the interruption.
						Thread.currentThread().interrupt();
						break;
					}
					// increase backoff exponentially
					backoffTimeMs *= 2;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			return "";
		}
		// Reached only after every attempt failed or a sleep was interrupted, with token still
		// empty.
		return token;
	}

	private RalbetecAccessToken getAccessToken(Context ctx,
			String requestToken, String clientId, String clientSecret,
			String redirectUri, String grantType, String lang) {
		// getting access token
		RalbetecAccessToken token = new RalbetecAccessToken();
		token.setErrorMessage("");
		// An empty request token skips the network entirely and returns this error at once.
		if (requestToken.equals("")) {
			token.setErrorMessage("Invalid request token");
		} else {
			String access_token = "";
			String refresh_token = "";
			String expires_in = "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("request_token", requestToken);
			params.put("client_id", clientId);
			params.put("client_secret", clientSecret);
			params.put("redirect_uri", redirectUri);
			params.put("grant_type", grantType);
			params.put("lang", lang);

			long backoffTimeMs = 2000
					+ new Random().nextInt(1000);
			for (int i = 1; i <= 5; i++) {
				try {
					String strResult = Util.post(ctx, serverUrl + "auth/app/access_token",
							params);
					JSONObject object = new JSONObject(strResult);
					Boolean status = object.getBoolean("status");
					// On success the server's three strings fill a token with an empty error;
					// otherwise the server's message becomes the error.
					if (status) {
						access_token = object.getString("access_token");
						refresh_token = object.getString("refresh_token");
						expires_in = object.getString("expires_in");
						token = new RalbetecAccessToken(access_token,
								refresh_token, expires_in, "");
					} else {
						token = new RalbetecAccessToken();
						token.setErrorMessage(object.getString("message"));
					}
					return token;
				} catch (IOException e) {
					Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
					if (i == 5) {
						break;
					}
					try {
						Log.d(TAG, "Sleeping for " + backoffTimeMs
								+ " ms before retry");
						Thread.sleep(backoffTimeMs);
					} catch (InterruptedException e1) {
						Log.d(TAG, "Thread interrupted: abort remaining retries!");
						Thread.currentThread().interrupt();
						break;
					}
					// increase backoff exponentially
					backoffTimeMs *= 2;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached only when the loop ends without returning, after five failed attempts or an
			// interrupted sleep, so the network-error text replaces any earlier error.
			token.setErrorMessage(ctx
					.getString(R.string.appotasdk_network_error));
		}
		return token;
	}

	/**
	 * Runs the two-step exchange with the manifest client id and secret, using response type
	 * "code" and grant type "authorization_code".
	 */
	public void getRalbetecAccessToken(final String redirectUri,
			final List<String> scopes, final String state, final String lang,
			final GetAccessTokenCallback handler) {
		AsyncTask<Void, Void, RalbetecAccessToken> task = new AsyncTask<Void, Void, RalbetecAccessToken>() {

			private ProgressDialog pDialog;

			@Override
			protected void onPostExecute(RalbetecAccessToken token) {
				super.onPostExecute(token);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// Success is decided only by an empty error message, which is how every helper
				// marks a good token.
				if (!TextUtils.isEmpty(token.getErrorMessage())) {
					handler.onGetAccessTokenError(token.getErrorMessage());
				} else {
					handler.onGetAccessTokenSuccess(token);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Each task keeps its own dialog, so a second task started before the first finishes
				// leaves the first one to be dismissed by its own onPostExecute.
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context
						.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected RalbetecAccessToken doInBackground(Void... params) {
				// Runs on a worker thread because both helpers block and may each sleep between 30
				// and 45 seconds over their retries.
				String requestToken = getRequestToken(context,
						"code", clientId, redirectUri,
						scopes, state, lang);
				if (!TextUtils.isEmpty(requestToken)) {
					return getAccessToken(context, requestToken,
							clientId, clientSecret, redirectUri,
							"authorization_code", lang);
				}
				// no request token: report an error instead of a null result
				RalbetecAccessToken error = new RalbetecAccessToken();
				error.setErrorMessage("Invalid request token");
				return error;
			}
		};

		// From Honeycomb on, plain execute runs tasks one at a time; the thread pool lets this
		// task run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Makes a single attempt with no retries. Any I/O or parse failure becomes the network-error
	 * message, so the returned token is never null.
	 */
	private RalbetecAccessToken resetAccessToken(String refreshToken) {
		RalbetecAccessToken token = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("refresh_token", refreshToken);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("grant_type",
				"refresh_token");
		try {
			String response = Util.post(context, serverUrl + "auth/app/refresh_token",
					params);
			if (enableLog)
				ALog.debug(TAG, response);
			JSONObject object = new JSONObject(response);
			if (object.getBoolean("status")) {
				String access_token = object.getString("access_token");
				String refresh_token = object.getString("refresh_token");
				String expires_in = object.getString("expires_in");
				token = new RalbetecAccessToken(access_token, refresh_token,
						expires_in, "");
			} else {
				token = new RalbetecAccessToken();
				token.setErrorMessage(object.getString("message"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			token = new RalbetecAccessToken();
			token.setErrorMessage(context
					.getString(R.string.appotasdk_network_error));
		} catch (JSONException e) {
			e.printStackTrace();
			token = new RalbetecAccessToken();
			token.setErrorMessage(context
					.getString(R.string.appotasdk_network_error));
		}
		return token;
	}

	/**
	 * The accessToken argument is what gets sent as the refresh_token parameter.
	 */
	public void refreshToken(final String accessToken,
			final GetAccessTokenCallback handler) {
		AsyncTask<Void, Void, RalbetecAccessToken> task = new AsyncTask<Void, Void, RalbetecAccessToken>() {

			private ProgressDialog pDialog;

			@Override
			protected void onPostExecute(RalbetecAccessToken token) {
				super.onPostExecute(token);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (!TextUtils.isEmpty(token.getErrorMessage())) {
					handler.onGetAccessTokenError(token.getErrorMessage());
				} else {
					handler.onGetAccessTokenSuccess(token);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context
						.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected RalbetecAccessToken doInBackground(Void... params) {
				return resetAccessToken(accessToken);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Like resetAccessToken, it makes one attempt, but it exchanges a request token at the
	 * auth/oauth endpoint with a fixed local redirect URI.
	 */
	private RalbetecAccessToken getUserAccessToken(String requestToken,
			String lang) {
		RalbetecAccessToken token = null;

		Map<String, String> params = new HashMap<String, String>();
		params.put("request_token", requestToken);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("redirect_uri", "http://localhost");
		params.put("grant_type",
				"authorization_code");
		params.put("lang", lang);
		try {
			String response = Util.post(context,
					serverUrl + "auth/oauth/access_token", params);
			if (enableLog)
				ALog.debug(TAG, response);
			JSONObject object = new JSONObject(response);
			if (object.getBoolean("status")) {
				String access_token = object.getString("access_token");
				String refresh_token = object.getString("refresh_token");
				String expires_in = object.getString("expires_in");
				token = new RalbetecAccessToken(access_token, refresh_token,
						expires_in, "");
			} else {
				token = new RalbetecAccessToken();
				token.setErrorMessage(object.getString("message"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			token = new RalbetecAccessToken();
			token.setErrorMessage(context
					.getString(R.string.appotasdk_network_error));
		} catch (JSONException e) {
			e.printStackTrace();
			token = new RalbetecAccessToken();
			token.setErrorMessage(context
					.getString(R.string.appotasdk_network_error));
		}
		return token;
	}
	
	/**
	 * Unlike the other two async methods, this one tolerates a null callback and checks the dialog
	 * for null before dismissing it.
	 */
	public void getUserAccessToken(final String requestToken,
			final String lang, final GetAccessTokenCallback callback) {
		AsyncTask<Void, Void, RalbetecAccessToken> task = new AsyncTask<Void, Void, RalbetecAccessToken>() {

			private ProgressDialog pDialog;

			@Override
			protected void onPostExecute(RalbetecAccessToken token) {
				super.onPostExecute(token);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (callback != null) {
					if (TextUtils.isEmpty(token.getErrorMessage())) {
						callback.onGetAccessTokenSuccess(token);
					} else {
						callback.onGetAccessTokenError(token.getErrorMessage());
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context
						.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected RalbetecAccessToken doInBackground(Void... params) {
				return getUserAccessToken(requestToken, lang);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
}
