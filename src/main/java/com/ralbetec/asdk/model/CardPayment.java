/*
 * Result of starting an in-app card payment; it is Serializable, like BankPayment, which
 * InAppBankActivity receives as an Intent extra.
 */
package com.ralbetec.asdk.model;

import java.io.Serializable;

/**
 * In-app card payment: the transaction id, or an error code and message.
 */
public class CardPayment implements Serializable {

	private String transactionId;
	/**
	 * Both fields start unset: errorCode is 0 and transactionId is null.
	 */
	private int errorCode;
	private String errorMessage;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
