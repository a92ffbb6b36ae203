/*
 * A sign-up screen that collects a username, password, password confirmation and email, checks
 * them with validator groups, and submits them through BackgroundTasks. The "_login_type" intent
 * extra picks plain, Google or Facebook registration. The Google and Facebook buttons first fetch
 * a third-party token; the server's answers come back as EventBus events handled by the
 * onEventMainThread methods. Events reach this screen only between onResume and onPause. Each
 * success handler stores the returned access token in shared preferences, the application object
 * and AccessTokenUtil, re-posts it for other subscribers, and closes the screen.
 */
package id.pelvetia.com;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.easy.facebook.android.b.ad;
import com.easy.facebook.android.facebook.d;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.BusEvents;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.DialogHelper;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import id.pelvetia.com.model.UserInfo;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.validation.FieldValidator;
import id.pelvetia.com.validation.ValidatorGroup;
import id.pelvetia.com.validation.composite.PasswordMatchValidator;
import id.pelvetia.com.validator.EmailValidator;
import id.pelvetia.com.validator.MinimumLengthValidator;
import id.pelvetia.com.validator.NotEmptyValidator;
import id.pelvetia.com.validator.UsernameValidator;
import id.pelvetia.com.view.AppDialogs;

import java.io.IOException;

/**
 * Serves as the click listener for the register, Google and Facebook buttons, and as the callback
 * target of the d interface, whose three handlers appear near the end of the class.
 */
