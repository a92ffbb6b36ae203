/*
 * Test helpers that pump Robolectric's main looper while polling a condition against a wall-clock
 * deadline, and flatten a view tree into indented text lines. await idles the looper, tests the
 * condition, then sleeps 20 ms until time runs out; settle reuses it with a condition that never
 * holds, so it always waits the whole time. texts walks visible views depth first through collect,
 * and shows searches those lines for a substring.
 */
package id.pelvetia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: waits for the app's server round trips and reads what a screen shows. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds or the time is up; background threads go on meanwhile. */
	public static boolean await(Condition condition, long millis) {
		// Wall-clock deadline: with millis 10000, polling stops about ten seconds from now.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling runs the tasks posted to the main thread, so results handed over by
			// background threads reach the views before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			// The condition is tested before the deadline, so a condition that already holds
			// returns true even with millis 0.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}

	public static void settle(long millis) {
		// The condition never holds, so this always waits the full time; await's false result is
		// ignored.
		await(new Condition() {
			public boolean holds() {
				return false;
			}
		}, millis);
	}

	/** The visible texts of a view tree, adapter rows included, in screen order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out, "");
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static boolean shows(Activity activity, String text) {
		for (String line : texts(activity)) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View view, List<String> out, String indent) {
		// Hidden views (INVISIBLE or GONE) are skipped along with their whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Text is trimmed and blank text is dropped.
			if (text != null && text.toString().trim().length() > 0) {
				out.add(indent + text.toString().trim());
			}
		}
		// An adapter view with nothing laid out yet has its rows built straight from the adapter,
		// at most 50 of them. Each row gets a "- row i" marker line, and its texts are indented
		// two more spaces. The return keeps the child loop below from running.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && ((ViewGroup) view).getChildCount() == 0) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount() && i < 50; i++) {
				View row = list.getAdapter().getView(i, null, list);
				out.add(indent + "- row " + i);
				collect(row, out, indent + "  ");
			}
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Rows an adapter view has already laid out are indented two spaces deeper than
				// their list.
				collect(group.getChildAt(i), out, view instanceof AdapterView ? indent + "  " : indent);
			}
		}
	}

	public interface Condition {
		boolean holds();
	}
}
