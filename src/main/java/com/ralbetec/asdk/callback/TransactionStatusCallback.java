/*
 * Receives a TransactionResult from a status check, or an error code and message; RalbetecReceiver
 * routes both to its in-app hooks.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.TransactionResult;

public interface TransactionStatusCallback {
	public void onTransactionSuccess(TransactionResult result);

	public void onTransactionError(int errorCode, String errorMessage);
}
