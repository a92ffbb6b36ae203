/*
 * Holds the transaction id and the SMS options of an in-app SMS payment;
 * DatabaseHelper.addSMSSyntax copies each option into its cache together with this transaction id.
 */
package com.ralbetec.asdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * In-app SMS payment: the transaction id and its SMS options, or an error code and message.
 */
public class SMSPayment implements Serializable {

	private String transactionID;
	/**
	 * Null until set; addSMSSyntax iterates over it directly, so it has to be set before caching.
	 */
	private List<SMSOption> smsOptions;
	private int errorCode;
	private String errorMessage;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public List<SMSOption> getSmsOptions() {
		return smsOptions;
	}

	public void setSmsOptions(List<SMSOption> smsOptions) {
		this.smsOptions = smsOptions;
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
