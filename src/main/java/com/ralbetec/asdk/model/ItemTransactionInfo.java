/*
 * Holds the server's reply to an item purchase: an error code and message, plus the item,
 * quantity, user and time details.
 */
package com.ralbetec.asdk.model;

/**
 * Result of an item purchase; error code 0 means the item was bought.
 */
public class ItemTransactionInfo {

	/**
	 * Defaults to 0, which the class comment reads as bought, so an instance whose code was never
	 * set looks like a success.
	 */
	private int errorCode;
	private String message;
	/**
	 * itemId is a long here, whereas BoughtItem keeps its id as an int and TypeBuyItem keeps it as
	 * a string.
	 */
	private long itemId;
	private String itemName;
	private boolean sandbox;
	/**
	 * time is plain text, and nothing here parses it.
	 */
	private String time;
	private int totalItem;
	private int totalTYM;
	private String userName;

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

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isSandbox() {
		return sandbox;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}

	public int getTotalTYM() {
		return totalTYM;
	}

	public void setTotalTYM(int totalTYM) {
		this.totalTYM = totalTYM;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
