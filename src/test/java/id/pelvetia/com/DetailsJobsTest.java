/*
 * Drives the item screens end to end under Robolectric. Every screen is built through open, which
 * pauses the screen beneath it and pushes its controller onto a stack that back and tearDown
 * unwind. Items are reached as a list row reaches them: ItemBrokerActivity is started, and
 * DetailsActivity is built from the intent it starts. When someone is logged in, that step also
 * waits for a balance event on the EventBus this test registers for. Helpers answer dialogs and
 * choosers and poll the download provider for a file's URL, so each test checks what got queued.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.VideoView;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadContract;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An item's details (through ItemBrokerActivity or a link), getting it into the download
 * queue, buying, watching, the reader prompt and reviews, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
	/**
	 * Root of every file URL the tests compare against. It is built from TestServer.PORT, so the
	 * screenshot, video and queued-file URLs asserted below follow the port the server listens on.
	 */
	private static final String BASE = "http://127.0.0.1:" + TestServer.PORT + "/";
	/**
	 * Controllers in opening order, the last being the screen on top. open pushes, back pops and
	 * resumes the new top, and tearDown stops and destroys whatever is left.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private Application app;
	/**
	 * Number of UserInfoHolder events received so far. details takes a snapshot of it before
	 * building the screen and waits for it to grow.
	 */
	private int balances;

	@Before
	public void setUp() throws Exception {
		// Started before any screen is built, because every test waits for text or rows that come
		// from it.
		TestServer.start();
		// Forgets the latest dialog of an earlier test, so dialog() and choose() only see dialogs
		// raised in this one.
		ShadowDialog.reset();
		app = RuntimeEnvironment.getApplication();
		// HomeActivity's start-up writes the SIM's country here; purchases and downloads run in VN/ID/MY.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
		// Needed for onEvent to be called at all. tearDown unregisters this instance, so a
		// finished test's instance stops counting.
		EventBus.getDefault().register(this);
	}

	/** The user's balances, which the details screen asks for when it opens and reads when buying. */
	public void onEvent(HomeDataHolders.UserInfoHolder holder) {
		// Only the count is used; the holder's contents are never read here.
		balances++;
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		// Screens left behind would stay on the bus for the next test.
		if (opened.size() > 0) {
			// Only the top screen is in the resumed state, so only it is paused. Every controller
			// then goes through stop and destroy in opening order.
			opened.get(opened.size() - 1).pause();
		}
		for (ActivityController<?> controller : opened) {
			controller.stop().destroy();
		}
	}

	@Test
	public void itemFromListShowsDetailsScreenshotsAndRelated() {
		// Notes Plus opened from the apps store; the first wait covers the whole load, and later
		// checks read text that is already on screen.
		DetailsActivity details = details("notes-plus", "apps");
		assertTrue(Screens.await(shows(details, "Calc X"), 10000));
		assertTrue(Screens.shows(details, "Notes Plus by Kite Labs."));
		assertTrue(Screens.shows(details, "File Commander"));
		ViewGroup shots = (ViewGroup) details.findViewById(R.id.screenshot_container);
		// One screenshot row here. Its image click sends the URL array to the full-screen viewer,
		// whose pager has one page per URL, hence 1 again below.
		assertEquals(1, shots.getChildCount());

		shots.getChildAt(0).findViewById(R.id.screenshot_image).performClick();
		Intent full = shadowOf(details).getNextStartedActivity();
		assertEquals(BASE + "files/notes-plus-shot1.png", full.getStringArrayExtra("screen_shots")[0]);
		// The viewer is built from the captured intent, since started activities are only recorded
		// in the shadow and not launched.
		Activity screenshots = open(FullScreenshotImageActivity.class, full);
		assertEquals(1, ((ViewPager) screenshots.findViewById(R.id.screenshot_pager)).getAdapter().getCount());

		// The author lists that developer's apps.
		back();
		// back() has closed the viewer and resumed the details screen before its author line is
		// clicked.
		details.findViewById(R.id.details_author).performClick();
		Activity developer = open(SearchResultActivity.class, shadowOf(details).getNextStartedActivity());
		assertTrue(Screens.await(shows(developer, "Weather Now"), 10000));
		assertTrue(Screens.shows(developer, "Kite Labs's applications"));
	}

	@Test
	public void linksOpenDetails() {
		// A custom-scheme link and a web link must both resolve through the manifest to
		// HandleExternalItemActivity. Each is opened, the handler's next intent awaited, and
		// DetailsActivity built from that intent.
		for (String link : new String[] {"asvn://details?id=weather-now", "http://shop.example/a/details?id=id.example.weathernow"}) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			assertEquals(HandleExternalItemActivity.class.getName(),
					app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
			Intent next = awaitNext(open(HandleExternalItemActivity.class, view));
			// The handler marks the previous screen as external, where a list would pass its store
			// path such as apps/hot.
			assertEquals("external", next.getStringExtra("_prev_scr"));
			assertTrue(Screens.shows(open(DetailsActivity.class, next), "Weather Now by"));
		}
	}

	@Test
	public void freeVersionIsQueued() {
		login();
		DetailsActivity details = details("notes-plus", "apps");
		details.findViewById(R.id.btn_get).performClick();
		// Row 1 of Notes Plus's version chooser. The polled file name, notes-plus-100.apk, is what
		// shows which version was put in the queue.
		choose(1);
		assertTrue("queued", Screens.await(queued("notes-plus-100.apk"), 10000));
		// Besides the provider row, the details screen reports the queueing in its own text.
		assertTrue(Screens.shows(details, app.getString(R.string.download_queued)));
	}

	@Test
	public void giftBoxIsRecordedBeforeDownload() {
		login();
		DetailsActivity details = details("music-box", "apps");
		details.findViewById(R.id.btn_get).performClick();
		// Row 0 of Music Box's chooser, then the confirmation's positive button. The settings row
		// is checked right after the click and idle, before the queue is even polled.
		choose(0);
		alert(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(new DatabaseHelper2(app).getPackageSetting("id.example.musicbox"));
		assertTrue("queued", Screens.await(queued("music-box-601.apk"), 10000));
	}

	@Test
	public void paidVersionIsRefusedByServer() {
		login();
		// What DetailsActivity sends for Photo Studio Pro's version 3.0.0 when the balance covers it.
		Intent buy = new Intent(app, ConfirmBuyActivity.class);
		buy.putExtra("buy_name", "Photo Studio Pro");
		buy.putExtra("buy_price1", 20);
		buy.putExtra("buy_price2", 10);
		buy.putExtra("buy_version", 201L);
		buy.putExtra("veriosn_name", "3.0.0");
		buy.putExtra("buy_slug", "photo-studio-pro");
		final ConfirmBuyActivity confirm = (ConfirmBuyActivity) open(ConfirmBuyActivity.class, buy);
		assertTrue("balances", Screens.await(shows(confirm, "Photo Studio Pro"), 10000));
		assertTrue(Screens.shows(confirm, "3.0.0"));

		confirm.findViewById(R.id.btn_ok).performClick();
		// The refusal is reported as a toast, so the latest toast's text is polled. String.valueOf
		// turns a missing toast into the text null, which fails the check instead of throwing.
		assertTrue("refused", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment declined");
			}
		}, 10000));
		// A declined payment leaves the confirmation screen open.
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void reviewIsRecordedAndShows() {
		login();
		DetailsActivity details = details("tower-siege", "games");
		// Zero reviews before sending, so after the send the reloaded item must count exactly one.
		assertTrue(Screens.await(shows(details, "Reviews: 0"), 10000));
		// 88 stars from 22 ratings
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.details_rating)).getRating(), 0f);
		details.findViewById(R.id.btn_review).performClick();
		// Kept so the review's result can later be delivered against the same request intent.
		Intent write = shadowOf(details).getNextStartedActivity();
		final Activity review = open(ReviewActivity.class, write);
		((RatingBar) review.findViewById(R.id.rating)).setRating(4);
		((EditText) review.findViewById(R.id.edit_comment)).setText("Solid strategy game");
		review.findViewById(R.id.btn_ok).performClick();
		assertTrue("sent", Screens.await(finished(review), 10000));
		// The finished review's result code and intent are handed to the details screen through
		// receiveResult, which stands in for returning to it.
		shadowOf(details).receiveResult(write, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		// Pops the review screen and resumes details, where the sent message must then appear.
		back();
		assertTrue(Screens.await(shows(details, app.getString(R.string.comment_sent)), 10000));
		// A second details() call reloads the item from the server, and that load must show the
		// new count.
		assertTrue(Screens.await(shows(details("tower-siege", "games"), "Reviews: 1"), 10000));
	}

	@Test
	public void watchPlaysTheEpisodeOnlyWhenBoughtOrFree() {
		login();
		DetailsActivity details = details("ocean-deep", "movies");
		details.findViewById(R.id.btn_watch).performClick();
		choose(0);
		Intent watch = awaitNext(details);
		Activity video = open(VideoActivity.class, watch);
		// The free episode's video view points at the file named after the episode's slug and id.
		assertEquals(BASE + "files/ocean-deep-4001.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

		// An episode with a price that was not bought goes to the purchase first.
		watch.putExtra("buy_price1", 12);
		// The same intent, now with a price, is reopened. The screen must start ConfirmBuyActivity
		// and leave the video view with no URI.
		Activity unpaid = open(VideoActivity.class, watch);
		assertEquals(ConfirmBuyActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf((VideoView) unpaid.findViewById(R.id.video_view)).getVideoURIString());

		// An episode demo has bought plays without asking to buy it again.
		DetailsActivity owned = details("last-train", "movies");
		// Last Train is opened the same way; its first chooser row leads to playback of its own
		// file with no purchase step.
		owned.findViewById(R.id.btn_watch).performClick();
		choose(0);
		Activity bought = open(VideoActivity.class, awaitNext(owned));
		assertEquals(BASE + "files/last-train-4101.mp4", shadowOf((VideoView) bought.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void bookWithoutReaderOffersCoolReader() {
		login();
		// The already-on-disk event is posted by hand, so no download runs before the prompts
		// appear.
		details("the-long-river", "books");
		// What the download engine posts when the file is already on disk.
		EventBus.getDefault().post(new HomeDataHolders.AppMediaHolder(null, 0L, BASE + "files/the-long-river-2001.epub", "File already exists"));
		// Two prompts are accepted in turn, then the first entry of the list dialog is picked. The
		// outcome checked is that the reader's package file is queued.
		alert(DialogInterface.BUTTON_POSITIVE);
		alert(DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog().getListView()).performItemClick(0);
		assertTrue("reader queued", Screens.await(queued("cooldreader-901.apk"), 10000));
	}

	@Test
	public void fileOnDiskIsDeletedAndFetchedAgain() throws Exception {
		login();
		details("weather-now", "apps");
		final File file = new File(StorageUtils.appsDownloadPath + "weather-now-301.apk");
		// An empty file is put at the destination, so there is something on disk for the negative
		// choice to delete.
		file.getParentFile().mkdirs();
		file.createNewFile();
		EventBus.getDefault().post(new HomeDataHolders.AppMediaHolder(null, 0L, BASE + "files/weather-now-301.apk", "File already exists"));
		// The negative button deletes the file. A second prompt then offers fetching it again,
		// which the positive button accepts.
		alert(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("deleted", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return !file.exists();
			}
		}, 10000));
		alert(DialogInterface.BUTTON_POSITIVE);
		assertTrue("queued again", Screens.await(queued("weather-now-301.apk"), 10000));
	}

	@Test
	public void countryAndLoginGates() {
		// Outside VN/ID/MY the item opens in the market app, without a lookup.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "us").commit();
		// package_id carries the package name the market link is built from.
		Activity broker = open(ItemBrokerActivity.class, broker("notes-plus", "apps").putExtra("package_id", "id.example.notesplus"));
		// Outside the allowed countries the broker starts a market link for the package instead of
		// DetailsActivity.
		assertEquals("market://details?id=id.example.notesplus", shadowOf(broker).getNextStartedActivity().getDataString());
		// Switched to another allowed country, so the logged-out case below reaches the details
		// screen.
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "id").commit();

		// Logged out: getting an item asks to log in first.
		DetailsActivity details = details("photo-studio-pro", "apps");
		details.findViewById(R.id.btn_get).performClick();
		// The login prompt's positive button, which must start LoginActivity.
		alert(DialogInterface.BUTTON_POSITIVE);
		Intent login = shadowOf(details).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	/**
	 * Extras as a row of a store's hot list sends them: slug in application_id, store name,
	 * previous screen as store/hot, and a direct referrer.
	 */
	private Intent broker(String slug, String store) {
		Intent intent = new Intent(app, ItemBrokerActivity.class);
		intent.putExtra("application_id", slug);
		intent.putExtra("_store_", store);
		intent.putExtra("_prev_scr", store + "/hot");
		intent.putExtra("_key_referer", "direct");
		return intent;
	}

	/** The item as a list row opens it: ItemBrokerActivity looks it up and starts DetailsActivity. */
	private DetailsActivity details(String slug, String store) {
		Intent next = awaitNext(open(ItemBrokerActivity.class, broker(slug, store)));
		// Taken before the details screen is built, because its creation asks for balances and the
		// reply increments the counter.
		final int before = balances;
		DetailsActivity details = (DetailsActivity) open(DetailsActivity.class, next);
		// When no one is logged in, nothing is waited for and the screen is returned at once.
		if (AppUtils.isLoggedIn(details)) {
			assertTrue("balances", Screens.await(new Screens.Condition() {
				public boolean holds() {
					return balances > before;
				}
			}, 10000));
		}
		return details;
	}

	/** Logs demo in through the login screen. */
	private void login() {
		Activity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.edt_login_user)).setText("demo");
		((EditText) login.findViewById(R.id.edt_login_pass)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes once the credentials are accepted. Tests that need a session
		// call this before opening any item.
		assertTrue("logged in", Screens.await(finished(login), 10000));
	}

	private Activity open(Class<? extends Activity> type, Intent intent) {
		// The screen below goes to the background, as it does when a new one opens over it.
		if (opened.size() > 0) {
			opened.get(opened.size() - 1).pause();
		}
		// setup() creates, starts and resumes the activity. The controller is then pushed, so the
		// new screen becomes the top for the next open or back.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The top screen has finished: the one below it comes back. */
	private void back() {
		// Needs at least two screens on the stack. For example, with broker, details and viewer
		// open, the viewer is paused, stopped and destroyed, and details is resumed.
		opened.remove(opened.size() - 1).pause().stop().destroy();
		opened.get(opened.size() - 1).resume();
	}

	private static Intent awaitNext(final Activity activity) {
		assertTrue("next screen", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Peeking leaves the intent in the queue until the wait ends.
				// getNextStartedActivity then removes it, so the next call sees the following one.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}, 10000));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks a row of the version chooser. */
	private static void choose(int row) {
		// Rows sit in the popup-menu library's items container of the latest dialog, indexed in
		// the chooser's order.
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.selraro.android.lib.newpopupmenu.R.id.items);
		rows.getChildAt(row).performClick();
	}

	/** The dialog on top, once it shows. */
	private static AlertDialog dialog() {
		assertTrue("dialog", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The latest dialog may be a chooser rather than an AlertDialog, or already
				// dismissed. Both cases keep the wait going.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void alert(int button) {
		dialog().getButton(button).performClick();
		// Runs the work the click posted to the main thread, such as the next dialog or a database
		// write, before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Screens.Condition finished(final Activity activity) {
		return new Screens.Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		};
	}

	private static Screens.Condition shows(final Activity activity, final String text) {
		return new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(activity, text);
			}
		};
	}

	private Screens.Condition queued(final String file) {
		return new Screens.Condition() {
			public boolean holds() {
				// Matches the uri column against the file's full URL. Any matching row counts as
				// queued, and the cursor is closed on every path.
				Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "uri = ?",
						new String[] {BASE + "files/" + file}, null);
				try {
					return c.getCount() > 0;
				} finally {
					c.close();
				}
			}
		};
	}
}
