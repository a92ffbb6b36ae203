/*
 * Shows a download log screen with four swipeable tabs, each a DownloadLogFragment that is told
 * which store to list through the "_store_" argument. onCreate sets the theme and, below API level
 * 14, a tiled action-bar background before the super call, then wires a ViewPager to TabsAdapter
 * and to a PagerSlidingTabStrip. When a page after the first becomes primary, the adapter asks its
 * fragment to start loading. Analytics tracking starts and stops with the activity, and the home
 * button closes the screen.
 */
package id.pelvetia.com;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.DownloadLogFragment;

import java.util.Locale;

public class DownloadLogActivity extends SherlockFragmentActivity {
    /**
     * Builds a new fragment for each requested position; the length of the titles array sets the
     * page count.
     */
    private final class TabsAdapter extends FragmentStatePagerAdapter {
    	
        /**
         * The order must match the positions handled in getItem(): app, ebook, comic, film.
         */
        protected String[] titles = new String[] { getString(R.string.store_app).toUpperCase(Locale.US), getString(R.string.store_ebook).toUpperCase(Locale.US), getString(R.string.store_comic).toUpperCase(Locale.US), getString(R.string.store_film).toUpperCase(Locale.US)	};
        
        public TabsAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
        
        // Each tab shows the download log of one store type
        @Override
        public Fragment getItem(int pos) {
        	DownloadLogFragment fragment = new DownloadLogFragment();
        	Bundle b = new Bundle();
        	// Positions map to store codes 0→2, 1→4 and 2→5, and any other position maps to 6; for
        	// example, position 3 (film) gets 6.
        	if (pos == 0) {
        		b.putInt("_store_", 2);
        	}
        	else if (pos == 1) {
        		b.putInt("_store_", 4);
        	}
        	else if (pos == 2) {
        		b.putInt("_store_", 5);
        	}
        	else {
        		b.putInt("_store_", 6);
        	}
        	// The arguments are attached before the fragment is handed to the pager, so the store
        	// code travels with the fragment.
        	fragment.setArguments(b);
	        return fragment;
        }
        
        @Override
        public int getCount() {
            // Four titles give four pages; a title added without a matching branch in getItem
            // would also get code 6.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	return titles[position];
        }
        
		@Override
		public void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
			super.setPrimaryItem(viewGroup, position, object);
			// Every page comes from getItem(), so the cast holds. Only pages after the first call
			// startLoading2 here; position 0 is skipped.
			if (position > 0) {
				DownloadLogFragment fragment = ((DownloadLogFragment) object);
				fragment.startLoading2();
		    }
		}        
    }

    private TabsAdapter adapter;
    private ViewPager pager;
    
	@SuppressWarnings("deprecation")
	private void applyHomeBackground() {
    	// The tiled home background is applied only below API level 14; newer levels keep the
    	// theme's action bar.
    	if (Build.VERSION.SDK_INT < 14) {
    		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.action_bar_home);
    		bd.setTileModeX(Shader.TileMode.REPEAT);
    		getSupportActionBar().setBackgroundDrawable(bd);
    	}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate so that it applies to the window created there.
    	setTheme(R.style.Theme_Styled_Home);
    	applyHomeBackground();
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_download_log);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(R.string.download_log);
		pager = (ViewPager) findViewById(R.id.pager);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The page margin is 1/48 of the screen width; for example, a width of 720 px gives a 15
		// px gap between pages.
		int pageMargin = dm.widthPixels / 48;
		adapter = new TabsAdapter(getSupportFragmentManager());
    	// A limit of 6 exceeds the four pages, so every page, once created, is kept instead of
    	// being destroyed off screen.
    	pager.setOffscreenPageLimit(6);
    	pager.setPageMargin(pageMargin);
		pager.setPageMarginDrawable(android.R.color.transparent);
    	pager.setAdapter(adapter);
    	PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
    	tabs.setViewPager(pager);
    	tabs.setIndicatorColorResource(R.color.app_indicator);
    	// This converts 14 scaled pixels to pixels; for example, a scaledDensity of 1.5 gives 21.
    	tabs.setTextSize((int) (14 * dm.scaledDensity));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Analytics tracking for this screen ends when it stops, pairing with activityStart in
    	// onStart.
    	EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Analytics tracking for this screen begins each time it becomes visible.
    	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up/home finishes this activity rather than opening a parent screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
