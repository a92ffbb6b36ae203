/*
 * Shows one store section (apps by default, or games) as a tabbed pager, under an action bar whose
 * custom view is a section spinner. onCreate reads the intent, sets up the action bar and spinner,
 * then calls a(), which builds TabPagerAdapter from countryCode, resources and selectedStore and
 * binds it to the tab strip. Picking another spinner entry starts this activity again for the new
 * store and finishes the current one. onResume rebuilds the tabs when the locale language differs
 * from the one stored in languageCode. A TopupResultReceiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Locale;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.CategoryFragment;
import id.pelvetia.com.fragment.ContentListFragment;
import id.pelvetia.com.util.IntentKeys;
import id.pelvetia.com.util.AppUtils;

public class HomeStoreActivity extends SherlockFragmentActivity implements
		AdapterView.OnItemSelectedListener {
	private Spinner navSpinner;
	private View navView;
	private HomeStoreActivity.TabPagerAdapter pagerAdapter;
	/**
	 * selectedStore is never null after onCreate because it falls back to "apps"; countryCode is
	 * set in onCreate and read by TabPagerAdapter.
	 */
	private String selectedStore, countryCode;
	private int indicatorColor;
	private Resources resources;
	private ViewPager viewPager;
	/**
	 * Its lifetime matches the activity: it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);
	/**
	 * The spinner position this instance was started with, from the "_nav_def_pos" extra;
	 * onItemSelected compares each selection against it.
	 */
	private int navDefaultPos = 0;
	/**
	 * The language code used at the last tab build; onResume compares it with the current locale.
	 */
	private String languageCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		selectedStore = intent.getStringExtra("_store_");

		// With no "_store_" extra the activity shows the apps store, which is also the store that
		// spinner position 0 launches.
		if (selectedStore == null) {
			selectedStore = "apps";
		}

		// The theme is set before super.onCreate so it applies to every view inflated afterwards.
		setTheme(R.style.Theme_Styled_Home);

		// Below API level 14 the action bar background drawable is tiled horizontally here.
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

		// countryCode has to be set before getItem() runs, because the pager adapter constructor and its
		// fragment factory read it.
		countryCode = AppUtils.getCountryCode((Context) HomeStoreActivity.this);
		EasyTracker tracker = EasyTracker.getInstance();
		tracker.setContext((Context) this);
		// Defaults to 0, which matches an apps launch; onItemSelected passes 1 when it starts a
		// games launch.
		navDefaultPos = getIntent().getIntExtra("_nav_def_pos", 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater v = getLayoutInflater();
		navView = v.inflate(R.layout.list_navigation, null);
		navSpinner = (Spinner) navView.findViewById(R.id.spn_list_nav);
		// The selection is set before the listener is attached, but the spinner still reports its
		// selected entry to onItemSelected once it is laid out; the navDefaultPos check there
		// ignores that report.
		navSpinner.setSelection(navDefaultPos);
		navSpinner.setOnItemSelectedListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		getSupportActionBar().setCustomView(navView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		Locale localeIn = UILApplication.getInstance().getConfiguration().locale;
		// Recorded so onResume can tell whether the language changed after the tabs were built.
		languageCode = localeIn.getLanguage();

		a();
	}

	/**
	 * Builds a new TabPagerAdapter and binds it to the pager and tab strip. It runs from onCreate
	 * and again from onResume after a language change, so the tab titles are read from the current
	 * resources each time.
	 */
	private void a() {

		resources = getResources();

		// Locate PagerSlidingTabStrip
		final PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		// The page gap is 1/48 of the screen width, using integer division: a screen 1080 px wide
		// gives a 22 px gap.
		final int tabWidth = width / 48;

		pagerAdapter = new HomeStoreActivity.TabPagerAdapter(
				getSupportFragmentManager());
		// With a limit of 6 and four tabs, every page stays alive once it has been created.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setPageMargin(tabWidth);
		viewPager.setPageMarginDrawable(android.R.color.transparent);
		viewPager.setAdapter(pagerAdapter);

		// Bind the viewpager with the PagerSlidingTabStrip
		indicator.setViewPager(viewPager);
		indicator.setIndicatorColorResource(indicatorColor);

		// 14 scaled pixels converted to pixels
		final float dpValue = 14;
		final float scale = dm.scaledDensity;
		// For example, a scaledDensity of 3.0 gives 42 px; the cast drops any fraction.
		final int dpAsPixels = (int) (dpValue * scale);
		indicator.setTextSize(dpAsPixels);
	}

	private void b() {
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
					R.drawable.action_bar_home);
			bg.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(bg);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		// Both branches call super.onResume first. invalidateOptionsMenu makes
		// onPrepareOptionsMenu run again, so the menu titles come from the current resources.
		if(languageCode.equals(UILApplication.getInstance().getConfiguration().locale.getLanguage()))
		{
			super.onResume();
			invalidateOptionsMenu();
		}
		else
		{
			// The language changed, so the tabs are rebuilt
			super.onResume();
			a();
			invalidateOptionsMenu();
			// This is updated only after the rebuild, so the next onResume compares against the
			// language the tabs now use.
			languageCode = UILApplication.getInstance().getConfiguration().locale.getLanguage();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(topupResults);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart, so the tracker sees the span in which this activity
		// is visible.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean isHandled;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			isHandled = true;
			break;
		case R.id.menu_setting:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			isHandled = true;
			break;
		case R.id.menu_manage:
			// Manage screens depend on the store, compared without case: apps and games open
			// AppManageActivity, books and comics open BookManageActivity, and any other value
			// opens MoviesManageActivity.
			if (selectedStore.equalsIgnoreCase("apps")
					|| selectedStore.equalsIgnoreCase("games")) {
				intent = new Intent(this, AppManageActivity.class);
				intent.putExtra("_store_", selectedStore);
				startActivity(intent);
			} else if (selectedStore.equalsIgnoreCase("books")
					|| selectedStore.equalsIgnoreCase("comics")) {
				intent = new Intent(this, BookManageActivity.class);
				intent.putExtra("_store_", selectedStore);
				startActivity(intent);
			} else {
				intent = new Intent(this, MoviesManageActivity.class);
				intent.putExtra("_store_", selectedStore);
				startActivity(intent);
			}
			isHandled = true;
			break;
		case R.id.menu_account:
			// Opens the account screen when the user is logged in, otherwise the login screen.
			if (AppUtils.isLoggedIn(this))
				startActivity(new Intent(this, AccountActivity.class));
			else
				startActivity(new Intent(this, LoginActivity.class));
			isHandled = true;
			break;
		case R.id.menu_search:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra(IntentKeys.STORE_NAME, selectedStore);
			startActivity(intent);
			isHandled = true;
			break;
		default:
			// Ids not handled here go to the superclass, and its result is returned.
			isHandled = super.onOptionsItemSelected(item);
			break;
		}

		return isHandled;
	}

	/**
	 * Tab 0 is a CategoryFragment; tabs 1 to 3 are ContentListFragments, each told which list to
	 * show through its tab title.
	 */
	private final class TabPagerAdapter extends FragmentStatePagerAdapter {

		protected String[] titles;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);

			// Both branches build the same four titles (category, hot app, top new, top download).
			// They are read from resources only here, so a new adapter is needed to pick up a new
			// language.
			if (countryCode.equalsIgnoreCase("vn")) {
				titles = new String[] { resources.getString(R.string.category),

				resources.getString(R.string.hot_app),

				resources.getString(R.string.top_new),

				resources.getString(R.string.top_download), };

			} else {
				titles = new String[] { resources.getString(R.string.category),
						resources.getString(R.string.hot_app),
						resources.getString(R.string.top_new),
						resources.getString(R.string.top_download), };
			}
		}

		@Override
		public final Fragment getItem(int positionIn) {
			// Every fragment gets the store in "_store_". List fragments also get "_top_" set to
			// the localized tab title; for example, position 3 gets the top_download string.
			Fragment fragment = null;
			if (countryCode.equalsIgnoreCase("vn")) {
				if (positionIn == 0) {
					fragment = new CategoryFragment();
					Bundle args = new Bundle();
					args.putString("_store_", selectedStore);
					fragment.setArguments(args);
				} else {
					fragment = new ContentListFragment();
					Bundle args = new Bundle();
					args.putString("_top_",
							titles[positionIn]);
					args.putString("_store_", selectedStore);
					fragment.setArguments(args);
				}
			} else {
				if (positionIn == 0) {

					fragment = new CategoryFragment();
					Bundle args = new Bundle();
					args.putString("_store_", selectedStore);
					fragment.setArguments(args);
				} else {
					fragment = new ContentListFragment();
					Bundle args = new Bundle();
					args.putString("_top_",
							titles[positionIn]);
					args.putString("_store_", selectedStore);
					fragment.setArguments(args);
				}
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			return titles.length;
		}

		@Override
		public final CharSequence getPageTitle(int positionIn) {
			return titles[positionIn];
		}

		/**
		 * The cast holds because getItem() creates a ContentListFragment for every position above 0.
		 */
		@Override
		public final void setPrimaryItem(ViewGroup viewGroup, int container, Object object) {
			// The int argument is the position of the page now in view, so position 0, the
			// category tab, is left alone.
			super.setPrimaryItem(viewGroup, container, object);
			// Every tab after the category tab holds a content list
			if (container > 0) {
				((ContentListFragment) object).loadListing();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// Only entries 0 (apps) and 1 (games) act. Picking the entry this instance started with
		// does nothing; otherwise a new instance for that store starts and this one finishes, so
		// the screen is replaced rather than stacked.
		switch (position) {
		case 0:
			if (navDefaultPos != 0) {
				intent = new Intent(HomeStoreActivity.this,
						HomeStoreActivity.class);
				intent.putExtra("_store_", "apps");
				intent.putExtra("_nav_def_pos", 0);
				startActivity(intent);
				finish();
			}
			break;
		case 1:
			if (navDefaultPos != 1) {
				intent = new Intent(HomeStoreActivity.this,
						HomeStoreActivity.class);
				intent.putExtra("_store_", "games");
				intent.putExtra("_nav_def_pos", 1);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles are reset from resources each time the menu is prepared, so after
		// invalidateOptionsMenu they show in the current language.
		menu.findItem(R.id.menu_account).setTitle(
				getResources().getString(R.string.account));
		menu.findItem(R.id.menu_manage).setTitle(
				getResources().getString(R.string.manage));
		menu.findItem(R.id.menu_setting).setTitle(
				getResources().getString(R.string.setting));
		return true;
	}

}
