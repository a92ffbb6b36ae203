/*
 * Contract for an adapter that reports a view count, supplies header and footer views, and accepts
 * data-set observers.
 */
package id.pelvetia.com.adapter;

import android.database.DataSetObserver;
import android.view.View;

public interface HeaderFooterAdapter {
    int getViewCount();

    View getHeaderView();

    View getFooterView();

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
