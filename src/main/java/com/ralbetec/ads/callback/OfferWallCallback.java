/*
 * Reports an offer-wall request's outcome: the parsed wall or an error text.
 */
package com.ralbetec.ads.callback;

import com.ralbetec.ads.model.OfferWall;

public interface OfferWallCallback {
	public void onGetOfferWallSuccess(OfferWall offerWall);

	public void onGetOfferWallError(String error);
}
