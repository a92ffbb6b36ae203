/*
 * Lets a user change their password. Three fields are validated, then the stored access token, a
 * user id from the 'uid' extra, and the old and new passwords are passed to
 * BackgroundTasks.logRating. Results arrive as EventBus events on the main thread: a
 * SuccessMessageHolder shows its text and closes the screen, a FailureMessageHolder shows its text
 * and keeps the form, and a CountHolder is shown through ErrorMessenger. Each handler dismisses
 * the progress dialog opened by the click.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders.CountHolder;
import id.pelvetia.com.event.HomeDataHolders.FailureMessageHolder;
import id.pelvetia.com.event.HomeDataHolders.SuccessMessageHolder;
import id.pelvetia.com.validation.FieldValidator;
import id.pelvetia.com.validation.ValidatorGroup;
import id.pelvetia.com.validation.composite.PasswordMatchValidator;
import id.pelvetia.com.validator.MinimumPasswordLengthValidator;
import id.pelvetia.com.validator.NotEmptyValidator;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;

public class ChangePasswordActivity extends Activity {
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button changeButton;
	private BackgroundTasks backgroundTasks;
	private ProgressDialog progressDialog;
	private ValidatorGroup validators;

	/**
	 * Read once in onCreate, so a token that changes while this screen is open is not picked up.
	 */
	private String userToken = "";
	/**
	 * Stays 0 when the intent has no 'uid' extra.
	 */
	private int userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		setTitle(R.string.change_password);
		userToken = AppUtils.getAccessToken(this);
		oldPasswordInput = (EditText) findViewById(R.id.edt_old_password);
		newPasswordInput = (EditText) findViewById(R.id.edt_new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.edt_confirm_password);
		changeButton = (Button) findViewById(R.id.btn_confirm_change_pwd);
		backgroundTasks = new BackgroundTasks(this);
		// Registered until onDestroy, so a result posted while paused still reaches this screen.
		EventBus.getDefault().register(this);
		validators = new ValidatorGroup();
		// Both null checks cover an intent started without any extras bundle.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("uid")) {
				userId = getIntent().getExtras().getInt("uid");
			}
		}
		FieldValidator oldPassword = new FieldValidator(oldPasswordInput);
		oldPassword.addValidator(new NotEmptyValidator(this));
		// Every password field must be non-empty and pass the minimum-length check.
		oldPassword.addValidator(new MinimumPasswordLengthValidator(this));
		FieldValidator newPassword = new FieldValidator(newPasswordInput);
		newPassword.addValidator(new NotEmptyValidator(this));
		newPassword.addValidator(new MinimumPasswordLengthValidator(this));
		FieldValidator repeatNewPassword = new FieldValidator(confirmPasswordInput);
		repeatNewPassword.addValidator(new NotEmptyValidator(this));
		repeatNewPassword.addValidator(new MinimumPasswordLengthValidator(this));
		// Compares only the new and confirm fields; the old password is never compared with them.
		PasswordMatchValidator pinMatchValidator = new PasswordMatchValidator(newPasswordInput, confirmPasswordInput);

		validators.add(oldPassword);
		validators.add(newPassword);
		validators.add(repeatNewPassword);
		// The group holds four checks, and validate() on click decides whether the request is
		// sent.
		validators.add(pinMatchValidator);

		changeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(validators.validate()){
								progressDialog = DialogHelper.showProgressDialog(ChangePasswordActivity.this, R.string.loading);
								// Only the old and new values are sent; the confirm field serves
								// validation alone.
								backgroundTasks.logRating(userToken, userId,oldPasswordInput.getText().toString(),newPasswordInput.getText().toString());
							}
						}
					});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(SuccessMessageHolder event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
		// Success closes the screen, while the failure handler below leaves it open for another
		// attempt.
		finish();
	}

	public void onEventMainThread(FailureMessageHolder event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
	}

	public void onEventMainThread(CountHolder event) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// ErrorMessenger is a shared instance, so it is given this activity before showError to
		// display the message here.
		ErrorMessenger messenger = ErrorMessenger.getInstance();
		messenger.setActivity(this);
		messenger.showError(event.getCount());
	}

}
