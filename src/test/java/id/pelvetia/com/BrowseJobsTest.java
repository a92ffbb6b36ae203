package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start(); org.robolectric.shadows.ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
	}

	@Test
	public void explore() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.settle(3000);
		home.findViewById(R.id.btn_apps).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("NEXT " + next);
		Activity store = Robolectric.buildActivity(HomeStoreActivity.class, next).setup().get();
		Screens.settle(4000);
		for (String s : Screens.texts(store)) System.out.println("S " + s);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) store.findViewById(R.id.pager);
		System.out.println("PAGER children " + pager.getChildCount() + " vis " + pager.getVisibility() + " h " + pager.getHeight() + " w " + pager.getWidth());
		for (int i = 0; i < pager.getChildCount(); i++) { android.view.View c = pager.getChildAt(i); System.out.println(" child " + c + " vis " + c.getVisibility()+" "+c.getLeft()+","+c.getWidth()+"x"+c.getHeight()); }
		android.widget.ListView l = (android.widget.ListView) store.findViewById(R.id.category_list);
		System.out.println("CATLIST " + l + (l == null ? "" : " adapter " + l.getAdapter() + " count " + l.getCount()));
	}
}
