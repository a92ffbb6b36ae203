/*
 * Receives the outcome of a bank payment request: the BankPayment, or an error code and message.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.BankPayment;

public interface BankPaymentCallback {
	public void onBankPaymentRequestSuccess(BankPayment payment);

	public void onBankPaymentRequestError(int errorCode, String message);
}
