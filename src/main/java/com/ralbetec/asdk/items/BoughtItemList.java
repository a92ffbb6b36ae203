/*
 * Carries either the list of owned items or an error code and message from one request.
 */
package com.ralbetec.asdk.items;

import com.ralbetec.asdk.model.BoughtItem;
import java.util.List;

/**
 * The items the user bought, or an error code and message.
 */
public class BoughtItemList {

	/**
	 * The list is null until set, and errorCode reads 0 when no error was recorded.
	 */
	private List<BoughtItem> boughtItemList;
	private int errorCode;
	private String errorMessage;

	public List<BoughtItem> getBoughtItemList() {
		return boughtItemList;
	}

	public void setBoughtItemList(List<BoughtItem> boughtItemList) {
		this.boughtItemList = boughtItemList;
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
