/*
 * Signs a user in by one of three routes, each ending in saveLogin. The password route sends the
 * typed credentials. The Google route picks an account and gets an OAuth token, through a consent
 * screen under request code 98 if needed, then loads the profile before syncing. The Facebook
 * route passes the session's token and the graph user's e-mail to updateProfile. Answers arrive as
 * EventBus events, and error code 21 forwards the collected e-mail and token to RegisterActivity.
 */
package id.pelvetia.com;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.easy.facebook.android.b.ad;
import com.easy.facebook.android.facebook.d;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.model.RalbetecAccessToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ThrowableFailureEvent;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.BusEvents;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.UserInfo;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.AppDialogs;

/**
 * Signs in with a user name and password, or with a Google or Facebook account; the results and
 * the saved session are handled as in RegisterActivity. New users go on to RegisterActivity.
 */
public class LoginActivity extends SherlockActivity implements View.OnClickListener, d {
	private AQuery query;
	private BackgroundTasks backgroundTasks;
	/**
	 * A new dialog replaces this on each request, and every result handler closes it through
	 * dismissProgress.
	 */
	private ProgressDialog progressDialog;
	private com.easy.facebook.android.facebook.a_2 facebookLoginManager;
	/**
	 * Kept so that the code-21 handler can pass it to RegisterActivity.
	 */
	private String googleToken;
	/**
	 * Remembered so that a consent result without a token can ask for one again.
	 */
	private Account googleAccount;
	private String fbToken;
	/**
	 * Filled by either social route and read by the code-21 handler. The Google route sets it from
	 * UserInfo, and the Facebook route sets it from the graph user.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setTitle(R.string.login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		backgroundTasks = new BackgroundTasks(this);
		query = new AQuery(this);
		query.id(R.id.btn_login).clicked(this);
		query.id(R.id.btn_login_gplus).clicked(this);
		query.id(R.id.btn_login_facebook).clicked(this);
		query.id(R.id.btn_signup).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events are delivered only between onResume and onPause, so answers that arrive while the
		// screen is covered are not handled here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String userName = query.id(R.id.edt_login_user).getText().toString();
			String password = query.id(R.id.edt_login_pass).getText().toString();
			// Both fields are required. A blank one shows an alert and sends nothing, but a value
			// made only of spaces still counts as filled.
			if (userName.length() == 0 || password.length() == 0) {
				AppMsg.makeText(this, R.string.validator_empty, AppMsg.STYLE_ALERT).show();
			} else {
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
				backgroundTasks.sendWithContext(AppUtils.getAccessToken(this), userName, password,
						getResources().getString(R.string.lang));
			}
			break;
		case R.id.btn_login_gplus:
			final AccountManager accountManager = AccountManager.get(this);
			// Every Google account on the device is offered. The chosen index picks the matching
			// entry in accounts, because names was built in the same order.
			final Account[] accounts = accountManager.getAccountsByType("com.google");
			String[] names = new String[accounts.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = accounts[i].name;
			}
			new AppDialogs(this).showChoiceDialog(R.string.choose_google_account, names,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							googleAccount = accounts[position];
							// The callback runs on the Handler created here on the main thread, so
							// it can start activities and show messages.
							accountManager.getAuthToken(accounts[position],
									"oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
									new Bundle(), LoginActivity.this, new AccountTokenCallback(),
									new Handler());
						}
					});
			break;
		case R.id.btn_login_facebook:
			// A new manager is made on each tap, replacing any earlier one that onActivityResult
			// would forward results to.
			facebookLoginManager = new com.easy.facebook.android.facebook.a_2(this,
					getResources().getString(R.string.fb_app_id), new String[] { "email",
							"read_stream", "publish_stream", "read_friendlists" });
			if (facebookLoginManager.e()) {
				facebookLoginManager.d();
			} else {
				facebookLoginManager.a();
			}
			break;
		case R.id.btn_signup:
			Intent intent = new Intent(this, RegisterActivity.class);
			// This screen finishes, so pressing Back from registration does not return to it.
			intent.putExtra("_login_type", "normal");
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 98 is the consent screen started by AccountTokenCallback. If the result carries no
		// token but an account was chosen, the token is requested again with the same scopes.
		if (requestCode == 98 && resultCode == RESULT_OK) {
			String token = data.getExtras().getString(AccountManager.KEY_AUTHTOKEN);
			if (token == null && googleAccount != null) {
				AccountManager.get(this).getAuthToken(googleAccount,
						"oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
						new Bundle(), this, new AccountTokenCallback(), new Handler());
			} else {
				loadGoogleUser(token);
			}
		} else if (resultCode == RESULT_OK && data != null && facebookLoginManager != null
				&& data.hasExtra("expires_in") && data.hasExtra("access_token")) {
			facebookLoginManager.a(data);
		}
	}

	private void loadGoogleUser(String token) {
		googleToken = token;
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		// loadUserInfo is static. The UserInfoHolder handler below continues the Google route
		// using googleToken.
		BackgroundTasks.loadUserInfo(googleToken);
	}

	private final class AccountTokenCallback implements AccountManagerCallback<Bundle> {
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				Bundle bundle = result.getResult();
				// A KEY_INTENT means the account needs the user's consent first. Its screen is
				// started under code 98, and its result comes back to onActivityResult.
				Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
				if (intent != null) {
					startActivityForResult(intent, 98);
				} else {
					loadGoogleUser(bundle.getString(AccountManager.KEY_AUTHTOKEN));
				}
			} catch (Exception e) {
				AppMsg.makeText(LoginActivity.this, R.string.login_fail, AppMsg.STYLE_ALERT).show();
			}
		}
	}

	@Override
	public void a(com.easy.facebook.android.facebook.b_2 facebookSession) {
		fbToken = facebookSession.a();
		final com.easy.facebook.android.a.b_2 postClient = new com.easy.facebook.android.a.b_2(
				facebookSession);
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		// The graph user is read off the main thread. An exception here is posted by AsyncExecutor
		// as a ThrowableFailureEvent, which the handler near the end shows as a Facebook failure.
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				ad graphUser = postClient.b();
				email = graphUser.d();
				backgroundTasks.updateProfile(AppUtils.getAccessToken(LoginActivity.this), fbToken,
						email, getResources().getString(R.string.lang));
			}
		});
	}

	@Override
	public void a() {
		AppMsg.makeText(this, R.string.logout, AppMsg.STYLE_ALERT).show();
	}

	@Override
	public void b() {
		AppMsg.makeText(this, R.string.login_fb_fail, AppMsg.STYLE_ALERT).show();
	}

	private void dismissProgress() {
		// Handlers may run when no dialog was ever shown, or after it was already closed (for
		// example, a timeout after an error), so both cases are skipped.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Saves the session exactly as RegisterActivity does, then closes the screen.
	 */
	private void saveLogin(RalbetecAccessToken accessToken) {
		dismissProgress();
		// The flag, the application's token and logged-in state, and AccessTokenUtil are all set
		// before the event and the broadcast go out.
		getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE).edit().putBoolean("_login", true).commit();
		((AppStoreVnApplication) getApplication()).setAccessToken(accessToken.getAccessToken());
		((AppStoreVnApplication) getApplication()).setLoggedIn(true);
		AccessTokenUtil.getInstance().init(this).saveAccessTokenStr(accessToken.getAccessToken());
		AppMsg.makeText(this, R.string.login_success, AppMsg.STYLE_INFO).show();
		EventBus.getDefault().post(new HomeDataHolders.AccessTokenValueHolder(accessToken.getAccessToken()));
		// HomeActivity's receiver sets its reload flag on this broadcast, so the home pages are
		// rebuilt with the user's collections when that screen resumes.
		sendBroadcast(new Intent("LOGGEDIN_AND_RELOAD"));
		finish();
	}

	/**
	 * Each of the three success events is counted under its own label and then saved the same way.
	 */
	public void onEventMainThread(HomeDataHolders.LoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginSuccess", Long.valueOf(1));
		saveLogin(event.getToken());
	}

	public void onEventMainThread(HomeDataHolders.GoogleLoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginGoogleSuccess", Long.valueOf(1));
		saveLogin(event.getToken());
	}

	public void onEventMainThread(HomeDataHolders.FacebookLoginHolder event) {
		EasyTracker.getTracker().sendEvent("button-click", "Login", "LoginFacebookSuccess", Long.valueOf(1));
		saveLogin(event.getToken());
	}

	public void onEventMainThread(HomeDataHolders.LoginErrorHolder event) {
		dismissProgress();
		AppMsg.makeText(this, event.getValue(), AppMsg.STYLE_ALERT).show();
	}

	public void onEventMainThread(HomeDataHolders.UserInfoHolder event) {
		UserInfo userInfo = event.getUser();
		// A null user ends the Google route with a failure message. Otherwise the e-mail is kept
		// and sent on together with the Google token.
		if (userInfo != null) {
			email = userInfo.getEmail();
			backgroundTasks.syncUserData(AppUtils.getAccessToken(this), googleToken, email,
					getResources().getString(R.string.lang));
		} else {
			dismissProgress();
			AppMsg.makeText(this, R.string.login_fail, AppMsg.STYLE_ALERT).show();
		}
	}

	/**
	 * Code 21: the social account has no store account yet; registration continues in
	 * RegisterActivity with the account's e-mail and token.
	 */
	public void onEventMainThread(HomeDataHolders.ErrorCodeHolder event) {
		dismissProgress();
		// Any source other than gg is taken as Facebook, so code 21 then forwards the Facebook
		// e-mail and token.
		boolean isGoogleLogin = "gg".equalsIgnoreCase(event.first);
		if (event.getCount() == 21) {
			Intent intent = new Intent(this, RegisterActivity.class);
			if (isGoogleLogin) {
				intent.putExtra("_google_email", email);
				intent.putExtra("_google_token", googleToken);
			} else {
				intent.putExtra("_Fb_email", email);
				intent.putExtra("_fb_token", fbToken);
			}
			intent.putExtra("_login_type", isGoogleLogin ? "google" : "facebook");
			startActivity(intent);
			finish();
		} else {
			// Any other code is shown by ErrorMessenger, which is first given this screen.
			ErrorMessenger.getInstance();
			ErrorMessenger.setActivity(this);
			ErrorMessenger.showError(event.getCount());
		}
	}

	public void onEventMainThread(BusEvents.Timeout event) {
		dismissProgress();
		AppMsg.makeText(this, R.string.timeout, AppMsg.STYLE_ALERT).show();
	}

	public void onEventMainThread(ThrowableFailureEvent event) {
		dismissProgress();
		AppMsg.makeText(this, R.string.login_fb_fail, AppMsg.STYLE_ALERT).show();
	}

	/**
	 * Network failures show a general error and only close the progress dialog, so the entered
	 * fields stay as they were.
	 */
	public void onEventMainThread(BusEvents.IoFailed event) {
		dismissProgress();
		AppMsg.makeText(this, R.string.error, AppMsg.STYLE_ALERT).show();
	}
}
