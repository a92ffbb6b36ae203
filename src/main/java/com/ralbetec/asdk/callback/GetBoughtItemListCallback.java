/*
 * Receives the BoughtItemList, or an error code and message when fetching it fails.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.items.BoughtItemList;

public interface GetBoughtItemListCallback {
	public void onGetBoughtItemListSuccess(BoughtItemList list);

	public void onGetBoughtItemListError(int errorCode, String errorMessage);
}
