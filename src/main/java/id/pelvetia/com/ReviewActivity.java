/*
 * Lets the user give an item a one-to-five-star rating and a comment, sends both through
 * BackgroundTasks, and waits for the outcome as EventBus events. The screen can be prefilled from
 * the "review" and "rate" intent extras, and the label next to the bar always follows the current
 * rating. Results arrive on the main thread: a CommentSentHolder closes the screen with RESULT_OK,
 * while an IntValueHolder or a CountHolder closes the progress dialog and shows an error. The
 * screen is subscribed only between onResume and onPause, so non-sticky events posted while it is
 * paused never reach it.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;

public class ReviewActivity extends Activity implements View.OnClickListener {
	private String applicationId;
	private AQuery query;
	private BackgroundTasks tasks;
	private EditText commentInput;
	private RatingBar ratingBar;
	private String deviceId;
	private ProgressDialog progressDialog;

	/**
	 * Fills the header with the user's avatar and name; the two flags given to AQuery's image call
	 * turn the memory cache off and the file cache on.
	 */
	public void onEventMainThread(HomeDataHolders.UserInfoHolder userInfo) {
		query.id(R.id.user_avatar).image(userInfo.getUser().getAvatarUr(),
				false, true);
		query.id(R.id.user_name).text(userInfo.getUser().getUserName());
	}

	/**
	 * Treated as a failed send: closes the dialog opened by onClick and shows only the generic
	 * error text, whatever the held value is.
	 */
	public void onEventMainThread(HomeDataHolders.IntValueHolder intHolder) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Setting RESULT_OK before finishing lets a caller that started this screen for a result tell
	 * that the comment went through.
	 */
	public void onEventMainThread(HomeDataHolders.CommentSentHolder sentHolder) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		Toast.makeText(this, R.string.comment_sent, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Failure that carries a code: the activity is given to ErrorMessenger before showError, so
	 * the message is shown for this screen.
	 */
	public void onEventMainThread(HomeDataHolders.CountHolder countHolder) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(countHolder.getCount());
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the application's stored Configuration to this activity's resources before
		// subscribing, so strings resolved afterwards use it.
		UILApplication application = UILApplication.getInstance();
		Configuration config = application.getConfiguration();
		this.getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review);
		// Identifies the item under review and is passed unchanged to sendUpdate.
		applicationId = getIntent().getStringExtra("application_id");
		ratingBar = (RatingBar) findViewById(R.id.rating);
		commentInput = (EditText) findViewById(R.id.edit_comment);
		tasks = new BackgroundTasks(this);
		query = new AQuery(this);
		deviceId = AppUtils.getAccessToken(this);
		// The language request is skipped only when the access token equals this fixed constant.
		if (!"3de71f9e84a325bbfb86466c15b40b1e".equals(deviceId))
			tasks.requestLanguage(deviceId);
		final String comment;
		final float rate;

		// Prefill happens only when the extras contain "review"; getFloat gives 0 if "rate" is
		// absent, and that leaves the label untouched.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("review")) {
			comment = getIntent().getExtras().getString("review");
			rate = getIntent().getExtras().getFloat("rate");
		} else {
			comment = null;
			rate = 0;
		}
		if (comment != null) {
			commentInput.setText(comment);
			// The float is truncated, so a rate of 3.5 shows the three-star label and sets the bar
			// to 3; values outside 1 to 5 leave the label unchanged.
			switch ((int) rate) {
			case 1:
				query.id(R.id.text_rating).text(R.string.review_1star);
				break;
			case 2:
				query.id(R.id.text_rating).text(R.string.review_2star);
				break;
			case 3:
				query.id(R.id.text_rating).text(R.string.review_3star);
				break;
			case 4:
				query.id(R.id.text_rating).text(R.string.review_4star);
				break;
			case 5:
				query.id(R.id.text_rating).text(R.string.review_5star);
				break;
			}
			ratingBar.setRating((int) rate);
		}
		// The listener is registered after the prefill, so the setRating above does not fire it;
		// this is why the prefill sets the label itself.
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public final void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Truncation maps half stars down, so 2.5 shows the two-star label; any
						// value outside 0 to 5 falls back to the zero-star label.
						switch((int) rating) {
						case 0:
							query.id(R.id.text_rating).text(R.string.review_0star);
							break;
						case 1:
							query.id(R.id.text_rating).text(R.string.review_1star);
							break;
						case 2:
							query.id(R.id.text_rating).text(R.string.review_2star);
							break;
						case 3:
							query.id(R.id.text_rating).text(R.string.review_3star);
							break;
						case 4:
							query.id(R.id.text_rating).text(R.string.review_4star);
							break;
						case 5:
							query.id(R.id.text_rating).text(R.string.review_5star);
							break;
						default:
							query.id(R.id.text_rating).text(R.string.review_0star);
						}
					}
				});

		query.id(R.id.btn_ok).clicked(this);
		query.id(R.id.btn_cancel).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Sending needs a rating above zero and a non-empty comment; otherwise only a toast
			// appears. The rating goes out as its float text, so four stars becomes "4.0".
			if (ratingBar.getRating() > 0
					&& !TextUtils.isEmpty(commentInput.getText().toString())) {
				progressDialog = DialogHelper.showProgressDialog(this, R.string.loading);
				// The token is read again at send time rather than reusing the one fetched in
				// onCreate.
				deviceId = AppUtils.getAccessToken(this);
				tasks.sendUpdate(deviceId, applicationId, commentInput
						.getText().toString(), String.valueOf(ratingBar
						.getRating()));
				System.err.println("send rate " + ratingBar.getRating());
			} else
				Toast.makeText(this, R.string.not_rate_yet, Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.btn_cancel:
			// Cancelling finishes without setResult, so a caller waiting for a result receives
			// RESULT_CANCELED.
			finish();
			break;
		}
	}
}
