/*
 * Shows a two-tab pager of movie lists: a downloads tab and a wishlist tab. onCreate reads the
 * store id from the launching intent, styles the action bar, then connects a ViewPager to the
 * inner FragmentPagerAdapter and a sliding tab strip. The adapter builds the first page with that
 * store id and the second with the fixed store value "film". storeId must therefore be read before
 * the pager asks for pages. The localized title array serves both as the tab labels and as the
 * page count, and the home button finishes the activity.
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

public class MoviesManageActivity extends SherlockFragmentActivity {

    /**
     * Localized tab labels. The order (downloads, wishlist) must match the position mapping in
     * getItem, and the array length sets the page count.
     */
    private String[] tabTitles;
    private Resources resources;
    /**
     * Store id taken from the "_store_" extra. It is null when the extra is absent and is passed
     * on to the downloads tab unchanged.
     */
    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        storeId = getIntent().getStringExtra("_store_");
        // The theme is set before super.onCreate so that it applies to the views the framework
        // inflates afterwards.
        setTheme(R.style.Theme_Styled_Home);

        // Below API 14 the action bar background is a bitmap repeated horizontally across the
        // bar's width.
        if (Build.VERSION.SDK_INT < 14) {
            BitmapDrawable homeIcon = (BitmapDrawable) getResources()
                    .getDrawable(R.drawable.action_bar_home);
            homeIcon.setTileModeX(Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(homeIcon);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_movies);
        resources = getResources();
        tabTitles = new String[]{resources.getString(R.string.downloads),
                resources.getString(R.string.wishlist)};
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The page gap is one 48th of the screen width, using integer division: a screen 720 px
        // wide gives a 15 px margin.
        int offScreenWidth = displayMetrics.widthPixels / 48;

        final TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ViewPager mPager = (ViewPager) findViewById(R.id.tab_pager);

        // A limit of 3 is more than the two pages, so both fragments stay alive while the user
        // swipes between them.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(pagerAdapter);
        mPager.setPageMargin(offScreenWidth);
        mPager.setPageMarginDrawable(android.R.color.transparent);

        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_page_indicator);
        tabStrip.setViewPager(mPager);
        tabStrip.setIndicatorColorResource(R.color.film_indicator);
        // Converts 14 sp to pixels through scaledDensity, and the cast truncates: a scaledDensity
        // of 2.0 gives 28 px.
        tabStrip.setTextSize((int) (displayMetrics.scaledDensity * 14));
    }

    private void applyHomeIcon(){
        if (Build.VERSION.SDK_INT < 14) {
            BitmapDrawable homeIcon = (BitmapDrawable) getResources()
                    .getDrawable(R.drawable.action_bar_home);
            homeIcon.setTileModeX(Shader.TileMode.REPEAT);
            getSupportActionBar().setBackgroundDrawable(homeIcon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int itemId = item.getItemId();
        // Up/home closes the activity instead of navigating to a parent. Every other item goes to
        // the superclass.
        switch (itemId) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private final class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates a new fragment whose arguments carry "_store_". Position 0 gives
         * downloads, and any other position gives the wishlist.
         */
        @Override
        public final Fragment getItem(int position) {
            BaseFragment frag;
            if (position == 0) {
                frag = new DownloadingFragment();
                Bundle arguments = new Bundle();
                arguments.putString("_store_", storeId);
                frag.setArguments(arguments);
            } else {
                frag = new WishlistFragment();
                Bundle arguments = new Bundle();
                arguments.putString("_store_", "film");
                frag.setArguments(arguments);
            }
            return frag;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Locale.US keeps the upper-casing from changing under locale-specific casing rules.
            return tabTitles[position].toUpperCase(Locale.US);
        }

        @Override
        public final int getCount() {
            return tabTitles.length;
        }
    }
}
