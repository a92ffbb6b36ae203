/*
 * Measures an image view to its drawable's aspect ratio and tints it for the current
 * pressed/drawable state. When the width is bounded, the width is filled and the height follows,
 * capped at the available height. When only the height is bounded, the height less the
 * grandparent's vertical padding sets the size. drawableStateChanged looks up a colour for the
 * current state and applies it as a colour filter.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.pelvetia.com.R;

public class ScreenShotImageView extends ImageView {
	private boolean fitWidth = false;

	public ScreenShotImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public ScreenShotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	public ScreenShotImageView(Context context, AttributeSet attrs, int defStyle) {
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
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// When the drawable state changes we need to set it as the filter
		// Get the resource colour that is used when an imageview is pressed.
		int color = getResources().getColorStateList(R.drawable.image_overlay)
				.getColorForState(getDrawableState(), 0);
		setColorFilter(color);

		invalidate();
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

		// Neither dimension bounded (both UNSPECIFIED) leaves no size to scale from, so measuring
		// fails with an exception.
		if (mode_width == MeasureSpec.EXACTLY
				|| mode_width == MeasureSpec.AT_MOST) {
			fitWidth = true;
		} else if (mode_height == MeasureSpec.EXACTLY
				|| mode_height == MeasureSpec.AT_MOST) {
			fitWidth = false;
		} else {
			throw new IllegalStateException(
					"width or height needs to be set to match_parent or a specific dimension");
		}

		// Without a drawable or with zero intrinsic width there is no ratio to keep, and iw is a
		// divisor below, so the default measurement is used.
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {

			if (fitWidth) {
				int iw = getDrawable().getIntrinsicWidth();
				int ih = getDrawable().getIntrinsicHeight();

				// Example: width 480 and a 300x600 image give nh = 960. If height is 800, the
				// clamp then gives nw = 400 and nh = 800.
				int nh = (width * ih) / iw;

				int nw = width;

				if (height > 0 && nh > height) {
					nw = (height * iw) / ih;
					nh = height;
				}

				// CENTER_CROP fills the measured box; since the box already has the image's ratio,
				// little or nothing is cropped.
				setScaleType(ImageView.ScaleType.CENTER_CROP);
				setMeasuredDimension(nw, nh);

			} else {
				int tmp2 = 0;
				// The grandparent, when present, must be a LinearLayout, or the cast throws a
				// ClassCastException.
				if (getParent() != null && getParent().getParent() != null) {
					tmp2 += ((LinearLayout) getParent().getParent())
							.getPaddingTop();
					tmp2 += ((LinearLayout) getParent().getParent())
							.getPaddingBottom();
				}

				// scaling to maintain aspect ratio
				int tmp = getDrawable().getIntrinsicWidth() * (height - tmp2)
						/ getDrawable().getIntrinsicHeight();
				// The width is taken from the height after the padding is removed. For
				// example, a 300x600 image at height 800 with no padding gives width 400.
				setMeasuredDimension(tmp, height - tmp2);
			}
		}
	}
}
