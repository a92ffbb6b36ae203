/*
 * Delivers a request token string, or an error code and message on failure.
 */
package com.ralbetec.asdk.callback;

public interface GetRequestTokenCallback {
	public void onGetRequestTokenSuccess(String requestToken);

	public void onGetRequestTokenFail(int errorCode, String message);
}
