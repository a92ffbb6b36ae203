/*
 * Shows an in-app bank payment taken from the Serializable "bank" extra. On the buy button it
 * passes the option's page and the app's callback_uri meta-data to BrowserActivity, then closes
 * itself.
 */
package com.ralbetec.asdk.inapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.model.BankPayment;
import com.ralbetec.asdk.topup.browser.BrowserActivity;

/**
 * Bank payment of an in-app purchase: confirming opens the bank option's page in BrowserActivity,
 * which reports the transaction as the broadcast "com.ralbetec.asdk.inapp.bank".
 */
public class InAppBankActivity extends Activity {
	private BankPayment bank;
	private String callbackURI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_values);
		bank = (BankPayment) getIntent().getExtras().getSerializable("bank");
		try {
			// A failed lookup only prints the stack trace and leaves callbackURI null, and that
			// null is then passed on as the redirect extra.
			callbackURI = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("callback_uri");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.buyItBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InAppBankActivity.this, BrowserActivity.class);
				intent.putExtra("url_to_load", bank.getOption().getUrl());
				intent.putExtra("browse_action", "com.ralbetec.asdk.inapp.bank");
				intent.putExtra("redirect_uri", callbackURI);
				startActivity(intent);
				// finish() removes this screen, so backing out of the browser does not return to
				// it.
				finish();
			}
		});
	}
}
