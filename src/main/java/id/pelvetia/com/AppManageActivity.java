/*
 * Hosts three fragment tabs in a ViewPager tied to a sliding tab strip. onCreate reads the store
 * type from the intent and builds the tab titles before creating the adapter, because the
 * adapter's count and titles come from that array. The adapter creates each fragment on demand and
 * passes it a store value in its arguments.
 */
package id.pelvetia.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.DownloadingFragment;
import id.pelvetia.com.fragment.InstalledAppsFragment;
import id.pelvetia.com.fragment.WishlistFragment;

import java.util.Locale;

/**
 * Manage screen of the apps and games stores: the store's downloads, the installed apps and their
 * updates (shown first), and the wishlist.
 */
public class AppManageActivity extends SherlockFragmentActivity {
	private String storeType;
	private String[] tabTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().setContext(this);
		setContentView(R.layout.activity_manage);
		getSupportActionBar().setTitle(R.string.manage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		storeType = getIntent().getStringExtra("_store_");
		// The array length is the page count, so adding a title here adds a tab; getItem must then
		// handle the new position.
		tabTitles = new String[] { getString(R.string.downloads), getString(R.string.installed), getString(R.string.wishlist) };
		ViewPager pager = (ViewPager) findViewById(R.id.tab_pager);
		// A limit of 3 covers every other page from any position, so each fragment stays alive
		// once created.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		// Opens on index 1, the installed apps tab.
		pager.setCurrentItem(1);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_page_indicator);
		tabs.setViewPager(pager);
		tabs.setIndicatorColorResource(R.color.app_indicator);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private final class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 and 1 map to their fragments, and any other position gets a
			// WishlistFragment.
			Fragment fragment = position == 0 ? new DownloadingFragment()
					: position == 1 ? new InstalledAppsFragment() : new WishlistFragment();
			Bundle args = new Bundle();
			// The wishlist tab always receives "android"; the other two receive the store type
			// from the intent, which is null when that extra is missing.
			args.putString("_store_", position == 2 ? "android" : storeType);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Locale.US keeps the upper-casing independent of the device language, so letters such
			// as "i" convert the same everywhere.
			return tabTitles[position].toUpperCase(Locale.US);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}
	}
}
