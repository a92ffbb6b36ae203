/*
 * Shows the listings of one category in two tabs, top new and top download, under an action bar
 * titled with the category name. onCreate reads the store, category id and category name from the
 * intent. It then builds CategoryPagerAdapter, which creates one CategoryListFragment per tab with
 * those values, and binds it to the tab strip. The options menu opens the settings, manage,
 * account or search screen and sends an analytics event for each. A TopupResultReceiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package id.pelvetia.com;

import android.content.Context;
import android.content.Intent;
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
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.CategoryListFragment;
import id.pelvetia.com.util.IntentKeys;
import id.pelvetia.com.util.AppUtils;

public class ListingActivity extends SherlockFragmentActivity {

	public static final String TOP_KEY = "cat_top";
	public static final String CATEGORY_ID_KEY = "_cat_id";
	public static final String CATEGORY_TITLE_KEY = "_cat_title";

	/**
	 * storeType and storeName both come from the "_store_" extra, but only storeType falls back to
	 * "apps". storeType feeds the menu and storeName feeds the fragments.
	 */
	private String categoryName, storeType, storeName;
	/**
	 * categoryId is 0 when "cate_id" is absent; categoryName is null when "cate_name" is absent.
	 */
	private int categoryId;
	private ViewPager pager;
	private CategoryPagerAdapter pagerAdapter;
	private int indicatorColor;
	private Resources resources;
	/**
	 * Its lifetime matches the activity: it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		storeType = getIntent().getStringExtra("_store_");
		if (storeType == null) {
			storeType = "apps";
		}

		// The theme is set before super.onCreate so it applies to every view inflated after it.
		setTheme(R.style.Theme_Styled_Home);

		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_bar_home);
			bg.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
		}

		indicatorColor = R.color.app_indicator;

		super.onCreate(savedInstanceState);
		registerReceiver(topupResults, TopupResultReceiver.filter());

		setContentView(R.layout.list_pager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		storeName = getIntent().getStringExtra("_store_");

		resources = getResources();

		categoryId = getIntent().getIntExtra("cate_id", 0);
		categoryName = getIntent().getStringExtra("cate_name");

		// The action bar title is the category name from the intent.
		getSupportActionBar().setTitle(categoryName);

		pager = (ViewPager) findViewById(R.id.pager);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The page gap is width / 48, using integer division: a screen 720 px wide gives a 15 px
		// gap.
		int tabWidth = width / 48;

		// A limit of 4 with two tabs keeps both pages alive.
		pager.setOffscreenPageLimit(4);
		pager.setPageMargin(tabWidth);
		pager.setPageMarginDrawable(android.R.color.transparent);

		// The adapter reads resources, categoryId, categoryName and storeName, so all of them are
		// assigned above before it is built.
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		// Bind the viewpager with the PagerSlidingTabStrip
		indicator.setViewPager(pager);
		indicator.setIndicatorColorResource(R.color.indicator_color);

		// 14 scaled pixels converted to pixels
		final float dpValue = 14;
		final float scale = dm.scaledDensity;
		// For example, a scaledDensity of 2.0 gives 28 px.
		final int dpAsPixels = (int) (dpValue * scale);
		indicator.setTextSize(dpAsPixels);
		// Gives EasyTracker this activity as its context; the menu handlers send their events
		// through EasyTracker.getTracker().
		EasyTracker.getInstance().setContext((Context) this);
	}

	private void a() {
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_bar_home);
			bg.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(topupResults);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports activation to the Facebook SDK on every resume, using the app id from resources.
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.fb_app_id));
	}

	private void b() {
		storeName = getIntent().getStringExtra("_store_");
		resources = getResources();
		categoryId = getIntent().getIntExtra("cate_id", 0);
		categoryName = getIntent().getStringExtra("cate_name");
		getSupportActionBar().setTitle(categoryName);
	}

	private void c() {
		pager = (ViewPager) findViewById(R.id.pager);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int tabWidth = width / 48;

		pager.setOffscreenPageLimit(4);
		pager.setPageMargin(tabWidth);
		pager.setPageMarginDrawable(android.R.color.transparent);

		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		// Bind the viewpager with the PagerSlidingTabStrip
		indicator.setViewPager(pager);
		indicator.setIndicatorColorResource(R.color.indicator_color);

		// 14 scaled pixels converted to pixels
		final float dpValue = 14;
		final float scale = dm.scaledDensity;
		final int dpAsPixels = (int) (dpValue * scale);
		indicator.setTextSize(dpAsPixels);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;

		case R.id.menu_setting:
			// Each menu action logs an analytics event before it acts; the search event carries a
			// value of 10, and the others carry 1.
			EasyTracker.getTracker().sendEvent("UI-action", "button-click", "menu-setting", (long) 1);
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			isHandled = true;
			break;
		case R.id.menu_manage:
			EasyTracker.getTracker().sendEvent("UI-action", "button-click", "menu-manage", (long) 1);
			// Here, manage always opens AppManageActivity with storeType, whatever the store is.
			intent = new Intent(this, AppManageActivity.class);
			intent.putExtra("_store_", storeType);
			startActivity(intent);
			isHandled = true;
			break;
		case R.id.menu_account:
			EasyTracker.getTracker().sendEvent("UI-action", "button-click", "menu-account", (long) 1);
			if (AppUtils.isLoggedIn(this))
				startActivity(new Intent(this, AccountActivity.class));
			else
				startActivity(new Intent(this, LoginActivity.class));
			isHandled = true;
			break;
		case R.id.menu_search:
			EasyTracker.getTracker().sendEvent("UI-action", "button-click", "search-button", (long) 10);
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra(IntentKeys.STORE_NAME, storeType);
			startActivity(intent);
			isHandled = true;
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	/**
	 * Builds one CategoryListFragment per tab. The titles are read from resources when the adapter
	 * is constructed.
	 */
	private final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
		protected String[] titles;

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
			titles = new String[] { resources.getString(R.string.top_new),
					resources.getString(R.string.top_download), };
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = new CategoryListFragment();
			Bundle args = new Bundle();
			// Each fragment gets the localized tab title in "_top_" (for example, position 1 gets
			// the top_download string), plus the category id, the category name and the store.
			args.putString("_top_", titles[position]);
			args.putInt("cate_id", categoryId);
			args.putString("cate_name", categoryName);
			args.putString("_store_", storeName);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public final int getCount() {
			return titles.length;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Only tabs after the first are told to load their first page here. The cast holds because
		 * getItem() creates a CategoryListFragment for every position.
		 */
		@Override
		public final void setPrimaryItem(ViewGroup viewGroup, int container, Object object) {
			super.setPrimaryItem(viewGroup, container, object);
			if (container > 0) {
				((CategoryListFragment) object).loadFirstPage();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
