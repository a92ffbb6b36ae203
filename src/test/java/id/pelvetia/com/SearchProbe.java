package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchProbe {
	@Test
	public void search() throws Exception {
		TestServer.start();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("_store_", "all");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(search)) System.out.println("S " + s);
		search.findViewById(R.id.btn_search).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " next " + shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.text_search)).setText("kite");
		search.findViewById(R.id.btn_search).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + next.getExtras());
		final SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		Screens.settle(4000);
		for (String s : Screens.texts(result)) System.out.println("R " + s);
		result.findViewById(R.id.btn_view_all).performClick();
		Intent all = shadowOf(result).getNextStartedActivity();
		System.out.println("ALL " + all + " " + all.getExtras());
		Activity va = Robolectric.buildActivity(ViewAllSearchResultActivity.class, all).setup().get();
		Screens.settle(2000);
		for (String s : Screens.texts(va)) System.out.println("V " + s);
		Activity dev = Robolectric.buildActivity(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("_store_", "all").putExtra("developer", "Blue Comet Games")).setup().get();
		Screens.settle(2000);
		for (String s : Screens.texts(dev)) System.out.println("D " + s);
		Activity none = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("_store_", "all").putExtra("searhc_query", "zzzz")).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(none)) System.out.println("N " + s);
		Activity books = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("_store_", "books").putExtra("searhc_query", "kite")).setup().get();
		Screens.settle(3000);
		for (String s : Screens.texts(books)) System.out.println("B " + s);
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		Screens.settle(1000);
		System.out.println("RECENT " + ((android.widget.AutoCompleteTextView) again.findViewById(R.id.text_search)).getAdapter().getCount());
	}
}
