/*
 * Robolectric tests that call BackgroundTasks.reportEvent and catch what it posts on the default
 * EventBus. setUp starts the local TestServer and registers the test as a subscriber, and tearDown
 * unregisters it. await then polls the collected events for a holder of the wanted type.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The branches of ApiService's answers that the screen tests do not reach: an empty store
 * and a server that cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
	/**
	 * Events in arrival order. await removes the one it returns, so a later await of the same type
	 * needs a fresh post.
	 */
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

	/**
	 * greenrobot EventBus delivers to methods named onEvent by parameter type, so an Object
	 * parameter receives every posted event.
	 */
	public void onEvent(Object holder) {
		posted.add(holder);
	}

	@Test
	public void topListOfAnEmptyStoreTellsItHasNothing() {
		// As ContentListFragment asks for the hot apps (block 0) of a store without items (3).
		String hot = app.getString(R.string.hot_app);
		tasks.reportEvent(hot, 0, "", 3, 0);
		assertEquals(hot, await(HomeDataHolders.NoContentHolder.class).getValue());
	}

	@Test
	public void httpFailurePostsErrorCode() throws Exception {
		// With the server down the request fails. The finally block restarts the server even when
		// an assertion throws.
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

	/**
	 * Fails with the type's simple name if no matching holder shows up within 10000.
	 */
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

	/**
	 * Returns the first posted object of that type or a subtype, or null if there is none.
	 */
	private <T> T find(Class<T> type) {
		for (Object holder : posted) {
			if (type.isInstance(holder)) {
				return type.cast(holder);
			}
		}
		return null;
	}
}
