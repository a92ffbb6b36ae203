/*
 * Builds and sends in-app payment requests for SMS, card, bank and PayPal, and checks transaction
 * status, all through one lazily created shared instance configured from the app's manifest
 * meta-data. init must run first, because it stores the Context and the keys, language and server
 * URL that every request method reads. Each request method picks the sandbox or live key, builds a
 * query URL, posts form parameters with Util.post, and turns the JSON reply, an IOException or a
 * JSONException into a result model that carries an error code. The SMS path also caches its
 * options in a local database, and the status check retries with a growing delay.
 */
package com.ralbetec.asdk.inapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.commons.ALog;
import com.ralbetec.asdk.commons.Util;
import com.ralbetec.asdk.db.DatabaseHelper;
import com.ralbetec.asdk.model.BankOption;
import com.ralbetec.asdk.model.BankPayment;
import com.ralbetec.asdk.model.CardPayment;
import com.ralbetec.asdk.model.PaypalPayment;
import com.ralbetec.asdk.model.SMSOption;
import com.ralbetec.asdk.model.SMSPayment;
import com.ralbetec.asdk.model.TransactionResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller shares the same mutable configuration held here, and init overwrites it, so
 * requests made after a second init use the new key, language and URL.
 */
public class InappNetworkInterface {
	/**
	 * Set only by init. Util.post, DatabaseHelper and the error-string lookups all need it, so
	 * request methods must not run before init.
	 */
	private Context context;
	private static final String TAG = InappNetworkInterface.class.getSimpleName();
	/**
	 * volatile is what makes the double-checked locking in getInstance correct, because another
	 * thread cannot see a reference to a half-built instance.
	 */
	private static volatile InappNetworkInterface defaultInstance;
	/**
	 * Gates the logging of raw server responses and stack traces. It is forced back to false when
	 * the meta-data cannot be read.
	 */
	private boolean enableLogging = false;

	/**
	 * Chooses which key the request methods use. There is no fallback, so sandbox mode with an
	 * empty sandbox key throws even when the live key is set.
	 */
	boolean isSandboxMode = false;
	/**
	 * Both keys start empty, so until init loads a key, every request method throws
	 * IllegalArgumentException at URL selection.
	 */
	private String sandboxApiKey = "";
	private String apiKey = "";
	/**
	 * Stays "en" when the meta-data has no lang entry, because init passes the current value as
	 * the default.
	 */
	private String lang = "en";
	private String serverUrl;

	public static InappNetworkInterface getInstance() {
		if (defaultInstance == null) {
			synchronized (InappNetworkInterface.class) {
				if (defaultInstance == null)
					defaultInstance = new InappNetworkInterface();
			}
		}
		return defaultInstance;
	}

