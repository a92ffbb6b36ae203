package com.ralbetec.asdk.model;

import java.io.Serializable;

/**
 * In-app bank payment: the transaction id and its bank option, or an error code and message.
 */
public class BankPayment implements Serializable {

	private String transactionId;
	private BankOption option;
	private int errorCode;
	private String errorMessage;

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public BankOption getOption() {
		return option;
	}

	public void setOption(BankOption option) {
		this.option = option;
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
