/*
 * Keeps a lazily created list of DataSetObservers and relays change and invalidation callbacks to
 * them in registration order, while supplying no header view. Subclasses call notifyChanged or
 * notifyInvalidated after their data changes.
 */
package id.pelvetia.com.adapter;

import android.database.DataSetObserver;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public abstract class DataSetObservable implements HeaderFooterAdapter {

	private List<DataSetObserver> observers;

	@Override
	public final View getHeaderView() {
		return null;
	}

	@Override
	public final void registerObserver(DataSetObserver observer) {
		// The list is created on first registration; before that, unregister and both notify
		// methods do nothing. Registering one observer twice adds it twice, so it is notified
		// twice.
		if ( observers == null )
			observers = new LinkedList<DataSetObserver>();

		observers.add(observer);
	}

	@Override
	public final void unregisterObserver(DataSetObserver observer) {
		// remove drops only the first matching entry.
		if ( observers != null )
			observers.remove(observer);
	}

	protected void notifyChanged() {
		if ( observers != null ) {
			for ( DataSetObserver observer : observers )
				observer.onChanged();
		}
	}

	protected void notifyInvalidated() {
		if ( observers != null ) {
			for ( DataSetObserver observer : observers )
				observer.onInvalidated();
		}
	}
}
