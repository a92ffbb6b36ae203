/*
 * Receives the outcome of an SMS payment request: the SMSPayment, or an error code and message.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.SMSPayment;

public interface SMSPaymentCallback {
	public void onSMSPaymentRequestSuccess(SMSPayment payment);

	public void onSMSPaymentRequestError(int errorCode, String message);
}
