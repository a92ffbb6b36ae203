package id.pelvetia.com;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import id.pelvetia.com.fragment.InstalledAppsFragment;

/**
 * Manage screen of the apps and games stores: the installed apps and their updates.
 */
public class AppManageActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setTitle(R.string.manage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			InstalledAppsFragment fragment = new InstalledAppsFragment();
			Bundle args = new Bundle();
			args.putString("_store_", getIntent().getStringExtra("_store_"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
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
