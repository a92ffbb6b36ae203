/*
 * Collects a prepaid card's serial and code, checks that neither is empty, asks the user to
 * confirm, then submits the card on a background AsyncTask through InappNetworkInterface. The
 * extras redirect_uri, state and tg are read once in onCreate and forwarded unchanged with the
 * request. On a zero error code the CardPayment is broadcast within this app's package and the
 * activity finishes; otherwise a toast shows the error and the form stays open for another try.
 */
package com.ralbetec.asdk.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.model.CardPayment;
import com.ralbetec.asdk.validator.Form;
import com.ralbetec.asdk.validator.Validate;
import com.ralbetec.asdk.validator.validator.NotEmptyValidator;

public class InAppCardActivity extends Activity{
	private String noticeURL;
	private String state;
	private String target;
	private Spinner spnCardType;
	private EditText editSerial, editCode;
	private TextView btnConfirm;
	private Form form;
	private InappNetworkInterface ini;
	private ProgressDialog pDialog;
	/**
	 * Sent with every request as 0; nothing in this activity changes it.
	 */
	private int direct = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appotasdk_activity_card);
		
		// getStringExtra yields null for a missing extra, and that null is forwarded as is to the
		// request.
		noticeURL = getIntent().getStringExtra("redirect_uri");
		state = getIntent().getStringExtra("state");
		target = getIntent().getStringExtra("tg");
		
		spnCardType = (Spinner) findViewById(R.id.spn_card);
		editSerial = (EditText) findViewById(R.id.edit_serial);
		editCode = (EditText) findViewById(R.id.edit_code);
		btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		
		// Binds the shared network singleton to this activity before any request can be sent from
		// the confirm dialog.
		ini = InappNetworkInterface.getInstance().init(this);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.appotasdk_loading));
		// Not cancelable, so the user cannot dismiss the progress dialog while the card request is
		// running.
		pDialog.setCancelable(false);
		
		// Both fields must pass NotEmptyValidator; form.validate() gates the confirmation dialog
		// below.
		form = new Form();
		Validate validateSerial = new Validate(editSerial);
		validateSerial.addValidator(new NotEmptyValidator(this));
		Validate validateCode = new Validate(editCode);
		validateCode.addValidator(new NotEmptyValidator(this));
		form.addValidates(validateSerial);
		form.addValidates(validateCode);
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(form.validate()){
					AlertDialog.Builder builder = new AlertDialog.Builder(InAppCardActivity.this);
					builder.setMessage(R.string.appotasdk_confirm_card);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							String vendor = "";
							// Vendor follows spinner order, e.g. position 2 sends viettel; a
							// position past 5 leaves the vendor empty, so spinner entries must
							// keep this order.
							switch (spnCardType.getSelectedItemPosition()) {
							case 0: vendor = "vinaphone"; break;
							case 1: vendor = "mobifone"; break;
							case 2: vendor = "viettel"; break;
							case 3: vendor = "fpt"; break;
							case 4: vendor = "vtc"; break;
							case 5: vendor = "mega"; break;
							default: break;
							}
							// Field text is read at confirm time, so it reflects the inputs as
							// they stand when OK is pressed.
							inAppCard(editSerial.getText().toString(), editCode.getText().toString(), vendor, noticeURL, state, target,direct);
						}
					});
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
			}
		});
	}
	
	private void inAppCard(final String serial , final String code, final String vendor,
						   final String noticeURL, final String state, final String serverSide,
						   final int direct) {
		new AsyncTask<Void, Void, CardPayment>() {
			@Override
			protected void onPostExecute(CardPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				// A non-zero code shows a toast such as "message [Error code:5]" and keeps the
				// activity open.
				if(result.getErrorCode()!=0){
					Toast.makeText(InAppCardActivity.this, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.card");
					// Restricting the broadcast to this package means only receivers in this app
					// get the CardPayment under key card.
					goBack.setPackage(getPackageName());
					Bundle b = new Bundle();
					b.putSerializable("card", (CardPayment)result);
					goBack.putExtras(b);
					
					sendBroadcast(goBack);
					// The activity finishes only on success, after the broadcast has been sent.
					finish();
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected CardPayment doInBackground(Void... params) {
				// Runs off the UI thread; the returned CardPayment's error code decides the branch
				// in onPostExecute.
				return ini.inappCard(serial, code, vendor, noticeURL, state, serverSide, direct);
			}
		}.execute();
	}

}
