/*
 * Dialog-style activity that offers the user a birthday gift of gold TYM and claims it through a
 * Facebook post. Pressing OK builds a Facebook client. Its a(session) callback fetches the account
 * name in AccountInfoTask and then posts a birthday message on a background executor. The outcome
 * comes back through EventBus as a ShareResult: a non-null response starts ConfirmBirthdayTask,
 * and the HomeDataHolders event handlers then show a result dialog whose OK button may request a
 * language and finishes the activity. The activity is subscribed to EventBus only between onResume
 * and onPause, so events posted while it is paused do not reach it.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easy.facebook.android.b.ad;
import com.easy.facebook.android.facebook.d;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.http.HttpHelper;
import id.pelvetia.com.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayDialogActivity extends Activity implements d {

	/**
	 * Reused for two messages: the loading text set here and the sharing text set before the post.
	 */
	private ProgressDialog progressDialog;
	private com.easy.facebook.android.facebook.a_2 facebook;
	private static final int REQUEST_CODE_FB = 69;

	private BackgroundTasks backgroundTasks;

	private String appId;
	String userName;
	/**
	 * Gift amount shown in every message; it stays 0 when the intent has no "gold_tym" extra.
	 */
	int goldTym;
	/**
	 * Posts the delayed step that makes the progress dialog cancelable.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_dialog);
        progressDialog = new ProgressDialog(BirthdayDialogActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        handler = new Handler();
        backgroundTasks = new BackgroundTasks(this);
        // Begin of Analytics
        EasyTracker.getInstance().setContext(this);
        // End of Analytics

        Intent i = getIntent();
        if (i.hasExtra("gold_tym")) {
            TextView welcomeText = (TextView) findViewById(R.id.wlc_text);
            // The default 6 applies only if the extra exists but does not hold an int, because
            // hasExtra already guards the call.
            goldTym = i.getIntExtra("gold_tym", 6);
            welcomeText.setText(String.format(getResources()
                    .getString(R.string.msg_confirm_receive_birthday_gift),
                    goldTym));
        }

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "Click receive TYM for birthday", // Event action (required)
                        "Click receive TYM for birthday", // Event label
                         1L); // Event value
                connectFacebook();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "Cancel receive TYM for birthday", // Event action (required)
                        "Cancel receive TYM for birthday", // Event label
                         1L); // Event value
                BirthdayDialogActivity.this.finish();
            }
        });

        // getPreferences uses a preference file private to this activity class, so this key is
        // separate from any same-named key in other preference files.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(new Date());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String st = formatter.format(mCal.getTime());
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day; for example, a call
        // at 14:30 stores the epoch seconds of 00:00 local time that same day, and 0 is stored if
        // parsing fails.
        long ts = 0;
        try {
            Date d = formatter.parse(st);
            ts = d.getTime() / 1000;
        } catch (ParseException e) {
            // ignoring
        }
        edt.putLong("last_check_birthday", ts);
        edt.commit();

	}

    /**
     * Performs the same midnight-timestamp write as the end of onCreate.
     */
    private void recordBirthdayCheck() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(new Date());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String st = formatter.format(mCal.getTime());
        long ts = 0;
        try {
            Date d = formatter.parse(st);
            ts = d.getTime() / 1000;
        } catch (ParseException e) {
            // ignoring
        }
        edt.putLong("last_check_birthday", ts);
        edt.commit();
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
        // Sends a page view on each start, so returning to the activity counts as another view.
        EasyTracker.getTracker().sendView("Gift for birthday view");  // Your page view tag

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 69 are only logged; any other result, including a null data
        // intent, goes to facebook.a(data), and every exception from that call is ignored.
        if (requestCode == REQUEST_CODE_FB && resultCode == RESULT_OK) {
            Log.e("onActivityResult", "FB_REQUEST_CODE&RESULT_OK");
        } else if (requestCode == REQUEST_CODE_FB && resultCode == RESULT_CANCELED) {
            Log.e("onActivityResult", "FB_REQUEST_CODE&RESULT_CANCELED");
        } else {
            try {
                facebook.a(data);
            } catch (Exception e) {
            }
            Log.e("onActivityResult", "loginSUccess");
        }
    }

    private void connectFacebook() {
        Log.e("ConnectFB", "ConnectFB for sharing");
        // Permission names passed to the client constructor.
        String[] permissions = new String[] { "email",
                "read_stream", "publish_stream", "read_friendlists" };
        appId = getResources().getString(R.string.fb_app_id);
        // A new client is built on every OK press, replacing any earlier one, with the app id read
        // from resources.
        facebook = new com.easy.facebook.android.facebook.a_2(BirthdayDialogActivity.this, appId, permissions);
        if (facebook.e()) {
            facebook.d();
        } else {
            facebook.a();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "Here");
        // Registration here is paired with unregistration in onPause, so each visible period
        // subscribes exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "Here");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void a() {
    }

    @Override
    public void onBackPressed() {
        // ignoring
    }

    @Override
    public void a(com.easy.facebook.android.facebook.b_2 facebookSession) {
        Log.e("loginFacebookSuccess", "loginSuccess");
        // Builds a post client from the session. The progress dialog cannot be dismissed at first,
        // and 15000 ms later it becomes cancelable, so the user can close it if no ShareResult
        // ever arrives.
        final com.easy.facebook.android.a.b_2 mPostClient = new com.easy.facebook.android.a.b_2(facebookSession);
        progressDialog.setMessage(getResources().getString(R.string.sharing_on_facebook));
        progressDialog.setCancelable(false);
        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 15000);

        new AccountInfoTask(mPostClient).execute();
    }

    /**
     * Delivered on the main thread after the background share finishes. A non-null response starts
     * the birthday confirmation; a null response, which also results when the post threw, only
     * shows a toast.
     */
    public void onEventMainThread(ShareResult result) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (result.message != null) {
            new ConfirmBirthdayTask().execute();
        } else {
            Toast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void b() {
        // Dismisses the progress dialog if it is showing, then shows the login_fb_fail message.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(this, getResources().getString(R.string.login_fb_fail), Toast.LENGTH_LONG).show();
    }

    /**
     * Sets last_check_birthday back to 0 in this activity's preferences, overwriting the midnight
     * timestamp written in onCreate.
     */
    public void onEventMainThread(HomeDataHolders.CheckBirthdayFailedHolder checkFailed) {
        Log.e("OneventMainThread", "CheckUserBirthdayFailed");
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putLong("last_check_birthday", 0);
        edt.commit();
    }

    /**
     * Shows the success dialog with the goldTym amount; its OK button finishes the activity.
     */
    public void onEventMainThread(HomeDataHolders.FlagCountLimitHolder confirmSucceed) {
        Log.e("OneventMainThread", "ConfirmUserBirthdaySucceed");
        EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                "Get gift for birthday successfully", // Event action (required)
                "Received gold tym for birthday", // Event label
                 1L); // Event value
        showDialog(String.format(getResources().getString(R.string.msg_send_birthday_gift), goldTym));
    }

    public void onEventMainThread(HomeDataHolders.ConfirmBirthdayFailedHolder confirmFailed) {
        Log.e("OneventMainThread", "ConfirmUserBirthdayFailed");
        // getEnabled false shows the error_nega2 message, and true shows the already-received
        // message; both dialogs finish the activity on OK.
        if (!confirmFailed.getEnabled()) {
            showDialog(getResources().getString(R.string.error_nega2));
        } else {
            showDialog(getResources().getString(R.string.already_received_birthday_gift));
        }
    }

    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(R.string.ok,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String countryCode = AppUtils.getCountryCode(BirthdayDialogActivity.this);
                // A language request is sent only when the country code differs from this fixed
                // value; in both cases the activity finishes afterward.
                if (!"3de71f9e84a325bbfb86466c15b40b1e".equals(countryCode)) {
                    backgroundTasks.requestLanguage(countryCode);
                }
                BirthdayDialogActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Runs HttpHelper.checkBirthday with "confirm" and the country code off the main thread; its
     * return value is discarded.
     */
    private final class ConfirmBirthdayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return confirmBirthday();
        }

        private Void confirmBirthday() {
            HttpHelper.checkBirthday("confirm", AppUtils.getCountryCode(BirthdayDialogActivity.this));
            return null;
        }
    };

    /**
     * Two-stage background work. doInBackground stores the result of mPostClient.b(), or leaves
     * null if that throws. onPostExecute then runs on the main thread, picks the user name and
     * hands the post to an AsyncExecutor.
     */
    final class AccountInfoTask extends AsyncTask<Void,Void,Void> {
        com.easy.facebook.android.a.b_2 mPostClient;
        private ad mFbMyInfo          = null;

        public AccountInfoTask(com.easy.facebook.android.a.b_2 mPostClient) {
            this.mPostClient = mPostClient;
        }

        @Override
		protected final Void doInBackground(final Void... unused) {
            try {
                mFbMyInfo = mPostClient.b();
            } catch (com.easy.facebook.android.c.a_2 e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
		protected final void onPostExecute(final Void result) {
            // userName comes from mFbMyInfo.a() when the lookup succeeded, otherwise from the
            // localized "you" string, so the message always has a name.
            if (mFbMyInfo != null) {
                Log.e("getMyAccountInfo","getMyAccountInfo");
                userName = mFbMyInfo.a();
            } else {
            	userName = BirthdayDialogActivity.this.getResources().getString(R.string.you);
            }
            AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                @Override
                public void run() throws Exception {
                	// Formats the birthday message with userName and goldTym; for example, with
                	// goldTym 6 the template receives the name and the number 6.
                	String msg = String.format(getResources().getString(R.string.fb_msg_birthday_event), userName, goldTym);
                    String shareContent = msg;
                    String shareResponse = null;
                    try {
                        // Any exception leaves shareResponse null, which onEventMainThread treats
                        // as a failed share.
                        shareResponse = mPostClient.a(shareContent, null, null, "http://appstore.example/app", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posting from the executor thread is fine because the ShareResult handler is
                    // declared onEventMainThread and runs on the UI thread.
                    EventBus.getDefault().post(new ShareResult(shareResponse));
                }
            });
        }
    }

    /**
     * Event carrying the share response; a null message means the post produced no response.
     */
    static final class ShareResult {
        String message;

        public ShareResult(String mMsg) {
            message = mMsg;
        }

        private String getMessage() {
            return message;
        }
    }
}
