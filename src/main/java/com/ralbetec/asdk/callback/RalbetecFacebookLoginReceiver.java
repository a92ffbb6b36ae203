/*
 * Handles the Facebook login broadcast: it takes the serialized access token from the extras,
 * stores it through AccessTokenUtil, then passes it to the subclass's onLoginFacebookSuccess.
 * Broadcasts with any other action are ignored.
 */
package com.ralbetec.asdk.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.model.RalbetecAccessToken;

public abstract class RalbetecFacebookLoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();

		if (TextUtils.equals(action, "com.ralbetec.sdk.loginfacebook")) {
			RalbetecAccessToken accessToken = (RalbetecAccessToken) intent
					.getExtras().getSerializable(
							"com.ralbetec.asdk.access_token");
			// The token is saved before the hook runs, so it is already stored when subclass code
			// receives it.
			AccessTokenUtil.getInstance().init(ctx)
					.saveAccessToken(accessToken);
			onLoginFacebookSuccess(accessToken);
		}
	}

	public abstract void onLoginFacebookSuccess(RalbetecAccessToken accessToken);

}
