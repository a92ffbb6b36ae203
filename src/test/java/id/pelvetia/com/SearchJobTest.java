/*
 * Robolectric tests that drive the search screens against the local server started before each
 * test. submit builds SearchActivity, types and submits a query, and returns the intent that the
 * click started, or null if none; the tests then build SearchResultActivity or
 * ViewAllSearchResultActivity from that intent. settled polls until a view is visible and its list
 * holds an exact row count that includes the footer, and rows turns the adapter items, footer
 * excluded, into text for comparison. For example, a count of 10 means nine text rows plus the
 * footer.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.SearchHeader;
import id.pelvetia.com.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from SearchActivity through SearchResultActivity and ViewAllSearchResultActivity
 * against the local server's catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** SearchActivity as the action bar's search item opens it; the query is typed and submitted. */
	private Intent submit(String query) {
		// The "_store_" extra is "all", so the search covers every store.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("_store_", "all");
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, open).setup();
		SearchActivity search = controller.get();
		((AutoCompleteTextView) search.findViewById(R.id.text_search)).setText(query);
		search.findViewById(R.id.btn_search).performClick();
		controller.pause();
		// This is null when the click started nothing, which is how the empty-query test detects a
		// refusal.
		return shadowOf(search).getNextStartedActivity();
	}

	/** Row texts of a result list (its load-more footer left out): headers as "#Store", items by title. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Null items are skipped; the footer is one of them. An item that is neither a header
			// nor a SearchItem is cast to ContentItemInfo.
			if (row != null) {
				rows.add(row instanceof SearchHeader ? "#" + ((SearchHeader) row).getName()
						: row instanceof SearchItem ? ((SearchItem) row).getTitle() : ((ContentItemInfo) row).getTitle());
			}
		}
		return rows;
	}

	/** Waits for the view to show and the list to hold that many rows, its footer included. */
	private static boolean settled(final View view, final ListView list, final int rows) {
		return Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The count must match exactly, so too many rows fail just as too few do.
				return view.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == rows;
			}
		}, 10000);
	}

	@Test
	public void queryFindsItemsAcrossStores() {
		Intent intent = submit("kite");
		// The extra key is spelled exactly as the app spells it.
		assertEquals("kite", intent.getStringExtra("searhc_query"));
		assertEquals("all", intent.getStringExtra("_store_"));
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
		SearchResultActivity result = controller.get();
		ListView list = (ListView) result.findViewById(R.id.search_list);
		// 10 = the nine texts asserted below plus the footer.
		assertTrue(settled(list, list, 10));
		// Kite Labs' apps and book, Studio Kite's comics: a header per store, at most three rows each.
		assertEquals("[#Apps, Notes Plus, Weather Now, File Commander, #Books, Java in a Week, #Comics, Hero Academy Vol. 1, Space Cats]",
				rows(list).toString());
		// A second search from the screen's own box looks in every store for the new text.
		((AutoCompleteTextView) result.findViewById(R.id.text_search)).setText("river");
		result.findViewById(R.id.btn_search).performClick();
		// The second search replaces the list: 3 = the Books header, one book and the footer.
		assertTrue(settled(list, list, 3));
		assertEquals("[#Books, The Long River]", rows(list).toString());
		controller.pause();
	}

	@Test
	public void viewAllListsEveryResultOfOneStore() {
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, submit("a")).setup();
		SearchResultActivity result = controller.get();
		ListView list = (ListView) result.findViewById(R.id.search_list);
		assertTrue(settled(list, list, 17));
		// The query "a" gives 17 rows; the Books header is found by its text, and its first item
		// follows directly after it.
		int books = rows(list).indexOf("#Books");
		assertEquals("The Long River", rows(list).get(books + 1));
		// The header row is built fresh from the adapter, and its view-all button is clicked
		// there. The intent it starts names the single store "books" and keeps the query.
		list.getAdapter().getView(books, null, list).findViewById(R.id.btn_view_all).performClick();
		Intent intent = shadowOf(result).getNextStartedActivity();
		assertEquals("books", intent.getStringExtra("_store_"));
		assertEquals("a", intent.getStringExtra("searhc_query"));
		controller.pause();

		ActivityController<ViewAllSearchResultActivity> all = Robolectric.buildActivity(ViewAllSearchResultActivity.class, intent).setup();
		ListView allList = (ListView) all.get().findViewById(R.id.all_result_list);
		// All four books, where the combined search showed three.
		assertTrue(settled(allList, allList, 5));
		assertEquals("[The Long River, Poems of Dawn, Java in a Week, Mountain Tales]", rows(allList).subList(0, 4).toString());
		all.pause();
	}

	@Test
	public void developerListsThatDevelopersItems() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("_store_", "all").putExtra("developer", "Blue Comet Games");
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.search_list);
		assertTrue(settled(list, list, 4));
		// subList(0, 3) leaves out the footer row, which is counted in the 4 above.
		assertEquals("[Sky Racer, Puzzle Quest, Zombie Run]", rows(list).subList(0, 3).toString());
		controller.pause();
	}

	@Test
	public void recentSearchAppearsNextTimeAndEmptyQueryIsRefused() {
		// An empty query starts nothing and shows the input_search string as a toast.
		assertNull(submit(""));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_search), ShadowToast.getTextOfLatestToast());

		// This search is recorded, so a freshly built SearchActivity offers "chess" as its only
		// suggestion. The wait polls for up to five seconds until the suggestion adapter exists
		// with exactly one entry.
		submit("chess");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("_store_", "all");
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, open).setup();
		final AutoCompleteTextView input = (AutoCompleteTextView) controller.get().findViewById(R.id.text_search);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return input.getAdapter() != null && input.getAdapter().getCount() == 1;
			}
		}, 5000));
		assertEquals("chess", input.getAdapter().getItem(0));
		controller.pause();
	}

	@Test
	public void noResultShowsTheEmptyState() {
		ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, submit("zzzz")).setup();
		Activity result = controller.get();
		ListView list = (ListView) result.findViewById(R.id.search_list);
		// The empty view must be visible while the list holds only its footer row.
		assertTrue(settled(result.findViewById(R.id.empty_view), list, 1));
		controller.pause();
	}
}
