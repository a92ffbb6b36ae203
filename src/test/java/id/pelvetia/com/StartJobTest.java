/*
 * Robolectric tests for the app's launch screen and what it opens. start starts the test server,
 * sets the SIM country, checks that the manifest's launcher is HomeActivity and builds it;
 * menuRows finds the sliding menu's list inside menu_frame. The tests open the menu through the
 * home item, click action-bar items and read the intents that were started. They also compare what
 * is offered under SIM country "vn" with "us". Each test calls start itself, so it gets its own
 * server start and activity.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start, HomeActivity with its sliding menu and action-bar items. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	/** Starts the manifest's launcher on a phone whose SIM is from the given country. */
	static HomeActivity start(String simCountry) throws Exception {
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The country is set before the activity is built, so the activity sees it from the start.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This fails fast if the manifest's launcher stops being HomeActivity, instead of testing
		// a different screen.
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	static ListView menuRows(HomeActivity home) {
		return (ListView) home.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	@Test
	public void startOpensHomeAndItsSlidingMenuOpensAStore() throws Exception {
		HomeActivity home = start("vn");
		assertEquals("Pelvetia", home.getTitle().toString());
		ListView menu = menuRows(home);
		// The menu starts closed; clicking the home item opens it.
		assertFalse(menu.isShown());

		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		// In "vn" the menu has six rows, against two in the "us" test.
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("Games", menu.getAdapter().getItem(1));
		// The click passes position 1 and id 1, which is the "Games" row. It starts
		// HomeStoreActivity with store "games" and nav position 1, and it closes the menu.
		menu.performItemClick(menu, 1, 1);

		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("games", store.getStringExtra("_store_"));
		// The default of 0 makes a missing extra fail this check.
		assertEquals(1, store.getIntExtra("_nav_def_pos", 0));
		assertFalse(menu.isShown());

		// The last row opens every home collection.
		assertEquals("Collection", menu.getAdapter().getItem(5));
		menu.performItemClick(menu, 5, 5);
		Intent all = shadowOf(home).getNextStartedActivity();
		assertEquals("home", all.getStringExtra("collections"));
		// The intent from the "Collection" row builds SeeAllCollectionsActivity, and the test
		// waits up to ten seconds for two of the home collection titles to appear.
		final SeeAllCollectionsActivity collections = Robolectric.buildActivity(SeeAllCollectionsActivity.class, all).setup().get();
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(collections, "Play now") && Screens.shows(collections, "Work smarter");
			}
		}, 10000));
	}

	@Test
	public void actionBarItemsOpenTheirScreensAndAccountAsksAGuestToLogIn() throws Exception {
		HomeActivity home = start("vn");
		shadowOf(home).clickMenuItem(R.id.menu_search);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("all", search.getStringExtra(IntentKeys.STORE_NAME));
		// A guest pressing the account item is sent to LoginActivity.
		shadowOf(home).clickMenuItem(R.id.menu_account);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.menu_manage);
		assertEquals(AppManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.menu_setting);
		// Settings is started for a result, so it is read from the for-result queue rather than
		// with getNextStartedActivity. Each read consumes one started intent, so the reads follow
		// the click order.
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void outsideVietnamOnlyTheAppAndGameStoresAreOffered() throws Exception {
		HomeActivity home = start("us");
		assertEquals("us", AppUtils.getCountryCode(home));
		assertEquals(View.GONE, home.findViewById(R.id.btn_book).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btn_film).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_games).getVisibility());
		// Outside "vn" the menu keeps two rows, and the book and film buttons are GONE.
		assertEquals(2, menuRows(home).getAdapter().getCount());
	}
}
