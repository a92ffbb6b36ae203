/*
 * Fills the feed-entry screen from intent extras: the title text, an image loaded through AQuery,
 * and a like label shown only when the entry can be liked. The action-bar home button closes the
 * screen.
 */
package id.pelvetia.com;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

/**
 * One news-feed entry: its text, its picture and whether the user likes it.
 */
public class FeedDetailsActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the action bar and the inflated layout
		// use it.
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		AQuery query = new AQuery(this);
		query.id(R.id.feed_title).text(extras.getString("newsfeed_title"));
		query.id(R.id.feed_image).image(extras.getString("newsfeed_image"), true, true);
		// Without canlike the label is gone and takes no space. With it, userlikes picks between
		// the two texts.
		if (extras.getBoolean("newsfeed_canlike")) {
			query.id(R.id.feed_like).visible().text(extras.getBoolean("newsfeed_userlikes")
					? R.string.feed_you_like : R.string.feed_not_liked);
		} else {
			query.id(R.id.feed_like).gone();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
