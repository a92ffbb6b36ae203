/*
 * Base screen for activities that share a sliding side menu, the action-bar menu and analytics
 * tracking. Subclasses pass a title resource to the constructor. setupSlidingMenu sets the content
 * layout, places a MenuFragment in the behind view and configures the slide gestures. onCreate
 * records the app language, and onResume compares it with the current language so the menu and
 * layout are rebuilt after a language change. Menu items open search, account or login, app
 * management and settings, and each choice except home also sends an analytics event.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import id.pelvetia.com.fragment.MenuFragment;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.IntentKeys;

public class BaseActivity extends SlidingFragmentActivity implements SlidingMenu.OnClosedListener {

    /**
     * MenuFragment placed in R.id.menu_frame; each setupSlidingMenu call replaces it with a new
     * instance.
     */
    protected Fragment mFrag;
    /**
     * Title string resource from the subclass; setupSlidingMenu applies it on every build, so a
     * rebuild after a language change picks up the translated title.
     */
    private int titleRes;
    private SlidingMenu slideMenu;
    public Menu menu;
    /**
     * Language code of the app configuration when the layout was last built; onResume compares the
     * current code against it.
     */
    private String language = ""; 

    /**
     * Android creates activities through a no-argument constructor, so each subclass supplies one
     * that calls this with its own title resource.
     */
    public BaseActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSlidingMenu();
        // Stored after the first build so that the first onResume finds the same language and does
        // not rebuild again.
        language = UILApplication.getInstance().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Sets the content view, the behind view and a fresh MenuFragment. onResume calls it again
     * when the language changes, and each call replaces the content view and the previous
     * MenuFragment.
     */
    private void setupSlidingMenu(){
	setContentView(R.layout.list_pager);
        setTitle(titleRes);
        EasyTracker.getInstance().setContext(this);
        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // replace, not add, keeps exactly one MenuFragment in menu_frame however often the layout
        // is rebuilt.
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        mFrag = new MenuFragment();
        fragmentTransaction.replace(R.id.menu_frame, mFrag);
        fragmentTransaction.commit();

	// customize the SlidingMenu
	slideMenu = getSlidingMenu();
	slideMenu.setShadowWidthRes(R.dimen.shadow_width);
	
	slideMenu.setShadowDrawable(R.drawable.shadow);
	slideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	slideMenu.setFadeDegree(0.35f);
	// With margin touch mode, a swipe that starts in the edge margin of the content opens the
	// menu; swipes elsewhere stay with the content.
	slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	
	slideMenu.setOnClosedListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
    	Log.e("onResume", "onResumeBase");
    	// rebuild the menu when the app language changed meanwhile
    	if(language.equals(UILApplication.getInstance().getConfiguration().locale.getLanguage())){
    		super.onResume();
    	}else{
    		super.onResume();
    		setupSlidingMenu();
    		language = UILApplication.getInstance().getConfiguration().locale.getLanguage();
    	}
    	// Forces onPrepareOptionsMenu to run again so the item titles are reloaded from resources
    	// in the current language; NewApi is suppressed because this Activity method first
    	// appeared in API 11.
    	invalidateOptionsMenu();
    	AppEventsLogger.activateApp(this, getResources().getString(R.string.fb_app_id));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled here; only unknown ids fall through to the superclass
        // result.
        boolean ret = true;
        Intent i;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens or closes the sliding menu instead of navigating up.
                toggle();
                break;          
            case R.id.menu_search:
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "button-click", // Event action (required)
                        "search-button", // Event label
                        10L); // Event value
                i = new Intent(this, SearchActivity.class);
                i.putExtra(IntentKeys.STORE_NAME, "all");
                startActivity(i);
                break;
            case R.id.menu_account:
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "button-click", // Event action (required)
                        "menu-account", // Event label
                        1L); // Event value
                // The account item opens AccountActivity for a logged-in user and LoginActivity
                // otherwise.
                if (AppUtils.isLoggedIn(this)) {
                    i = new Intent(this, AccountActivity.class);
                    startActivity(i);
                } else {
                    i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.menu_manage:
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "button-click", // Event action (required)
                        "menu-manage", // Event label
                        1L); // Event value
                i = new Intent(this, AppManageActivity.class);
                i.putExtra("_store_", "apps");
                startActivity(i);
                break;
            case R.id.menu_setting:
                EasyTracker.getTracker().sendEvent("UI-action", // Event category (required)
                        "button-click", // Event action (required)
                        "menu-setting", // Event label
                        1L); // Event value
                i = new Intent(this, SettingsActivity.class);
                // Settings is started for a result, which returns with request code 1150.
                startActivityForResult(i, 1150);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_home, menu);
        return true;
    }

    @Override
    public void onClosed() {
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The cache is trimmed only when this activity is the root of its task; the two numbers are
	// AQuery's trigger and target cache sizes in bytes.
	if (isTaskRoot()) {
	    AQUtility.cleanCacheAsync(this, 10000000, 2000000);
	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("", "prepare " + getResources().getString(R.string.account));
        // Titles are set from resources at prepare time rather than only at inflation, so they
        // follow a language change.
        menu.findItem(R.id.menu_account).setTitle(getResources().getString(R.string.account));
        menu.findItem(R.id.menu_manage).setTitle(getResources().getString(R.string.manage));
        menu.findItem(R.id.menu_setting).setTitle(getResources().getString(R.string.setting));
        Log.e("", "prepared " + menu.findItem(R.id.menu_account).getTitle());
        return true;
    }

}
