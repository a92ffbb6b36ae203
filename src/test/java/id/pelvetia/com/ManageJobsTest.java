/*
 * Exercises the management screens: installed apps and updates, the download queue, downloaded
 * files and wishlists. Screens are built through open, which records each controller so tearDown
 * can pause, stop and destroy it. Installed apps are faked by registering PackageInfo records with
 * Robolectric's package manager. Downloads are enqueued straight into the app's DownloadManager,
 * and the service is started by hand only when a file must actually arrive. Helpers poll screens
 * and download statuses with Screens.await, open a row's quick menu and click its items, and
 * answer the dialog a row click raises.
 */
package id.pelvetia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;

import id.pelvetia.com.background.PackageEventReceiver;
import id.pelvetia.com.database.DatabaseHelper2;
import id.pelvetia.com.download.DownloadManager;
import id.pelvetia.com.download.DownloadReceiver;
import id.pelvetia.com.download.DownloadService;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Manage (installed apps and updates), the download queue, the downloaded files and the
 * wishlist, each opened with the intent the screen before it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {
	private Application app;
	/**
	 * One manager per test, initialized in setUp. It both enqueues downloads and reads their
	 * statuses.
	 */
	private DownloadManager downloads;
	/**
	 * Every controller built by open, in order. All of them are torn down after the test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
		downloads = new DownloadManager(app.getContentResolver(), app.getPackageName());
		// Must run before any enqueue or query in the test.
		downloads.initialize();
	}

	@After
	public void tearDown() {
		// Paused screens leave the event bus, so later tests' events do not reach them.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/**
	 * Fakes an installed package. The version name follows the code, so 10 gives 1.0.10. apk
	 * becomes the public source path; the backup test points it at a real file or a missing one,
	 * and null sets no path.
	 */
	private void install(String packageName, String label, int versionCode, String apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0." + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.publicSourceDir = apk;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * The up-to-date label marks the installed list as built, so callers can look for rows right
	 * after.
	 */
	private Activity manageApps() {
		Intent intent = new Intent(app, AppManageActivity.class);
		intent.putExtra("_store_", "apps");
		final Activity manage = open(AppManageActivity.class, intent);
		assertTrue("installed apps listed", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(manage, app.getString(R.string.up_to_date));
			}
		}, 10000));
		return manage;
	}

	/**
	 * Closes the cursor after counting, so callers can pass a fresh query inline.
	 */
	private int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Looks the download up by id. It returns -1 when the row no longer exists, which hasStatus
	 * uses for a removed download.
	 */
	private int status(long id) {
		Cursor cursor = downloads.query(new DownloadManager.DownloadQuery().setFilterById(new long[] {id}));
		int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : -1;
		cursor.close();
		return status;
	}

	/** Clicks the first row of a download list and the given button of the dialog it opens. */
	private void chooseInDialog(ListView list, int button) {
		// Clicks position 0 with its child view, then the given button of the latest alert. In the
		// queue test, positive toggles pause and resume, and negative cancels.
		list.performItemClick(list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
	}

	/** Waits until the download has that status (-1: gone). */
	private boolean hasStatus(final long id, final int status) {
		return Screens.await(new Screens.Condition() {
			public boolean holds() {
				return status(id) == status;
			}
		}, 10000);
	}

	/** Waits until the screen shows, or no longer shows, the text. */
	private static boolean shows(final Activity screen, final String text, final boolean shown) {
		return Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(screen, text) == shown;
			}
		}, 10000);
	}

	/**
	 * Opens the row's quick menu, then passes the chosen item straight to the latest popup's
	 * listener.
	 */
	private static void click(View row, int menuItem) {
		row.findViewById(R.id.btn_quick_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
	}

	@Test
	public void manageListsInstalledAppsWithServerUpdatesAndUpdateAllQueuesThem() {
		install("id.example.notesplus", "Notes Plus", 10, null);
		install("org.example.othertool", "Other Tool", 3, null);
		Activity manage = manageApps();
		// The server offers Notes Plus 1.2.0 (version code 12) for the installed 10.
		assertTrue(Screens.shows(manage, app.getString(R.string.updates)));
		// The update-all label is formatted with a count of 1: only Notes Plus has an update.
		assertTrue(Screens.shows(manage, String.format(app.getString(R.string.update_all), "1")));
		assertTrue(Screens.shows(manage, "1.2.0"));
		assertTrue(Screens.shows(manage, "Other Tool"));
		// row() returns null when no visible row contains the text, so the store's own label must
		// not be among the installed apps.
		assertNull("the store is not in its own list", row(manage, R.id.list_installed_app, app.getString(R.string.app_name)));

		manage.findViewById(R.id.btn_update_all).performClick();
		assertTrue("update queued", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// The count must reach exactly one queued download for the single update.
				return count(downloads.query(new DownloadManager.DownloadQuery().setDefaults())) == 1;
			}
		}, 10000));
		Cursor queued = downloads.query(new DownloadManager.DownloadQuery().setDefaults()
				.filterByPath(StorageUtils.appsDownloadPath.toLowerCase()));
		assertTrue(queued.moveToFirst());
		assertEquals("Notes Plus", queued.getString(queued.getColumnIndexOrThrow("title")));
		assertTrue(queued.getString(queued.getColumnIndexOrThrow("uri")).endsWith("/files/notes-plus-101.apk"));
		queued.close();
		// Once its update is queued, the updates section is gone from the screen.
		assertFalse("no update section left", Screens.shows(manage, app.getString(R.string.updates)));
		// The queued update shows in the downloads tab; the rebuilt rows still act on their apps.
		assertTrue(Screens.texts(manage.findViewById(R.id.list_downloading)).toString().contains("Notes Plus"));
		// After the list is rebuilt, Other Tool's uninstall item must still start the delete
		// intent for that package.
		click(row(manage, R.id.list_installed_app, "Other Tool"), R.id.menu_uninstall);
		assertEquals("package:org.example.othertool", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/**
	 * Searches visible children only, not the whole adapter, so a row scrolled out of view is not
	 * found. Returns the first row whose texts contain the title.
	 */
	private static View row(Activity screen, int listId, String title) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void rowMenuBacksUpTheInstalledApk() throws Exception {
		// The source is the test app's own code path, an existing file whose length the backup can
		// be compared against.
		install("org.example.othertool", "Other Tool", 3, app.getPackageCodePath());
		// An APK that is gone fails its backup without ending the app; the backups run in turn.
		install("org.example.gonetool", "Gone Tool", 2, "/nonexistent/gone-tool.apk");
		Activity manage = manageApps();
		// Gone Tool's backup is requested first, so its failure comes before Other Tool's backup
		// runs.
		click(row(manage, R.id.list_installed_app, "Gone Tool"), R.id.menu_backup);
		click(row(manage, R.id.list_installed_app, "Other Tool"), R.id.menu_backup);
		// The backup is named after the source file's name, in the backup directory.
		final File backup = new File(StorageUtils.backupPath + new File(app.getPackageCodePath()).getName());
		assertTrue("backed up", Screens.await(new Screens.Condition() {
			public boolean holds() {
				// Polled, because the copy is written while the test goes on; equal lengths mean
				// it is complete.
				return backup.length() == new File(app.getPackageCodePath()).length();
			}
		}, 10000));
		assertTrue(backup.delete());
		// A missing source leaves no backup file behind.
		assertFalse(new File(StorageUtils.backupPath + "gone-tool.apk").exists());
	}

	@Test
	public void anUninstallFromTheRowMenuLeavesTheListAndInstalledApps() {
		install("org.example.othertool", "Other Tool", 3, null);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.othertool"));
		// The receiver is called directly with PACKAGE_ADDED, so the database records the app
		// before Manage opens.
		new PackageEventReceiver().onReceive(app, added);
		assertTrue(new DatabaseHelper2(app).isInstalledApp("org.example.othertool"));
		Activity manage = manageApps();
		click(row(manage, R.id.list_installed_app, "Other Tool"), R.id.menu_uninstall);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		// The uninstall is a delete intent whose data is package: followed by the package name.
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("org.example.othertool", uninstall.getData().getSchemeSpecificPart());

		// The system removes the package and tells the receivers (Robolectric hands a "package:"
		// broadcast to registered receivers only, so the manifest's receiver is given it here).
		shadowOf(app.getPackageManager()).removePackage("org.example.othertool");
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData());
		app.sendBroadcast(removed);
		new PackageEventReceiver().onReceive(app, removed);
		// The open screen must drop the row, and the database must stop listing the package.
		assertTrue(shows(manage, "Other Tool", false));
		assertFalse(new DatabaseHelper2(app).isInstalledApp("org.example.othertool"));
	}

	/**
	 * Enqueues an epub from the server under the ebook directory, named after the slug, and
	 * returns the download id. The directory is lowercased to match the query filters.
	 */
	private long queueBook(String slug, String title) {
		// Queued the way the store screens queue a book.
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
				Uri.parse("http://127.0.0.1:" + TestServer.PORT + "/files/" + slug + ".epub"));
		request.setTitle(title);
		request.setDestinationDirectory(StorageUtils.ebookPath.toLowerCase());
		request.setDestinationUri(Uri.fromFile(new File(StorageUtils.ebookPath + slug + ".epub")));
		return downloads.enqueue(request);
	}

	@Test
	public void queuedDownloadsCanBePausedResumedCancelledAndDeletedTogether() {
		long id = queueBook("the-long-river-2001", "The Long River");
		Intent intent = new Intent(app, BookManageActivity.class);
		intent.putExtra("_store_", "books");
		Activity books = open(BookManageActivity.class, intent);
		final ListView list = (ListView) books.findViewById(R.id.list_downloading);
		assertTrue(Screens.shows(books, "The Long River"));

		// First positive press: status 4 and the paused label. Second positive press: back to
		// status 1. Negative: the row is gone (status -1) and leaves the list.
		chooseInDialog(list, DialogInterface.BUTTON_POSITIVE);
		assertTrue(hasStatus(id, 4));
		assertTrue(shows(books, app.getString(R.string.paused), true));
		chooseInDialog(list, DialogInterface.BUTTON_POSITIVE);
		assertTrue(hasStatus(id, 1));
		chooseInDialog(list, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(hasStatus(id, -1));
		assertTrue(shows(books, "The Long River", false));

		// Rows are checked by a touch on their check mark strip, then deleted from the action menu.
		queueBook("mountain-tales-2301", "Mountain Tales");
		queueBook("java-in-a-week-2201", "Java in a Week");
		// Both new downloads must show as rows before they can be selected.
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return list.getChildCount() == 2;
			}
		}, 10000));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row gets a down and an up at point (1, 1). After both rows, the selection
			// action menu must be visible.
			list.getChildAt(i).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			list.getChildAt(i).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		assertEquals(View.VISIBLE, books.findViewById(R.id.action_menu).getVisibility());
		// Deletes every selected download; the unfiltered query must then be empty.
		books.findViewById(R.id.selection_delete).performClick();
		assertTrue("both deleted", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return count(downloads.query(new DownloadManager.DownloadQuery().setDefaults())) == 0;
			}
		}, 10000));
	}

	@Test
	public void anAppDownloadedFromTheStoreShowsInTheFilesScreenOpensTheInstallerAndCanBeDeleted() {
		// The store serves each app as a package archive of the catalog's package and version.
		File file = new File(StorageUtils.appsDownloadPath + "notes-plus-100.apk");
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
				Uri.parse("http://127.0.0.1:" + TestServer.PORT + "/files/notes-plus-100.apk"));
		request.setTitle("Notes Plus");
		request.setDestinationDirectory(StorageUtils.appsDownloadPath.toLowerCase());
		request.setDestinationUri(Uri.fromFile(file));
		final long id = downloads.enqueue(request);
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		// Status 8 is the same value DownloadEngineTest waits for before checking a completed
		// file.
		assertTrue(hasStatus(id, 8));
		PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		// The downloaded file is parsed as an archive. Package, version code and name are compared
		// as one string, so a mismatch shows all three.
		assertEquals("id.example.notesplus 11 1.1.0", archive.packageName + " " + archive.versionCode + " " + archive.versionName);
		// The download notification opens the queue, whose button opens the files screen.
		app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED").setClass(app, DownloadReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Other started activities may come before the queue screen, so intents are taken until
		// AllDownloadingActivity appears. If none remains, getNextStartedActivity returns null and
		// the loop throws, failing the test.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(AllDownloadingActivity.class.getName()));
		Activity queue = open(AllDownloadingActivity.class, next);
		assertTrue(Screens.shows(queue, app.getString(R.string.download_complete)));
		queue.findViewById(R.id.btn_view_full_downloaded_file).performClick();
		final Activity files = open(DownloadedFileManagerActivity.class, shadowOf(queue).getNextStartedActivity());
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(files, "notes-plus-100.apk");
			}
		}, 10000));

		ListView list = (ListView) files.findViewById(R.id.downloaded_files_list);
		// A click on a file row starts a view intent of the package-archive type.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("application/vnd.android.package-archive", shadowOf(files).getNextStartedActivity().getType());
		click(list.getChildAt(0), R.id.menu_delete);
		// The row's delete item must remove both the row and the file on disk.
		assertTrue(shows(files, "notes-plus-100.apk", false));
		assertFalse(file.exists());
	}

	@Test
	public void aComicDownloadedFromTheComicListOpensInTheComicReader() {
		// The login flag is written straight into preferences instead of going through
		// LoginActivity.
		app.getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE).edit().putBoolean("_login", true).commit();
		ComponentName reader = new ComponentName("org.example.comicviewer", "org.example.comicviewer.Reader");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
		// A viewer activity that accepts viewing application/zip is registered with the package
		// manager before the store opens.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, IntentFilter.create(Intent.ACTION_VIEW, "application/zip"));
		Intent intent = new Intent(app, HomeStoreActivity.class);
		intent.putExtra("_store_", "comics");
		final Activity store = open(HomeStoreActivity.class, intent);
		((ViewPager) store.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(shows(store, "Hero Academy Vol. 1", true));
		// The comic row's download item raises the chapter chooser, and its first chapter is
		// picked.
		click(row(store, R.id.list_content, "Hero Academy Vol. 1"), R.id.menu_download);
		assertTrue("chapters", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof ActionListDialog;
			}
		}, 10000));
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.selraro.android.lib.newpopupmenu.R.id.items)).getChildAt(0).performClick();
		final DownloadManager.DownloadQuery comics = new DownloadManager.DownloadQuery().setDefaults()
				.filterByPath(StorageUtils.comicPath.toLowerCase());
		assertTrue("queued", Screens.await(new Screens.Condition() {
			public boolean holds() {
				return count(downloads.query(comics)) == 1;
			}
		}, 10000));
		// The service is started, so the queued comic is actually fetched before the manage screen
		// checks for a completed download.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		shadowOf(store).clickMenuItem(R.id.menu_manage);
		final Activity manage = open(BookManageActivity.class, shadowOf(store).getNextStartedActivity());
		assertTrue(shows(manage, app.getString(R.string.download_complete), true));
		ListView list = (ListView) manage.findViewById(R.id.list_downloading);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A click on the completed comic starts an intent whose type is application/x-acv.
		assertEquals("application/x-acv", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void aWishlistEntryAddedFromTheBookListShowsInMyBooksAndCanBeRemoved() {
		Intent intent = new Intent(app, HomeStoreActivity.class);
		intent.putExtra("_store_", "books");
		final Activity store = open(HomeStoreActivity.class, intent);
		((ViewPager) store.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return store.findViewById(R.id.btn_quick_menu) != null;
			}
		}, 10000));
		// The first quick-menu button's parent is the row, and its first text is the book's title.
		View row = (View) store.findViewById(R.id.btn_quick_menu).getParent();
		String title = Screens.texts(row).get(0).trim();
		click(row, R.id.menu_add_wishlist);

		shadowOf(store).clickMenuItem(R.id.menu_manage);
		Activity books = open(BookManageActivity.class, shadowOf(store).getNextStartedActivity());
		((ViewPager) books.findViewById(R.id.tab_pager)).setCurrentItem(1);
		final ListView wishlist = (ListView) books.findViewById(R.id.wishlist_list);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return wishlist.getCount() == 1;
			}
		}, 10000));
		assertTrue(Screens.texts(wishlist).toString().contains(title));

		// A wishlist row opens a chooser. Its second entry removes the book, leaving the adapter
		// empty.
		wishlist.performItemClick(wishlist.getChildAt(0), 0, 0);
		ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(
				com.selraro.android.lib.newpopupmenu.R.id.items);
		choices.getChildAt(1).performClick();
		assertEquals(0, wishlist.getAdapter().getCount());
	}

	@Test
	public void anAppAddedToTheWishlistFromTheHomeShowsInManage() {
		// HomeActivity's start-up stores the SIM country in preferences, so the SIM country is set
		// here.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
		final Activity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return home.findViewById(R.id.btn_quick_menu) != null;
			}
		}, 10000));
		// On the home screen the row is two levels above the quick-menu button.
		View row = (View) home.findViewById(R.id.btn_quick_menu).getParent().getParent();
		String title = Screens.texts(row).get(0).trim();
		click(row, R.id.menu_add_wishlist);

		shadowOf(home).clickMenuItem(R.id.menu_manage);
		Activity manage = open(AppManageActivity.class, shadowOf(home).getNextStartedActivity());
		// The apps manage screen has three tabs.
		assertEquals(3, ((ViewPager) manage.findViewById(R.id.tab_pager)).getAdapter().getCount());
		final ListView wishlist = (ListView) manage.findViewById(R.id.wishlist_list);
		assertTrue(Screens.await(new Screens.Condition() {
			public boolean holds() {
				return wishlist.getCount() == 1;
			}
		}, 10000));
		assertTrue(Screens.texts(wishlist).toString().contains(title));
		// The first chooser entry of a wishlist row starts a screen for the apps store.
		wishlist.performItemClick(wishlist.getChildAt(0), 0, 0);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.selraro.android.lib.newpopupmenu.R.id.items)).getChildAt(0).performClick();
		assertEquals("apps", shadowOf(manage).getNextStartedActivity().getStringExtra("_store_"));
	}
}
