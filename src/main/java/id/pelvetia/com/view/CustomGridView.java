/*
 * Grid view that, while its expanded flag is set, measures against an almost unbounded height so
 * every row is measured, then writes that full height into its layout params; otherwise it
 * measures like a plain grid.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {

	/**
	 * Starts false, so the plain measure path is used until setExpanded(true).
	 */
	boolean expanded = false;

	@SuppressWarnings("deprecation")
	private CustomGridView(Context context) {
		super(context);
	}
	
	public CustomGridView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}
	
	public CustomGridView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}
	
	private boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (isExpanded()) {
			// Calculate entire height by providing a very large height hint.
			// Integer.MAX_VALUE >> 2 is the largest size a measure spec can carry.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			// Assumes layout params already exist, as they do once a parent has added the view;
			// saving the height lets later passes keep the full size.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
