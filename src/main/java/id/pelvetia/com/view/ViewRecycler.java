/*
 * Caches item views removed from a wheel's LinearLayout so they can be reused. Views whose item
 * index falls outside the adapter's range are kept apart from the rest. recycleItems strips
 * children outside a given range and returns the adjusted first index; the getters then hand
 * cached views back first-in, first-out, and clear empties both caches.
 */
package id.pelvetia.com.view;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public final class ViewRecycler {
    private List<View> recycledViews;
    private List<View> outOfRangeViews;
    private WheelView wheelView;

    public ViewRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * Child i starts at item index firstItem+i. A removal shifts later children down, so i
     * advances only when a child is kept, while index advances on every pass. With firstItem 5,
     * four children and range 6..8, item 5 is removed and firstItem becomes 6.
     */
    public final int recycleItems(LinearLayout layout, int firstItem, IntRange range) {
        int index = firstItem;
        int i = 0;
        while (i < layout.getChildCount()) {
            if (!range.contains(index)) {
                View view = layout.getChildAt(i);
                addToCache(view, index);
                layout.removeViewAt(i);
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    public final View getRecycledView() {
        return pollFirst(recycledViews);
    }

    public final View getOutOfRangeView() {
        return pollFirst(outOfRangeViews);
    }

    public final void clear() {
        if (recycledViews != null) {
            recycledViews.clear();
        }
        if (outOfRangeViews != null) {
            outOfRangeViews.clear();
        }
    }

    /**
     * Creates the list lazily, so the caller must store the returned list.
     */
    private static List<View> addToList(View view, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<View>();
        }
        cache.add(view);
        return cache;
    }

    private void addToCache(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();
        // Indices outside 0..count-1 go to the out-of-range cache only on a non-cyclic wheel; on a
        // cyclic wheel every removed view is recycled.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            outOfRangeViews = addToList(view, outOfRangeViews);
        } else {
            recycledViews = addToList(view, recycledViews);
        }
    }

    /**
     * Returns null when the cache was never created or is empty.
     */
    private static View pollFirst(List<View> cache) {
        View result = null;
        if (cache != null && cache.size() > 0) {
            result = cache.get(0);
            cache.remove(0);
        }
        return result;
    }
}
