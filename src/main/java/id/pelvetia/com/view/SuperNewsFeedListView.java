/*
 * Extends the pull-to-refresh list with a load-more footer. The view registers itself as its own
 * scroll listener and forwards every callback to a listener set through setOnScrollListener.
 * onScroll calls onLoadMore once the last item is visible during a scroll. isLoading then stays
 * true until the caller calls the public initView(), which hides the footer progress and allows
 * the next load.
 */
package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import id.pelvetia.com.R;

public class SuperNewsFeedListView extends PullToRefreshListView implements AbsListView.OnScrollListener 
{
	private static final String TAG = "LoadMoreListView";
	
	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private ProgressBar footerProgress;
	
	/**
	 * Blocks repeated onLoadMore calls while one load is in progress; only initView() clears it.
	 */
	private boolean isLoading = false;
	
	/**
	 * Last state from onScrollStateChanged, so onScroll can ignore calls made while the list is
	 * idle.
	 */
	private int scrollState;
	
	private LoadMoreListener loadMoreListener;
	private OnScrollListener scrollListener;

	public SuperNewsFeedListView(Context context) 
	{
		super(context);
		initView(context);
	}
	
	public SuperNewsFeedListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public SuperNewsFeedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	private void initView(final Context context)
	{
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (RelativeLayout)inflater.inflate(R.layout.load_more_footer, this, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
        
        this.addFooterView(footerView);
        // Calls the superclass directly, because this class's setOnScrollListener only stores the
        // listener for forwarding.
        super.setOnScrollListener(this);
    }
	
	@Override
	public void setAdapter(ListAdapter adapter) 
	{
		super.setAdapter(adapter);
	}
	
	/**
	 * Stored rather than passed to super, so this view stays the registered listener and still
	 * sees every scroll.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) 
	{
		this.scrollListener = listener;
	}
	
	/**
	 * Sets the load-more listener; the pull-to-refresh listener is set with setRefreshListener.
	 */
	public final void setLoadMoreListener(LoadMoreListener loadmoreListener)
	{
		this.loadMoreListener = loadmoreListener;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
	    if (scrollListener != null)
	    {
	        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
	    }

	    // Without a load-more listener the footer is left as it is.
	    if(loadMoreListener == null) return;

	    // All items fit on screen: hide the footer progress.
	    if(visibleItemCount == totalItemCount)
	    {
	    	footerProgress.setVisibility(View.GONE);
	    	return;
	    }
	    // Load more when scrolled to the bottom and not already loading.
	    boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;   

	    // Requiring a non-idle state means only a user scroll or fling starts a load, not an
	    // onScroll call from a layout pass.
	    if(!isLoading && loadMore && scrollState != SCROLL_STATE_IDLE) 
	    {
	    	footerProgress.setVisibility(View.VISIBLE);
	        isLoading = true;
	        Log.d(TAG, "onLoadMore");
	        if (loadMoreListener != null) 
	        {
	            loadMoreListener.onLoadMore();
	        }
	    }
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		this.scrollState = scrollState;
		if(this.scrollListener !=null) this.scrollListener.onScrollStateChanged(view, scrollState);
	}

	private void rotateArrow() 
	{
		Log.d(TAG, "onLoadMore");
		if (loadMoreListener != null) 
		{
			loadMoreListener.onLoadMore();
		}
	}
	
	/**
	 * Call when a load finishes, so the next scroll to the bottom can trigger onLoadMore again.
	 */
	public final void initView()
	{
		isLoading = false;
		footerProgress.setVisibility(View.GONE);
	}
	
	private void setHeaderHeight(int height)
	{
		super.setDivider(getResources().getDrawable(height));
	}

	public interface LoadMoreListener
	{
		/**
		 * Called when more items should be loaded.
		 */
		void onLoadMore();
	}

}
