package com.ralbetec.asdk.items;

/**
 * Item catalogue result of GetItemListCallback. ItemAPI.getItemList shows the catalogue in
 * BrowserActivity, so nothing fills it.
 */
public class RalbetecItemList {
}
