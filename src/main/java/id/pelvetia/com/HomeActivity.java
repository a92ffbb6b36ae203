package id.pelvetia.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.fragment.FeaturedFragment;
import id.pelvetia.com.fragment.HomeFragment;
import id.pelvetia.com.http.HttpHelper;
import id.pelvetia.com.model.PelvetiaUpdateData;
import id.pelvetia.com.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: the home, news feed and featured pages under the sliding menu, and the start-up
 * work (services, push registration, old builds, self-update, birthday gift, installed apps).
 */
public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final String[] TABS = { "home", "newsfeed", "featured" };
	private BackgroundTasks backgroundTasks;
	private boolean checked = false;
	/** Set by a sign-in (LOGGEDIN_AND_RELOAD): the home asks again for the user when it is back. */
	private boolean reload = false;
	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload = true;
		}
	};
	private final TopupResultReceiver topupResults = new TopupResultReceiver(this);

	/**
	 * An installed package and its version name.
	 */
	public static class KeyValue {
		private String key;
		private String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public HomeActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		registerReceiver(topupResults, TopupResultReceiver.filter());
		saveCountryCode();
		fillPager();
		backgroundTasks = new BackgroundTasks(this);
		startService(new Intent(this, NotificationService.class));
		if (GCMRegistrar.getRegistrationId(this).length() == 0) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		AppUtils.showUninstallOldDialogs(this);
		recordInstalledApps();
		registerReceiver(reloadReceiver, new IntentFilter("LOGGEDIN_AND_RELOAD"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reloadReceiver);
		unregisterReceiver(topupResults);
		super.onDestroy();
	}

	/**
	 * The home page waits for the collections: they are asked for once it is attached, so it is
	 * registered for their event.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof HomeFragment) {
			new BackgroundTasks(this).resetAsync(AppUtils.getAccessToken(this), "home");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BaseActivity sets a fresh list_pager after a language change; it then has no adapter.
		// The pages are still attached to the old pager: detached, the new adapter attaches them anew.
		// After a sign-in they are made anew the same way, with the user's collections.
		if (((ViewPager) findViewById(R.id.pager)).getAdapter() == null || reload) {
			FragmentTransaction pages = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < TABS.length; i++) {
				pages.detach(getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i));
			}
			pages.commit();
			fillPager();
			backgroundTasks.resetAsync(AppUtils.getAccessToken(this), "home");
		}
		EventBus.getDefault().register(this);
		// The answers come to this screen's handlers, so they are asked for once it listens.
		if (!checked) {
			checked = true;
			backgroundTasks.sendAppVersion(AppUtils.getAccessToken(this), false);
			checkBirthday();
		} else if (reload) {
			backgroundTasks.requestLanguage(AppUtils.getAccessToken(this));
			checkBirthday();
		}
		reload = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void fillPager() {
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		pager.setOffscreenPageLimit(2);
		PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		((AppStoreVnApplication) getApplication()).setSelectedTab(TABS[0]);
	}

	/**
	 * The country gate reads "system_pre/_country_code": the SIM's country, else the locale's.
	 */
	private void saveCountryCode() {
		String country = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
		if (country == null || country.length() == 0) {
			// UILApplication has replaced the default locale by a language-only one
			country = Resources.getSystem().getConfiguration().locale.getCountry();
		}
		getSharedPreferences("system_pre", MODE_PRIVATE).edit()
				.putString("_country_code", country.toLowerCase(Locale.US)).commit();
	}

	/**
	 * Asks once a day (the day BirthdayDialogActivity records) whether today is the user's
	 * birthday; the answer comes back as FlagCountLimitHolder.
	 */
	private void checkBirthday() {
		long lastCheck = getSharedPreferences(BirthdayDialogActivity.class.getSimpleName(), MODE_PRIVATE)
				.getLong("last_check_birthday", 0);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		if (formatter.format(new Date(lastCheck * 1000)).equals(formatter.format(new Date()))) {
			return;
		}
		final String token = AppUtils.getAccessToken(this);
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				HttpHelper.checkBirthday("check", token);
			}
		});
	}

	private void recordInstalledApps() {
		final DatabaseHelper2 database = new DatabaseHelper2(this);
		final List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				for (PackageInfo info : packages) {
					if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						database.addInstalledAppIfMissing(new KeyValue(info.packageName, info.versionName));
					}
				}
			}
		});
	}

	public void onEventMainThread(PelvetiaUpdateData updateData) {
		Intent intent = new Intent(this, PopupUpdateActivity.class);
		intent.putExtra("fromAbout", false);
		intent.putExtra("_update_data", updateData);
		startActivity(intent);
	}

	public void onEventMainThread(HomeDataHolders.FlagCountLimitHolder holder) {
		if (holder.getEnabled()) {
			Intent intent = new Intent(this, BirthdayDialogActivity.class);
			intent.putExtra("gold_tym", holder.getCount());
			startActivity(intent);
		}
	}

	@Override
	public void onPageSelected(int position) {
		((AppStoreVnApplication) getApplication()).setSelectedTab(TABS[position]);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private final class HomePagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { getString(R.string.home), getString(R.string.news_feed),
				getString(R.string.featured) };

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			Fragment fragment;
			if (position == 0) {
				fragment = new HomeFragment();
			} else if (position == 1) {
				fragment = new NewsFeedFragment();
				args.putString("_top_", titles[1]);
				args.putString("_store_", "apps");
			} else {
				fragment = new FeaturedFragment();
				args.putString(FeaturedFragment.PAGE_ARG, "apps");
				args.putString("_store_", "apps");
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
