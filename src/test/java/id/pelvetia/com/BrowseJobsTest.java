/*
 * Robolectric tests that walk the browsing screens from a HomeActivity given by
 * StartJobTest.start("vn"). next() takes the activity the current screen started, checks its class
 * and builds it from that same intent, so each step follows the app's own navigation and extras.
 * awaitRows waits for lists to fill from the local server. scrollToEnd drives the load-more
 * footer. The expected titles, counts and ids are those the local server serves.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import id.pelvetia.com.model.ContentItemInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home's collections, a store's categories and top lists, a category's listing. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	/**
	 * Fails if the next started activity is of another class. Reading it also removes it from the
	 * shadow's queue.
	 */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits for the list to hold at least that many rows (the server's answer has come). */
	private static void awaitRows(final ListView list, final int rows) {
		// Passes as soon as the list holds at least that many rows, which can include header and
		// footer views.
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return list.getCount() >= rows;
			}
		}, 5000));
	}

	private static void scrollToEnd(ListView list) {
		// Stops when the last row is visible, or after 10 half-screen scrolls, so a list that
		// cannot scroll does not hang the test.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
	}

	@Test
	public void homeShowsTheServersCollectionsInTheirOrder() throws Exception {
		final HomeActivity home = StartJobTest.start("vn");
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(home, "Play now");
			}
		}, 5000));
		List<String> texts = Screens.texts(home.findViewById(R.id.collection_unit_container));
		// The server sends orders 1, 2, 1: the home sorts them by order.
		assertTrue(texts.indexOf("Read and watch") < texts.indexOf("Play now"));
		assertTrue(texts.indexOf("Work smarter") < texts.indexOf("Notes Plus"));
		assertTrue(texts.contains("Sky Racer"));
	}

	@Test
	public void aStoreShowsItsCategoriesAndATopListThatPages() throws Exception {
		HomeActivity home = StartJobTest.start("vn");
		home.findViewById(R.id.btn_games).performClick();
		Activity store = next(home, HomeStoreActivity.class);
		ListView categories = (ListView) store.findViewById(R.id.category_list);
		// Waiting for 4 rows and then asserting exactly 4 also shows that no more categories
		// arrived.
		awaitRows(categories, 4);
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals("Racing", categories.getAdapter().getItem(0));

		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// The pager's second child holds the Hot page's list.
		final ListView hot = (ListView) pager.getChildAt(1).findViewById(R.id.list_content);
		awaitRows(hot, 3);
		// 6 games, the banner header and the load-more footer
		assertEquals(8, hot.getCount());
		final View banner = hot.findViewById(R.id.text_banner1);
		// The banner gets its click listener only after the banner data has arrived, so clicking
		// earlier would do nothing.
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return banner.hasOnClickListeners();
			}
		}, 5000));
		banner.performClick();
		Intent item = shadowOf(store).getNextStartedActivity();
		assertEquals(ItemBrokerActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("ads", item.getStringExtra("_key_referer"));
		// the Hot list shows the "tophot" and "alltop" banners
		assertTrue(Arrays.asList("sky-racer", "notes-plus").contains(item.getStringExtra("application_id")));
		final View progress = hot.findViewById(R.id.load_more_progressBar);
		scrollToEnd(hot);
		// Reaching the footer starts loading page 2, and the progress bar shows at once.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return progress.getVisibility() == View.GONE;
			}
		}, 5000));
		// Page 2 came back empty: the list has ended and asks no more.
		assertEquals(8, hot.getCount());
		// Scrolling back up and down to the footer again leaves the progress bar hidden, which
		// proves that no further page is requested.
		hot.scrollListBy(-hot.getHeight());
		scrollToEnd(hot);
		assertEquals(View.GONE, progress.getVisibility());
		// the Newest list shows the "topnew" one beside the "alltop" one
		pager.setCurrentItem(2);
		// The page's fragment is taken from the adapter, because the pager's child order does not
		// follow page positions.
		final View newest = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return newest.findViewById(R.id.text_banner2).hasOnClickListeners();
			}
		}, 5000));
		newest.findViewById(R.id.text_banner1).performClick();
		newest.findViewById(R.id.text_banner2).performClick();
		// Both banners are clicked, and their order is not asserted; one of the two started items
		// must be chat-lite.
		assertTrue(Arrays.asList(shadowOf(store).getNextStartedActivity().getStringExtra("application_id"),
				shadowOf(store).getNextStartedActivity().getStringExtra("application_id")).contains("chat-lite"));
	}

	@Test
	public void aStoresSpinnerSwitchesBetweenAppsAndGamesAndManageFollowsTheStore() throws Exception {
		HomeActivity home = StartJobTest.start("vn");
		home.findViewById(R.id.btn_book).performClick();
		final Activity books = next(home, HomeStoreActivity.class);
		Spinner spinner = (Spinner) books.findViewById(R.id.spn_list_nav);
		// The books store opens with spinner position 2 selected.
		assertEquals(2, spinner.getSelectedItemPosition());
		shadowOf(books).clickMenuItem(R.id.menu_manage);
		Intent manage = shadowOf(books).getNextStartedActivity();
		assertEquals(BookManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals("books", manage.getStringExtra("_store_"));

		// Choosing position 1 finishes the books store and starts a games store with _nav_def_pos
		// 1.
		spinner.setSelection(1);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return books.isFinishing();
			}
		}, 5000));
		Intent games = shadowOf(books).getNextStartedActivity();
		assertEquals("games", games.getStringExtra("_store_"));
		assertEquals(1, games.getIntExtra("_nav_def_pos", 0));
		Activity store = Robolectric.buildActivity(HomeStoreActivity.class, games).setup().get();
		shadowOf(store).clickMenuItem(R.id.menu_manage);
		// The Manage menu follows the store: books opened BookManageActivity, while games opens
		// AppManageActivity.
		assertEquals(AppManageActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryOpensItsListingWithTheServersItems() throws Exception {
		HomeActivity home = StartJobTest.start("vn");
		home.findViewById(R.id.btn_apps).performClick();
		Activity store = next(home, HomeStoreActivity.class);
		ListView categories = (ListView) store.findViewById(R.id.category_list);
		awaitRows(categories, 1);
		assertEquals("Productivity", categories.getAdapter().getItem(0));
		// Another store's categories, loaded while this store is open, stay out of its list.
		home.findViewById(R.id.btn_games).performClick();
		awaitRows((ListView) next(home, HomeStoreActivity.class).findViewById(R.id.category_list), 4);
		assertEquals("Productivity", categories.getAdapter().getItem(0));
		// Clicking the first category opens its listing, which carries cate_id 10 and the store
		// "apps".
		categories.performItemClick(categories, 0, 0);
		Activity listing = next(store, ListingActivity.class);
		assertEquals(10, listing.getIntent().getIntExtra("cate_id", 0));
		assertEquals("apps", listing.getIntent().getStringExtra("_store_"));
		ViewPager pager = (ViewPager) listing.findViewById(R.id.pager);
		// Moving to page 1 makes the pager create both pages, so both lists can be read.
		pager.setCurrentItem(1);
		ListView newest = (ListView) pager.getChildAt(0).findViewById(R.id.list_content);
		ListView topDownloads = (ListView) pager.getChildAt(1).findViewById(R.id.list_content);
		awaitRows(newest, 2);
		awaitRows(topDownloads, 2);
		assertTrue(Screens.shows(listing, "Productivity"));
		// The listing shows the category name but not "Photo Studio Pro", which the test expects
		// to be outside this category.
		assertFalse(Screens.shows(listing, "Photo Studio Pro"));
		// the two lists of the category: newest first, most downloaded first
		assertEquals("Droid Comic Viewer", ((ContentItemInfo) newest.getItemAtPosition(0)).getTitle());
		assertEquals("Notes Plus", ((ContentItemInfo) topDownloads.getItemAtPosition(0)).getTitle());
	}
}
