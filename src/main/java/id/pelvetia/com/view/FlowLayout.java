/*
 * Wraps its children into rows. onMeasure and onLayout both run placeChildren with the same width:
 * the first pass measures each child and adds up the height, and the second positions the
 * children. onLayout does not measure again, so it depends on the measurements from the measure
 * pass just before it. Children marked GONE take no space.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each child's LayoutParams give the space after it and under its row.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = placeChildren(width, false);
        // The width spec's size is used as the width, and resolveSize fits the computed height to
        // the parent's height constraint.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * Measures (or lays out) the children in rows for the given width; returns the height used.
     */
    private int placeChildren(int width, boolean layout) {
        // The right edge children must fit within. With width 300 and padding 10 on each side it
        // is 290, and x starts at 10.
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children without FlowLayout params get zero spacing both after them and under their
            // row.
            LayoutParams lp = child.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) child.getLayoutParams() : new LayoutParams(0, 0);
            if (!layout) {
                // Each child may be as wide as the content width but no wider, and any height. The
                // max with 0 keeps the spec valid when the padding is wider than the view.
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxRight - getPaddingLeft(), 0), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Wraps only when the row already holds a child, so a child wider than the row still
            // takes a row of its own. Example: children 120 wide with spacing 10 at width 300 and
            // padding 10 sit at x 10 and 140; the third would end at 390, past 290, so it starts a
            // new row at x 10.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + childWidth, y + childHeight);
            }
            x += childWidth + lp.horizontalSpacing;
            // A row's height includes each child's vertical spacing, so the last row's spacing
            // also adds to the total height.
            rowHeight = Math.max(rowHeight, childHeight + lp.verticalSpacing);
        }
        // The total height is the top padding plus all rows plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
