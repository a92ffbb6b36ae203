package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
	}

	private void install(String packageName, String label, String versionName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void explore() {
		install("id.example.notesplus", "Notes Plus", "1.0.0", 10);
		install("org.other.tool", "Other Tool", "2.0", 3);
		Intent intent = new Intent(app, AppManageActivity.class);
		intent.putExtra("_store_", "apps");
		Activity manage = Robolectric.buildActivity(AppManageActivity.class, intent).setup().get();
		Screens.settle(4000);
		for (String s : Screens.texts(manage)) System.out.println("T " + s);
		manage.findViewById(R.id.btn_update_all).performClick();
		Screens.settle(4000);
		for (String s : Screens.texts(manage)) System.out.println("U " + s);
		id.pelvetia.com.download.DownloadManager dm = new id.pelvetia.com.download.DownloadManager(app.getContentResolver(), app.getPackageName());
		android.database.Cursor c = dm.query(new id.pelvetia.com.download.DownloadManager.DownloadQuery().setDefaults());
		while (c.moveToNext()) System.out.println("ROW " + android.database.DatabaseUtils.dumpCurrentRowToString(c));
	}

	@Test
	public void exploreBooks() {
		Intent intent = new Intent(app, HomeStoreActivity.class);
		intent.putExtra("_store_", "books");
		final Activity store = Robolectric.buildActivity(HomeStoreActivity.class, intent).setup().get();
		((android.support.v4.view.ViewPager) store.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.settle(5000);
		for (String s : Screens.texts(store)) System.out.println("B " + s);
		android.view.View menu = store.findViewById(R.id.btn_quick_menu);
		System.out.println("menu btn " + menu);
		menu.performClick();
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_add_wishlist));
		shadowOf(store).clickMenuItem(R.id.menu_manage);
		Intent next = shadowOf(store).getNextStartedActivity();
		System.out.println("NEXT " + next);
		Activity manage = Robolectric.buildActivity(BookManageActivity.class, next).setup().get();
		((android.support.v4.view.ViewPager) manage.findViewById(R.id.tab_pager)).setCurrentItem(1);
		Screens.settle(1000);
		for (String s : Screens.texts(manage)) System.out.println("W " + s);
	}

	private int status(id.pelvetia.com.download.DownloadManager dm) {
		android.database.Cursor c = dm.query(new id.pelvetia.com.download.DownloadManager.DownloadQuery().setDefaults());
		int st = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
		c.close();
		return st;
	}

	@Test
	public void exploreQueue() throws Exception {
		id.pelvetia.com.download.DownloadManager dm = new id.pelvetia.com.download.DownloadManager(app.getContentResolver(), app.getPackageName());
		dm.initialize();
		String url = "http://127.0.0.1:" + TestServer.PORT + "/files/notes-plus-101.apk";
		id.pelvetia.com.download.DownloadManager.DownloadRequest r = new id.pelvetia.com.download.DownloadManager.DownloadRequest(android.net.Uri.parse(url));
		r.setTitle("Notes Plus");
		r.setDestinationDirectory(id.pelvetia.com.util.StorageUtils.appsDownloadPath.toLowerCase());
		r.setDestinationUri(android.net.Uri.fromFile(new java.io.File(id.pelvetia.com.util.StorageUtils.appsDownloadPath + "notes-plus-101.apk")));
		dm.enqueue(r);
		final Activity queue = Robolectric.buildActivity(AllDownloadingActivity.class).setup().get();
		for (String s : Screens.texts(queue)) System.out.println("Q " + s);
		android.widget.ListView list = (android.widget.ListView) queue.findViewById(R.id.list_downloading);
		list.performItemClick(list.getChildAt(0), 0, 0);
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog " + shadowOf(d).getTitle());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle(200);
		System.out.println("status " + status(dm));
		for (String s : Screens.texts(queue)) System.out.println("Q " + s);
		list.performItemClick(list.getChildAt(0), 0, 0);
		d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog " + shadowOf(d).getTitle());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println("status " + status(dm));
		Robolectric.buildService(id.pelvetia.com.download.DownloadService.class).create().startCommand(0, 1);
		final id.pelvetia.com.download.DownloadManager fdm = dm;
		Screens.await(new Screens.Condition() { public boolean holds() { return status(fdm) == 8; } }, 5000);
		System.out.println("status " + status(dm));
		for (String s : Screens.texts(queue)) System.out.println("Q " + s);
		java.nio.file.Files.copy(java.nio.file.Paths.get("/tmp/rt-w-manage/resources.ap_"), java.nio.file.Paths.get(id.pelvetia.com.util.StorageUtils.appsDownloadPath + "real.apk"));
		queue.findViewById(R.id.btn_view_full_downloaded_file).performClick();
		Intent next = shadowOf(queue).getNextStartedActivity();
		while (next != null && !next.getComponent().getClassName().endsWith("DownloadedFileManagerActivity")) { System.out.println("skip " + next); next = shadowOf(queue).getNextStartedActivity(); }
		Activity files = Robolectric.buildActivity(DownloadedFileManagerActivity.class, next).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(files)) System.out.println("F " + s);
	}
}
