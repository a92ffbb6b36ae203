package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import id.pelvetia.com.R;

/**
 * ImageView tinted from the image_overlay colour list whenever its drawable state changes, such as
 * on press.
 */
public class StartBannerView extends ImageView {

	private StartBannerView(Context context) {
		super(context);
	}

	public StartBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StartBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// When the drawable state changes we need to set it as the filter
		// Get the resource colour that is used when an imageview is pressed.
		int color = getResources().getColorStateList(R.drawable.image_overlay)
				.getColorForState(getDrawableState(), 0);
		// The colour is 0 when no state in the list matches.
		setColorFilter(color);
		
		invalidate();
	}

}
