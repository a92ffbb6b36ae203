/*
 * Adds a pull-down refresh header to a ListView. While the list shows its first row,
 * dispatchTouchEvent sets the header height to half the drag distance plus the height at
 * touch-down. setHeaderHeight moves the header content and flips the arrow and text whenever the
 * height crosses refreshThreshold. On release, onTouchEvent either starts a refresh (calls the
 * listener and animates the header to refreshThreshold) or animates it back to zero. The caller
 * must call onRefreshComplete to collapse the header. All animation runs through the handler,
 * whose messages carry the current height in arg1.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.pelvetia.com.R;

public class PullToRefreshListView extends ListView {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final int REFRESH_THRESHOLD_DP = 62;

	/**
	 * Message codes for the handler; each picks the height the animation stops at:
	 * refreshThreshold for MSG_REFRESH, 0 for MSG_RESET.
	 */
	private static final int MSG_REFRESH = 0;
	private static final int MSG_RESET = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private View headerView = null;
	/**
	 * Child of the header that holds the arrow, progress bar and text; its top margin slides it
	 * into view as the header grows.
	 */
	private View headerInner = null;
	private ImageView arrowImage = null;
	private ProgressBar progressBar = null;
	private TextView statusText = null;
	/**
	 * Finger Y at ACTION_DOWN; the header height is always computed from the distance to this
	 * point.
	 */
	private float touchStartY = 0;
	/**
	 * Y of the previous MOVE event, used only to tell whether the finger is now moving up or down.
	 */
	private float lastTouchY = 0;
	private int listTop = 0;
	/**
	 * Header height captured at ACTION_DOWN, so a new drag continues from the height left by the
	 * last gesture or animation.
	 */
	private int headerOffset = 0;
	/**
	 * Set once per gesture when an upward drag has collapsed the header and the event was turned
	 * into a DOWN for the list; cleared on ACTION_UP.
	 */
	private boolean touchPassedThrough = false;
	/**
	 * True while the header is taller than refreshThreshold (arrow flipped, "release" text shown);
	 * read on ACTION_UP to decide whether to refresh.
	 */
	private boolean isReadyToRefresh = false;
	private boolean isRefreshing = false;
	/**
	 * Height in pixels at which a release triggers a refresh; derived from REFRESH_THRESHOLD_DP in
	 * initView.
	 */
	private int refreshThreshold = 0;

	private OnRefreshListener refreshListener = null;

	/**
	 * Animates the header height step by step down to the threshold of the
	 * message type.
	 */
	private final Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Select threshold.
			int threshold = 0;
			switch (msg.what) {
			case MSG_REFRESH:
				threshold = refreshThreshold;
				break;
			case MSG_RESET:
				threshold = 0;
				break;
			}

			// Stop condition. With threshold 124 and arg1 200 the steps are 200, 193, …, then
			// single steps down to 124. The next message carries 123 and returns here, so the
			// header ends exactly at the threshold. For MSG_RESET it ends at 0.
			if (msg.arg1 < threshold) {
				return;
			}

			// Proceed handling.
			setHeaderHeight(msg.arg1);

			// Scroll a little.
			int diff = (msg.arg1 - threshold) / 10;
			// Once fewer than 10 pixels remain, the integer division gives 0, so step by 1 to keep
			// moving toward the threshold.
			if (diff == 0) {
				handler.sendMessage(handler.obtainMessage(msg.what,
						msg.arg1 - 1, 0));
			} else {
				handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1
						- diff, 0));
			}
		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================
	public PullToRefreshListView(Context context) {
		super(context);
		initView();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Make pull-to-refresh available.
	 * 
	 * @param refreshListener
	 *            A class which implement {@link OnRefreshListener}.
	 */
	public final void setRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Notify that refreshing has completed. Listview will be set to the initial
	 * state.
	 */
	public final void onRefreshComplete() {
		// Sends a MSG_RESET starting at refreshThreshold. isReadyToRefresh is still true from the
		// refresh, so the first step below the threshold flips the arrow back and restores the
		// pull-down text. The message is only queued, so isRefreshing is already false when the
		// handler runs.
		progressBar.setVisibility(View.INVISIBLE);
		arrowImage.setVisibility(View.VISIBLE);
		handler.sendMessage(handler.obtainMessage(MSG_RESET, refreshThreshold,
				0));
		isRefreshing = false;
		invalidateViews();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running animation so the finger takes over at the header's
			// current height.
			handler.removeMessages(MSG_REFRESH);
			handler.removeMessages(MSG_RESET);

			lastTouchY = touchStartY = event.getY();
			if (headerView.getLayoutParams() != null) {
				headerOffset = headerView.getLayoutParams().height;
			}
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			listTop = getChildAt(0).getTop();
			break;
		case MotionEvent.ACTION_UP:
			// Release height is the same formula as in dispatchTouchEvent. For example, a drag
			// from y=100 to y=400 with headerOffset 0 gives 150.
			if (!isRefreshing) {
				if (isReadyToRefresh) {
					// Show loading.
					arrowImage.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					statusText.setText(R.string.loading);
					isRefreshing = true;
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
					handler.sendMessage(handler
							.obtainMessage(
									MSG_REFRESH,
									(int) (event.getY() - touchStartY) / 2
											+ headerOffset, 0));
				} else if (getChildAt(0).getTop() == 0) {
					handler.sendMessage(handler
							.obtainMessage(
									MSG_RESET,
									(int) (event.getY() - touchStartY) / 2
											+ headerOffset, 0));
				}
			} else {
				// A release during a refresh animates back to the threshold. The max keeps a
				// shorter drag from leaving the header below it, since the handler would drop a
				// start value under the threshold.
				handler.sendMessage(handler
						.obtainMessage(
								MSG_REFRESH,
								Math.max(refreshThreshold,
										(int) (event.getY() - touchStartY) / 2
												+ headerOffset), 0));
			}
			touchPassedThrough = false;
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Pull handling only applies while the first row is the topmost visible position.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& getFirstVisiblePosition() == 0) {
			float diffY = event.getY() - lastTouchY;
			int headerHeight = (int) (event.getY() - touchStartY) / 2
					+ headerOffset;
			if (headerHeight < 0) {
				headerHeight = 0;
			}

			// Movements within the system touch slop are left to the list, so taps and small
			// jitters don't resize the header.
			if (Math.abs(touchStartY - event.getY()) > ViewConfiguration.get(
					getContext()).getScaledTouchSlop()) {
				if (diffY > 0) {
					if (getChildAt(0).getTop() == 0) {
						setHeaderHeight(headerHeight);
						// A downward pull is turned into CANCEL, so the list neither scrolls nor
						// keeps a pressed row while the header grows.
						event.setAction(MotionEvent.ACTION_CANCEL);
						touchPassedThrough = false;
					}
				} else if (diffY < 0) {
					if (getChildAt(0).getTop() == 0) {
						setHeaderHeight(headerHeight);
						if (getChildAt(1) != null) {
							// When an upward drag has collapsed the header, the row after it sits
							// at the top. The event becomes a single DOWN so the list starts
							// normal scrolling from this point in the same gesture.
							if (getChildAt(1).getTop() <= 1 && !touchPassedThrough) {
								touchPassedThrough = true;
								event.setAction(MotionEvent.ACTION_DOWN);
							}
						}
					}
				}
			}

			// Updated only for MOVE events at the top of the list; ACTION_DOWN resets it in
			// onInterceptTouchEvent.
			lastTouchY = event.getY();
		}

		boolean result = false;
		try {
			result = super.dispatchTouchEvent(event);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is the pull header; clicks on it are consumed. Other positions are passed on
		// less one, so listeners get positions that don't count the header.
		if (position == 0) {
			return true;
		}
		return super.performItemClick(view, position - 1, id);
	}

	// ===========================================================
	// Private Methods
	// ===========================================================

	/**
	 * Init UI.
	 */
	private void initView() {
		// Build layout.
		headerView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.refreshable_list_header, null);
		headerInner = (View) headerView
				.findViewById(R.id.refreshable_list_header);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.refreshable_list_arrow);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.refreshable_list_progress);
		statusText = (TextView) headerView
				.findViewById(R.id.refreshable_list_text);

		// The header is added before any adapter is set, and it is always adapter position 0.
		addHeaderView(headerView);

		// Converts the dp threshold to pixels. For example, density 1.5 gives (int)(62 * 1.5) =
		// 93.
		refreshThreshold = (int) (REFRESH_THRESHOLD_DP * getContext()
				.getResources().getDisplayMetrics().density);

		setHeaderHeight(0);
	}

	/**
	 * Set height of header.
	 * 
	 * @param height
	 */
	private void setHeaderHeight(int height) {
		// At 0 or 1 pixel the inner content is removed from layout, so nothing of it peeks out.
		if (height <= 1) {
			headerInner.setVisibility(View.GONE);
		} else {
			headerInner.setVisibility(View.VISIBLE);
		}

		// header's height.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView
				.getLayoutParams();
		// Layout params are null until the header has been attached, so a full-width set is
		// created here.
		if (params == null) {
			params = new ListView.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.WRAP_CONTENT);
		}
		params.height = height;
		headerView.setLayoutParams(params);

		// headerInner's margin.
		LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) headerInner
				.getLayoutParams();
		if (innerParams == null) {
			innerParams = new LinearLayout.LayoutParams(
					ListView.LayoutParams.MATCH_PARENT,
					ListView.LayoutParams.WRAP_CONTENT);
		}
		// The margin runs from -refreshThreshold at height 0 to 0 at the threshold. The content
		// slides down from above as the header grows and stays anchored once it is taller.
		innerParams.topMargin = -refreshThreshold + height;
		headerInner.setLayoutParams(innerParams);

		// arrowImage's orientation.
		if (!isRefreshing) {
			if (height > refreshThreshold && !isReadyToRefresh) {
				arrowImage.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.rotate));
				statusText
						.setText(getResources().getString(R.string.release_to_update));
				rotateArrow();
				isReadyToRefresh = true;
			} else if (height < refreshThreshold && isReadyToRefresh) {
				arrowImage.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.rotate));
				statusText
						.setText(getResources().getString(R.string.pull_down_to_update));
				rotateArrow();
				isReadyToRefresh = false;
			}
		}
	}

	/**
	 * Rotate arrow when releasing or pulling down.
	 */
	private void rotateArrow() {
		Drawable drawable = arrowImage.getDrawable();

		// Draws the current drawable turned 180 degrees about its centre into a new bitmap of its
		// intrinsic size. Each call flips the arrow, so the two branches of setHeaderHeight
		// alternate its direction.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		canvas.restore();

		arrowImage.setImageBitmap(bitmap);
	}

	/**
	 * Show loading.
	 */
	private void showLoading() {
		// Show loading.
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText(R.string.loading);
		isRefreshing = true;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * Set this as listener(setRefreshListener) to make Listview pullToRefresh
	 * event happen.
	 */
	public interface OnRefreshListener {
		/**
		 * Called when a release starts a refresh; the implementer must later call
		 * onRefreshComplete.
		 */
		public void onRefresh();
	}
}