public class RegisterActivity extends SherlockActivity implements View.OnClickListener,d{
	private EventBus eventBus;
	private BackgroundTasks backgroundTasks;
	private AQuery query;
	private UserInfo userInfo;
	/**
	 * Re-read from AppUtils.getAccessToken immediately before every backend call, so it always
	 * carries the latest stored token.
	 */
	private String sessionKey;
	/**
	 * Taken from the "_google_token" extra or from the AccountManager result. It is sent with the
	 * register and sync calls and forwarded when the screen relaunches itself.
	 */
	private String googleToken;
	private String fbToken;
	private ProgressDialog progressDialog;
	/**
	 * Only allValidators decides whether the form is submitted. The single-field groups are re-run
	 * afterwards to choose which input receives focus.
	 */
	private ValidatorGroup allValidators;
	private ValidatorGroup usernameValidators;
	private ValidatorGroup passwordValidators;
	private ValidatorGroup passwordMatchValidators;
	private ValidatorGroup confirmPasswordValidators;
	private ValidatorGroup emailValidators;
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private AccountManager accountManager;
	private com.easy.facebook.android.facebook.a_2 facebookLoginManager;
	private String facebookAppId;
	private String fbEmail;
	/**
	 * Compared case-insensitively with "facebook" and "google"; any other value selects plain
	 * registration. Launchers must supply this extra, because onCreate and onClick both call
	 * equalsIgnoreCase on it.
	 */
	private String loginType;
	private String googleEmail;
	/**
	 * Written by the Facebook session callback on a worker thread and by the UserInfoHolder
	 * handler. The Google and Facebook registration branches send it in place of the typed email.
	 */
	private String email;
	/**
	 * Set from ErrorCodeHolder.first and read by the relaunch dialog to decide which provider's
	 * extras to pass on.
	 */
	private boolean isGoogleLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that it applies to the
		// inflated views.
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		EasyTracker.getInstance().setContext((Context) this);
		backgroundTasks = new BackgroundTasks(this);
		// Subscription to this default bus happens in onResume, not here.
		eventBus = EventBus.getDefault();
		query= new AQuery(this);
		allValidators = new ValidatorGroup();
		usernameValidators = new ValidatorGroup();
		passwordValidators = new ValidatorGroup();
		passwordMatchValidators = new ValidatorGroup();
		emailValidators = new ValidatorGroup();
		confirmPasswordValidators = new ValidatorGroup();
		getSupportActionBar().setTitle(R.string.register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Below API 14 the action-bar bitmap is set to repeat horizontally and applied by hand.
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_bar_home);
			bd.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bd);
		}
		loginType = getIntent().getStringExtra("_login_type");
		if(loginType.equalsIgnoreCase("facebook")) {
			fbEmail = getIntent().getStringExtra("_Fb_email");
			fbToken = getIntent().getStringExtra("_fb_token");
			// For a third-party sign-up the email comes from the provider and the field is
			// disabled, so the user cannot change it.
			query.id(R.id.edt_signup_email).text(fbEmail).enabled(false);
		}else if(loginType.equalsIgnoreCase("google")) {
			googleEmail = getIntent().getStringExtra("_google_email");
			googleToken = getIntent().getStringExtra("_google_token");
			query.id(R.id.edt_signup_email).text(googleEmail).enabled(false);
		}
		usernameInput = (EditText) findViewById(R.id.edt_signup_user);
		passwordInput = (EditText) findViewById(R.id.edt_signup_pass);
		confirmPasswordInput = (EditText) findViewById(R.id.edt_signup_confirm_pass);
		emailInput = (EditText) findViewById(R.id.edt_signup_email);
		// Username rules are not empty, minimum length, and the username format check. Password
		// and confirmation get only the first two, and email gets format plus not empty.
		FieldValidator filedValidator1 = new FieldValidator(usernameInput);
		filedValidator1.addValidator(new NotEmptyValidator(this));
		filedValidator1.addValidator(new MinimumLengthValidator(this));
		filedValidator1.addValidator(new UsernameValidator(this));
		FieldValidator filedValidator2 = new FieldValidator(passwordInput);
		filedValidator2.addValidator(new NotEmptyValidator(this));
		filedValidator2.addValidator(new MinimumLengthValidator(this));
		FieldValidator filedValidator3 = new FieldValidator(confirmPasswordInput);
		filedValidator3.addValidator(new NotEmptyValidator(this));
		filedValidator3.addValidator(new MinimumLengthValidator(this));
		FieldValidator filedValidator5 = new FieldValidator(emailInput);
		filedValidator5.addValidator(new EmailValidator(this));
		filedValidator5.addValidator(new NotEmptyValidator(this));
		// A composite check over both password inputs, kept separate from the per-field length
		// rules.
		PasswordMatchValidator passwordMatchValidator = new PasswordMatchValidator(
			passwordInput, confirmPasswordInput);
		// The order in which validators are added here differs from the order onClick uses to
		// choose focus.
		allValidators.add(filedValidator1);
		allValidators.add(filedValidator2);
		allValidators.add(filedValidator5);
		allValidators.add(filedValidator3);
		allValidators.add(passwordMatchValidator);
		usernameValidators.add(filedValidator1);
		passwordValidators.add(filedValidator2);
		emailValidators.add(filedValidator5);
		passwordMatchValidators.add(passwordMatchValidator);
		confirmPasswordValidators.add(filedValidator3);
		//button
		query.id(R.id.btn_register).clicked(this);
		query.id(R.id.btn_login_gplus).clicked(this);
		query.id(R.id.btn_login_facebook).clicked(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports a "Register" screen view to analytics every time the screen becomes visible.
		EasyTracker.getTracker().sendView("Register");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause. Results posted while the screen is paused are not
		// delivered to these handlers.
		eventBus.register(this);
		// Activates app-event logging with the Facebook app id from resources.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar up arrow just closes this screen.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventBus.unregister(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			if (allValidators.validate()) {
				// Fetched once for whichever branch runs below.
				sessionKey = AppUtils.getAccessToken(this);
				if(loginType.equalsIgnoreCase("google")){
					//call register by google
					progressDialog = DialogHelper.showProgressDialog(this,
							R.string.loading);
					// Google registration sends googleToken, the typed username and password, the
					// email field and the language string.
					backgroundTasks.reportDownload(sessionKey, googleToken, usernameInput.getText().toString(), passwordInput.getText().toString(), email, getResources()
							.getString(R.string.lang));
				}else if(loginType.equalsIgnoreCase("facebook")){
					//call register by Facebook
					progressDialog = DialogHelper.showProgressDialog(this,
							R.string.loading);
					// Facebook registration sends fbToken in place of the Google token and
					// otherwise the same arguments.
					backgroundTasks.reportInstall(sessionKey, fbToken, usernameInput.getText().toString(), passwordInput.getText().toString(), email, getResources()
							.getString(R.string.lang));
				}else {
					//call register
					backgroundTasks.uploadContent(sessionKey, usernameInput
						.getText().toString(), passwordInput.getText()
						.toString(), emailInput.getText().toString(),
						getResources().getString(R.string.lang));
				}
			} else {
				// Focus goes to the first failing field in the order username, password, match,
				// confirmation. The final else is reached when those four groups pass; the email
				// validator is the only other member of allValidators.
				if (!usernameValidators.validate()) {
					usernameInput.requestFocus();
				} else if (!passwordValidators.validate()) {
					passwordInput.requestFocus();
				} else if (!passwordMatchValidators.validate()) {
					confirmPasswordInput.requestFocus();
				} else if (!confirmPasswordValidators.validate()) {
					confirmPasswordInput.requestFocus();
				} else {
					emailInput.requestFocus();
				}
			}
			break;
		case R.id.btn_login_gplus:
			AppDialogs appDialogs = new AppDialogs(this);
			accountManager = AccountManager.get(this);
			// The chooser lists names in the same order as this array, so the tapped position
			// indexes straight back into accounts.
			final Account accounts[] = getGoogleAccounts();
			final String accountNames[] = getAccountNames(accounts);
			appDialogs.showChoiceDialog(R.string.choose_google_account,
					accountNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int position) {
							Bundle options = new Bundle();
							// Requests an OAuth2 token for the email and profile scopes. The
							// callback runs through a Handler created here on the main thread, so
							// it can touch views and start activities.
							accountManager.getAuthToken(
									accounts[position],
									"oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
									options, RegisterActivity.this,
									new AccountTokenCallback(),
									new Handler());
						}
					});

			break;
		case R.id.btn_login_facebook:
			// These permissions are passed with the app id to the manager constructed below.
			String[] listPermission = new String[] { "email", "read_stream",
					"publish_stream", "read_friendlists" };
			facebookAppId = getResources().getString(R.string.fb_app_id);
			facebookLoginManager = new com.easy.facebook.android.facebook.a_2(this, facebookAppId,
					listPermission);
			if (facebookLoginManager.e()) {
				facebookLoginManager.d();
			} else {
				facebookLoginManager.a();
			}
			break;
		}
	}
	/**
	 * Repeats the steps of the Facebook button branch in onClick: same permissions, app id and
	 * manager calls.
	 */
	private void loginWithFacebook() {
		String[] listPermission = new String[] { "email", "read_stream",
				"publish_stream", "read_friendlists" };
		facebookAppId = getResources().getString(R.string.fb_app_id);
		facebookLoginManager = new com.easy.facebook.android.facebook.a_2(this, facebookAppId,
				listPermission);
		if (facebookLoginManager.e()) {
			facebookLoginManager.d();
		} else {
			facebookLoginManager.a();
		}
	}
	/**
	 * Request code 98 matches the startActivityForResult call in AccountTokenCallback. That reply
	 * holds the Google token, which then goes to loadUserInfo; its answer arrives as a
	 * UserInfoHolder event.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 98 && resultCode == RESULT_OK) {
			googleToken = data.getExtras().getString(
					AccountManager.KEY_AUTHTOKEN);
			progressDialog = DialogHelper.showProgressDialog(this,
					R.string.loading);
			BackgroundTasks.loadUserInfo(googleToken);
		} else if (resultCode == RESULT_OK) {
			Log.e("ActivityResult", "Result_Ok");

			if (data != null) {
				Log.e("ActivityResult", "Result_Ok & data intent != null");

				if (facebookLoginManager != null) {
					if (data.hasExtra("expires_in")
							&& data.hasExtra("access_token")) {
						facebookLoginManager.a(data);
					}
				} else {
					Log.e("ActivityResult",
							"Result_Ok & data intent != null & fbLoginManager = NULL");
				}
			} else {
				Log.e("ActivityResult", "Result_Ok & data intent = NULL");
			}
		} else {
			Log.e("ActivityResult", "Result_NOT_Ok");
		}
	}
	/**
	 * Also stores the AccountManager in the field that the chooser's click handler later uses.
	 */
	private Account[] getGoogleAccounts() {
		accountManager = AccountManager.get(this);
		return accountManager.getAccountsByType("com.google");
	}

	/**
	 * Copies each account's name into the same index. With no accounts it returns an empty array
	 * and the chooser has nothing to show.
	 */
	private static String[] getAccountNames(Account[] accounts) {
		String names[] = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	/**
	 * Receives the outcome of getAuthToken. It either starts the consent screen or continues the
	 * Google flow directly with the token.
	 */
	private final class AccountTokenCallback implements
			AccountManagerCallback<Bundle> {
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				// getResult throws the three checked exceptions caught below; cancellation by the
				// user lands in OperationCanceledException.
				Bundle bundle = result.getResult();
				Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
				if (intent != null) {
					// the user has to grant access first; the token arrives in onActivityResult
					startActivityForResult(intent, 98);
				} else {
					// With the token available at once, this follows the same path as the
					// request-98 branch of onActivityResult.
					googleToken = bundle
							.getString(AccountManager.KEY_AUTHTOKEN);
					progressDialog = DialogHelper.showProgressDialog(
							RegisterActivity.this, R.string.loading);
					BackgroundTasks.loadUserInfo(googleToken);
				}

			} catch (OperationCanceledException e) {
				// These failures are only logged; no progress dialog has been shown on these paths
				// yet.
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Marks the user as logged in three ways: the "_login" preference, the application object, and
	 * AccessTokenUtil. It then re-posts the token as AccessTokenValueHolder so other subscribers
	 * receive it, and closes the screen.
	 */
	public void onEventMainThread(HomeDataHolders.AccessTokenHolder event) {
		RalbetecAccessToken accessToken = event.getToken();
		SharedPreferences preferences = getSharedPreferences("_Pelvetia",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken
				.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(this)
				.saveAccessTokenStr(accessToken.getAccessToken());
		eventBus.post(new HomeDataHolders.AccessTokenValueHolder(accessToken
				.getAccessToken()));
		finish();
		progressDialog.dismiss();
	}
	/**
	 * Performs the same steps as the AccessTokenHolder handler, for a session-token reply.
	 */
	public void onEventMainThread(HomeDataHolders.SessionTokenHolder event) {
		RalbetecAccessToken accessToken = event.getToken();
		SharedPreferences preferences = getSharedPreferences("_Pelvetia",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken
				.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(this)
				.saveAccessTokenStr(accessToken.getAccessToken());
		eventBus.post(new HomeDataHolders.AccessTokenValueHolder(accessToken
				.getAccessToken()));
		finish();
		progressDialog.dismiss();
	}
	/**
	 * Shows the server's message in a dialog that cannot be cancelled, after clearing all four
	 * inputs. Only its OK button dismisses it and closes the screen.
	 */
	public void onEventMainThread(HomeDataHolders.RegisterMessageHolder event) {
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		confirmPasswordInput.setText("");
		usernameInput.setText("");
		emailInput.setText("");
		passwordInput.setText("");
		builder.setMessage(event.value)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.WHITE));
		alert.setCancelable(false);
		alert.show();
	}
		public void onEventMainThread(HomeDataHolders.AccessTokenNameHolder event) {
			if (progressDialog!=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		Log.e("RegisterSuccessEvent","RegisterSuccessEvent");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message is built from emailInput before the fields are cleared below. With the
		// inputs cleared first, the message would contain an empty email.
		String message = String.format(
				getResources().getString(R.string.register_success),
				emailInput.getText().toString());
		// The same success text is shown both as a banner and in the blocking dialog below.
		AppMsg.makeText(this, message, AppMsg.STYLE_INFO).show();
		confirmPasswordInput.setText("");
		usernameInput.setText("");
		emailInput.setText("");
		passwordInput.setText("");
		builder.setMessage(message).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.WHITE));
		alert.setCancelable(false);
		alert.show();
	}
	/**
	 * Shows the error text from the event, after dismissing the progress dialog if it is up.
	 */
	public void onEventMainThread(HomeDataHolders.ErrorMessageHolder event) {
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AppMsg.makeText(this, event.getValue(),
				AppMsg.STYLE_ALERT).show();
	}
	
	/**
	 * A timeout shows an alert banner and leaves any progress dialog as it is.
	 */
	public void onEventMainThread(BusEvents.Timeout event) {
		AppMsg.makeText(this, R.string.timeout,
				AppMsg.STYLE_ALERT).show();
	}

	/**
	 * SyncStarted is answered with the connection-error string.
	 */
	public void onEventMainThread(BusEvents.SyncStarted event) {
		AppMsg.makeText(this, R.string.connect_error,
				AppMsg.STYLE_ALERT).show();
	}
	// Handler thông báo đăng nhập thành công.
	@Override
	public void a(com.easy.facebook.android.facebook.b_2 facebookSession) {
		// The session's token is captured here and later sent as the Facebook token to
		// updateProfile.
		final String accessToken = facebookSession.a();
		final com.easy.facebook.android.a.b_2 postClient = new com.easy.facebook.android.a.b_2(
				facebookSession);
		progressDialog = DialogHelper.showProgressDialog(this,
				R.string.loading);
		// The graph request runs on AsyncExecutor's background thread. Its result reaches the UI
		// through the events that updateProfile leads to.
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() {
				try {
					ad graphUser = postClient.b();
					
					// The same graphUser.d() value is stored in the email field and passed to
					// updateProfile.
					email = graphUser.d();
					sessionKey = AppUtils.getAccessToken(RegisterActivity.this);
					backgroundTasks.updateProfile(sessionKey, accessToken,
							graphUser.d(),getResources().getString(R.string.lang));
				} catch (com.easy.facebook.android.c.a_2 e) {
					e.printStackTrace();
					AppMsg.makeText(RegisterActivity.this,
							e.getMessage(), AppMsg.STYLE_ALERT).show();
				}
			}
		});
	}

	/**
	 * Runs when the session interface calls a() with no arguments, and shows the logout string.
	 */
	@Override
	public void a() {
		AppMsg.makeText(this, R.string.logout,
				AppMsg.STYLE_ALERT).show();
	}

	/**
	 * Runs when the session interface calls b(), and shows the Facebook-login failure string.
	 */
	@Override
	public void b() {
		AppMsg.makeText(this, R.string.login_fb_fail,
				AppMsg.STYLE_ALERT).show();
	}
	/**
	 * Continues the Google flow after loadUserInfo. A user object starts syncUserData with
	 * googleToken and that user's email; null shows the login-failure banner.
	 */
	public void onEventMainThread(HomeDataHolders.UserInfoHolder event) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		userInfo = event.getUser();
		if (userInfo != null) {
			sessionKey = AppUtils.getAccessToken(this);
			email = userInfo.getEmail();
			backgroundTasks.syncUserData(sessionKey, googleToken,
					userInfo.getEmail(),
					getResources().getString(R.string.lang));
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			AppMsg.makeText(this, R.string.login_fail,
					AppMsg.STYLE_ALERT).show();
		}
	}
	/**
	 * This and the next four failure handlers each show a toast and dismiss the progress dialog
	 * when one has been created. AuthFailed uses its own Google sign-in string; the others share
	 * the generic error string.
	 */
	public void onEventMainThread(BusEvents.NetworkFailed event) {
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	public void onEventMainThread(BusEvents.AuthFailed event) {
		Toast.makeText(this, R.string.google_signin_request, Toast.LENGTH_SHORT)
				.show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void onEventMainThread(BusEvents.IoFailed event) {
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void onEventMainThread(BusEvents.Interrupted event) {
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void onEventMainThread(BusEvents.Cancelled event) {
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * When first is non-null, "gg" (in any case) selects Google and any other value selects
	 * Facebook; null keeps the previous choice. Count 21 opens a confirmation dialog, and every
	 * other count goes to ErrorMessenger.
	 */
	public void onEventMainThread(HomeDataHolders.ErrorCodeHolder event) {
		if(event.first!=null){
			if(event.first.equalsIgnoreCase("gg")) {
				isGoogleLogin = true;
			}else {
				isGoogleLogin = false;
			}
		}
		if(event.getCount() == 21) {
			// Negative clears the logged-in flag and closes the screen. Positive relaunches this
			// activity with the extras onCreate reads. For example, first "gg" and then positive
			// gives "_login_type" "google" with the user's email and googleToken.
			new AppDialogs(this).showConfirm(R.string.google_first_login, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						((AppStoreVnApplication) getApplication()).setLoggedIn(false);
						finish();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent=new Intent(RegisterActivity.this,RegisterActivity.class);
						if(isGoogleLogin) {
							// userInfo is set by the UserInfoHolder handler earlier in the Google
							// flow.
							intent.putExtra("_google_email", userInfo.getEmail());
							intent.putExtra("_google_token", googleToken);
						}else {
							intent.putExtra("_Fb_email", fbEmail);
							intent.putExtra("_fb_token", fbToken);
						}
						intent.putExtra("_login_type", isGoogleLogin ? "google" : "facebook");
						startActivity(intent);
						finish();
						break;
					}
				}
			});
		}else {
			// ErrorMessenger is handed this activity and displays the message for the given code.
			ErrorMessenger.getInstance();
			ErrorMessenger.setActivity(this);
			ErrorMessenger.showError(event.getCount());
		}
		// The dialog is dismissed whichever branch ran above.
		if(progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Does the same storage as the AccessTokenHolder handler, plus an analytics event, a success
	 * banner and a "LOGGEDIN_AND_RELOAD" broadcast for any registered receivers.
	 */
	public void onEventMainThread(HomeDataHolders.GoogleLoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginGoogleSuccess", Long.valueOf(1));
		RalbetecAccessToken accessToken = event.getToken();
		SharedPreferences preferences = getSharedPreferences("_Pelvetia",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken
				.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(this)
				.saveAccessTokenStr(accessToken.getAccessToken());
		AppMsg.makeText(this, R.string.login_success,
				AppMsg.STYLE_INFO).show();
		eventBus.post(new HomeDataHolders.AccessTokenValueHolder(accessToken
				.getAccessToken()));
		sendBroadcast(new Intent("LOGGEDIN_AND_RELOAD"));
		finish();
		progressDialog.dismiss();
	}

	/**
	 * Same as the Google login handler except for the analytics label.
	 */
	public void onEventMainThread(HomeDataHolders.FacebookLoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginFacebookSuccess", Long.valueOf(1));
		RalbetecAccessToken accessToken = event.getToken();
		SharedPreferences preferences = getSharedPreferences("_Pelvetia",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken
				.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(this)
				.saveAccessTokenStr(accessToken.getAccessToken());
		AppMsg.makeText(this, R.string.login_success,
				AppMsg.STYLE_INFO).show();
		eventBus.post(new HomeDataHolders.AccessTokenValueHolder(accessToken
				.getAccessToken()));
		sendBroadcast(new Intent("LOGGEDIN_AND_RELOAD"));
		finish();
		progressDialog.dismiss();
	}

	/**
	 * Same storage and broadcast as the other login handlers. Here the application object is
	 * updated before the preference, and the dialog dismissal is guarded against null.
	 */
	public void onEventMainThread(HomeDataHolders.LoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginSuccess", Long.valueOf(1));
		RalbetecAccessToken accessToken = event.getToken();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken
				.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		SharedPreferences preferences = getSharedPreferences("_Pelvetia",
				Context.MODE_PRIVATE);
		preferences.edit().putBoolean("_login", true).commit();
		AccessTokenUtil.getInstance().init(this)
				.saveAccessTokenStr(accessToken.getAccessToken());
		eventBus.post(new HomeDataHolders.AccessTokenValueHolder(accessToken
				.getAccessToken()));
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		sendBroadcast(new Intent("LOGGEDIN_AND_RELOAD"));
		finish();
	}
	/**
	 * Shows the server's login error text, then dismisses the progress dialog.
	 */
	public void onEventMainThread(HomeDataHolders.LoginErrorHolder event) {
		AppMsg.makeText(this, event.getValue(),
				AppMsg.STYLE_ALERT).show();
		progressDialog.dismiss();
	}
}
