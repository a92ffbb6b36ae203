package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import id.pelvetia.com.download.DownloadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("system_pre", Context.MODE_PRIVATE).edit().putString("_country_code", "vn").commit();
	}

	private Activity details(String slug, String store) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemBrokerActivity.class);
		intent.putExtra("application_id", slug);
		intent.putExtra("_store_", store);
		final Activity broker = Robolectric.buildActivity(ItemBrokerActivity.class, intent).setup().get();
		Screens.await(new Screens.Condition() { public boolean holds() { return shadowOf(broker).peekNextStartedActivity() != null; } }, 10000);
		Intent next = shadowOf(broker).getNextStartedActivity();
		return Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
	}

	private void login() {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_login_user)).setText("demo");
		((EditText) login.findViewById(R.id.edt_login_pass)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.await(new Screens.Condition() { public boolean holds() { return login.isFinishing(); } }, 10000);
	}

	private static void choose(int row) {
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("CHOOSER " + Screens.texts(d.getWindow().getDecorView()));
		((ViewGroup) d.findViewById(com.selraro.android.lib.newpopupmenu.R.id.items)).getChildAt(row).performClick();
	}
	private static void rows(Activity a) {
		Cursor c = a.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) System.out.println("ROW " + c.getString(c.getColumnIndex("uri")) + " " + c.getString(c.getColumnIndex("title")));
		c.close();
	}
	private static void alert(int button) {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("ALERT " + Screens.texts(d.getWindow().getDecorView()));
		if (button != 0) d.getButton(button).performClick();
	}
	@Test
	public void explore3() {
		login();
		Activity a = details("music-box", "apps");
		Screens.settle(500);
		a.findViewById(R.id.btn_get).performClick();
		choose(0);
		Screens.settle(500);
		alert(android.content.DialogInterface.BUTTON_POSITIVE);
		Screens.settle(2000);
		rows(a);
		Activity m = details("ocean-deep", "movies");
		Screens.settle(500);
		m.findViewById(R.id.btn_watch).performClick();
		choose(0);
		Screens.settle(2000);
		Intent v = shadowOf(m).getNextStartedActivity();
		System.out.println("VIDEO " + v + " " + (v == null ? "" : v.getExtras()));
		if (v != null) { Activity va = Robolectric.buildActivity(VideoActivity.class, v).setup().get(); System.out.println("VA " + shadowOf((android.widget.VideoView) va.findViewById(R.id.video_view)).getVideoURIString()); }
		Activity b = details("the-long-river", "books");
		Screens.settle(500);
		de.greenrobot.event.EventBus.getDefault().post(new id.pelvetia.com.event.HomeDataHolders.AppMediaHolder(null, 99L, "http://127.0.0.1:18103/files/the-long-river-2001.epub", "File already exists"));
		Screens.settle(200);
		alert(android.content.DialogInterface.BUTTON_POSITIVE);
		Screens.settle(200);
		alert(android.content.DialogInterface.BUTTON_POSITIVE);
		Screens.settle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("LIST " + Screens.texts(d.getWindow().getDecorView()));
		android.widget.ListView lv = ((android.app.AlertDialog) d).getListView();
		shadowOf(lv).performItemClick(0);
		Screens.settle(2000);
		rows(b);
		Activity n = details("notes-plus", "apps");
		Screens.settle(500);
		n.findViewById(R.id.btn_get).performClick();
		choose(1);
		Screens.settle(2000);
		de.greenrobot.event.EventBus.getDefault().post(new id.pelvetia.com.event.HomeDataHolders.AppMediaHolder(null, 99L, "http://127.0.0.1:18103/files/notes-plus-100.apk", "File already exists"));
		Screens.settle(200);
		alert(android.content.DialogInterface.BUTTON_NEGATIVE);
		Screens.settle(200);
		alert(android.content.DialogInterface.BUTTON_POSITIVE);
		Screens.settle(2000);
		rows(n);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
	}
}
