/*
 * Image view sized to a fixed 1024:500 shape from its width and tinted by a color state list that
 * follows its drawable state, such as pressed or focused.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import id.pelvetia.com.R;

public class BigAdImageView extends ImageView {

    public BigAdImageView(Context context) {
        super(context);
    }

    public BigAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigAdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates: width 1024 gives 500, width 720 gives 360000 / 1024 = 351.
        int h = w * 500 / 1024;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Picks the color for the current state from the image_overlay list, falling back to 0
        // when no entry matches, then redraws with it.
        setColorFilter(getResources().getColorStateList(R.drawable.image_overlay).getColorForState(getDrawableState(), 0));
        invalidate();
    }
}
