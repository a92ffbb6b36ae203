// Stand-in for the SlidingMenu library (com.slidingmenu.lib, not served by Maven Central).
// A plain version: the menu view lies behind the content; showMenu reveals it by moving the
// content aside, showContent hides it again. No dragging or animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		addView(menu, 0);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
	}

	public void showMenu() {
		menuShowing = true;
		menu.setVisibility(View.VISIBLE);
		content.setTranslationX(getWidth() - behindOffset);
		invalidate();
	}

	public void showContent() {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		menu.setVisibility(View.GONE);
		content.setTranslationX(0);
		invalidate();
		if (wasShowing && onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** Kept for the dragging the real menu does; this one opens and closes at once. */
	public void setFadeDegree(float degree) {
	}

	/** Kept for the dragging the real menu does; this one opens and closes at once. */
	public void setTouchModeAbove(int mode) {
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow sits along the left edge of the moved-aside content.
		if (menuShowing && shadowDrawable != null) {
			int left = (int) content.getTranslationX() - shadowWidth;
			shadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
