/*
 * Shows the signed-in user's name and three TYM balances and routes to the account sub-screens.
 * Each onResume registers on the EventBus and asks BackgroundTasks for the user's data; each
 * onPause unregisters. A UserInfoHolder event fills the text views and keeps the UserInfo that the
 * password, gift code and exchange buttons need. Logout sends the current token to
 * BackgroundTasks.logout, then drops the application's token and logged-in flag and clears the SDK
 * token store before closing.
 */
package id.pelvetia.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbetec.asdk.commons.AccessTokenUtil;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.UserInfo;
import id.pelvetia.com.util.AppUtils;

/**
 * The logged-in user's name and TYM balances from the server, and the account screens that take
 * them as extras.
 */
public class AccountActivity extends SherlockActivity implements View.OnClickListener {
	private AQuery query;
	private BackgroundTasks backgroundTasks;
	/**
	 * Null until the first UserInfoHolder arrives; until then the password, gift code and exchange
	 * buttons start nothing.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setTitle(R.string.account);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		backgroundTasks = new BackgroundTasks(this);
		query = new AQuery(this);
		// Every button routes to onClick, which tells them apart by view id.
		query.id(R.id.btn_change_password).clicked(this);
		query.id(R.id.btn_gift_code).clicked(this);
		query.id(R.id.btn_exchange_tym).clicked(this);
		query.id(R.id.btn_card_payment).clicked(this);
		query.id(R.id.btn_download_log).clicked(this);
		query.id(R.id.btn_rating).clicked(this);
		query.id(R.id.btn_logout).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// Balances change on the other account screens, so they are read again on every return.
		backgroundTasks.requestLanguage(AppUtils.getAccessToken(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread, so the views can be set directly; each event
	 * replaces the stored user.
	 */
	public void onEventMainThread(HomeDataHolders.UserInfoHolder event) {
		userInfo = event.getUser();
		query.id(R.id.tv_account_name).text(userInfo.getUserName());
		query.id(R.id.tv_green_tym).text(String.valueOf(userInfo.getGreenTym()));
		query.id(R.id.tv_purple_tym).text(String.valueOf(userInfo.getPurpleTym()));
		query.id(R.id.tv_yellow_tym).text(String.valueOf(userInfo.getYellowTym()));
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
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_change_password:
			// A tap before the user data has arrived leaves intent null, so the final check starts
			// no screen.
			if (userInfo != null) {
				intent = new Intent(this, ChangePasswordActivity.class);
				intent.putExtra("uid", userInfo.getId());
			}
			break;
		case R.id.btn_gift_code:
			if (userInfo != null) {
				intent = new Intent(this, GiftCodeActivity.class);
				intent.putExtra("user_name", userInfo.getUserName());
			}
			break;
		case R.id.btn_exchange_tym:
			if (userInfo != null) {
				intent = new Intent(this, ExchangeTymActivity.class);
				// Only the green balance goes to the exchange screen.
				intent.putExtra("green_tym", userInfo.getGreenTym());
			}
			break;
		case R.id.btn_card_payment:
			intent = new Intent(this, CardPaymentActivity.class);
			break;
		case R.id.btn_download_log:
			intent = new Intent(this, DownloadLogActivity.class);
			break;
		case R.id.btn_rating:
			intent = new Intent(this, RatingActivity.class);
			break;
		case R.id.btn_logout:
			// The token is read for the logout call before the application's copy and the SDK
			// store are cleared.
			BackgroundTasks.logout(AppUtils.getAccessToken(this));
			((AppStoreVnApplication) getApplication()).setAccessToken(null);
			((AppStoreVnApplication) getApplication()).setLoggedIn(false);
			AccessTokenUtil.getInstance().init(this).clear();
			finish();
			break;
		}
		// The logout case and the user-dependent cases without data leave intent null, so nothing
		// is started for them.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
