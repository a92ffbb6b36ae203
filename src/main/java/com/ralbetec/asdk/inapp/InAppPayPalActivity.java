/*
 * Shows an in-app PayPal payment taken from the "paypal" extra. On the buy button it builds the
 * gateway URL from the server_url meta-data and the transaction id, then opens it in
 * BrowserActivity.
 */
package com.ralbetec.asdk.inapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.model.PaypalPayment;
import com.ralbetec.asdk.topup.browser.BrowserActivity;

/**
 * PayPal payment of an in-app purchase: confirming opens the gateway's PayPal page for the
 * transaction in BrowserActivity, which reports it as the broadcast
 * "com.ralbetec.asdk.inapp.paypal".
 */
public class InAppPayPalActivity extends Activity {
	private PaypalPayment paypal;
	private String serverUrl;
	private String callbackURI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appotasdk_activity_paypal);
		setTitle(R.string.appotasdk_paypal_activity_title);
		paypal = (PaypalPayment) getIntent().getExtras().getSerializable("paypal");
		try {
			Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Both values stay null if the lookup fails, because the exception is only printed.
			serverUrl = bundle.getString("com.ralbetec.server_url");
			callbackURI = bundle.getString("callback_uri");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.buyItBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InAppPayPalActivity.this, BrowserActivity.class);
				// serverUrl has to end with a slash for the path to join: with "base/" and id 42
				// this loads "base/paygate/payment/paypal?inapp_id=42&callback_uri=" followed by
				// the encoded callback URI. Only the callback URI is encoded; the id goes in as
				// given.
				intent.putExtra("url_to_load", serverUrl + "paygate/payment/paypal?inapp_id="
						+ paypal.getTransactionId() + "&callback_uri=" + Uri.encode(callbackURI));
				intent.putExtra("browse_action", "com.ralbetec.asdk.inapp.paypal");
				intent.putExtra("redirect_uri", callbackURI);
				startActivity(intent);
				finish();
			}
		});
	}
}
