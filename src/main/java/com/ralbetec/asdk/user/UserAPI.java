/*
 * Lazily created singleton that talks to the server for login, user info, email, payment details
 * and Facebook login. setContext must be called before anything else: it stores the context and
 * loads the client id, callback URI, server URL, API key and language from manifest meta-data.
 * login opens BrowserActivity on an authorize URL. Each other public method wraps a private,
 * blocking Util.post request in an AsyncTask that shows a progress dialog, runs the request off
 * the UI thread and maps the parsed JSON to a success or error callback. Context and configuration
 * are shared instance state, so a later setContext changes what subsequent requests use.
 */
package com.ralbetec.asdk.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.callback.LoginFacebookCallback;
import com.ralbetec.asdk.callback.PaymentDetailsCallback;
import com.ralbetec.asdk.callback.UserEmailCallback;
import com.ralbetec.asdk.callback.UserInfoCallback;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.commons.Util;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import com.ralbetec.asdk.model.TransactionInfo;
import com.ralbetec.asdk.model.TransactionInfo.TypeBuyItem;
import com.ralbetec.asdk.model.TransactionInfo.TypeCharge;
import com.ralbetec.asdk.model.TransactionInfo.TypeInApp;
import com.ralbetec.asdk.model.TransactionInfo.TypeTopup;
import com.ralbetec.asdk.topup.browser.BrowserActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {

	private static final String TAG = UserAPI.class.getSimpleName();
	private String clientId;
	private String callbackURI;
	private String serverUrl;
	private String apiKey;
	private static volatile UserAPI defaultInstance;
	private Context context;
	/**
	 * Starts as "en"; setContext replaces it with the "lang" meta-data entry, again defaulting to
	 * "en" when that entry is absent.
	 */
	private String lang = "en";

	public static UserAPI getInstance() {
		if (defaultInstance == null) {
			synchronized (UserAPI.class) {
				if (defaultInstance == null)
					defaultInstance = new UserAPI();
			}
		}
		return defaultInstance;
	}

	public UserAPI setContext(Context context) {
		this.context = context;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// Without a bundle, every config field keeps its previous value, and lang keeps "en"
			// on first use.
			if (null != bundle) {
				clientId = bundle.getString("client_id");
				callbackURI = bundle.getString("callback_uri");
				serverUrl = bundle.getString("com.ralbetec.server_url");
				apiKey = bundle.getString("inapp_api_key");
				lang = bundle.getString("lang", "en");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return this;
	}

	public String login(List<String> arrScope) {
		// Any language other than "vi" in any case, e.g. "fr", is rewritten to "en" and stored
		// back in the field, so all later requests also send "en".
		if (!lang.equalsIgnoreCase("vi"))
			lang = "en";

		// Scopes are joined with a trailing comma that the substring below strips, e.g. ["a","b"]
		// gives "a,b," and then "a,b". An empty list gives an empty scope.
		String scopes = "";
		for (String scope : arrScope)
			scopes += scope + ",";

		String authorizeUri = "";
		// Each key and value is URL-encoded separately and state is the fixed text "ralbetec"; if
		// encoding throws, authorizeUri stays "" and the browser is still started with it.
		try {
			authorizeUri = serverUrl + "id/oauth/request_token?"
					+ URLEncoder.encode("response_type", "UTF-8") + "=" + URLEncoder.encode("code", "UTF-8") + "&"
					+ URLEncoder.encode("client_id", "UTF-8") + "=" + URLEncoder.encode(clientId, "UTF-8") + "&"
					+ URLEncoder.encode("redirect_uri", "UTF-8") + "="
					+ URLEncoder.encode(callbackURI, "UTF-8") + "&"
					+ URLEncoder.encode("scope", "UTF-8") + "="
					+ URLEncoder.encode(scopes.isEmpty() ? "" : scopes.substring(0, scopes.length() - 1), "UTF-8") + "&"
					+ URLEncoder.encode("state", "UTF-8") + "=" + URLEncoder.encode("ralbetec", "UTF-8") + "&"
					+ URLEncoder.encode("lang", "UTF-8") + "=" + URLEncoder.encode(lang, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Same three extras as the top-up flow, with browse_action set to "login".
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url_to_load", authorizeUri);
		intent.putExtra("browse_action", "login");
		intent.putExtra("redirect_uri", callbackURI);
		context.startActivity(intent);
		// Returns the URL that was opened, or "" when encoding failed.
		return authorizeUri;
	}

	public void logout() {
		// Only clears local preferences through Util.clearPref; no server request is made here.
		Util.clearPref(this.context);
	}

	/**
	 * Blocking call, so it runs only from doInBackground. It posts an empty parameter map, with
	 * the token and lang in the query string. error_code is read whatever the status; profile
	 * fields are filled only when status is true. Any IO or JSON failure, including a missing key
	 * in data, returns null so that no partly filled user escapes.
	 */
	private RalbetecUser getUserInfo(String accessToken) {
		RalbetecUser mUser = new RalbetecUser();

		String url = serverUrl + "api/user/info?access_token=" + accessToken + "&lang=" + lang;
		Map<String, String> param = new HashMap<String, String>();

		try {
			String json = Util.post(context, url, param);
			JSONObject jObj = new JSONObject(json);

			boolean status = jObj.getBoolean("status");
			mUser.setErrorCode(jObj.getInt("error_code"));
			if (status) {
				JSONObject jData = jObj.getJSONObject("data");

				mUser.setUserName(jData.getString("username"));
				mUser.setName(jData.getString("fullname"));
				mUser.setBirthday(jData.getString("birthday"));
				mUser.setGender(jData.getString("gender"));
				mUser.setTym(jData.getInt("tym"));
				mUser.setPicture(jData.getString("avatar"));

			} else {
				mUser.setErrorCode(jObj.getInt("error_code"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			mUser = null;
		} catch (JSONException e) {
			e.printStackTrace();
			mUser = null;
		}
		return mUser;
	}

	public void getUserInfo(final String accessToken, final UserInfoCallback callback) {
		AsyncTask<String, String, RalbetecUser> getUserInfoTask = new AsyncTask<String, String, RalbetecUser>() {

			private ProgressDialog pDialog;

			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(true);
				pDialog.show();
			};

			protected RalbetecUser doInBackground(String... params) {
				return getUserInfo(accessToken);
			};

			// The progress dialog is cancelable, but dismissing it does not cancel the task, so
			// this callback still fires.
			protected void onPostExecute(RalbetecUser result) {
				super.onPostExecute(result);
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				// A null callback throws here on the UI thread, only after the request has already
				// run.
				if (callback == null) {
					throw new NullPointerException("UserInfoCallback is null. You have to define UserInfoCallback");
				} else {
					// Result mapping: null means a request or parse failure and becomes error -1;
					// error code 0 calls success; any other code is passed to the error callback.
					if (result != null) {
						if (result.getErrorCode() == 0) {
							callback.onGetUserInfoSuccess(result);
						} else {
							callback.onGetUserInfoError(result.getErrorCode());
						}
					} else {
						callback.onGetUserInfoError(-1);
					}

				}
			};
		};

		// From API 11, execute() runs tasks one at a time, so the thread pool executor lets these
		// requests run in parallel; executeOnExecutor does not exist before API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			getUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getUserInfoTask.execute();
		}

	}

	/**
	 * Returns "" for a false status or for any IO or JSON failure, so callers cannot tell these
	 * cases apart. The raw response is printed to standard error.
	 */
	private String getUserEmail(String accessToken) {
		String email = "";
		String url = serverUrl + "api/user/email?access_token=" + accessToken + "&lang=" + lang;
		Map<String, String> param = new HashMap<String, String>();
		try {
			String json = Util.post(context, url, param);
			System.err.println("user: " + json);
			JSONObject jObj = new JSONObject(json);
			boolean status = jObj.getBoolean("status");

			if (status) {
				JSONObject jData = jObj.getJSONObject("data");
				email = jData.getString("email");
			}
		} catch (IOException e) {
			e.printStackTrace();
			email = "";
		} catch (JSONException e) {
			e.printStackTrace();
			email = "";
		}
		return email;
	}

	public void getUserEmail(final String accessToken, final UserEmailCallback callback) {
		AsyncTask<Void, Void, String> getUserEmailTask = new AsyncTask<Void, Void, String>() {

			private ProgressDialog pDialog;

			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(true);
				pDialog.show();
			};

			protected String doInBackground(Void... params) {
				return getUserEmail(accessToken);
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				if (callback == null) {
					throw new NullPointerException("UserEmailCallback is null. You have to define UserEmailCallback");
				} else {
					// An empty string, including an email the server itself sends as "", goes to
					// the error callback, which takes no code.
					if (!TextUtils.isEmpty(result))
						callback.onGetUserEmailSuccess(result);
					else
						callback.onGetUserEmailError();
				}
			};
		};

		if (Build.VERSION.SDK_INT >= 11) {
			getUserEmailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getUserEmailTask.execute();
		}

	}

	/**
	 * Contract with the async wrapper: an empty message means success, and any other message is
	 * the failure reason. A null or empty token returns at once with a message and makes no
	 * request.
	 */
	private TransactionInfo getPaymentDetails(String accessToken, String transactionId) {
		TransactionInfo info = new TransactionInfo();

		if (TextUtils.isEmpty(accessToken)) {
			info.setMessage("You have to login first");
			return info;
		}

		String url = serverUrl + "pay/payment/detail?access_token=" + accessToken + "&lang=" + lang;
		Map<String, String> param = new HashMap<String, String>();
		param.put("transaction_id", transactionId);
		try {
			String json = Util.post(context, url, param);
			System.err.println(json);
			JSONObject jObj = new JSONObject(json);
			boolean status = jObj.getBoolean("status");

			if (status) {
				JSONObject jTransaction = jObj.getJSONObject("transaction");
				String type = jTransaction.getString("type");
				boolean transactionStatus = jTransaction.getBoolean("status");

				String time = jTransaction.getString("time");
				String userName = jTransaction.getString("username");

				// For "buyitem", "topup" and "inapp" (in any case), the sub-object is looked up
				// under the type string exactly as received, so "TopUp" reads the key "TopUp".
				// Every other type reads "charge"; e.g. a type "refund" without a "charge" object
				// throws JSONException, and the message becomes "Error".
				if (type.equalsIgnoreCase("buyitem") == true) {
					TypeBuyItem typeBuyItem = new TypeBuyItem();
					JSONObject jTypeBuyItem = jTransaction.getJSONObject(type);

					String itemId = jTypeBuyItem.getString("item_id").toString();
					String item_name = jTypeBuyItem.getString("item_name").toString();
					int itemCost = jTypeBuyItem.getInt("item_cost");
					int itemNums = jTypeBuyItem.getInt("item_nums");

					typeBuyItem.setCost(itemCost);
					typeBuyItem.setItemId(itemId);
					typeBuyItem.setItemName(item_name);
					typeBuyItem.setQuantity(itemNums);

					info.setBuyItem(typeBuyItem);

				} else if (type.equalsIgnoreCase("topup") == true) {
					TypeTopup typeTopup = new TypeTopup();
					JSONObject jTypeTopup = jTransaction.getJSONObject(type);
					String topup_method = jTypeTopup.getString("method").toString();
					int topup_tym = jTypeTopup.getInt("tym");

					typeTopup.setMethod(topup_method);
					typeTopup.setTym(topup_tym);

					info.setTopup(typeTopup);
				} else if (type.equalsIgnoreCase("inapp") == true) {
					TypeInApp typeInApp = new TypeInApp();
					JSONObject jTypeInApp = jTransaction.getJSONObject(type);
					String inapp_method = jTypeInApp.getString("method").toString();
					String inapp_amount = jTypeInApp.getString("amount").toString();
					String inapp_currency = jTypeInApp.getString("currency").toString();

					typeInApp.setAmount(inapp_amount);
					typeInApp.setCurrency(inapp_currency);
					typeInApp.setMethod(inapp_method);

					info.setInApp(typeInApp);
				} else {
					TypeCharge typeCharge = new TypeCharge();
					JSONObject jCharge = jTransaction.getJSONObject("charge");
					int charge_tym = jCharge.getInt("tym");

					typeCharge.setTym(charge_tym);

					info.setCharge(typeCharge);
				}

				// Shared fields are set only after the type branch parsed fully, and the empty
				// message marks success.
				info.setStatus(transactionStatus);
				info.setTime(time);
				info.setUserName(userName);
				info.setType(type);
				info.setMessage("");
			} else {
				// With a false status, the server's message becomes the failure text.
				info.setMessage(jObj.getString("message"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Every IOException is reported as "Timeout", and every JSON problem as "Error".
			info.setMessage("Timeout");
		} catch (JSONException e) {
			e.printStackTrace();
			info.setMessage("Error");
		}
		return info;
	}

	/**
	 * Fetches the details of a transaction in the background and reports them
	 * to the callback; an empty message means success.
	 * 
	 * @param accessToken
	 *            : access token
	 * @param transactionId
	 *            : id of the transaction to look up
	 * @param callback
	 *            : receives the result
	 */
	public void getPaymentDetails(final String accessToken, final String transactionId,
			final PaymentDetailsCallback callback) {
		AsyncTask<Void, Void, TransactionInfo> getPaymentDetailsTask = new AsyncTask<Void, Void, TransactionInfo>() {

			private ProgressDialog pDialog;

			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(true);
				pDialog.show();
			};

			protected TransactionInfo doInBackground(Void... params) {
				return getPaymentDetails(accessToken, transactionId);
			};

			protected void onPostExecute(TransactionInfo result) {
				super.onPostExecute(result);
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				if (callback == null) {
					throw new NullPointerException(
							"PaymentDetailsCallback is null. You have to define PaymentDetailsCallback");
				} else {
					// result is never null, because the private method always returns an object;
					// every failure is reported with code 1 plus the message.
					if (TextUtils.isEmpty(result.getMessage()))
						callback.onGetPaymentDetailsSuccess(result);
					else
						callback.onGetPaymentDetailsFail(1, result.getMessage());
				}
			};
		};

		if (Build.VERSION.SDK_INT >= 11) {
			getPaymentDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getPaymentDetailsTask.execute();
		}
	}

	private RalbetecAccessToken loginFacebook(String fbAccessToken) {
		// This request sends apiKey as access_token in the query and carries the Facebook token in
		// the POST body.
		String url = serverUrl + "api/user/facebook_login?access_token=" + apiKey;
		Map<String, String> entity = new HashMap<String, String>();
		entity.put("facebook_access_token", fbAccessToken);
		RalbetecAccessToken token = new RalbetecAccessToken();
		try {
			String json = Util.post(context, url, entity);
			JSONObject jObj = new JSONObject(json);
			boolean status = jObj.getBoolean("status");
			int errorCode = jObj.getInt("error_code");

			// Success needs both a true status and error_code 0; an empty errorMessage then marks
			// the token as valid for the callback below.
			if (status && errorCode == 0) {
				JSONObject data = jObj.getJSONObject("data");
				String access_token = data.getString("access_token");
				String expires_in = data.getString("expires_in");
				String refresh_token = data.getString("refresh_token");

				token.setAccessToken(access_token);
				token.setExpires(expires_in);
				token.setRefreshToken(refresh_token);
				token.setErrorMessage("");
			} else {
				token.setErrorMessage(jObj.getString("message"));
			}
		} catch (IOException e) {
			// Exception text becomes the error message, so the wrapper routes it to the fail
			// callback.
			token.setErrorMessage(e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			token.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}
		return token;
	}

	public void loginWithFacebook(final String fbAccessToken, final LoginFacebookCallback callback) {
		// Unlike the other wrappers, this one always uses execute() and does not check the
		// callback for null.
		new AsyncTask<Void, Void, RalbetecAccessToken>() {

			private ProgressDialog pDialog;

			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(context.getString(R.string.appotasdk_loading));
				pDialog.setCancelable(true);
				pDialog.show();
			};

			protected RalbetecAccessToken doInBackground(Void... params) {
				return loginFacebook(fbAccessToken);
			};

			protected void onPostExecute(RalbetecAccessToken token) {
				super.onPostExecute(token);
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				if (TextUtils.isEmpty(token.getErrorMessage())) {
					// The token is saved before the success callback, so code in that callback,
					// and later topupTYM calls, find it through AccessTokenUtil.
					AccessTokenUtil.getInstance().init(context).saveAccessToken(token);
					callback.onLoginFacebookSuccess(token);
				} else {
					callback.onLoginFacebookFail(token.getErrorMessage());
				}
			};

		}.execute();
	}
}
