/*
 * Receives the IsItemBought answer for an item, or an error code and message on failure.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.items.IsItemBought;

public interface CheckItemBoughtCallback {
	public void onCheckItemBoughtSuccess(IsItemBought info);

	public void onCheckItemBoughtError(int errorCode, String errorMessage);
}
