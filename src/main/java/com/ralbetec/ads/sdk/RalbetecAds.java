/*
 * Keeps one shared instance, created lazily with double-checked locking, that stores an Activity
 * and opens OfferWallActivity from it; init must run before getOfferWall, since the launch uses
 * the stored activity.
 */
package com.ralbetec.ads.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ralbetec.ads.OfferWallActivity;

public class RalbetecAds {
	private static volatile RalbetecAds defaultInstance;
	private Activity context;

	public static RalbetecAds getInstance() {
		if (defaultInstance == null) {
			synchronized (RalbetecAds.class) {
				if (defaultInstance == null) {
					defaultInstance = new RalbetecAds();
				}
			}
		}
		return defaultInstance;
	}

	public RalbetecAds init(Activity context) {
		this.context = context;
		return this;
	}

	public void getOfferWall(String state, String target) {
		Intent intent = new Intent(context, OfferWallActivity.class);

		intent.putExtra("state", state);
		intent.putExtra("target", target);

		// Request code 99 lets the calling activity pick out this result in onActivityResult.
		context.startActivityForResult(intent, 99);
	}
}
