package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import id.pelvetia.com.download.DownloadContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowProbe {
	private void dump(final Activity a, String tag) {
		Cursor c = a.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
		System.out.println(tag + " QUEUED " + c.getCount());
		while (c.moveToNext()) System.out.println(tag + " ROW " + c.getString(c.getColumnIndex("title")));
		c.close();
		System.out.println(tag + " TOAST " + ShadowToast.getTextOfLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null) System.out.println(tag + " DIALOG " + Screens.texts(d.getWindow().getDecorView()));
		Intent n = shadowOf(a).getNextStartedActivity();
		System.out.println(tag + " NEXT " + n + " " + (n == null ? "" : n.getExtras()));
	}

	@Test
	public void probe() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("demo");
		((EditText) login.findViewById(R.id.edt_login_pass)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.await(new Screens.Condition() { public boolean holds() { return login.isFinishing(); } }, 10000);

		final CollectionUnitActivity unit = Robolectric.buildActivity(CollectionUnitActivity.class, new Intent().putExtra("coll_list_id", 1)).setup().get();
		Screens.await(new Screens.Condition() { public boolean holds() { return Screens.shows(unit, "Play now"); } }, 8000);
		unit.findViewById(R.id.btn_quick_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_install));
		Screens.settle(3000);
		dump(unit, "UNIT");

		Activity see = Robolectric.buildActivity(SeeAllCollectionsActivity.class, new Intent().putExtra("collections", "home")).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(see)) System.out.println("SEE " + s);

		final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("_store_", "all").putExtra("searhc_query", "kite")).setup().get();
		Screens.settle(3000);
		ListView list = (ListView) result.findViewById(R.id.search_list);
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_quick_menu).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		System.out.println("POPUP " + popup);
		if (popup != null) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_install));
		Screens.settle(3000);
		dump(result, "SEARCH");
	}
}
