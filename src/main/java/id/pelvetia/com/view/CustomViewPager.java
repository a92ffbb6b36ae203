/*
 * View pager that, once it starts intercepting a gesture, stops its ancestors from intercepting
 * the rest of it, so an enclosing scroll container cannot take the swipe.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean ret = super.onInterceptTouchEvent(arg0);

        // Requested only when this pager intercepts, so gestures it ignores still reach its
        // parents as usual.
        if (ret) getParent().requestDisallowInterceptTouchEvent(true);

        return ret;
    }
}
