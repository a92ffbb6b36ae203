package id.pelvetia.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import id.pelvetia.com.download.DownloadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedAndCollectionsTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
	}

	private void login() {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("demo");
		((EditText) login.findViewById(R.id.edt_login_pass)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.await(new Screens.Condition() { public boolean holds() { return login.isFinishing(); } }, 10000);
	}

	@Test
	public void collectionUnit() {
		Intent intent = new Intent().putExtra("coll_list_id", 1).putExtra("coll_title", "Editors' picks");
		final CollectionUnitActivity unit = Robolectric.buildActivity(CollectionUnitActivity.class, intent).setup().get();
		Screens.await(new Screens.Condition() {
			public boolean holds() {
				return Screens.shows(unit, "Play now");
			}
		}, 8000);
		for (String s : Screens.texts(unit)) System.out.println(s);
		unit.findViewById(R.id.btn_quick_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_add_wishlist));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("WL " + new id.pelvetia.com.database.DatabaseHelper2(unit).getDownloadLaterItemsByType("apps").size());
	}

	@Test
	public void collectionList() {
		login();
		Intent intent = new Intent().putExtra("coll_list_id", 1).putExtra("coll_title", "Work smarter");
		final CollectionListItemActivity list = Robolectric.buildActivity(CollectionListItemActivity.class, intent).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(list)) System.out.println(s);
		ListView lv = (ListView) list.findViewById(R.id.list_collection_item);
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.check_box).performClick();
		System.out.println("AM " + row.findViewById(R.id.check_box));
		list.downloadAllNotInstalled();
		boolean ok = Screens.await(new Screens.Condition() { public boolean holds() {
			Cursor c = list.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
			try { return c.getCount() > 0; } finally { c.close(); } } }, 10000);
		System.out.println("QUEUED " + ok);
		Cursor c = list.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) { StringBuilder b = new StringBuilder(); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)+"="+c.getString(i)+" "); System.out.println("ROW " + b); }
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
	}
}
