// Stand-in for Google Play services' PlusOneButton (play-services is not served by Maven Central).
// A +1 needs a signed-in PlusClient, which this stand-in never has, so the button stays disabled.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setEnabled(false);
	}

	public void initialize(PlusClient plusClient, String url, int activityRequestCode) {
	}
}
