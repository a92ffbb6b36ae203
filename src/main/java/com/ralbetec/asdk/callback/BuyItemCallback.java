/*
 * Signals whether an item purchase succeeded, and gives only a message on failure.
 */
package com.ralbetec.asdk.callback;

public interface BuyItemCallback {
	public void onBuyItemSuccess();

	public void onBuyItemError(String message);
}