	/**
	 * Reads the manifest meta-data into the fields and returns the instance so the call can be
	 * chained after getInstance. When meta-data is absent, the fields keep their earlier values.
	 */
	public InappNetworkInterface init(Context context) {
		this.context = context;
		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				enableLogging = metaData.getBoolean("enable_log");
				sandboxApiKey = metaData.getString("sandbox_inapp_api_key");
				apiKey = metaData.getString("inapp_api_key");
				isSandboxMode = metaData.getBoolean("sandbox");
				lang = metaData.getString("lang", lang);
				serverUrl = metaData.getString("com.ralbetec.server_url");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
			enableLogging = false;
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
			enableLogging = false;
		}
		return this;
	}

	/**
	 * Posts an SMS payment request and returns an SMSPayment. The error code is the server's on
	 * rejection, -1 on IOException and -2 on JSONException, and both failure codes carry the
	 * network-error string. For example, amount 100 with isShort false sends amount=100 and
	 * short=0.
	 */
	public SMSPayment inappSMS(int amount, String noticeUrl, String state, String target, boolean isShort) {
		SMSPayment mSMSPayment;
		String urlQuery;
		// With sandbox true and a non-empty sandbox key, the URL is serverUrl followed by the
		// inapp_sms path, that key and the language. With sandbox true and an empty sandbox key,
		// execution drops to the exception even if apiKey is set.
		if (isSandboxMode && !TextUtils.isEmpty(sandboxApiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_sms?api_key=" + sandboxApiKey + "&lang=" + lang;
		} else if (!isSandboxMode && !TextUtils.isEmpty(apiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_sms?api_key=" + apiKey + "&lang=" + lang;
		} else {
			throw new IllegalArgumentException("Invalid api configuration");
		}
		// Optional values are left out of the form entirely when null, rather than sent empty.
		Map<String, String> smsInappParams = new HashMap<String, String>();
		smsInappParams.put("amount", String.valueOf(amount));
		if (noticeUrl != null)
			smsInappParams.put("notice_url", noticeUrl);
		if (state != null)
			smsInappParams.put("state", state);
		if (target != null)
			smsInappParams.put("target", target);
		if (isShort) {
			smsInappParams.put("short", "1");
		} else {
			smsInappParams.put("short", "0");
		}
		try {
			String res = Util.post(context, urlQuery, smsInappParams);
			if (enableLogging) {
				ALog.info(TAG, res);
			}
			JSONObject jsonObject = new JSONObject(res);
			boolean status = jsonObject.getBoolean("status");
			if (status) {
				mSMSPayment = new SMSPayment();
				DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
				List<SMSOption> smsOptions = new ArrayList<SMSOption>();
				JSONObject mJsonData = jsonObject.getJSONObject("data");
				String transactionID = mJsonData.getString("inapp_id");
				JSONArray smsOptionJson = mJsonData.getJSONArray("options");

				// Options are parsed from the reply and saved only while the database has none
				// stored. After that, every call reuses the saved options and ignores the options
				// array in the reply.
				if (!mDatabaseHelper.checkSMSSaved()) {
					for (int i = 0; i < smsOptionJson.length(); i++) {
						JSONObject mSMSOptionJson = smsOptionJson.getJSONObject(i);
						String sms = mSMSOptionJson.getString("sms");
						String send = mSMSOptionJson.getString("send");
						double amount2 = mSMSOptionJson.getDouble("amount");
						String currency = mSMSOptionJson.getString("currency");
						SMSOption mSmsOption = new SMSOption();
						mSmsOption.setAmount(amount2);
						mSmsOption.setCurrency(currency);
						mSmsOption.setSendNumber(send);
						mSmsOption.setSyntax(sms);
						smsOptions.add(mSmsOption);
					}
					mSMSPayment.setTransactionID(transactionID);
					mSMSPayment.setSmsOptions(smsOptions);
					mSMSPayment.setErrorCode(0);
					mDatabaseHelper.addSMSSyntax(mSMSPayment);
				} else {
					// On the cached branch, only the transaction ID comes from this reply, and the
					// error code is not set here.
					smsOptions = mDatabaseHelper.getAllSavedSMS();
					mSMSPayment.setTransactionID(transactionID);
					mSMSPayment.setSmsOptions(smsOptions);
				}
			} else {
				mSMSPayment = new SMSPayment();
				mSMSPayment.setErrorCode(jsonObject.getInt("error_code"));
				mSMSPayment.setErrorMessage(jsonObject.getString("message"));
			}
		} catch (IOException e) {
			if (enableLogging) {
				e.printStackTrace();
			}
			mSMSPayment = new SMSPayment();
			mSMSPayment.setErrorCode(-1);
			mSMSPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		} catch (JSONException e) {
			e.printStackTrace();
			mSMSPayment = new SMSPayment();
			mSMSPayment.setErrorCode(-2);
			mSMSPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		}
		return mSMSPayment;
	}

	/**
	 * Each shorter overload forwards to the full form, passing null for the omitted strings and
	 * false for isShort where it is not given.
	 */
	public SMSPayment inappSMS(int amount, String noticeUrl) {
		return inappSMS(amount, noticeUrl, null, null, false);
	}

	public SMSPayment inappSMS(int amount, boolean isShort) {
		return inappSMS(amount, null, null, null, isShort);
	}

	public SMSPayment inappSMS(int amount) {
		return inappSMS(amount, null, null, null, false);
	}

	public SMSPayment inappSMS(int amount, String noticeUrl, boolean isShort) {
		return inappSMS(amount, noticeUrl, null, null, isShort);
	}

	/**
	 * Posts a prepaid-card payment and returns the transaction ID on success. Failures use the
	 * same codes as the SMS path: the server's code, -1 for IOException and -2 for JSONException.
	 */
	public CardPayment inappCard(String cardSerial, String cardCode, String vendor, String noticeUrl, String state, String target, int direct) {
		CardPayment mCardPayment;
		String urlQuery;
		if (isSandboxMode && !TextUtils.isEmpty(sandboxApiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_card?api_key=" + sandboxApiKey + "&lang=" + lang;
		} else if (!isSandboxMode && !TextUtils.isEmpty(apiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_card?api_key=" + apiKey + "&lang=" + lang;
		} else {
			throw new IllegalArgumentException("Invalid api configuration");
		}
		// Serial, code and vendor are always put in the form, even when null, unlike the optional
		// fields below.
		Map<String, String> cardInappParams = new HashMap<String, String>();
		cardInappParams.put("card_serial", cardSerial);
		cardInappParams.put("card_code", cardCode);
		cardInappParams.put("vendor", vendor);
		if (noticeUrl != null)
			cardInappParams.put("notice_url", noticeUrl);
		if (state != null)
			cardInappParams.put("state", state);
		if (target != null)
			cardInappParams.put("target", target);
		// Only 1 sends direct=1. Any other value, such as 0 or 2, sends direct=0.
		if (direct == 1) {
			cardInappParams.put("direct", "1");
		} else {
			cardInappParams.put("direct", "0");
		}
		try {
			String res = Util.post(context, urlQuery, cardInappParams);
			if (enableLogging) {
				ALog.info(TAG, res);
			}
			JSONObject jsonObject = new JSONObject(res);
			boolean status = jsonObject.getBoolean("status");
			if (status) {
				JSONObject mJsonData = jsonObject.getJSONObject("data");
				mCardPayment = new CardPayment();
				mCardPayment.setTransactionId(mJsonData.getString("inapp_id"));
				mCardPayment.setErrorCode(0);
			} else {
				mCardPayment = new CardPayment();
				mCardPayment.setErrorCode(jsonObject.getInt("error_code"));
				mCardPayment.setErrorMessage(jsonObject.getString("message"));
			}
		} catch (IOException e) {
			if (enableLogging) {
				e.printStackTrace();
			}
			mCardPayment = new CardPayment();
			mCardPayment.setErrorCode(-1);
			mCardPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		} catch (JSONException e) {
			if (enableLogging) {
				e.printStackTrace();
			}
			mCardPayment = new CardPayment();
			mCardPayment.setErrorCode(-2);
			mCardPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		}
		return mCardPayment;
	}

	/**
	 * Both overloads pass direct 0.
	 */
	public CardPayment inappCard(String cardSerial, String cardCode, String vendor, String noticeUrl) {
		return inappCard(cardSerial, cardCode, vendor, noticeUrl, null, null, 0);
	}

	public CardPayment inappCard(String cardSerial, String cardCode, String vendor) {
		return inappCard(cardSerial, cardCode, vendor, null, null, null, 0);
	}

	/**
	 * Posts a bank payment request and returns a BankPayment. Unlike the other methods, it uses -1
	 * for both IOException and JSONException.
	 */
	public BankPayment inappBank(long amount, String noticeUrl, String state, String target) {
		System.err.println(amount + " " + noticeUrl + " " + state + " " + target);
		BankPayment mBankPayment;
		String urlQuery;
		if (isSandboxMode && !TextUtils.isEmpty(sandboxApiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_bank?api_key=" + sandboxApiKey + "&lang=" + lang;
		} else if (!isSandboxMode && !TextUtils.isEmpty(apiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_bank?api_key=" + apiKey + "&lang=" + lang;
		} else {
			throw new IllegalArgumentException("Invalid sdk configuration");
		}
		Map<String, String> bankInappParams = new HashMap<String, String>();
		bankInappParams.put("amount", String.valueOf(amount));
		if (noticeUrl != null)
			bankInappParams.put("notice_url", noticeUrl);
		if (state != null)
			bankInappParams.put("state", state);
		if (target != null)
			bankInappParams.put("target", target);
		try {
			String res = Util.post(context, urlQuery, bankInappParams);
			if (enableLogging) {
				ALog.info(TAG, res);
			}
			JSONObject mJsonObject = new JSONObject(res);
			boolean status = mJsonObject.getBoolean("status");
			if (status) {
				JSONObject jsonObject = mJsonObject.getJSONObject("data");
				mBankPayment = new BankPayment();
				BankOption mOption = new BankOption();
				// The outer loop runs once per key in data and rereads the same inapp_id and
				// options each time. setOption is called once per array entry, so the last call
				// uses the final option. An empty options array leaves the transaction ID and
				// error code unset.
				for (int i = 0; i < jsonObject.length(); i++) {
					String transactionID = jsonObject.getString("inapp_id");
					JSONArray optionObject = jsonObject.getJSONArray("options");
					for (int j = 0; j < optionObject.length(); j++) {
						JSONObject mOptionJSON = optionObject.getJSONObject(j);
						String url = mOptionJSON.getString("url");
						String bank = mOptionJSON.getString("bank");
						double top;
						top = mOptionJSON.getDouble("amount");
						String currency = mOptionJSON.getString("currency");
						mOption = new BankOption();
						mOption.setAmount(top);
						mOption.setCurrency(currency);
						mOption.setUrl(url);
						mOption.setBank(bank);
						mBankPayment.setTransactionId(transactionID);
						mBankPayment.setOption(mOption);
						mBankPayment.setErrorCode(0);
					}
				}
			} else {
				mBankPayment = new BankPayment();
				mBankPayment.setErrorCode(mJsonObject.getInt("error_code"));
				mBankPayment.setErrorMessage(mJsonObject.getString("message"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			mBankPayment = new BankPayment();
			mBankPayment.setErrorCode(-1);
			mBankPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		} catch (JSONException e) {
			e.printStackTrace();
			mBankPayment = new BankPayment();
			mBankPayment.setErrorCode(-1);
			mBankPayment.setErrorMessage(context.getString(R.string.appotasdk_network_error));
		}
		return mBankPayment;
	}

	public BankPayment inappBank(long amount, String noticeUrl) {
		return inappBank(amount, noticeUrl, null, null);
	}

	public BankPayment inappBank(long amount) {
		return inappBank(amount, null, null, null);
	}

	/**
	 * Posts a PayPal payment and copies the returned form fields into the result. On IOException
	 * (-1) or JSONException (-2), no message is set.
	 */
	public PaypalPayment inappPaypal(double amount, String noticeUrl, String state, String target) {
		PaypalPayment mPaypalPayment;
		String urlQuery;
		if (isSandboxMode && !TextUtils.isEmpty(sandboxApiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_paypal?api_key=" + sandboxApiKey + "&lang=" + lang;
		} else if (!isSandboxMode && !TextUtils.isEmpty(apiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp_paypal?api_key=" + apiKey + "&lang=" + lang;
		} else {
			throw new IllegalArgumentException("Invalid api configuration");
		}
		Map<String, String> paypalInappParams = new HashMap<String, String>();
		// The double is formatted by String.valueOf, so the int overload called with 5 sends
		// amount=5.0.
		paypalInappParams.put("amount", String.valueOf(amount));
		if (noticeUrl != null)
			paypalInappParams.put("notice_url", noticeUrl);
		if (state != null)
			paypalInappParams.put("state", state);
		if (target != null)
			paypalInappParams.put("target", target);
		// Created before the try so that every failure path can return it with only its error code
		// changed.
		mPaypalPayment = new PaypalPayment();
		try {
			String res = Util.post(context, urlQuery, paypalInappParams);
			System.err.println("paypal: " + res);
			if (enableLogging) {
				ALog.info(TAG, res);
			}
			JSONObject jsonObject = new JSONObject(res);
			boolean status = jsonObject.getBoolean("status");
			// The error code is read before status is checked, so a reply without error_code ends
			// as -2 even when status is true.
			mPaypalPayment.setErrorCode(jsonObject.getInt("error_code"));
			if (status) {
				JSONObject mJsonData = jsonObject.getJSONObject("data");
				String transactionID = mJsonData.getString("inapp_id");
				String currency = mJsonData.getString("currency");
				JSONObject mJsonForm = mJsonData.getJSONObject("form");
				String cmd = mJsonForm.getString("cmd");
				String noShipping = mJsonForm.getString("no_shipping");
				String noNotice = mJsonForm.getString("no_note");
				String currencyCode = mJsonForm.getString("currency_code");
				String bn = mJsonForm.getString("bn");
				String itemName = mJsonForm.getString("item_name");
				String notifyUrl = mJsonForm.getString("notify_url");
				String business = mJsonForm.getString("business");
				mPaypalPayment.setAmount(amount);
				mPaypalPayment.setCurrency(currency);
				mPaypalPayment.setBn(bn);
				mPaypalPayment.setBusiness(business);
				mPaypalPayment.setCmd(cmd);
				mPaypalPayment.setCurrencyCode(currencyCode);
				mPaypalPayment.setItemName(itemName);
				mPaypalPayment.setNoNote(noNotice);
				mPaypalPayment.setNoShipping(noShipping);
				mPaypalPayment.setTransactionId(transactionID);
				mPaypalPayment.setNotifyURL(notifyUrl);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mPaypalPayment.setErrorCode(-1);
		} catch (JSONException e) {
			e.printStackTrace();
			mPaypalPayment.setErrorCode(-2);
		}
		return mPaypalPayment;
	}

	/**
	 * The int amount widens to double when it is passed to the full method.
	 */
	public PaypalPayment inappPaypal(int amount, String noticeUrl) {
		return inappPaypal(amount, noticeUrl, null, null);
	}

	public PaypalPayment inappPaypal(int amount) {
		return inappPaypal(amount, null, null, null);
	}

	/**
	 * Polls the payment status of one inapp ID and blocks the calling thread through up to five
	 * attempts. Code 0 returns the full record. Server code 9 or an IOException triggers a retry.
	 * Any other server code returns at once, a JSONException returns -2, and an interrupt returns
	 * -1.
	 */
	public TransactionResult checkTransactionStatus(String inappID) {
		String urlQuery;
		if (isSandboxMode && !TextUtils.isEmpty(sandboxApiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp?api_key=" + sandboxApiKey + "&lang=" + lang;
		} else if (!isSandboxMode && !TextUtils.isEmpty(apiKey)) {
			urlQuery = serverUrl + "paygate/payment/inapp?api_key=" + apiKey + "&lang=" + lang;
		} else {
			throw new IllegalArgumentException("Invalid api configuration");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("inapp_id", inappID);
		boolean status = false;
		TransactionResult mTransactionResult = new TransactionResult();
		// Counts attempts, starting at 1. The finally block increments it after every pass.
		int exponent = 1;
		long baseTime = 2000; // 2s
		// The first delay is 2000 ms plus up to 999 ms of random jitter. For example, 2500 ms
		// leads to waits of 2500, 5000, 10000 and 20000 ms before the fifth attempt, about 37.5
		// seconds in total.
		long executeTime = (new Random().nextInt(1000)) + baseTime;
		// These defaults are only returned if no later branch overwrites them. Every exit path
		// sets at least the error code.
		mTransactionResult.setMessage("UNKOWN_ERROR");
		mTransactionResult.setErrorCode(9);
		// Up to five attempts; the delay doubles after each retryable failure
		while (true) {
			try {
				String res = Util.post(context, urlQuery, params);
				if (enableLogging) {
					Log.d(TAG, "CheckTransactionStatus. ID = [" + inappID + "] ------> " + res);
				}
				JSONObject json = new JSONObject(res);
				status = json.getBoolean("status");
				int errorCode = json.getInt("error_code");
				String message = json.getString("message");
				// Only this branch copies the status flag and data fields into the result. The
				// other branches return the code and message alone.
				if (errorCode == 0) {
					JSONObject data = json.getJSONObject("data");
					String amount = data.getString("amount");
					String type = data.getString("type");
					String time = data.getString("time");
					String id = data.getString("inapp_id");
					String state = data.getString("state");
					String target = data.getString("target");
					String currency = data.getString("currency");
					mTransactionResult.setStatus(status);
					mTransactionResult.setMessage(message);
					mTransactionResult.setAmount(amount);
					mTransactionResult.setErrorCode(errorCode);
					mTransactionResult.setCurrency(currency);
					mTransactionResult.setId(id);
					mTransactionResult.setState(state);
					mTransactionResult.setTarget(target);
					mTransactionResult.setType(type);
					mTransactionResult.setTime(time);
					return mTransactionResult;

				} else if (errorCode != 9) {
					mTransactionResult.setErrorCode(errorCode);
					mTransactionResult.setMessage(message);
					return mTransactionResult;
				} else {
					// On the fifth attempt still reporting code 9, the loop returns that code and
					// message instead of sleeping again.
					if (exponent == 5) {
						if (enableLogging) {
							Log.e(TAG, new StringBuilder(String.valueOf(json.getString("message"))).append(" error code: ").append(json.getInt("error_code")).toString());
						}
						mTransactionResult.setErrorCode(json.getInt("error_code"));
						mTransactionResult.setMessage(message);
						return mTransactionResult;
					}
					// An interrupt during this sleep reaches the InterruptedException catch below.
					Thread.sleep(executeTime);
					executeTime = 2L * executeTime;
				}
			} catch (IOException e) {
				if (enableLogging) {
					e.printStackTrace();
					Log.e(TAG, "Failed to connect on attempt " + exponent + ":" + e);
				}
				// After five failed connections, the result gets -4 and keeps the preset message.
				if (exponent == 5) {
					if (enableLogging) {
						Log.e(TAG, new StringBuilder(String.valueOf(e.getMessage())).append(" error code: ").append("[").append(-4).append("]").toString());
					}
					mTransactionResult.setErrorCode(-4);
					return mTransactionResult;
				}
				// This sleep has its own catch because InterruptedException thrown inside a catch
				// block is not handled by the sibling catches of the same try.
				try {
					Log.d(TAG, "Sleeping for " + executeTime + " ms before retry");
					Thread.sleep(executeTime);
					executeTime = 2L * executeTime;
				} catch (InterruptedException ie) {
					if (enableLogging) {
						Log.d(TAG, "Thread interrupted: abort remaining retries!");
						Log.e(TAG, new StringBuilder(String.valueOf(ie.getMessage())).append(" error code: ").append("[").append(-1).append("]").toString());
					}
					// Restores the interrupt flag that sleep cleared, so callers up the stack can
					// still see the interruption.
					Thread.currentThread().interrupt();
					mTransactionResult.setErrorCode(-1);
					return mTransactionResult;
				}
			} catch (JSONException e) {
				if (enableLogging) {
					e.printStackTrace();
					Log.e(TAG, new StringBuilder(String.valueOf(e.getMessage())).append(" error code: ").append("[").append(-2).append("]").toString());
				}
				// Malformed replies are not retried. The method returns after this single attempt.
				mTransactionResult.setErrorCode(-2);
				return mTransactionResult;
			} catch (InterruptedException e2) {
				if (enableLogging) {
					Log.d(TAG, "Thread interrupted: abort remaining retries!");
					Log.e(TAG, new StringBuilder(String.valueOf(e2.getMessage())).append(" error code: ").append("[").append(-1).append("]").toString());
					e2.printStackTrace();
				}
				Thread.currentThread().interrupt();
				mTransactionResult.setErrorCode(-1);
				return mTransactionResult;
			} finally {
				// Also runs on the returning paths, where the increment has no effect because the
				// loop ends.
				exponent++;
			}
		}
	}
}
