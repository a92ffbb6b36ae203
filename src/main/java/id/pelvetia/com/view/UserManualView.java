package id.pelvetia.com.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import id.pelvetia.com.R;

public class UserManualView extends SherlockFragmentActivity {
	String url;
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				"Appcorner " + getResources().getString(R.string.user_manual));

		intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			url = bundle.getString("url");
		}

		final WebView myWebView = (WebView) findViewById(R.id.myWeb);
		myWebView.requestFocus(View.FOCUS_DOWN);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below means the WebView never loads links by itself; this method
				// either starts the email intent or loads the URL explicitly.
				if (url.startsWith("mailto:")) {
					Intent emailIntent = createEmailIntent(parseMailto(url),
							"Hi Appcorner", "Hi Appcorner,");

					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						// No app on the device can handle the email intent.
					}
					view.reload();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		myWebView.loadUrl("file://" + url);

	}

	public static Intent createEmailIntent(String emailTo, String subject,
			String content) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailTo });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The message/rfc822 type limits the choice to apps that handle email messages.
		intent.setType("message/rfc822");
		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static String parseMailto(String mailTo) {
		return mailTo.split(":")[1];
	}
}
