/*
 * Delivers a RalbetecAccessToken on success, or only an error message on failure; RalbetecReceiver
 * saves the token it gets.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.RalbetecAccessToken;

public interface GetAccessTokenCallback {
	public void onGetAccessTokenSuccess(RalbetecAccessToken token);

	public void onGetAccessTokenError(String errorMessage);
}
