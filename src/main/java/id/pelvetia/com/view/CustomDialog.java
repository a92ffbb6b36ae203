/*
 * Dialog built on the app's own layout, which holds a title view, a frame for content, and a left
 * and a right button. Construction loads the layout and caches these views. The fluent setters
 * return the same dialog, so calls can be chained before show(). The buttons run only the
 * listeners the caller attaches, so a button closes the dialog only if its listener calls dismiss.
 */
package id.pelvetia.com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.pelvetia.com.R;

public class CustomDialog extends Dialog {
    private Context context;
    private Button leftButton, rightButton;
    private TextView titleView;
    private FrameLayout contentLayout;

    private CustomDialog(Context context) {
        super(context, R.style.Dialog);
        init(context);
    }

    public CustomDialog(Context context, byte marker) {
        super(context, R.style.Dialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        // requestFeature must run before setContentView, or the window throws an exception.
        // Removing the platform title bar leaves the layout's own title view as the only title.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        titleView = (TextView) findViewById(R.id.titleDialog);
        titleView.setTextColor(Color.BLUE);
    }

    /**
     * Makes the title view visible before setting its text, so a title hidden earlier appears
     * again.
     */
    public final void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Each call adds another child to the frame at full width and its own height, on top of
     * earlier children; it does not replace them.
     */
    public final CustomDialog addContent(View v) {
        contentLayout.addView(v,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Same as the View overload, but first inflates the layout id without a parent.
     */
    private CustomDialog addContent(int layoutId) {
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        contentLayout.addView(v,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public final CustomDialog setLeftButton(String text, View.OnClickListener c) {
        leftButton.setText(text);
        leftButton.setOnClickListener(c);
        return this;
    }

    public final CustomDialog setRightButton(String text, View.OnClickListener c) {
        rightButton.setText(text);
        rightButton.setOnClickListener(c);
        return this;
    }

}
