/*
 * Flow layout that places visible children left to right and wraps to a new row when the next
 * child would exceed the inner width, with spacing read from styled attributes. onMeasure measures
 * each non-gone child, groups them into Row records holding a row's width and tallest child, and
 * sizes the view from those rows. It keeps the rows for onLayout, which re-derives the wraps from
 * child positions and steps down by each row's height, so onLayout relies on onMeasure having run
 * first.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import id.pelvetia.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DashboardLayout extends ViewGroup {

    /**
     * Fallback spacing in pixels, not dp, used when the attribute is absent.
     */
    public static final int DEFAULT_VERTICAL_SPACING = 5;
    public static final int DEFAULT_HORIZONTAL_SPACING = 5;

    /**
     * Accumulates one row during measurement: width is the child widths plus one gap between
     * neighbours, height is the tallest child.
     */
    private final class Row {
        private final int maxWidth;
        private final int measureMode;

        private int width;
        private int height;

        public Row(int maxWidth, int measureMode) {
            this.maxWidth = maxWidth;
            this.measureMode = measureMode;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getWidth() {
            return this.width;
        }

        /**
         * Under UNSPECIFIED width nothing overflows, so all children share one row; otherwise with
         * maxWidth 300, width 200 so far, spacing 5 and a 100-wide child the total 305 starts a
         * new row.
         */
        public final boolean wouldOverflow(int width) {
            return (this.measureMode != MeasureSpec.UNSPECIFIED)
                    && (widthWithSpacing(width) > this.maxWidth);
        }

        public final void addChild(int width, int height) {
            this.width = widthWithSpacing(width);
            this.height = Math.max(this.height, height);
        }

        /**
         * Returns the new row total; the first child adds no gap, so 120 stays 120, and a
         * following 80-wide child gives 120 + 80 + 5 = 205.
         */
        private int widthWithSpacing(int width) {
            return this.width != 0 ? width + this.width + horizontalSpacing : width;
        }
    }

    private final int verticalSpacing;
    private final int horizontalSpacing;

    /**
     * Rows from the latest measure pass, read by onLayout; empty until the first measure.
     */
    private List<Row> rows = Collections.emptyList();

    public DashboardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Index 0 is read as horizontal and index 1 as vertical spacing, so they follow the order
        // of the RowLayout styleable; recycle releases the TypedArray.
        TypedArray a =
                context.obtainStyledAttributes(attributeSet, R.styleable.RowLayout);
        this.horizontalSpacing =
                a.getDimensionPixelSize(0, DEFAULT_HORIZONTAL_SPACING);
        this.verticalSpacing =
                a.getDimensionPixelSize(1, DEFAULT_VERTICAL_SPACING);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxChildWidth =
                MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding();
        int maxChildHeight =
                MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding();

        List<Row> rows = new ArrayList<>();

        // The first row is added up front, so rows is never empty, which the first i.next() in
        // onLayout depends on.
        Row currentRow = new Row(maxChildWidth, widthMode);
        rows.add(currentRow);

        for (View child : getVisibleChildren()) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Each child is measured against the full inner width and height, not the space left
            // in its row; wrapping is decided afterwards.
            child.measure(
                    makeChildMeasureSpec(lp.width, maxChildWidth, widthMode),
                    makeChildMeasureSpec(lp.height, maxChildHeight, heightMode));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // An overflowing child opens a new row before it is added, so it becomes the first
            // child of that row.
            if (currentRow.wouldOverflow(childWidth)) {
                currentRow = new Row(maxChildWidth, widthMode);
                rows.add(currentRow);
            }

            currentRow.addChild(childWidth, childHeight);
        }

        int measuredWidth = 0;
        // Height is the row heights plus one vertical gap between each pair, so rows of 40 and 60
        // with spacing 5 give 105; width is the widest row.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            measuredHeight += row.getHeight();
            if (i < rows.size() - 1) {
                measuredHeight += this.verticalSpacing;
            }
            measuredWidth = Math.max(measuredWidth, row.getWidth());
        }

        // EXACTLY modes report the spec size as given; other modes report content plus padding.
        setMeasuredDimension(
                (widthMode == MeasureSpec.EXACTLY)
                        ? MeasureSpec.getSize(widthMeasureSpec)
                        : getHorizontalPadding() + measuredWidth,
                (heightMode == MeasureSpec.EXACTLY)
                        ? MeasureSpec.getSize(heightMeasureSpec)
                        : getVerticalPadding() + measuredHeight);

        this.rows = Collections.unmodifiableList(rows);
    }

    /**
     * Turns a child's layout dimension into a spec: MATCH_PARENT gets exactly maxSize,
     * WRAP_CONTENT gets at most maxSize (unbounded when the parent is unspecified), and a fixed
     * size such as 48 gets exactly 48.
     */
    private static int makeChildMeasureSpec(
            int measureSpec, int maxSize, int measureMode) {
        return measureSpec == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY)
                : (measureSpec == LayoutParams.WRAP_CONTENT)
                ? MeasureSpec.makeMeasureSpec(
                maxSize,
                (measureMode == MeasureSpec.UNSPECIFIED)
                        ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(measureSpec, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed inside the padding, with the right edge taken from the measured
        // width.
        int childRight = getMeasuredWidth() - getPaddingRight();
        int childX = getPaddingLeft();
        int childY = getPaddingTop();
        Iterator<Row> i = this.rows.iterator();
        Row row = i.next();
        for (View child : getVisibleChildren()) {
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // On a wrap the next row starts below the current row's tallest child plus vertical
            // spacing; the hasNext check keeps the last row if more wraps occur here than rows
            // were measured.
            if (childX + width > childRight) {
                childX = getPaddingLeft();
                childY += row.height + this.verticalSpacing;
                if (i.hasNext()) {
                    row = i.next();
                }
            }

            child.layout(childX, childY, childX + width, childY + height);
            // Moves past the child and one gap, so x 10, width 100 and spacing 5 give 115.
            childX += width + this.horizontalSpacing;
        }
    }

    /**
     * GONE children take no space and are skipped in both passes, while INVISIBLE ones still take
     * their space.
     */
    private List<View> getVisibleChildren() {
        List<View> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                result.add(child);
            }
        }
        return result;
    }

    private int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    private int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

}
