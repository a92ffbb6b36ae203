/*
 * Builds HomeActivity and the collection screens directly with Robolectric controllers and polls
 * their lists until the server's data arrives. After each click the next started intent is read
 * and checked by its extras. Where the flow goes on, the next screen is built from that same
 * intent. Before every test the stored country is set to vn, as in the other store tests.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadContract;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.FBFeedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The news feed with its banner slider, the collection screens and the row
 * actions (wishlist, download) against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAndCollectionsTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Written before any screen is built, so every screen reads vn from the start.
		RuntimeEnvironment.getApplication().getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit()
				.putString("_country_code", "vn").commit();
	}

	@Test
	public void newsFeedListsEntriesAndOpensOne() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		final ListView feed = (ListView) home.findViewById(R.id.list_feed);
		// The feed load counts as done only when the list holds exactly 6 rows. A partial or
		// failed load leaves the count lower and the wait times out.
		assertTrue("feed loaded", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return feed.getCount() == 6;
			}
		}, 10000));
		// Header, the server's four entries by their order, load-more footer.
		for (int i = 1; i <= 4; i++) {
			// Positions 1 to 4 must hold ids 1 to 4, so the server's order is kept.
			assertEquals(String.valueOf(i), ((FBFeedItem) feed.getItemAtPosition(i)).getId());
		}
		assertTrue(Screens.shows(home, "Sky Racer 1.5 is out with two new tracks."));

		// The banner starts ItemBrokerActivity with the banner item's slug in application_id.
		home.findViewById(R.id.banner_image).performClick();
		Intent banner = shadowOf(home).getNextStartedActivity();
		assertEquals(ItemBrokerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("farm-days", banner.getStringExtra("application_id"));

		// Position 2 is the second entry, because position 0 is the header. Its id, 2, travels as
		// newsfeed_id.
		feed.performItemClick(null, 2, 0);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals("2", details.getStringExtra("newsfeed_id"));
		// Home is torn down before the entry screen is built, so only one screen stays resumed.
		controller.pause().stop().destroy();
		Activity entry = Robolectric.buildActivity(FeedDetailsActivity.class, details).setup().get();
		assertTrue(Screens.shows(entry, "A new chapter of Hero Academy is out."));
	}

	@Test
	public void collectionListsItsItems() {
		// As HomeFragment's "see more" opens "Play now": its one list opens at once.
		Intent intent = new Intent().putExtra("coll_list_id", 2).putExtra("coll_title", "Play now");
		ActivityController<CollectionUnitActivity> controller = Robolectric.buildActivity(CollectionUnitActivity.class, intent).setup();
		final CollectionUnitActivity unit = controller.get();
		assertTrue("list opened", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The unit screen forwards its single list and finishes, so finishing is the sign
				// that it has done so.
				return unit.isFinishing();
			}
		}, 10000));
		Intent next = shadowOf(unit).getNextStartedActivity();
		// List id and title pass through unchanged to CollectionListItemActivity.
		assertEquals(2, next.getIntExtra("coll_list_id", -1));
		assertEquals("Play now", next.getStringExtra("coll_title"));
		controller.pause();

		ActivityController<CollectionListItemActivity> listController = Robolectric.buildActivity(CollectionListItemActivity.class, next).setup();
		final CollectionListItemActivity list = listController.get();
		final ListView rows = (ListView) list.findViewById(R.id.list_collection_item);
		assertTrue("items shown", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Four rows: position 3 is Chess Master, and position 1 opens sky-racer.
				return rows.getCount() == 4;
			}
		}, 10000));
		assertEquals("Chess Master", ((ContentItemInfo) rows.getItemAtPosition(3)).getTitle());
		// A row view from the adapter is passed along with position 1, so the click handler gets a
		// real view.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemBrokerActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("sky-racer", item.getStringExtra("application_id"));
		listController.pause();
	}

	@Test
	public void rowWishlistAndDownloadAll() {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("demo");
		((EditText) login.findViewById(R.id.edt_login_pass)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		// The result of this wait is not asserted, so a failed login only shows up in the checks
		// after it.
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		}, 10000);
		Intent intent = new Intent().putExtra("coll_list_id", 2).putExtra("coll_title", "Play now");
		ActivityController<CollectionListItemActivity> controller = Robolectric.buildActivity(CollectionListItemActivity.class, intent).setup();
		final CollectionListItemActivity list = controller.get();
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Rows are numbered; the first row shows 1. Sky Racer once loaded.
				return Screens.shows(list, "1. Sky Racer");
			}
		}, 10000));

		// findViewById returns the first quick-menu button, so the wishlist entry is for the first
		// row, sky-racer.
		list.findViewById(R.id.btn_quick_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_add_wishlist));
		// The wishlisted app is stored under type android.
		assertEquals("sky-racer", new DatabaseHelper2(list).getDownloadLaterItemsByType("android").get(0).getSlug());

		shadowOf(list).clickMenuItem(R.id.menu_download_all);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmation, the provider is polled until it holds three rows. The query has
		// no filter, so it counts every download.
		assertTrue("three downloads queued", Screens.await(new Screens.Condition() {
			public boolean holds() {
				Cursor cursor = list.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
				try {
					return cursor.getCount() == 3;
				} finally {
					cursor.close();
				}
			}
		}, 10000));
		// Paused, so the screen does not stay resumed after the test.
		controller.pause();
	}
}
