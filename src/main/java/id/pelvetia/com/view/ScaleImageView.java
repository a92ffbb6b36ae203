package id.pelvetia.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.pelvetia.com.R;

/**
 * ImageView that sizes itself to the drawable's aspect ratio and tints itself from the
 * image_overlay colour list as its drawable state changes.
 */
public class ScaleImageView extends ImageView {

	private boolean fitWidth = false;

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private OnImageChangedListener listener;

	private void resetScaleType() {
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (listener != null) {
			OnImageChangedListener current = listener;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (listener != null) {
			OnImageChangedListener current = listener;
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// When the drawable state changes we need to set it as the filter
		// Get the resource colour that is used when an imageview is pressed.
		int color = getResources().getColorStateList(
				R.drawable.image_overlay).getColorForState(
				getDrawableState(), 0);
		// The colour is 0 when no state in the list matches.
		setColorFilter(color);

		invalidate();
	}

	private OnImageChangedListener getListener() {
		return listener;
	}

	private void setListener(OnImageChangedListener listener) {
		this.listener = listener;
	}

	public interface OnImageChangedListener {
		public void onImageChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode_width = MeasureSpec.getMode(widthMeasureSpec);
		int mode_height = MeasureSpec.getMode(heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// At least one side must be bounded, or measuring throws. Both bounded cases set fitWidth,
		// so sizing follows the given width.
		if (mode_width == MeasureSpec.EXACTLY
				|| mode_width == MeasureSpec.AT_MOST) {
			// Parent has told us how big to be. So be it.
			fitWidth = true;
		} else if (mode_height == MeasureSpec.EXACTLY
				|| mode_height == MeasureSpec.AT_MOST) {
			// Parent has told us how big to be. So be it.
			fitWidth = true;
		} else {
			throw new IllegalStateException(
					"width or height needs to be set to match_parent or a specific dimension");
		}

		// Without a drawable, or with zero intrinsic width, the default measure is used; this
		// avoids dividing by zero below.
		if (getDrawable() == null
				|| getDrawable().getIntrinsicWidth() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (fitWidth) {
				int iw = getDrawable().getIntrinsicWidth();
				int ih = getDrawable().getIntrinsicHeight();

				// Height follows the image ratio. For example, width 480 with a 200x100 image
				// gives 240.
				int nh = (width * ih) / iw;

				int nw = width;

				// Clamp the height and scale the width down to keep the image ratio.
				if (height > 0 && nh > height) {
					nh = height;
					nw = (nh * iw) / ih;
				}

				// FIT_XY fills the measured box, which keeps the image ratio.
				setScaleType(ImageView.ScaleType.FIT_XY);
				setMeasuredDimension(nw, nh);
			} else {
				int tmp2 = 0;
				if (getParent() != null
						&& getParent().getParent() != null) {
					tmp2 += ((LinearLayout) getParent().getParent())
							.getPaddingTop();
					tmp2 += ((LinearLayout) getParent().getParent())
							.getPaddingBottom();
				}

				// scaling to maintain aspect ratio
				int tmp = getDrawable().getIntrinsicWidth() * height
						/ getDrawable().getIntrinsicHeight();
				setMeasuredDimension(tmp, height - tmp2);
			}
		}
	}
}
