package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedProbe {
	@Test
	public void newsFeed() throws Exception {
		TestServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.settle(4000);
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.settle(1000);
		ListView feed = (ListView) home.findViewById(R.id.list_feed);
		System.out.println("FEED " + feed + " " + (feed == null ? 0 : feed.getAdapter().getCount()));
		for (String s : Screens.texts(feed)) System.out.println(s);
		System.out.println("BANNER " + home.findViewById(R.id.banner_image));
		home.findViewById(R.id.banner_image).performClick();
		feed.performItemClick(null, 2, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		while (next != null) { System.out.println("NEXT " + next + " " + next.getExtras()); next = shadowOf(home).getNextStartedActivity(); }
	}
}
