/*
 * Shows and saves the app settings that other screens read from the shared "_Pelvetia"
 * preferences, and opens About, feedback and the user manual. onCreate loads the saved values into
 * the views before it attaches the listeners, so the listeners only see changes the user makes.
 * Check boxes are written back one at a time as they change. A language change saves the code,
 * reapplies it through UILApplication and restarts this screen. While resumed, the screen is on
 * the EventBus, and an incoming PelvetiaUpdateData opens the update popup.
 */
package id.pelvetia.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.model.PelvetiaUpdateData;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.FeedbackDialog;
import id.pelvetia.com.view.UserManualView;

import java.util.Arrays;
import java.util.Locale;

/**
 * The settings the other screens read from "_Pelvetia": language, image loading, automatic
 * install, push messages and update checks; plus About, feedback and the user manual.
 */
public class SettingsActivity extends SherlockActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	private AQuery query;
	private SharedPreferences preferences;
	private String[] languageCodes;
	private int shownLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and before any view is inflated, or the
		// default theme is used.
		setTheme(R.style.Theme_Styled_Home);
		super.onCreate(savedInstanceState);
		// Puts the application's chosen locale onto this activity's resources before
		// setContentView, so the layout inflates in the language picked here rather than the
		// system one.
		getBaseContext().getResources().updateConfiguration(
				UILApplication.getInstance().getConfiguration(),
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_settings);
		EasyTracker.getInstance().setContext(this);
		getSupportActionBar().setTitle(R.string.setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		preferences = getSharedPreferences("_Pelvetia", MODE_PRIVATE);
		query = new AQuery(this);

		languageCodes = getResources().getStringArray(R.array.language_codes);
		// Normalised as Locale reports them, so the comparisons below match the configuration.
		for (int i = 0; i < languageCodes.length; i++) {
			languageCodes[i] = new Locale(languageCodes[i]).getLanguage();
		}
		Spinner languages = (Spinner) findViewById(R.id.spn_language);
		// indexOf gives -1 when the current language is not in the list, and Math.max turns that
		// into the first entry. For example, a list of "en","in" with a current language of "fr"
		// shows entry 0.
		shownLanguage = Math.max(0, Arrays.asList(languageCodes).indexOf(
				UILApplication.getInstance().getConfiguration().locale.getLanguage()));
		// The selection is set before the listener is attached. The spinner's own first callback
		// then reports shownLanguage, which onItemSelected ignores.
		languages.setSelection(shownLanguage);
		languages.setOnItemSelectedListener(this);

		// Defaults match the readers: images load and push and updates are on unless saved
		// otherwise, and auto install is off. Push is stored as "1"/"0" and update as
		// "true"/"false" strings, not booleans.
		query.id(R.id.chk_load_all_images).checked(UILApplication.getInstance().isLoadAllImages());
		query.id(R.id.chk_auto_install).checked(preferences.getBoolean("_auto_install", false));
		query.id(R.id.chk_allow_push).checked(preferences.getString("_allow_push", "1").equals("1"));
		query.id(R.id.chk_allow_update).checked(preferences.getString("_allow_update", "true").equals("true"));
		// Listeners are attached only after the saved states are shown, so setting those states
		// writes nothing back.
		for (int id : new int[] { R.id.chk_load_all_images, R.id.chk_auto_install,
				R.id.chk_allow_push, R.id.chk_allow_update }) {
			((CheckBox) findViewById(id)).setOnCheckedChangeListener(this);
		}
		query.id(R.id.btn_about).clicked(this);
		query.id(R.id.btn_feedback).clicked(this);
		query.id(R.id.btn_user_manual).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events are received only between onResume and onPause, so an update result that arrives
		// while another screen covers this one is not shown here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// A single editor is used per change and commit writes it synchronously. An id outside the
		// four cases commits an empty edit.
		SharedPreferences.Editor editor = preferences.edit();
		switch (button.getId()) {
		case R.id.chk_load_all_images:
			editor.putBoolean("_load_all_images", checked);
			break;
		case R.id.chk_auto_install:
			editor.putBoolean("_auto_install", checked);
			break;
		case R.id.chk_allow_push:
			editor.putString("_allow_push", checked ? "1" : "0");
			break;
		case R.id.chk_allow_update:
			editor.putString("_allow_update", checked ? "true" : "false");
			break;
		}
		editor.commit();
	}

	/**
	 * A new language is saved and applied to the application; this screen is built again in it,
	 * and the others rebuild when they resume.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both tests must pass. Re-picking the shown entry, or picking the language already in
		// use, does nothing, which keeps the restart below from looping.
		if (position != shownLanguage
				&& !languageCodes[position].equals(UILApplication.getInstance().getConfiguration().locale.getLanguage())) {
			preferences.edit().putString("_language", languageCodes[position]).commit();
			// Saving must come first: applyLanguage reads "_language" from the same preferences.
			UILApplication.getInstance().applyLanguage();
			setResult(RESULT_OK);
			// Starting the same intent and finishing gives a fresh instance, whose onCreate
			// inflates everything in the new configuration.
			startActivity(getIntent());
			finish();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			// Any PelvetiaUpdateData posted on the bus while this screen is resumed is handled by
			// onEventMainThread below.
			new BackgroundTasks(this).sendAppVersion(AppUtils.getAccessToken(this), true);
			break;
		case R.id.btn_feedback:
			new FeedbackDialog(this, 0, "", preferences.getString("_username", "")).show();
			break;
		case R.id.btn_user_manual:
			Intent intent = new Intent(this, UserManualView.class);
			// The manual is a bundled asset page, passed as a path under "url".
			intent.putExtra("url", "/android_asset/user_manual.html");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Marks the popup as opened from About and hands it the received update data under
	 * "_update_data".
	 */
	public void onEventMainThread(PelvetiaUpdateData aboutData) {
		Intent intent = new Intent(this, PopupUpdateActivity.class);
		intent.putExtra("fromAbout", true);
		intent.putExtra("_update_data", aboutData);
		startActivity(intent);
	}
}
