/*
 * Receives Google Cloud Messaging callbacks and turns them into app actions. On registration it
 * resolves an access token, from the application object first and then from the token saved by
 * AccessTokenUtil. It also reads the push preference and tries to launch the app package, then
 * passes all of these with the registration id to BackgroundTasks.registerAccount. Each incoming
 * message is copied into a local broadcast under DISPLAY_MESSAGE_ACTION. Unregistration hands the
 * id to BackgroundTasks.login, and the remaining callbacks only log.
 */
package id.pelvetia.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.google.android.gcm.GCMBaseIntentService;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.util.AppUtils;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Receivers must filter on this exact action string to get the message extras sent by
	 * onMessage.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "id.pelvetia.com.pushnotifications.DISPLAY_MESSAGE";

	private BackgroundTasks backgroundTasks;

	private String accessToken;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	// Called once the device has been registered with GCM.
	@Override
	protected final void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device Registered");
		// The application's in-memory token is preferred; the saved token is read only when that
		// one is null.
		accessToken = ((AppStoreVnApplication) getApplication()).getAccessToken();
		if (accessToken == null || accessToken.equals(null)) {
			accessToken = AccessTokenUtil.getInstance().init(this)
					.getSavedAccessToken();
		}
		SharedPreferences pref = getSharedPreferences("_Pelvetia", 0);
		// When the key was never written, the value "1" is sent.
		String allowPush = pref.getString("_allow_push", "1");
		boolean launched = AppUtils.launchApp(context,
				((AppStoreVnApplication) getApplication()).getAppPackage());
		backgroundTasks = new BackgroundTasks(context);
		try {
			backgroundTasks.registerAccount(accessToken, registrationId,
					allowPush, launched);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	// Called once the device has been unregistered from GCM.
	@Override
	protected final void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		backgroundTasks = new BackgroundTasks(context);
		backgroundTasks.login(registrationId);
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		// Only these five extras are forwarded; other payload keys are dropped, and absent ones
		// arrive as null.
		Log.e(TAG, "Received message");
		String message = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");
		String linkUrl = intent.getExtras().getString("link_url");
		String store = intent.getExtras().getString("store");
		String content_id = intent.getExtras().getString("content_id");

		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("title", title);
		data.putString("link_url", linkUrl);
		data.putString("store", store);
		data.putString("content_id", content_id);

		Intent in = new Intent(DISPLAY_MESSAGE_ACTION);
		in.putExtras(data);
		context.sendBroadcast(in);
	}

	private static void broadcastMessage(Context context, Bundle data) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}

	// Called when the server deleted pending messages.
	@Override
	protected final void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	// Called on an unrecoverable error.
	@Override
	public final void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	// Called on a recoverable error.
	@Override
	protected final boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Delegating keeps the base class's decision on whether to retry after this error.
		return super.onRecoverableError(context, errorId);
	}

}
