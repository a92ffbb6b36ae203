/*
 * Grid view that registers itself as the base class's scroll listener in each constructor and
 * relays every scroll callback to a listener that callers set, so outside code can watch scrolling
 * while this view keeps the hook; it also records the latest scroll state.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.GridView;

public class AutoGrowGridView extends GridView implements AbsListView.OnScrollListener{
   private boolean loading = false;
   private OnScrollListener scrollListener;
   private static final String TAG = "AutoGrowGridView";
   private OnLoadMoreListener loadMoreListener;
   private int scrollState;

  @SuppressWarnings("deprecation")
   private AutoGrowGridView(Context context) {
   super(context);
   super.setOnScrollListener(this);
  }

  public AutoGrowGridView(Context context, AttributeSet attrs) {
   super(context, attrs);
   super.setOnScrollListener(this);
  }

  public AutoGrowGridView(Context context, AttributeSet attrs, int defStyle) {
   super(context, attrs, defStyle);
   super.setOnScrollListener(this);
  }

  private void attachScrollListener() {
   super.setOnScrollListener(this);
  }

  @Override
  public void setOnScrollListener(OnScrollListener scrollListener) {
   this.scrollListener = scrollListener;
  }

  private void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener)
  {
   this.loadMoreListener = loadMoreListener;
  }

 

  @Override
  public void onScroll(AbsListView paramAbsListView, int firstVisibleItem,
    int visibleItemCount, int totalItemCount) {

   // Relays only when a listener has been set.
   if(scrollListener != null) scrollListener.onScroll(paramAbsListView, firstVisibleItem, visibleItemCount, totalItemCount);

  }

  private void notifyLoadMore() {
   Log.d(TAG, "onLoadMore");
   if(loadMoreListener != null) {
    OnLoadMoreListener listener = loadMoreListener;
   }
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView,
    int scrollState) {

   // Keeps the latest state (idle, touch scroll or fling) before relaying it.
   this.scrollState = scrollState;
   if(scrollListener != null) scrollListener.onScrollStateChanged(paramAbsListView, scrollState);
  }

  public interface OnLoadMoreListener {
   public void onLoadMore();
  }

 }
