/*
 * Delivers the RalbetecAccessToken from a Facebook login, or only an error message on failure.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.RalbetecAccessToken;

public interface LoginFacebookCallback {
	public void onLoginFacebookSuccess(RalbetecAccessToken accessToken);

	public void onLoginFacebookFail(String errorMessage);
}
