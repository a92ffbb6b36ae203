/*
 * Gallery with a helper that works out from scroll offset, range and extent whether content
 * remains to scroll in a given direction.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}
	
	public CustomGallery(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}
	
	private boolean canScrollInDirection(int direction) {
		int offset = computeHorizontalScrollOffset();
		// Range is the scrollable distance and 0 means everything fits; forward scrolling stops
		// one short of range, so with range 100 an offset of 99 reports false.
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) return false;
		if (direction < 0) return offset > 0;
		return offset < range - 1;
	}

}
