/*
 * Serializable bean holding one payment's data: a transaction id, a double amount, two currency
 * strings, an int error code, and string fields for cmd, noShipping, noNote, bn, itemName,
 * notifyURL and business. Each field has a plain getter and setter that store and return the value
 * without checks.
 */
package com.ralbetec.asdk.model;

import java.io.Serializable;

public class PaypalPayment implements Serializable {

	private String transactionId;
	/**
	 * Stored as a double, so a value such as 0.1 is kept as its nearest binary approximation, not
	 * exactly.
	 */
	private double amount;
	private String currency;
	/**
	 * Until a setter runs, a new instance has errorCode 0, amount 0.0 and null strings.
	 */
	private int errorCode;
	/**
	 * Kept apart from currency, and nothing here keeps the two in step.
	 */
	private String currencyCode;
	private String cmd;
	private String noShipping;
	private String noNote;
	private String bn;
	private String itemName;
	private String notifyURL;
	private String business;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getNoShipping() {
		return noShipping;
	}

	public void setNoShipping(String noShipping) {
		this.noShipping = noShipping;
	}

	public String getNoNote() {
		return noNote;
	}

	public void setNoNote(String noNote) {
		this.noNote = noNote;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public void setNotifyURL(String notifyURL) {
		this.notifyURL = notifyURL;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

}
