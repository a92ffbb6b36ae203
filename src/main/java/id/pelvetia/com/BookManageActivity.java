/*
 * Screen that manages the user's books or comics through two swipeable tabs, downloads and
 * wishlist. The "_store_" intent extra selects the theme, action-bar background, indicator color
 * and title, and it must be set before super.onCreate. TabsAdapter builds each tab's fragment and
 * passes the store type in its arguments; the tab titles come from the same array that sets the
 * page count.
 */
package id.pelvetia.com;

import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import id.pelvetia.com.fragment.BaseFragment;
import id.pelvetia.com.fragment.DownloadingFragment;
import id.pelvetia.com.fragment.WishlistFragment;

import java.util.Locale;

public class BookManageActivity extends SherlockFragmentActivity {

	private int indicatorColor;
	private String storeType;
	private String[] tabTitles;
	private Resources resources;

	@Override
	protected void onCreate(Bundle arg0) {
		// The "_store_" extra is required: without it storeType is null and the comparison below
		// throws.
		storeType = getIntent().getStringExtra("_store_");
		if (storeType.equalsIgnoreCase("books")) {
			// setTheme must run before super.onCreate so the views created there use it; any value
			// other than "books" (in any letter case) gets the comic styling.
			setTheme(R.style.Theme_Styled_Home);
			setActionBarBackground(R.drawable.action_bar_home);
			indicatorColor = R.color.ebook_indicator;
			this.getSupportActionBar().setTitle(R.string.my_books);
		} else {
			setTheme(R.style.Theme_Styled_Comic);
			setActionBarBackground(R.drawable.action_bar_comic);
			indicatorColor = R.color.comic_indicator;
			this.getSupportActionBar().setTitle(R.string.my_comics);
		}
		super.onCreate(arg0);
		setContentView(R.layout.activity_manage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		resources = getResources();
		tabTitles = new String[] { resources.getString(R.string.downloads), resources.getString(R.string.wishlist) };

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division: a 720-pixel-wide screen gives a 15-pixel margin between pages.
		int pageMargin = (int) (metrics.widthPixels / 48);
		TabsAdapter mAdapter = new TabsAdapter(getSupportFragmentManager());
		ViewPager mPager = (ViewPager) findViewById(R.id.tab_pager);

		// With only two pages, a limit of 3 keeps both fragments alive when switching tabs.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin(pageMargin);
		mPager.setPageMarginDrawable(android.R.color.transparent);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_page_indicator);

		tabs.setViewPager(mPager);
		tabs.setIndicatorColorResource(indicatorColor);
		// Converts 14 scaled pixels to pixels; at a scaledDensity of 2.0 this passes 28.
		tabs.setTextSize((int) (14 * metrics.scaledDensity));

	}

	private void setActionBarBackground(int iconId) {
		// Only before API 14 is the bitmap tiled horizontally and set as the background; the cast
		// requires the resource to be a bitmap drawable.
		if (Build.VERSION.SDK_INT < 14) {
			BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(iconId));
			drawable.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(drawable);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes this screen instead of opening a parent.
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	private final class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment bf;
			if (position == 0) {
				bf = new DownloadingFragment();
				Bundle args = new Bundle();
				args.putString("_store_", storeType);
				bf.setArguments(args);
			} else {
				bf = new WishlistFragment();
				Bundle args = new Bundle();
				if (storeType.equalsIgnoreCase("books")) {
					args.putString("_store_", "ebook");
				} else {
					args.putString("_store_", "comic");
				}
				bf.setArguments(args);
			}
			return bf;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Locale.US keeps the upper-casing independent of the device language, which can
			// otherwise change letters such as the Turkish dotted i.
			return tabTitles[position].toUpperCase(Locale.US);
		}

		@Override
		public int getCount() {
			// Two titles give two pages, which matches getItem treating every position other than
			// 0 as the wishlist.
			return tabTitles.length;
		}
	}
}
