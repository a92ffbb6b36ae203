package id.pelvetia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import id.pelvetia.com.R;

/**
 * List that asks its listener for the next page when its end comes into view, and shows a footer
 * progress until finishLoading() is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	private ProgressBar footerProgress;

	private boolean isLoading = false;

	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
		footerProgress.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	/**
	 * A null listener stops further load-more calls.
	 */
	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener)
	{
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Only a list holding items loads more, once at a time, when its last row shows.
		boolean hasItems = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (loadMoreListener != null && !isLoading && hasItems
				&& firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			isLoading = true;
			footerProgress.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * Call after a page has arrived, so the next time the end shows it loads again.
	 */
	public void finishLoading()
	{
		isLoading = false;
		footerProgress.setVisibility(View.GONE);
	}

	public interface OnLoadMoreListener
	{
		void onLoadMore();
	}
}
