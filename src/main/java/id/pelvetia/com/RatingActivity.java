/*
 * Shows a screen that invites the user to rate the app. The doGuide button opens a dialog built
 * from help_get_extra_tym. Its OK button logs an analytics event and opens the app's store page.
 * EasyTracker tracks the screen between onStart and onStop, and the activity is registered with
 * EventBus while it is resumed.
 */
package id.pelvetia.com;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.event.HomeDataHolders.UserInfoHolderEU;

public class RatingActivity extends SherlockActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prior to Android 4.0 populate the Action Bar with packaged images.
		if (Build.VERSION.SDK_INT < 14) {
			final BitmapDrawable background = (BitmapDrawable)
					getResources().getDrawable(R.drawable.action_bar_home);
			// Tiling horizontally repeats the image across the full width of the bar instead of
			// stretching it.
			background.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(background);
		}
		setContentView(R.layout.activity_rating);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Gives EasyTracker a context before the getTracker() calls in onStart and in the dialog.
		EasyTracker.getInstance().setContext((Context) this);
		
		final Button doGuide = (Button) findViewById(R.id.doGuide);
		doGuide.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(RatingActivity.this);
				final LayoutInflater inflater = LayoutInflater.from(RatingActivity.this);
				// A null parent is used because the dialog, not an existing view group, hosts the
				// inflated layout.
				final View alert = inflater.inflate(R.layout.help_get_extra_tym, null);
				builder.setView(alert);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Recorded only when the user confirms; Cancel just dismisses the dialog
						// without logging.
						EasyTracker.getTracker().sendEvent("UI-action", "button-click", "go to CHPlay to rate Marketplace", 1L);
						openPlayStore();
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home arrow enabled in onCreate closes this screen instead of navigating to a parent
		// activity.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// The fixed screen name is sent each time the activity becomes visible.
		EasyTracker.getTracker().sendView("Get free Yellow TYM screen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	// EventBus requires a registered subscriber to have at least one event method.
	public void onEventMainThread(UserInfoHolderEU holder) {
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void setupActionBarBackground() {
		if (Build.VERSION.SDK_INT < 14) {
			final BitmapDrawable background = (BitmapDrawable)
					getResources().getDrawable(R.drawable.action_bar_home);
			background.setTileModeX(Shader.TileMode.REPEAT);
			getSupportActionBar().setBackgroundDrawable(background);
		}
	}
	
	private void openPlayStore() {
		try {
		    // The market scheme opens the store app directly; if no installed activity handles it,
		    // the same page is opened as a web URL.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=id.pelvetia.com")));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=id.pelvetia.com")));
		}
	}
}
