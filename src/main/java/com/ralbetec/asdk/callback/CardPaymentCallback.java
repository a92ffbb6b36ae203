/*
 * Receives the outcome of a card payment request: the CardPayment, or an error code and message.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.model.CardPayment;

public interface CardPaymentCallback {
	public void onCardPaymentRequestSuccess(CardPayment payment);

	public void onCardPaymentRequestError(int errorCode, String message);
}
