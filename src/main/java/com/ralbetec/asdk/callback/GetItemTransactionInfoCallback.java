/*
 * Receives ItemTransactionInfo together with a message string, or an error code and message;
 * RalbetecReceiver forwards both to its item hooks.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.ItemTransactionInfo;

public interface GetItemTransactionInfoCallback {
	public void onSuccess(ItemTransactionInfo info, String errorMessage);

	public void onError(int errorCode, String errorMessage);
}
