/*
 * Lets the user post a prepared message, picture, name and link to Facebook, optionally tagging
 * friends picked in FBFriendListActivity. onCreate reads the share fields from the launching
 * Intent and starts login through fbAuthHelper. When a session arrives in a(b_2), the user's name
 * is fetched on a background thread, posted on the EventBus and prepended to the message in the
 * locked text field. The post button sends the field's text on a background thread and posts a
 * ShareResult, whose handler closes the progress dialog, reports the outcome and finishes. The
 * event handlers run only between onResume and onPause, while the activity is registered with
 * EventBus.
 */
package id.pelvetia.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.easy.facebook.android.facebook.a_2;
import com.easy.facebook.android.facebook.b_2;
import com.easy.facebook.android.facebook.d;
import com.facebook.AppEventsLogger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.AsyncExecutor.RunnableEx;
import de.greenrobot.event.util.ThrowableFailureEvent;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders.IntValueHolderET;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.util.AppUtils;

import lombok.AccessLevel;
import lombok.Getter;

public class PostFacebookActivity extends SherlockActivity implements
		OnClickListener, d {

	private AQuery aQuery;
	private String shareMessage, sharePic, shareName, shareLink;
	private b_2 fbSession;
	private a_2 fbAuthHelper;
	private ProgressDialog progressDialog;
	private String appId;
	private BackgroundTasks backgroundTasks;
	/**
	 * Request code for the friend picker, which lets onActivityResult tell tag results apart from
	 * the results it forwards to fbAuthHelper.
	 */
	private final static int REQUEST_CODE_TAG_FRIENDS = 0x0045;
	/**
	 * Both start empty, so an untagged post takes the branch that passes null instead of tag ids.
	 */
	private String taggedIds = "", taggedNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_fb);
		aQuery = new AQuery(this);
		backgroundTasks = new BackgroundTasks(this);
		shareMessage = getIntent().getStringExtra(
				"share_message");
		final AbstractAQuery<?> btnPos = aQuery.id(R.id.btn_post);
		btnPos.clicked(this);

		sharePic = getIntent().getStringExtra("share_pic");
		shareName = getIntent().getStringExtra("share_name");
		shareLink = getIntent().getStringExtra("share_link");

		initFacebook();

		final AbstractAQuery<?> btnTag = aQuery.id(R.id.btn_tag_friends);
		btnTag.clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent fbFriendListIntent = new Intent(PostFacebookActivity.this,
						FBFriendListActivity.class);
				startActivityForResult(fbFriendListIntent, REQUEST_CODE_TAG_FRIENDS);
			}
		});
	}

	/**
	 * The holder's contents are never read: the arrival of the event alone prepends the
	 * R.string.me text and locks the field.
	 */
	public void onEventMainThread(final IntValueHolderET uiInfo) {
		if (!TextUtils.isEmpty(shareMessage)) {
			shareMessage = getResources().getString(R.string.me) + " "
					+ shareMessage;
			aQuery.id(R.id.edit_post_msg).text(shareMessage).enabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because registration is undone in onPause, results posted from background threads while
		// paused are not delivered here.
		EventBus.getDefault().register(this);
		AppEventsLogger
				.activateApp(
						this,
						getResources()
								.getString(
										R.string.fb_app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void initFacebook() {
		final String[] permissions = new String[] { "email", "read_stream",
				"publish_stream", "read_friendlists" };
		appId = getResources().getString(R.string.fb_app_id);
		fbAuthHelper = new a_2(PostFacebookActivity.this, appId,
				permissions);
		if (fbAuthHelper.e()) {
			fbAuthHelper.d();
		} else {
			fbAuthHelper.a();
		}
	}

	@Override
	public void a(final b_2 session) {
		this.fbSession = session;
		final com.easy.facebook.android.a.b_2 client = new com.easy.facebook.android.a.b_2(session);
		if (!TextUtils.isEmpty(shareMessage)) {
			progressDialog = DialogHelper.showProgressDialog(PostFacebookActivity.this,
					R.string.loading);
			AsyncExecutor.create().execute(new RunnableEx() {
				@Override
				public void run() throws Exception {
					// The two parts are joined with one space and posted as a plain String, so
					// onEventMainThread(String) handles it on the main thread.
					final String name = client.b().b()
							+ " " + client.b().c();
					EventBus.getDefault().post(name);
				}
			});
		}
	}

	public void onEventMainThread(final String name) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Example: the name "X Y" and the message "got a deal" give "X Y got a deal".
		shareMessage = name + " " + shareMessage;
		aQuery.id(R.id.edit_post_msg).text(shareMessage).enabled(false);
	}

	/**
	 * A name fetch or post that threw: the loading dialog closes, and the message stays as it is.
	 */
	public void onEventMainThread(final ThrowableFailureEvent failure) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Reached from the post button's background task, which posts this event whether or not the
	 * post returned an id.
	 */
	public void onEventMainThread(final ShareResult result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A non-null post id counts as success, and the order is removed using the access token,
		// the "application_id" and "package_id" extras and the "confirm" value.
		if (result.getPostId() != null) {
			Toast.makeText(PostFacebookActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			final String at = AppUtils.getAccessToken(PostFacebookActivity.this);
			backgroundTasks
					.removeOrder(
							at,
							getIntent().getStringExtra(
									"application_id"),
									"confirm",
									getIntent().getStringExtra("package_id"));
		} else {
			Toast.makeText(PostFacebookActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
		// Runs on success and on failure, so the screen closes after every completed attempt.
		finish();
	}

	@Override
	public void a() {

	}

	@Override
	public void b() {
		Toast.makeText(PostFacebookActivity.this, R.string.login_fb_fail, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dedicated event type, so EventBus routes post results here and not to the String handler
	 * used for the name.
	 */
	private static final class ShareResult {

		@Getter(AccessLevel.PRIVATE)
		String postId;

		public ShareResult(final String postId) {
			this.postId = postId;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A friend-picker result replaces both tag fields, even with empty values.
		if (requestCode == REQUEST_CODE_TAG_FRIENDS && resultCode == RESULT_OK) {
			taggedIds = data.getStringExtra("fb_ids");
			taggedNames = data.getStringExtra("fb_names");
			if (!TextUtils.isEmpty(taggedNames)) {
				// Names are shown only when present; an empty result hides the label again.
				aQuery.id(R.id.text_tags).visible().text(taggedNames);
			} else {
				aQuery.id(R.id.text_tags).gone();
			}
		} else if (requestCode == REQUEST_CODE_TAG_FRIENDS && resultCode == RESULT_CANCELED) {
			// Tagging cancelled: nothing to do.
		} else if (fbAuthHelper != null) {
			// Any other result goes to fbAuthHelper, but only when it carries both "expires_in"
			// and "access_token" extras.
			if (data != null) {
				if (data.hasExtra("expires_in") &&
						data.hasExtra("access_token")) {
					fbAuthHelper.a(data);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_post:
			// Built from fbSession, which is only set once a(b_2) has received a session.
			final com.easy.facebook.android.a.b_2 client = new com.easy.facebook.android.a.b_2(fbSession);
			progressDialog = DialogHelper.showProgressDialog(PostFacebookActivity.this,
					R.string.loading);
			AsyncExecutor.create().execute(new RunnableEx() {
				@Override
				public void run() throws Exception {
					// The message is read from the field at send time, so it includes any name or
					// prefix added earlier.
					// A post that throws is reported like one without a post id.
					String postId = null;
					try {
						// With no tags, null is passed in the tag position; otherwise the
						// comma-free or comma-joined id string from the picker is passed
						// unchanged.
						postId = TextUtils.isEmpty(taggedIds) ?
							client.a(aQuery.id(R.id.edit_post_msg)
									.getText().toString(), null, sharePic,
									shareLink, shareName) :
										client.a(aQuery.id(R.id.edit_post_msg)
												.getText().toString(), taggedIds, sharePic,
												shareLink, shareName);
					} finally {
						EventBus.getDefault().post(
							new ShareResult(postId));
					}
				}
			});
			break;
		}
	}
}
