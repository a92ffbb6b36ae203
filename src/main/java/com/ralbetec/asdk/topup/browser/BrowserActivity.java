/*
 * Runs a web flow inside a WebView and returns its outcome as a broadcast limited to this app's
 * package. onCreate reads the action and the redirect prefix from the starting intent, installs a
 * WebViewClient that inspects each navigation, and loads the start page last. The client shows the
 * spinner while a page loads. It turns a matching redirect into the broadcast and then finishes
 * the screen. The close and logout buttons finish without sending anything.
 */
package com.ralbetec.asdk.topup.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.user.UserAPI;

/**
 * Shows the page in "url_to_load". When the page sends the browser to "redirect_uri", the
 * redirect's query parameters are broadcast within the app under the action "browse_action" names
 * (login, topup, listitem, buyitem or an in-app payment) and the screen closes.
 */
public class BrowserActivity extends Activity {
	private WebView webView;
	private View progress;
	private String browseAction;
	private String redirectUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appotasdk_activity_web);

		browseAction = getIntent().getStringExtra("browse_action");
		redirectUri = getIntent().getStringExtra("redirect_uri");

		progress = findViewById(R.id.appotasdk_loading_progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (redirectUri != null && url.startsWith(redirectUri)) {
					Uri uri = Uri.parse(url);
					Intent result = new Intent(browseAction);
					result.setPackage(getPackageName());
					for (String name : uri.getQueryParameterNames()) {
						// Each query name becomes a string extra, so the example gives code="7"
						// and state="x"; for a repeated name only its first value is kept.
						result.putExtra(name, uri.getQueryParameter(name));
					}
					sendBroadcast(result);
					finish();
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.appotasdk_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.appotasdk_btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAPI.getInstance().setContext(BrowserActivity.this).logout();
				finish();
			}
		});

		// The page is loaded only after the client is installed, so its first navigations already
		// pass through the redirect check.
		webView.loadUrl(getIntent().getStringExtra("url_to_load"));
	}
}
