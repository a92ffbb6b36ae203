package id.pelvetia.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StoreServer;

/**
 * The program's start (README): starts the local server, launches the launcher activity that the
 * manifest names under Robolectric and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start(TestServer.PORT);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			Screens.settle(Long.getLong("start.wait", 4000L));
			System.out.println("==== " + launcher.getSimpleName() + ": " + activity.getTitle() + " ====");
			for (String line : Screens.texts(activity)) {
				System.out.println(line);
			}
		} finally {
			server.stop();
		}
	}
}
