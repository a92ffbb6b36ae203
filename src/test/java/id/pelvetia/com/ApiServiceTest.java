package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.ContentItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 6: the screens' calls go through BackgroundTasks and ApiService to the local server, and the
 * holder each screen waits for arrives on the bus with the server's data (or its refusal).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
	private final List<Object> posted = new ArrayList<Object>();
	private Application app;
	private BackgroundTasks tasks;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		tasks = new BackgroundTasks(app);
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(Object holder) {
		posted.add(holder);
	}

	@Test
	public void topListComesInServerOrder() {
		// As ContentListFragment asks for the hot apps: block 0, store 2, from offset 0.
		String hot = app.getString(R.string.hot_app);
		tasks.reportEvent(hot, 0, "", 2, 0);
		HomeDataHolders.ContentItemListTitleHolder list = await(HomeDataHolders.ContentItemListTitleHolder.class);
		assertEquals(hot, list.getTitle());
		// The hot-flagged apps first, each group by views.
		assertEquals("Notes Plus", list.getItems().get(0).getTitle());
		assertEquals("Photo Studio Pro", list.getItems().get(1).getTitle());
		assertEquals("Weather Now", list.getItems().get(2).getTitle());

		// Past the end of the list the screen is told it ended; an empty store, that it has nothing.
		tasks.reportEvent(hot, 0, "", 2, 20);
		assertEquals(hot, await(HomeDataHolders.ListEndHolder.class).getValue());
		tasks.reportEvent(hot, 0, "", 3, 0);
		assertEquals(hot, await(HomeDataHolders.NoContentHolder.class).getValue());
	}

	@Test
	public void detailsAndSearch() {
		tasks.sendSocialShare("", "weather-now", "", "direct");
		ContentItemInfo item = await(HomeDataHolders.ContentItemHolder.class).getItem();
		assertEquals("Weather Now", item.getTitle());
		assertEquals("id.example.weathernow", item.getPackageName());

		tasks.logUpdate("", 2, "chess", 0);
		HomeDataHolders.ContentItemListCounterHolder found = await(HomeDataHolders.ContentItemListCounterHolder.class);
		assertEquals(1, found.getItems().size());
		assertEquals("chess-master", found.getItems().get(0).getApplicationId());
	}

	@Test
	public void downloadLinkOfFreeVersion() {
		tasks.scheduleTaskAsync("top", "", "weather-now", 300, false, "direct");
		HomeDataHolders.DownloadNamedLinkHolder link = await(HomeDataHolders.DownloadNamedLinkHolder.class);
		assertEquals("top", link.getUrl());
		assertEquals("weather-now", link.getName());
		assertEquals("http://127.0.0.1:" + TestServer.PORT + "/files/weather-now-300.apk", link.getLink().getDownload());
		assertEquals(0, link.getLink().getExtraDownloads().size());
	}

	@Test
	public void loginAndRefusedPaidPurchase() {
		tasks.sendWithContext("", "demo", "wrong", "en");
		assertEquals("Wrong user name or password", await(HomeDataHolders.LoginErrorHolder.class).getValue());

		tasks.sendWithContext("", "demo", "demo123", "en");
		String token = await(HomeDataHolders.LoginHolder.class).getToken().getAccessToken();
		tasks.scheduleTaskSync("top", token, "vpn-shield", 501, false, "direct");
		HomeDataHolders.StringPairHolder refused = await(HomeDataHolders.StringPairHolder.class);
		assertEquals("Payment declined: not enough TYM for VPN Shield", refused.getFirst());
		assertEquals("top", refused.getSecond());
	}

	@Test
	public void httpFailurePostsErrorCode() throws Exception {
		TestServer.stop();
		try {
			tasks.reportEvent(app.getString(R.string.top_new), 0, "", 2, 0);
			HomeDataHolders.CodeMessageHolder failure = await(HomeDataHolders.CodeMessageHolder.class);
			assertEquals(app.getString(R.string.top_new), failure.getMessage());
			assertTrue("network error code", failure.getCode() < 0);
		} finally {
			TestServer.start();
		}
	}

	private <T> T await(final Class<T> type) {
		assertTrue(type.getSimpleName() + " posted", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return find(type) != null;
			}
		}, 10000));
		T holder = find(type);
		posted.remove(holder);
		return holder;
	}

	private <T> T find(Class<T> type) {
		for (Object holder : posted) {
			if (type.isInstance(holder)) {
				return type.cast(holder);
			}
		}
		return null;
	}
}
