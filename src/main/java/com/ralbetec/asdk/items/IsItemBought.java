package com.ralbetec.asdk.items;

/**
 * Whether the user bought an item, or an error code and message.
 */
public class IsItemBought {

	private boolean bought;
	private int errorCode;
	private String errorMessage;

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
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
