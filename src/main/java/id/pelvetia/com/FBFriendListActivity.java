/*
 * Lets the user pick Facebook friends from a searchable, checkable list and returns the picks to
 * the caller. initFacebook sets up the a_2 helper. When the interface callback a(b_2) runs, the
 * friend list is fetched on an AsyncExecutor thread and posted to EventBus. The List handler
 * appends and sorts the items into friends, then refreshes FriendAdapter. The done button joins
 * the ids of the checked items and builds a "with …" phrase from their names, and both go into the
 * result intent. EventBus registration lasts from onResume to onPause, so a list posted while the
 * activity is paused does not reach it.
 */
package id.pelvetia.com;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.easy.facebook.android.b.w;
import com.easy.facebook.android.facebook.a_2;
import com.easy.facebook.android.facebook.b_2;
import com.easy.facebook.android.facebook.d;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements d through the three methods a(b_2), a() and b() below, and only a(b_2) has a body
 * that does anything.
 */
public class FBFriendListActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, d {

	private AQuery queryHelper;
	private a_2 facebookHelper;
	private String fbAppId;
	private FriendAdapter friendAdapter;
	private EditText searchInput;
	/**
	 * Created only when a list arrives, at twice that list's size, and written by row position on
	 * clicks. The done button reads each item's a() flag, not this array.
	 */
	private boolean[] checkedStates;
	/**
	 * This is the same list object FriendAdapter was built with, so adding to it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private ArrayList<w> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fb_friend_list);
		EasyTracker.getInstance().setContext(FBFriendListActivity.this);
		queryHelper = new AQuery(this);
		queryHelper.id(R.id.btn_done_tag).clicked(this);
		searchInput = (EditText) findViewById(R.id.inputSearch);
		initFacebook();
		friends = new ArrayList<w>();
		friendAdapter = new FriendAdapter(FBFriendListActivity.this, friends);
		getListView().setAdapter(friendAdapter);
		getListView().setOnItemClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int a, int b, int c) {
				// Each keystroke is lowercased with Locale.US and passed to the adapter's filter.
				friendAdapter.getFilter().filter(
						cs.toString().toLowerCase(Locale.US));
			}

			public void beforeTextChanged(CharSequence s, int a, int b, int c) {

			}

			public void afterTextChanged(Editable s) {

			}
		});	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so events are delivered only while the activity
		// is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void initFacebook() {
		String[] perms = { "email", "read_stream", "publish_stream",
				"read_friendlists" };
		fbAppId = getResources().getString(R.string.fb_app_id);
		facebookHelper = new a_2(this, fbAppId, perms);
	    if (facebookHelper.e()) {
	    	facebookHelper.d();
	    } else {
	    	facebookHelper.a();
	    }
	}

	// receives the friend list posted by the background load
	public void onEventMainThread(List<w> datas) {
		// Runs before the loop, so the array is sized from this delivery alone.
		checkedStates = new boolean[datas.size() * 2];
		queryHelper.id(R.id.fb_progress).gone();
		queryHelper.id(searchInput).visible();
		getListView().setVisibility(View.VISIBLE);
		// Items are appended rather than replacing what is there, so a second posted list would
		// add to the entries already present.
		for (w aFriend : datas) {
			friends.add(aFriend);
		}
		Collections.sort(friends, new Comparator<w>() {

			public int compare(w left, w right) {
				// d() values go into the List<String> of names, so this is String ordering, which
				// is case-sensitive. For example, "Zoe" sorts before "adam".
				return left.d().compareTo(right.d());
			}
		});
		friendAdapter.notifyDataSetChanged();
	}

	// receives the failure posted by AsyncExecutor when the background load throws
	public void onEventMainThread(ThrowableFailureEvent event) {
		// Only the progress view is hidden here. The search field and the list are made visible
		// only by the success handler.
		queryHelper.id(R.id.fb_progress).gone();
	}

	@Override
	public void a(b_2 session) {
		// The two b_2 types are in different packages, and the session is wrapped in the fully
		// qualified one for the background fetch.
		final com.easy.facebook.android.a.b_2 postClient = new com.easy.facebook.android.a.b_2(session);
		// The friend list is fetched off the main thread and posted to EventBus. The progress view
		// is hidden when that list arrives or when loading throws.
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			public void run() throws Exception {
				List<w> friends = postClient.a();
				EventBus.getDefault().post(friends);
			}
		});
	}

	
	@Override
	public void a() {}

	@Override
	public void b() {}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the helper, whatever the request code.
		facebookHelper.a(data);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done_tag:
			List<String> fb_ids = new ArrayList<String>();
			List<String> fb_names = new ArrayList<String>();
			// Walks friends in sorted order and collects c() and d() from each item whose a() is
			// true, so ids and names stay aligned by index.
			for (int i = 0; i < friends.size(); i++) {
				if (friends.get(i).a()) {
					fb_ids.add(friends.get(i).c());
					fb_names.add(friends.get(i).d());
				}
			}

			// For example, ids "1" and "2" become "1,2", and no checked items give an empty
			// string.
			String fb_ids_json = TextUtils.join(",", fb_ids);
			String fb_names_json = "";
			// Zero names give an empty phrase, and one name gives the with string plus that name.
			// Two names give with, the first name, the and string, and the second name. Three or
			// more give the first name followed by with_and_others formatted with the remaining
			// count, so four names format it with 3.
			if (fb_names.size() == 0) {
				fb_names_json = "";
			} else if (fb_names.size() == 1) {
				fb_names_json = getResources().getString(R.string.with) + " "
						+ fb_names.get(0);
			} else if (fb_names.size() == 2) {
				fb_names_json = getResources().getString(R.string.with) + " "
						+ fb_names.get(0) + " "
						+ getResources().getString(R.string.and) + " "
						+ fb_names.get(1);
			} else {
				fb_names_json = getResources().getString(R.string.with)
						+ " "
						+ fb_names.get(0)
						+ " "
						+ String.format(
								getResources().getString(R.string.with_and_others),
								fb_names.size() - 1);
			}

			// Reuses the launching intent, so its original extras go back along with fb_ids and
			// fb_names.
			Intent returnIntent = getIntent();

			returnIntent.putExtra("fb_ids", fb_ids_json);
			returnIntent.putExtra("fb_names", fb_names_json);

			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		}
	}

	private final class FriendAdapter extends ArrayAdapter<w> {

		/**
		 * Reassigned for every row bound, and it shadows the activity's own queryHelper.
		 */
		private AQuery queryHelper;

