/*
 * Collects a prepaid card's type, serial and code, and after validation and a confirm dialog sends
 * them to BackgroundTasks.chargeCard. The answer comes back as EventBus events handled on the main
 * thread. A TwoStringHolder means the request was accepted: the screen shows a toast, starts
 * checkChargeResult in the background with the holder's first string, and closes. A TextHolder
 * shows an alert and a CountHolder goes to ErrorMessenger; both leave the form open for another
 * try, and every handler first dismisses the progress dialog opened when the charge was sent.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders.CountHolder;
import id.pelvetia.com.event.HomeDataHolders.TextHolder;
import id.pelvetia.com.event.HomeDataHolders.TwoStringHolder;
import id.pelvetia.com.validation.FieldValidator;
import id.pelvetia.com.validation.ValidatorGroup;
import id.pelvetia.com.validator.NotEmptyValidator;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.AppDialogs;

public class CardPaymentActivity extends Activity implements View.OnClickListener {
	private BackgroundTasks backgroundTasks;
	private AQuery aQuery;
	private Spinner cardTypeSpinner;
	private EditText serialInput;
	private EditText codeInput;
	private Button confirmButton;

	private ProgressDialog progressDialog;
	private ValidatorGroup validators;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// requestFeature has to run before setContentView, since Android throws if a window
		// feature is requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_card);
		cardTypeSpinner = (Spinner) findViewById(R.id.spn_card_type);
		serialInput = (EditText) findViewById(R.id.edit_card_serial);
		codeInput = (EditText) findViewById(R.id.edit_card_code);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		EasyTracker.getInstance().setContext(this);
		backgroundTasks = new BackgroundTasks(this);
		aQuery = new AQuery(this);
		// Clicks on the confirm button are routed to this activity's onClick(View).
		aQuery.id(confirmButton).clicked(this);

		Intent i = getIntent();
		// Intent extras can prefill the form; the code field is filled only under the same
		// 'serial' check, so a 'code' extra without 'serial' is ignored.
		if (i.hasExtra("serial")) {
			serialInput.setText(i.getStringExtra("serial"));
			codeInput.setText(i.getStringExtra("code"));
		}
		if (i.hasExtra("cardcode")) {
			// The extra is used directly as a spinner position, default 0 for the first entry, so
			// it must follow the same order as the switch in onClick.
			int selectedCard = i.getIntExtra("cardcode", 0);
			cardTypeSpinner.setSelection(selectedCard);
			cardTypeSpinner.setSelected(false);
		}
		// Both the serial and the code must be non-empty; validate() in onClick gates the confirm
		// dialog on this group.
		validators = new ValidatorGroup();

		FieldValidator serial = new FieldValidator(serialInput);
		serial.addValidator(new NotEmptyValidator(this));
		FieldValidator code = new FieldValidator(codeInput);
		code.addValidator(new NotEmptyValidator(this));
		validators.add(serial);
		validators.add(code);
		// Events are received from onCreate until onDestroy, so a result posted while paused
		// still reaches this screen.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	public void onClick(View v) {
		// When validation fails nothing is shown or sent.
		if (validators.validate()) {
			new AppDialogs(this).showConfirm(R.string.confirm_charge, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// map the spinner position to the card provider name
					String selectedType = "";
					// Positions 0 to 5 follow the spinner entries in order, so position 2 sends
					// the third name. Any other position leaves the type as an empty string, which
					// is still passed to chargeCard.
					switch (cardTypeSpinner.getSelectedItemPosition()) {
						case 0:
							selectedType = "vinaphone";
							break;
						case 1:
							selectedType = "mobifone";
							break;
						case 2:
							selectedType = "viettel";
							break;
						case 3:
							selectedType = "fpt";
							break;
						case 4:
							selectedType = "vtc";
							break;
						case 5:
							selectedType = "mega";
							break;
						default:
							break;
					}
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Stored in the field so whichever event handler receives the server's
							// answer can dismiss it.
							progressDialog = DialogHelper.showProgressDialog(CardPaymentActivity.this, R.string.loading);
							String token = AppUtils.getAccessToken(CardPaymentActivity.this);
							EasyTracker.getTracker().sendEvent("Buy", "Buy TYM", "buy tym by card", 1l);
							// The first argument is passed empty. Serial and code are read from
							// the fields at confirm time, so edits made while the dialog was open
							// are included.
							backgroundTasks.chargeCard("", token,
									serialInput.getText().toString(),
									codeInput.getText().toString(),
									selectedType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						default:
							break;

					}
				}
			});

		}
	}

	/**
	 * The access token is captured in a final local so the anonymous task can use it. finish()
	 * runs right after the check is scheduled, without waiting for checkChargeResult to complete.
	 */
	public void onEventMainThread(final TwoStringHolder holder) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, R.string.request_send, Toast.LENGTH_SHORT).show();
		final String token = AppUtils.getAccessToken(this);
		AsyncExecutor.create().execute(
				new AsyncExecutor.RunnableEx() {
					public void run() throws Exception {
						backgroundTasks.checkChargeResult(token, holder.getFirst());
					}
				}
				);

		finish();
	}

	/**
	 * The server's text is shown as an alert while the form stays filled, so the user can correct
	 * it and resend.
	 */
	public void onEventMainThread(TextHolder event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(this, event.getText(), AppMsg.STYLE_ALERT).show();
	}

	public void onEventMainThread(CountHolder event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The shared ErrorMessenger is pointed at this activity before showError, so its message
		// appears on this screen.
		ErrorMessenger messenger = ErrorMessenger.getInstance();
		messenger.setActivity(this);
		messenger.showError(event.getCount());
	}

}
