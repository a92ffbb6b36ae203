/*
 * Makes an image view exactly half as tall as the width it is given, and re-tints its image from a
 * color-state list each time its drawable state changes, so every state gets its own overlay
 * color.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import id.pelvetia.com.R;

public class MediumAdImageView extends ImageView {

    public MediumAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the size of the width spec is used, whatever its mode. For example, 301 pixels
        // gives a height of 150, because integer division drops the remainder.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height keeps a fixed 2:1 ratio to the given width.
        int h = w / 2;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // If no state in the list matches, the color falls back to 0. invalidate() then redraws
        // the image with the new filter.
        setColorFilter(getResources().getColorStateList(R.drawable.image_overlay).getColorForState(getDrawableState(), 0));
        invalidate();
    }
}
