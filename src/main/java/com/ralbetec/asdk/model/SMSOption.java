package com.ralbetec.asdk.model;

import java.io.Serializable;

/**
 * One SMS payment option of an in-app SMS payment: the SMS text, the number to send it to and its price.
 */
public class SMSOption implements Serializable {

	private double amount;
	private String currency;
	private String sendNumber;
	private String syntax;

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

	public String getSendNumber() {
		return sendNumber;
	}

	public void setSendNumber(String sendNumber) {
		this.sendNumber = sendNumber;
	}

	public String getSyntax() {
		return syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}
}
