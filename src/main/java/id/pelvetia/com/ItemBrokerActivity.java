package id.pelvetia.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.facebook.AppEventsLogger;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.util.AppUtils;

public class ItemBrokerActivity extends Activity {

	private AQuery query;
	private BackgroundTasks backgroundTasks;
	private String applicationId, storeName;
	private String packageId;
	private String countryCode;
	private EventBus eventBus;
	private int fromSource;
	private String previousScreen = "";
	private int autoInstall = 0;
	private String referer = "";
	private boolean prefsEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Styled_Home);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_item_broker);
		backgroundTasks = new BackgroundTasks(this);
		eventBus = EventBus.getDefault();
		query = new AQuery(this);

		packageId = getIntent().getStringExtra("package_id");
		if (packageId == null) {
			packageId = "";
		}
		prefsEnabled = this.getSharedPreferences("system_pre", 0).getBoolean(
				"_enac", false);
		storeName = getIntent().getStringExtra("_store_");
		applicationId = getIntent().getStringExtra("application_id");
		fromSource = getIntent().getIntExtra("from", 0);
		previousScreen = getIntent().getStringExtra("_prev_scr");
		autoInstall = getIntent().getIntExtra("_auto_ins", 0);
		if (previousScreen == null) {
			previousScreen = "";
		}

		referer = getIntent().getStringExtra("_key_referer");
		if (referer == null) {
			referer = "direct";
		}
		countryCode = AppUtils.getCountryCode((Context) ItemBrokerActivity.this);
		if (prefsEnabled) {
			a();
		} else if (countryCode.equalsIgnoreCase("VN")
				|| countryCode.equalsIgnoreCase("id")
				|| countryCode.equalsIgnoreCase("MY")) {
			a();
		} else {
			// Other countries open the item in the market app
			String url = "market://details?id=" + packageId;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * Puts the screen back into the loading state before each request; both retry buttons call it
	 * again.
	 */
	private void a() {
		query.id(R.id.broker_prg).visible();
		query.id(R.id.broker_retry).gone();
		query.id(R.id.empty_view).gone();
		String country = AppUtils.getCountryCode(this);
		// A literal "null" string is treated the same as a missing package id.
		if (packageId == null || packageId.equalsIgnoreCase("null")) {
			packageId = "";
		}

		backgroundTasks.sendSocialShare(country, applicationId, packageId,
				referer);
	}

	public void onEventMainThread(HomeDataHolders.ContentItemHolder holder) {

		Intent intent = new Intent(this, DetailsActivity.class);
		Bundle b = new Bundle();

		// An item whose version is null, "null" or empty closes this screen without opening the
		// details screen.
		if (holder.getItem().getVersion() == null
				|| holder.getItem().getVersion().equals("null")
				|| holder.getItem().getVersion().equals("")) {
			finish();
			return;
		}
		// The extras read in onCreate are passed on unchanged, with referer already defaulted to
		// "direct".
		b.putSerializable("item", holder.getItem());
		b.putString("_prev_scr", previousScreen);
		b.putInt("_auto_ins", autoInstall);
		b.putString("_key_referer", referer);
		b.putString("_store_", storeName);
		b.putInt("from", fromSource);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	public void onEventMainThread(HomeDataHolders.StringValueHolder holder) {
		// A message containing "exist" shows the empty view. Any other text is shown as an alert,
		// together with a retry button that calls a().
		if (holder.getValue().contains("exist")) {
			query.id(R.id.broker_prg).gone();
			query.id(R.id.broker_retry).gone();
			query.id(R.id.empty_view).visible();
		} else {
			AppMsg.makeText(this, holder.getValue(), AppMsg.STYLE_ALERT).show();
			query.id(R.id.broker_prg).gone();
			query.id(R.id.broker_retry).visible()
					.clicked(new View.OnClickListener() {
						public void onClick(View view) {
							a();
						}
					});
			query.id(R.id.empty_view).gone();
		}

	}

	public void onEventMainThread(HomeDataHolders.CountHolder holder) {
		// The activity is set on ErrorMessenger before the error is shown; the retry button then
		// takes the place of the progress view.
		ErrorMessenger.getInstance();
		ErrorMessenger.setActivity(this);
		ErrorMessenger.showError(holder.getCount());
		query.id(R.id.broker_prg).gone();
		query.id(R.id.empty_view).gone();
		query.id(R.id.broker_retry).visible()
				.clicked(new View.OnClickListener() {
					public void onClick(View view) {
						a();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity receives bus events only while registered, which lasts until onPause.
		eventBus.register(this);
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.fb_app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventBus.unregister(this);
	}
}
