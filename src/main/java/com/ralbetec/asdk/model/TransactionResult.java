/*
 * A plain holder for one transaction's outcome. Every field is written and read through its paired
 * setter and getter, with no checks, parsing or derived values, so the code that fills it decides
 * what each string means.
 */
package com.ralbetec.asdk.model;

/**
 * Status of an in-app transaction; error code 0 means it was paid.
 */
public class TransactionResult {

	/**
	 * An int starts at 0, so a result whose error code was never set reads the same as the success
	 * value.
	 */
	private int errorCode;
	private String message;
	private boolean status;
	/**
	 * Amount, currency, time and the other descriptive values stay strings as given; nothing here
	 * converts them to numbers or dates.
	 */
	private String amount;
	private String currency;
	private String id;
	private String state;
	private String target;
	private String time;
	private String type;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
