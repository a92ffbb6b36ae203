/*
 * Splits fragment startup into two hooks. setup() runs in onCreate once the activity context is
 * captured, before any view exists. startLoading() runs in onActivityCreated after the context is
 * read again and the instance is marked retained.
 */
package id.pelvetia.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class BaseFragment extends SherlockFragment {
    protected View rootView;

    protected Context context;

    /**
     * Called from onCreate, before the view is created
     */
    protected abstract void setup();

    /**
     * Called afterwards to trigger initial loading event
     */
    protected abstract void startLoading();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // A retained instance skips onCreate when the activity is recreated, so this assignment is
        // what hands the new activity to subclasses; startLoading() therefore runs again after
        // each recreation.
        context = getActivity();
        startLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initiate context
        context = getActivity();
        setup();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
