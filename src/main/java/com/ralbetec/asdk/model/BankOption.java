package com.ralbetec.asdk.model;

import java.io.Serializable;

/**
 * Bank payment option: the bank, the page to pay on and the amount.
 */
public class BankOption implements Serializable {

	private double amount;
	private String currency;
	private String url;
	private String bank;

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}
}
