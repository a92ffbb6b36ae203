/*
 * Renders the HTML string from the launching intent's "msg" extra in a WebView. The activity
 * finishes when close runs; close takes a View so that a layout can bind it as an onClick handler.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class NotificationMessageActivity extends Activity {

    private String message;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaton_message);
        webView = (WebView) findViewById(R.id.message_container);
        message = getIntent().getStringExtra("msg");
        webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
    }

    public void close(View v) {
        finish();
    }

}
