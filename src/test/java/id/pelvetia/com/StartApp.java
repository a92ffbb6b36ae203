package id.pelvetia.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

import server.StoreServer;

/**
 * The program's start (README): starts the local server, launches the launcher activity that the
 * manifest names under Robolectric and prints what its screen shows, its action-bar items and its
 * sliding menu. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start(TestServer.PORT);
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The SIM's country (-Dstart.country=vn): books, comics, films and collections are offered only in "vn".
			Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.setSimCountryIso(System.getProperty("start.country", ""));
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			Screens.settle(Long.getLong("start.wait", 4000L));
			System.out.println("==== " + launcher.getSimpleName() + ": " + activity.getTitle() + " ====");
			for (String line : Screens.texts(activity)) {
				System.out.println(line);
			}
			Menu menu = new RoboMenu(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			System.out.println("---- action bar items ----");
			for (int i = 0; i < menu.size(); i++) {
				System.out.println(menu.getItem(i).getTitle());
			}
			if (activity instanceof SlidingFragmentActivity) {
				((SlidingFragmentActivity) activity).toggle();
				Screens.settle(500);
				System.out.println("---- sliding menu ----");
				for (String line : Screens.texts(activity.findViewById(R.id.menu_frame))) {
					System.out.println(line);
				}
			}
		} finally {
			server.stop();
		}
	}
}
