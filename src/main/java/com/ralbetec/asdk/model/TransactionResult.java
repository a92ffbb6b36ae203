package com.ralbetec.asdk.model;

/**
 * Status of an in-app transaction; error code 0 means it was paid.
 */
public class TransactionResult {

	private int errorCode;
	private String message;
	private boolean status;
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

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}
}
