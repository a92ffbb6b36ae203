/*
 * A list row that toggles its download checkbox only when a touch both starts and ends inside a
 * strip at its left edge. onTouchEvent remembers a press begun in that strip and, on release still
 * inside it, toggles the checkbox and reports the item id and new state to the listener; other
 * touches fall through to normal RelativeLayout handling. The checkbox is found after inflation,
 * and the listener must be set before the first toggle.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import id.pelvetia.com.R;

public class DownloadItemView extends RelativeLayout {

	/**
	 * Shared by all instances; -1 marks it unloaded, so the dimension is read once, by the first
	 * view created.
	 */
	private static float checkmarkAreaWidth = -1;

	private ItemCheckListener checkListener;
	private CheckBox checkBox;
	private long itemId;
	private boolean pressedInArea = false;

	public DownloadItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCheckmarkArea();
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCheckmarkArea();
	}

	public DownloadItemView(Context context) {
		super(context);
		initCheckmarkArea();
	}

	private void initCheckmarkArea() {
		if ( checkmarkAreaWidth == -1 )
			checkmarkAreaWidth = getResources().getDimensionPixelSize(R.dimen.checkmark_area);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBox = (CheckBox) findViewById(R.id.download_checkbox);
	}

	public final void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public final void setCheckListener(ItemCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// x is measured from the view's left edge; with a 48 px area, a press at x=30 is
			// claimed and one at x=60 is passed on.
			if ( event.getX() < checkmarkAreaWidth )
				pressedInArea = true;
			else
				consumed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			consumed = false;
			pressedInArea = false;
			break;
		case MotionEvent.ACTION_UP:
			// Both the down and the up must fall inside the area; sliding out before release ends
			// without a toggle.
			if ( pressedInArea && event.getX() < checkmarkAreaWidth )
				toggleAndNotify();
			else
				consumed = false;
			pressedInArea = false;
			break;
		default:
			consumed = false;
		}

		// A consumed event redraws the view; an unclaimed one goes to RelativeLayout's default
		// handling, whose result is returned.
		if ( consumed )
			postInvalidate();
		else
			consumed = super.onTouchEvent(event);

		return consumed;
	}

	private void toggleAndNotify() {
		checkBox.toggle();
		// checkListener is called without a null check, so it must be set first.
		checkListener.onItemChecked(itemId, checkBox.isChecked());
	}

	public interface ItemCheckListener {

		public void onItemChecked(long itemId, boolean itemChecked);

		public boolean isItemChecked(long itemId);
	}
}