		public FriendAdapter(Context activity, List<w> objects) {
			super(activity, R.layout.fb_friend_item, objects);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			View rowView = convertView;
			// Inflates only when no recycled row is offered. Otherwise the row's ViewHolder is
			// read back from its tag.
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.fb_friend_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.picture = (ImageView) rowView
						.findViewById(R.id.picture);
				viewHolder.name = (TextView) rowView
						.findViewById(R.id.name);
				viewHolder.checkBox = (CheckBox) rowView
						.findViewById(R.id.checkbox);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			final w friend = getItem(position);
			if (friend != null) {
				queryHelper = new AQuery(rowView);
				Bitmap preset = queryHelper.getCachedImage(R.drawable.ic_loading);

				// When AQuery says the load of b() should be delayed while the list scrolls, the
				// cached ic_loading bitmap is shown. Otherwise b() is loaded with memory and file
				// caching, a fade-in, and that bitmap as the placeholder.
				if (queryHelper.shouldDelay(position, rowView, parent,
						friend.b())) {
					queryHelper.id(viewHolder.picture).image(preset,
							Float.MAX_VALUE);
				} else {
					queryHelper.id(viewHolder.picture).image(friend.b(), true,
							true, 0, 0, preset, AQuery.FADE_IN,
							Float.MAX_VALUE);
				}

				queryHelper.id(viewHolder.name).text(friend.d());
				viewHolder.checkBox.setTag(position);
				viewHolder.checkBox.setChecked(friend.a());
				// A new listener is set on every bind, replacing the one for the row's previous
				// position, so a recycled checkbox updates the friend it currently shows.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							checkedStates[position] = true;
							friend.a(true);
						} else {
							checkedStates[position] = false;
							friend.a(false);
						}
					}
				});
			}
			return rowView;
		}
	}

	private static final class ViewHolder {
		ImageView picture;
		TextView name;
		CheckBox checkBox;
	}

	@Override
	public void onBackPressed() {
		// The result is marked canceled before super closes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the tapped item's a() flag and its array entry. notifyDataSetChanged then
		// redraws the rows so the checkbox matches, whereas a direct checkbox tap changes the flag
		// without a redraw.
		w s = (w) parent.getItemAtPosition(position);
		if (s.a()) {
			s.a(false);
			checkedStates[position] = false;
		}else {
			s.a(true);
			checkedStates[position] = true;
		}
		friendAdapter.notifyDataSetChanged();
	}
}
