/*
 * Lists the related items passed in the arguments and opens the item screen for the one tapped.
 * setup reads the serialized "item" argument and builds the adapter, which onCreateView then
 * binds, so setup must have run before the view is created. A click sends an analytics event and
 * starts ItemBrokerActivity with the item's slug, forwarding the "_store_" and "from" arguments.
 */
package id.pelvetia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.adapter.RelatedItemAdapter;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.RelatedItems;

public final class RelatedAppsFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    public static int REQUEST_CODE = 1312;

    private AQuery query;
    private EventBus eventBus;
    private ListView relatedList;
    private RelatedItemAdapter relatedAdapter;
    private RelatedItems relatedItems;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.related_apps, null);

        query = new AQuery(rootView);

        // Set up list view and adapter...
        relatedList = (ListView) rootView.findViewById(R.id.related_list);
        query.id(R.id.related_list).adapter(relatedAdapter)
                .itemClicked(this);
        query.id(relatedList).adapter(relatedAdapter);

        // If content empty, set the text...
        if (relatedItems.getRelatedApplications().size() == 0) {
            query.id(R.id.dummy_related).text(
                    getResources().getString(R.string.no_content));
        }

        return rootView;
    }

    @Override
    protected final void setup() {
        // Sets the tracker context here so that the event sent in onItemClick has one.
        com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(context);
        eventBus = EventBus.getDefault();

        // The "item" argument must hold a RelatedItems; a missing value makes the next line throw.
        relatedItems = (RelatedItems) getArguments().getSerializable("item");
        relatedAdapter = new RelatedItemAdapter(context, 
                relatedItems.getRelatedApplications());
    }

    @Override
    protected final void startLoading() {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The adapter's items must be RelatedItem instances for this cast to succeed.
        final ContentItemInfo.RelatedItem item = (ContentItemInfo.RelatedItem) parent
                .getItemAtPosition(position);
        // GAI.
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("UI-action", "Click Related App",
                "Click Related App " + item.getName(), (long) 1);

        final Intent showItemIntent = new Intent(getActivity(),
                ItemBrokerActivity.class);
        showItemIntent.putExtra("application_id", item.getSlug());
        // The previous screen is fixed to "/Details" and the referer to "related"; "from" is read
        // as an int, so a missing argument gives 0.
        showItemIntent.putExtra("_prev_scr", "/Details");
        showItemIntent.putExtra("_key_referer", "related");
        showItemIntent.putExtra("_store_", getArguments()
                .getString("_store_"));
        showItemIntent.putExtra("from", getArguments().getInt("from"));
        startActivity(showItemIntent);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
