/*
 * Horizontal scroll view that takes over a touch only when the base class would intercept it and a
 * gesture detector judges the motion mostly horizontal, so vertical drags stay with child views.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private GestureDetector gestureDetector;

	View.OnTouchListener touchListener;

	public CustomHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);

		gestureDetector = new GestureDetector(context, new ScrollGestureListener());
		// Turns off the fading edges at both ends.
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// The detector runs only when the base class wants the event, and its false result for a
		// mostly vertical scroll cancels the intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		// Return false if we're scrolling in the y direction
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Example: distanceX 3 and distanceY 10 return false; equal distances count as
			// horizontal.
			return !(Math.abs(distanceY) > Math.abs(distanceX));
		}
	}
}
