/*
 * Delivers a user's email string on success; the error callback carries no detail.
 */
package com.ralbetec.asdk.callback;

public interface UserEmailCallback {
	public void onGetUserEmailSuccess(String email);

	public void onGetUserEmailError();
}
