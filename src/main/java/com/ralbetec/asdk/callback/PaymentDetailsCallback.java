/*
 * Receives TransactionInfo for a payment, or an error code and message; RalbetecReceiver uses it
 * for topup broadcasts.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.TransactionInfo;

public interface PaymentDetailsCallback {
	public void onGetPaymentDetailsSuccess(TransactionInfo info);

	public void onGetPaymentDetailsFail(int errorCode, String message);
}
