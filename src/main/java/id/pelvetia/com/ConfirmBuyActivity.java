/*
 * Shows the user's three balances and an item's details from intent extras, and on OK buys the
 * item, returning its slug and version to the caller. onCreate opens a progress dialog and calls
 * requestLanguage with the access token. The UserInfoHolder reply fills the view and sets
 * buyVersion and applicationSlug, which the OK button then sends through submitTimedEvent. A
 * NamedTimestampHolder ends the screen with RESULT_OK, a StringPairHolder shows a toast, and an
 * IntValueHolder goes to ErrorMessenger; cancel and back both return RESULT_CANCELED.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders.IntValueHolder;
import id.pelvetia.com.event.HomeDataHolders.NamedTimestampHolder;
import id.pelvetia.com.event.HomeDataHolders.StringPairHolder;
import id.pelvetia.com.event.HomeDataHolders.UserInfoHolder;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;

public class ConfirmBuyActivity extends Activity implements View.OnClickListener {
	private AQuery aQuery;
	private ProgressDialog progressDialog;
	private BackgroundTasks backgroundTasks;
	/**
	 * Extras of the launching intent; every item field on screen, plus the slug and version, is
	 * read from here.
	 */
	private Bundle buyExtras;
	/**
	 * Filled from buyExtras in the UserInfoHolder handler and sent by the OK button.
	 */
	private long buyVersion;
	private String applicationSlug;
	private String userToken;
	/**
	 * Kept from the user-info reply only to build the analytics label on OK.
	 */
	private String userName = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_buy);
		aQuery = new AQuery(this);
		backgroundTasks = new BackgroundTasks(this);
		buyExtras = getIntent().getExtras();
		aQuery.id(R.id.btn_ok).clicked(this);
		aQuery.id(R.id.btn_cancel).clicked(this);
		EasyTracker.getInstance().setContext(this);
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		// Registered until onDestroy, so a result posted while paused still reaches this screen.
		EventBus.getDefault().register(this);
		String token = AppUtils.getAccessToken(this);
		// The request is skipped when the token equals this fixed value.
		if(!"3de71f9e84a325bbfb86466c15b40b1e".equals(token))backgroundTasks.requestLanguage(token);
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

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void requestUserInfo() {
		progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
		String token = AppUtils.getAccessToken(this);
		if(!"3de71f9e84a325bbfb86466c15b40b1e".equals(token))backgroundTasks.requestLanguage(token);
	}

	public void onEventMainThread(UserInfoHolder event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		userName =  event.getUser().getUserName();
		// The three balance fields are filled from the user object and the rest of the view from
		// buyExtras, so the item only appears once user info has arrived.
		aQuery.id(R.id.green_tym).text(String.valueOf(event.getUser().getGreenTym()));
		aQuery.id(R.id.purple_tym).text(String.valueOf(event.getUser().getPurpleTym()));
		aQuery.id(R.id.yellow_tym).text(String.valueOf(event.getUser().getYellowTym()));
		aQuery.id(R.id.image).image(
				buyExtras.getString("buy_image"),
				false,
				true);
		aQuery.id(R.id.content_name).text(buyExtras.getString("buy_name"));

		aQuery.id(R.id.content_author).text(buyExtras.getString("buy_author"));
		aQuery.id(R.id.content_version).text(buyExtras.getString("veriosn_name"));
		int price1 = buyExtras.getInt("buy_price1");
		int price2 = buyExtras.getInt("buy_price2");
		// Exactly one non-zero price picks the label and icon: price1 goes with green, price2 with
		// purple. For example, price1 = 5 and price2 = 0 formats with_price with 5 and shows the
		// green icon. When both prices are zero or both are non-zero, neither view is changed.
		if (price1 != 0 && price2 == 0) {
			aQuery.id(R.id.price).text(
					String.format(getResources().getString(R.string.with_price), price1));
			aQuery.id(R.id.tym).image(R.drawable.tym_green);
		}
		else {
			if (price1 == 0 && price2 != 0) {
				aQuery.id(R.id.price).text(
						String.format(getResources().getString(R.string.with_price), price2));
				aQuery.id(R.id.tym).image(R.drawable.tym_purple);
			}
		}
		// Held as a long here and narrowed to int when passed to submitTimedEvent.
		buyVersion = buyExtras.getLong("buy_version");
		applicationSlug = buyExtras.getString("buy_slug");

	}

	public void onEventMainThread(IntValueHolder event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		ErrorMessenger messenger = ErrorMessenger.getInstance();
		messenger.setActivity(this);
		messenger.showError(event.getValue());
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				EasyTracker.getInstance().setContext(this);
				// The label joins the user name from the info reply with the item name, and 10 is
				// the event value.
				EasyTracker.getTracker().sendEvent("UI-action", "Buy", userName+" buy "+buyExtras.getString("buy_name"), 10l);
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
				userToken = AppUtils.getAccessToken(this);
				// The first argument is passed empty; the slug and version are the values saved
				// from the user-info reply.
				backgroundTasks.submitTimedEvent("", userToken, applicationSlug, (int) buyVersion);
				break;
			case R.id.btn_cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
	}

	public void onEventMainThread(NamedTimestampHolder event) {
		if (progressDialog != null) progressDialog.dismiss();

		// The launching intent is reused as the result, so the caller gets its own extras back,
		// with application_id and buy_version added or overwritten.
		Intent intent = getIntent();
		Bundle extras = new Bundle();
		extras.putString("application_id", applicationSlug);
		extras.putLong("buy_version", buyVersion);
		intent.putExtras(extras);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void onEventMainThread(StringPairHolder event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Only the first string is shown, and the screen stays open.
		Toast.makeText(this, event.getFirst(), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed() finishes the activity, so back reports the same result
		// as the cancel button.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
}
