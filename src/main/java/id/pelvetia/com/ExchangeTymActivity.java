/*
 * Lets the user type an amount, checks it against a limit taken from the launching intent's
 * "green_tym" extra, and echoes each accepted value into the receive field. Pressing exchange
 * shows a progress dialog and hands the raw text to BackgroundTasks.exchangeTym. The outcome
 * arrives as one of three EventBus event types. Success closes the screen, a string holder is
 * shown as an alert, and a count holder is passed to ErrorMessenger.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;

/**
 * Converts a typed TYM amount one-for-one and submits it. Results come back as EventBus events
 * from onCreate until onDestroy.
 */
public class ExchangeTymActivity extends Activity {
	private EditText redTymInput;
	private TextView receiveTymText;
	private Button exchangeButton;
	private Button cancelButton;
	/**
	 * Holds the access token from AppUtils, which is sent as the first argument of exchangeTym.
	 */
	private String userId;
	private BackgroundTasks backgroundTasks;
	/**
	 * The upper bound for typed amounts. It stays 0 when the intent has no "green_tym" extra,
	 * because initialize passes the field's own default as the fallback.
	 */
	private int greenTym;
	/**
	 * Assigned only when an exchange is submitted, and dereferenced by every event handler below.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exchange_tym);
		// Runs before registration and before the listeners are attached, so userId,
		// backgroundTasks and greenTym are ready for the first click or event.
		initialize();
		// Registered from onCreate until onDestroy, so results posted while paused still reach
		// these handlers.
		EventBus.getDefault().register(this);
		redTymInput = (EditText) findViewById(R.id.edit_redtym_2);
		receiveTymText = (TextView) findViewById(R.id.txt_receive_purple_tym);
		exchangeButton = (Button) findViewById(R.id.btn_exchange_2);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, because the watcher below has already rejected
				// out-of-range values. A value such as "0" still passes and is submitted.
				if (!TextUtils.isEmpty(redTymInput.getText().toString())) {
					EasyTracker
						.getTracker()
						.sendEvent(
								"button-click",
								"exchange TYM",
								redTymInput.getText().toString()
										+ " TYM xanh", 1L);
					progressDialog = DialogHelper.showProgressDialog(ExchangeTymActivity.this,
							R.string.loading);
					// Sends the text as typed rather than a parsed number. The reply comes back
					// through the EventBus handlers, not as a return value.
					backgroundTasks.exchangeTym(userId, redTymInput.getText().toString());
				} else {
					AppMsg.makeText(ExchangeTymActivity.this, R.string.input_tym,
							AppMsg.STYLE_ALERT).show();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		redTymInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int a, int b, int c) {

			}

			public void beforeTextChanged(CharSequence s, int a, int b, int c) {

			}

			public void afterTextChanged(Editable s) {
				int purpleTym = 0;
				// Empty input counts as 0. Text that is not a valid int, such as more than ten
				// digits, is rejected like an amount above greenTym.
				if(s.toString().equals("")){
					purpleTym = 0;
				}else {
					try {
						purpleTym = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						AppMsg.makeText(ExchangeTymActivity.this, R.string.tym_exceed,
								AppMsg.STYLE_ALERT).show();
						redTymInput.setText("0");
						return;
					}
				}
				
				if (purpleTym > greenTym) {
					AppMsg.makeText(ExchangeTymActivity.this, R.string.tym_exceed,
							AppMsg.STYLE_ALERT).show();
					// Setting the text fires afterTextChanged again with "0", which parses to 0
					// and passes the check. For example, with greenTym 50, typing "75" shows the
					// alert, and the re-run then writes 0 into the receive field.
					redTymInput.setText("0");
				} else {
					receiveTymText.setText(String.valueOf(purpleTym));
				}
			}
		});
	}
	
    private void initialize() {
    	userId = AppUtils.getAccessToken(this);
		backgroundTasks = new BackgroundTasks(this);
		// Read once at creation, so the limit does not change while the screen is open.
		greenTym = getIntent().getIntExtra("green_tym", greenTym);
		EasyTracker.getInstance().setContext(this);
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	public void onEventMainThread(HomeDataHolders.ExchangeDataHolder holder) {
		// Success path: hide the dialog, then close the activity.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		finish();
	}

	public void onEventMainThread(HomeDataHolders.StringValueHolderAR holder) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		AppMsg
				.makeText(ExchangeTymActivity.this, holder.getValue(), AppMsg.STYLE_ALERT)
				.show();
	}
	
	public void onEventMainThread(HomeDataHolders.CountHolderDW error) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// ErrorMessenger is pointed at this activity before showError, which receives the event's
		// count value.
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(error.getCount());
	}

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration in onCreate, so the bus
        // stops holding and calling this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
