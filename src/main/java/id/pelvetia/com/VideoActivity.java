/*
 * Plays the video at "movie_url" full screen with standard media controls. Before playing, it
 * checks whether the movie is bought or free. If neither holds, it first sends the movie's details
 * to ConfirmBuyActivity for a result. It plays only when that screen returns RESULT_OK, and closes
 * otherwise.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays "movie_url" (a stream or a downloaded file). A movie not yet bought with a price goes
 * through ConfirmBuyActivity first; without the purchase nothing is played.
 */
public class VideoActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		Bundle extras = getIntent().getExtras();
		// Free means both prices are zero. For example, buy_price1 0 and buy_price2 10 goes to the
		// purchase screen unless "is_purchased" is true.
		if (extras.getBoolean("is_purchased")
				|| (extras.getInt("buy_price1") == 0 && extras.getInt("buy_price2") == 0)) {
			play();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("buy_name", extras.getString("movie_title"));
			bundle.putString("veriosn_name", extras.getString("movie_episode"));
			bundle.putInt("buy_price1", extras.getInt("buy_price1"));
			bundle.putInt("buy_price2", extras.getInt("buy_price2"));
			// The extra is read as a Number, so both an int and a long "buy_version" give a long
			// here.
			bundle.putLong("buy_version", ((Number) extras.get("buy_version")).longValue());
			bundle.putString("buy_slug", extras.getString("buy_slug"));
			Intent buyIntent = new Intent(this, ConfirmBuyActivity.class);
			buyIntent.putExtras(bundle);
			startActivityForResult(buyIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The purchase result data is passed on to whoever started this screen before playback
			// begins.
			setResult(RESULT_OK, data);
			play();
		} else {
			// Any other result, such as a back press on the purchase screen, closes the player
			// without playing.
			finish();
		}
	}

	private void play() {
		setTitle(getIntent().getStringExtra("movie_title"));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("movie_url")));
		videoView.start();
	}
}
