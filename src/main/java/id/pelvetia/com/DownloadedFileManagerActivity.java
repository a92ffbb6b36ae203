/*
 * Shows downloaded items in a swipeable pager with a tab strip on top. TypePagerAdapter builds one
 * DownloadedFragment per entry in its title array and passes that title to the fragment as the
 * "downloaded_type" argument, and PagerSlidingTabStrip uses the same titles as tab labels.
 * Analytics tracking starts in onStart and stops in onStop. The home button closes the screen.
 */
package id.pelvetia.com;

import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.DownloadedFragment;

public class DownloadedFileManagerActivity extends SherlockFragmentActivity {

	private ViewPager pager;
	private TypePagerAdapter pagerAdapter;
	/**
	 * Assigned in onCreate before the adapter is built, because TypePagerAdapter's field
	 * initializer reads it.
	 */
	private Resources resources;

	@Override
	protected void onPause() {
		super.onPause();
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
	protected void onCreate(Bundle savedInstanceState) {
        // On API levels below 14, the action bar gets a horizontally tiled background, and this
        // happens before super.onCreate runs.
        if (Build.VERSION.SDK_INT < 14) {
            BitmapDrawable bg_display = (BitmapDrawable) getResources().getDrawable(R.drawable.action_bar_comic);
            bg_display.setTileModeX(Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(bg_display);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_pager);
        EasyTracker.getInstance().setContext(this);
        resources = this.getResources();
        getSupportActionBar().setTitle(R.string.downloaded_file_manager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pagerAdapter = new TypePagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);

        // page margin scaled to the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division gives a gap of one 48th of the screen width, drawn transparent. For
        // example, a 720-pixel-wide display gives 15 pixels, and 1000 pixels gives 20 after
        // truncation.
        int pageMargin = metrics.widthPixels / 48;
        pager.setOffscreenPageLimit(6);
        pager.setPageMargin(pageMargin);
        pager.setPageMarginDrawable(android.R.color.transparent);
        pager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setIndicatorColorResource(R.color.comic_indicator);
        // Converts 14 scaled pixels to raw pixels. For example, a scaledDensity of 2.0 gives a
        // text size of 28.
        indicator.setTextSize(((int) (14 * metrics.scaledDensity)));
	}

	private void applyActionBarBackground() {
        if (Build.VERSION.SDK_INT < 14) {
            BitmapDrawable bg_display = (BitmapDrawable) getResources().getDrawable(R.drawable.action_bar_comic);
            bg_display.setTileModeX(Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(bg_display);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity instead of navigating to a parent, and all other items go to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	private final class TypePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds a single localized title. getCount, getPageTitle and getItem all index this array,
		 * so the tab count and the pages stay aligned, and positions must be below its length.
		 */
		protected String[] pageTitles = new String[] { resources.getString(R.string.apps_downloaded) };

		public TypePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final Fragment getItem(int position) {
			// Returns a fresh fragment on each call, so everything the fragment needs travels in
			// its arguments. The argument value is the localized title text rather than a fixed
			// key.
			Fragment fragment = new DownloadedFragment();
			Bundle arg = new Bundle();
			arg.putString("downloaded_type", pageTitles[position]);
			fragment.setArguments(arg);
			return fragment;
		}

		@Override
		public final int getCount() {
			return pageTitles.length;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public final void setPrimaryItem(ViewGroup viewGroup, int position, Object holder) {
			super.setPrimaryItem(viewGroup, position, holder);
			// Only pages after the first call requestLoad when they become the primary page. This
			// can happen again whenever the same page is re-selected. The cast holds because
			// getItem only creates DownloadedFragment instances.
			if (position > 0) {
				((DownloadedFragment) holder).requestLoad();
			}
		}
	}
}
