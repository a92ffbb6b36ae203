/*
 * Shows a swipeable banner strip with a circle page indicator, filled from banner lists posted on
 * the EventBus. onCreateView inflates the layout and finds the pager and indicator; setup creates
 * the shared banner list and registers for events, and onDestroy unregisters. startLoading only
 * records a view of the newsfeed screen through BackgroundTasks. Each incoming banner list is
 * copied into the shared list, and a fresh state-pager adapter turns every item into a
 * BannerFragment that receives its banner as an argument.
 */
package id.pelvetia.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.R;
import id.pelvetia.com.adapter.BannerFragment;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.CustomViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParentBannerSlideFragment extends BaseFragment 
{
    // ViewPager object
    private CustomViewPager pager;

    /**
     * Shared between the event handler, which refills it, and the adapter, which reads it for both
     * count and items.
     */
    private List<BannerItem> items;

    // BannerPagerAdapter object
    private BannerPagerAdapter adapter;

    private CirclePageIndicator pageIndicator;

    private String sessionId;
    private BackgroundTasks backgroundTasks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layout_banner_newsfeed, null);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.page_indicator);
        pager = (CustomViewPager) rootView.findViewById(R.id.banner_pager);

        return rootView;
    }

    @Override
    protected final void setup() 
    {
        // The list is created before registering below, so an event can never reach the handler
        // while items is still null.
        items = new ArrayList<BannerItem>();

        backgroundTasks = new BackgroundTasks(context);
        sessionId = AppUtils.getAccessToken(getActivity());

        EventBus.getDefault().register(this);
    }

    @Override
    protected final void startLoading()
    {
        backgroundTasks.recordView(sessionId, "android", "newsfeed_window");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Each event replaces the earlier banners, and a new adapter is built each time.
     */
    public void onEventMainThread(HomeDataHolders.BannerListKeyHolder mAppEvent) 
    {
        items.clear();
        for (BannerItem bannerMovie: mAppEvent.getBanners()) 
        {
            items.add(bannerMovie);
        }

        adapter = new BannerPagerAdapter(getFragmentManager());

        // The adapter is set before the indicator is bound, since the indicator reads the pager's
        // adapter to know how many dots to draw.
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);

        pageIndicator.notifyDataSetChanged();
        pageIndicator.setCentered(true);
    }

    private final class BannerPagerAdapter extends FragmentStatePagerAdapter 
    {
        public BannerPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) 
        {
            BannerFragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            // Each page gets its own banner in a Bundle under the "screen_shots" key; the cast
            // means BannerItem must be Serializable at runtime, or this line throws
            // ClassCastException.
            args.putSerializable("screen_shots", (Serializable) items.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final int getCount()
        {
            // Reads the shared list live, so the count follows each event.
            return items.size();
        }
    }
}
