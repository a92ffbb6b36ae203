/*
 * Image view that keeps its drawable's aspect ratio by taking the width from the measure spec and
 * deriving the height from it.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	
	@SuppressWarnings("deprecation")
	private AspectRatioImageView(Context context) {
		super(context);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // With no drawable, or an intrinsic width of zero or less (which would divide by zero
	    // below), the size measured by the base class stands.
	    if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
	        return;
	    }
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    // Integer math: width 1080 with a 400x300 drawable gives 1080 * 300 / 400 = 810.
	    int height = width * getDrawable().getIntrinsicHeight() /
	                getDrawable().getIntrinsicWidth();
	    setMeasuredDimension(width, height);
	}
}
