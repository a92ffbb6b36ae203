/*
 * Delivers a RalbetecUser on success, or only an integer error code on failure.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.user.RalbetecUser;

public interface UserInfoCallback {
	public void onGetUserInfoSuccess(RalbetecUser user);

	public void onGetUserInfoError(int errorCode);
}
