/*
 * Resolves an external link to an item and opens it in DetailsActivity. A link is accepted when
 * its scheme is asvn with host details, or, for any other scheme, when its last path segment is
 * details; the id query parameter names the item. The item is requested with
 * BackgroundTasks.sendSocialShare. The answer comes back on EventBus as a content, error-count or
 * empty-result event, and each event picks which of the progress, retry and empty views shows. The
 * bus is joined only between onResume and onPause.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.util.AppUtils;

public class HandleExternalItemActivity extends Activity implements
        View.OnClickListener {

    private BackgroundTasks backgroundTasks;
    private AQuery query;
    String userName;
    String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_broker);
        backgroundTasks = new BackgroundTasks(this);
        query = new AQuery(this);
        query.id(R.id.broker_retry).clicked(this);
        EasyTracker.getInstance().setContext(this);
        Intent intent = getIntent();
        // With no data nothing is requested, and the views keep their layout state.
        if (intent.getData() != null) {
            // Example: scheme asvn, host details and query id=42 set itemId to "42" and send the
            // request with the saved access token and referrer "ads". An asvn link with any other
            // host sends nothing.
            if(intent.getData().getScheme().equalsIgnoreCase("asvn")){
            	if (intent.getData().getHost().equalsIgnoreCase("details")) {
            		itemId = intent.getData().getQueryParameter("id");
                    userName = AppUtils.getAccessToken(this);
                    backgroundTasks.sendSocialShare(userName, "", itemId, "ads");
                    query.id(R.id.broker_prg).visible();
                    query.id(R.id.broker_retry).gone();
                    query.id(R.id.empty_view).gone();
            	}
            }else if (intent.getData().getLastPathSegment() != null) {
                if (intent.getData().getLastPathSegment()
                        .equalsIgnoreCase("details")) {
                    itemId = intent.getData().getQueryParameter("id");
                    userName = AppUtils.getAccessToken(this);
                    backgroundTasks.sendSocialShare(userName, "", itemId, "ads");
                    query.id(R.id.broker_prg).visible();
                    query.id(R.id.broker_retry).gone();
                    query.id(R.id.empty_view).gone();
                } else {
                    // Any other final segment shows the empty view instead of sending a request.
                    query.id(R.id.broker_prg).gone();
                    query.id(R.id.broker_retry).gone();
                    query.id(R.id.empty_view).visible();
                }
            } else {
                query.id(R.id.broker_prg).gone();
                query.id(R.id.broker_retry).gone();
                query.id(R.id.empty_view).visible();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(HandleExternalItemActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(HandleExternalItemActivity.this);
    }

    /**
     * Runs when an existing instance receives a new link. It repeats the onCreate parsing and
     * overwrites itemId and userName, which the retry button then uses.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            if(intent.getData().getScheme().equalsIgnoreCase("asvn")){
            	if (intent.getData().getHost().equalsIgnoreCase("details")) {
            		itemId = intent.getData().getQueryParameter("id");
                    userName = AppUtils.getAccessToken(this);
                    backgroundTasks.sendSocialShare(userName, "", itemId, "ads");
                    query.id(R.id.broker_prg).visible();
                    query.id(R.id.broker_retry).gone();
                    query.id(R.id.empty_view).gone();
            	}
            }else
            if (intent.getData().getLastPathSegment() != null
                    && intent.getData().getLastPathSegment()
                    .equalsIgnoreCase("details")) {
                itemId = intent.getData().getQueryParameter("id");
                userName = AppUtils.getAccessToken(this);
                backgroundTasks.sendSocialShare(userName, "", itemId, "ads");
                query.id(R.id.broker_prg).visible();
                query.id(R.id.broker_retry).gone();
                query.id(R.id.empty_view).gone();
            } else {
                query.id(R.id.broker_prg).gone();
                query.id(R.id.empty_view).visible();
                query.id(R.id.broker_retry).gone();
            }
        }
    }

    /**
     * A loaded item opens DetailsActivity with fixed extras that mark an external source, referrer
     * "ads" and store "apps". finish removes this screen, so back does not return to it.
     */
    public void onEventMainThread(HomeDataHolders.ContentItemHolder holder) {
        Intent intent = new Intent(HandleExternalItemActivity.this,
                DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", holder.getItem());
        bundle.putString("_prev_scr", "external");
        bundle.putInt("_auto_ins", 0);
        bundle.putString("_key_referer", "ads");
        bundle.putString("_store_", "apps");
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(final HomeDataHolders.ErrorCountHolder holder) {
        // The activity is set on ErrorMessenger before showError, which receives the error count.
        // The retry button then becomes the only visible view of the three.
        ErrorMessenger.getInstance();
        ErrorMessenger.setActivity(this);
        ErrorMessenger.showError(holder.getCount());
        query.id(R.id.broker_prg).gone();
        query.id(R.id.broker_retry).visible();
        query.id(R.id.empty_view).gone();
    }

    public void onEventMainThread(HomeDataHolders.EmptyResultHolder holder) {
        query.id(R.id.broker_prg).gone();
        query.id(R.id.broker_retry).gone();
        query.id(R.id.empty_view).visible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means results posted while the screen is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the retry view uses this listener; it resends the request with the last itemId and
     * userName.
     */
    @Override
    public void onClick(View v) {
        backgroundTasks.sendSocialShare(userName, "", itemId, "ads");
        query.id(R.id.broker_prg).visible();
        query.id(R.id.broker_retry).gone();
        query.id(R.id.empty_view).gone();
    }
}
