/*
 * Pair of callbacks for when scrolling starts and when it finishes.
 */
package id.pelvetia.com.view;

public interface ScrollListener {
    void onScrollingStarted();

    void onScrollingFinished();
}
