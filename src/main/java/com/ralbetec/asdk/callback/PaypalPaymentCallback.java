/*
 * Receives the outcome of a PayPal payment request: the PaypalPayment, or an error code and
 * message.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.PaypalPayment;

public interface PaypalPaymentCallback {
	public void onPaypalPaymentRequestSuccess(PaypalPayment payment);

	public void onPaypalPaymentRequestError(int errorCode, String message);
}
