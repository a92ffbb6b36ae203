/*
 * Shows an array of image addresses from the intent as full-screen pages the user swipes through.
 * Each page is a new ImageView loaded through AQuery and added to the pager's container, and it is
 * removed when the pager releases it. The pager then jumps to the requested position.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * The item's screenshots full screen, swiped one by one, starting at "img_pos".
 */
public class FullScreenshotImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView; Android throws if it is
		// requested later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screenshot);
		final String[] screenShots = getIntent().getStringArrayExtra("screen_shots");
		ViewPager pager = (ViewPager) findViewById(R.id.screenshot_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return screenShots.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so object identity
				// matches a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(FullScreenshotImageActivity.this);
				new AQuery(FullScreenshotImageActivity.this).id(image).image(screenShots[position], true, true);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This is set after the adapter so the count is known. ViewPager clamps the index: img_pos
		// 7 with three screenshots shows the last one, and a missing extra shows the first.
		pager.setCurrentItem(getIntent().getIntExtra("img_pos", 0));
	}
}
