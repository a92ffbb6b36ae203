/*
 * Receives the RalbetecItemList, or an error code and message on failure.
 */
package com.ralbetec.asdk.callback;

import com.ralbetec.asdk.items.RalbetecItemList;

public interface GetItemListCallback {
	public void onGetItemListSuccess(RalbetecItemList list);

	public void onGetItemListError(int errorCode, String message);
}
