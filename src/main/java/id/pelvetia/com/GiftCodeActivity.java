/*
 * Lets the user submit a gift code, optionally prefilled from the "giftCode" extra, and reports
 * the server's answer. The OK button sends the user_name extra and the code through
 * BackgroundTasks.sendFeedback. The reply arrives later as a TextFlagHolder on the default
 * EventBus. The activity stays registered from onCreate to onDestroy, so replies reach it even
 * while it is stopped.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;

public class GiftCodeActivity extends Activity {

    private EventBus eventBus;
    BackgroundTasks backgroundTasks;
    AQuery query;
    String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_giftcode);
        EasyTracker.getInstance().setContext(this);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(GiftCodeActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(GiftCodeActivity.this);
    }

    private void initViews() {
        userName = getIntent().getStringExtra("user_name");
        query = new AQuery(this);
        eventBus = EventBus.getDefault();
        // Registration happens before the OK button is wired, so no reply can come back before the
        // activity listens.
        eventBus.register(this);
        backgroundTasks = new BackgroundTasks(this);
        if (getIntent().hasExtra("giftCode")) {
            query.id(R.id.edit_giftcode).text(
                    getIntent().getStringExtra("giftCode"));
        }
        query.id(R.id.btn_ok_giftcode).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field shows an alert and sends nothing.
                if (!TextUtils.isEmpty(query.id(R.id.edit_giftcode).getText()
                        .toString())) {
                    backgroundTasks.sendFeedback(userName,
                            query.id(R.id.edit_giftcode).getText().toString());
                } else {
                    AppMsg.makeText(GiftCodeActivity.this, R.string.input_giftcode,
                            AppMsg.STYLE_ALERT).show();
                }
            }
        });
    }

    /**
     * EventBus delivers every posted TextFlagHolder here on the main thread while the activity is
     * registered. An enabled flag means success: a toast, a CLOSE_DIALOG broadcast for any
     * listener, and finish. Otherwise the text is shown as an alert and the user may edit the code
     * and send it again.
     */
    public void onEventMainThread(HomeDataHolders.TextFlagHolder holder) {
        if (holder.getEnabled()) {
            Toast.makeText(GiftCodeActivity.this, holder.getText(),
                    Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent("CLOSE_DIALOG"));
            finish();
        } else {
            AppMsg.makeText(this, holder.getText(), AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
