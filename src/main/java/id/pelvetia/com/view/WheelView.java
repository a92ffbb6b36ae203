/*
 * A linear layout that holds a wheel adapter and a cyclic flag and exposes both through getters.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Wheel picker whose item views ViewRecycler keeps for reuse.
 */
public class WheelView extends LinearLayout {
    private WheelAdapter viewAdapter;
    private boolean isCyclic;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public boolean isCyclic() {
        return isCyclic;
    }

}
