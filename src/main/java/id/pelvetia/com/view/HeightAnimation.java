/*
 * Animates a view's layout height linearly from one value to another over 220 ms, rewriting its
 * layout params and requesting a layout on each frame.
 */
package id.pelvetia.com.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
    private final int startHeight;
    private final int endHeight;
    private final View view;

    public HeightAnimation(View v, int fromHeight, int toHeight) {
        this.view = v;
        this.startHeight = fromHeight;
        this.endHeight = toHeight;
        setDuration(220);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolated time runs from 0 to 1, so going from 100 to 300 at 0.5 gives 200; the int
        // cast truncates toward zero.
        int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the animation framework that this animation changes the view's bounds.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
