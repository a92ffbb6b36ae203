package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class WstartProbe {
	@Test
	public void a() throws Exception {
		TestServer.start();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		Screens.settle(2000);
		c.pause().stop();
		RuntimeEnvironment.getApplication().getSharedPreferences("_Pelvetia", Context.MODE_PRIVATE).edit().putString("_language", "vi").commit();
		UILApplication.getInstance().applyLanguage();
		c.restart().start().resume();
		Screens.settle(2000);
		for (String s : Screens.texts(home)) System.out.println("R " + s);
		shadowOf(home).clickMenuItem(android.R.id.home);
		for (String s : Screens.texts(home.findViewById(R.id.menu_frame))) System.out.println("M " + s);
	}

	@Test
	public void b() throws Exception {
		System.out.println("LOCALE " + java.util.Locale.getDefault() + " " + RuntimeEnvironment.getApplication().getString(R.string.games));
	}
}
