/*
 * Shows a paged news feed inside a fragment, with a banner on top. The full feed arrives as an
 * EventBus event, is sorted by each item's order value into allItems, and the first five items are
 * copied into visibleItems, the list backing FeedAdapter. Each load-more request waits three
 * seconds and then appends up to five more items, advancing pageOffset. Pull to refresh clears the
 * visible rows and resets BackgroundTasks, which startLoading must have created first. Row taps
 * open a YouTube link or a detail screen, and row buttons either open the item broker or send a
 * download request whose outcome returns as events.
 */
package id.pelvetia.com;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.devspark.appmsg.AppMsg;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.BusEvents;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.fragment.BaseFragment;
import id.pelvetia.com.fragment.ParentBannerSlideFragment;
import id.pelvetia.com.http.DialogHelper;
import id.pelvetia.com.model.FBFeedItem;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.SuperNewsFeedListView;
import id.pelvetia.com.view.PullToRefreshListView.OnRefreshListener;
import id.pelvetia.com.view.ScaleImageView;
import id.pelvetia.com.view.SuperNewsFeedListView.LoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class NewsFeedFragment extends BaseFragment implements
		OnItemClickListener, OnRefreshListener, LoadMoreListener {
	public static final int REFRESH_REQUEST_CODE = 99;

	/**
	 * Bundle key under which topTag survives recreation; onActivityCreated reads it back.
	 */
	private final String           	stateKey 	= "Fragment:List";
	private String                 	topTag;
	private Handler					handler;
	private ProgressBar				loadingBar;

	private String					storeName	= "";
	private SuperNewsFeedListView		feedListView;
	private ProgressDialog			loadingDialog;
	private BackgroundTasks			backgroundTasks;
	private String					deviceId;
	/**
	 * The adapter is built on this list, so items appended here appear once notifyDataSetChanged
	 * runs, and adapter.clear empties it.
	 */
	private List<FBFeedItem>        visibleItems;

	/**
	 * Index in allItems of the first item not yet shown; after each page it equals the number of
	 * items already paged in.
	 */
	private int						pageOffset;
	/**
	 * Passed to BackgroundTasks.resetState both on first load and on refresh.
	 */
	private int						pageLimit	= 250;
	/**
	 * Complete sorted feed from the latest FeedItemListHolder event; replaced, not merged, on
	 * every event.
	 */
	private List<FBFeedItem>		allItems	= new ArrayList<FBFeedItem>();
	private AQuery					query;
	private FeedAdapter				adapter;
	private boolean					loadingFlag	= false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only a recreated fragment has saved state; on first creation topTag comes from the
		// arguments in setup.
		if (savedInstanceState != null) {
			topTag = savedInstanceState.getString(stateKey);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(stateKey, topTag);
	}

	@Override
	protected final void setup() {
		
		EasyTracker.getInstance().setContext(context);
		deviceId = AppUtils.getAccessToken(getActivity());
		// getArguments must be non-null here, so the fragment has to be created with "_top_" and
		// "_store_" arguments.
		topTag = getArguments().getString("_top_");
		storeName = getArguments().getString("_store_");
		query = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_newsfeed, null);
		// Puts a fresh banner fragment into the banner container each time the view is created.
		getFragmentManager().beginTransaction().replace(R.id.banner_newsfeed, new ParentBannerSlideFragment()).commit();

		feedListView = (SuperNewsFeedListView) rootView
				.findViewById(R.id.list_feed);
		// A new visible list and adapter are made for every created view, so rows from an earlier
		// view are not carried over.
		visibleItems = new ArrayList<FBFeedItem>();
		adapter = new FeedAdapter(getActivity(), visibleItems);
		loadingBar = (ProgressBar)rootView.findViewById(R.id.loadingDummy);
		handler = new Handler();
		EasyTracker.getInstance().setContext(getActivity());

		feedListView.setAdapter(adapter);
		feedListView.setOnItemClickListener(this);
		feedListView.setLoadMoreListener((LoadMoreListener) this);
		feedListView.setRefreshListener((OnRefreshListener) this);

		return rootView;
	}

	
	private boolean isNetworkAvailable(){
		// network
		ConnectivityManager conn = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when a network is connected or connecting; false when there is no active network.
		return (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnectedOrConnecting());
	}
	@Override
	public void onResume() {
		
		super.onResume();

		// Unregistering first means repeated onResume calls leave exactly one registration, since
		// EventBus rejects registering the same subscriber twice.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
		EasyTracker.getTracker().sendView(storeName + "/Newsfeed");
		AppEventsLogger.activateApp(getActivity(),
				getResources().getString(R.string.fb_app_id));
	}

	@Override
	public void onDestroy() {
		// Removing the pending loadMoreTask keeps it from touching the list and loading bar after
		// the fragment is destroyed.
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			handler.removeCallbacks(loadMoreTask);
		}
		super.onDestroy();
	}

	@Override
	protected final void startLoading() {
		// BackgroundTasks is created once and kept; onRefresh and DownloadClickListener reuse this
		// instance.
		if (backgroundTasks == null)
			backgroundTasks = new BackgroundTasks(getActivity());

		backgroundTasks.resetState(pageLimit);
	}
	/**
	 * Rebuilds allItems from the event and shows the first page. For 12 items max is 5 and
	 * pageOffset becomes 5; for 3 items max and pageOffset are 3. visibleItems is not cleared
	 * here; onRefresh clears it through the adapter.
	 */
	public void onEventMainThread(HomeDataHolders.FeedItemListHolder silo) {
		allItems = new ArrayList<FBFeedItem>();
		pageOffset = 0;

		int max;

		List<FBFeedItem> feeds = silo.getFeedItems();
		// Sorts the event's own list in place, ascending by order; Collections.sort is stable, so
		// equal orders keep their received order.
		Collections.sort(feeds, new FeedOrderComparator());
		for (FBFeedItem fbFeedItem : feeds) {
			allItems.add(fbFeedItem);
		}
		if (pageOffset + 5 < allItems.size()) {
			max = 5;
		} else {
			max = allItems.size();
		}
		for (int i = 0; i < max; i++) {
			FBFeedItem fbFeedItem = allItems.get(i);
			visibleItems.add(fbFeedItem);
		}
		pageOffset = max;

		adapter.notifyDataSetChanged();

		query.id(R.id.progress).gone();
		query.id(feedListView).visible();
		
		feedListView.initView();
		feedListView.onRefreshComplete();

	}


	/**
	 * Failure path: the progress view is hidden and the list is shown even though no items
	 * arrived, then the error text is shown as an alert.
	 */
	public void onEventMainThread(HomeDataHolders.FeedErrorHolder value) {
		query.id(R.id.progress).gone();
		query.id(feedListView).visible();

		AppMsg.makeText(getActivity(), value.getValue(), AppMsg.STYLE_ALERT).show();

		feedListView.onRefreshComplete();
	}

	public void onEventMainThread(BusEvents.Timeout value) {

		query.id(R.id.progress).gone();
		query.id(feedListView).visible();

		AppMsg.makeText(getActivity(), R.string.timeout, AppMsg.STYLE_ALERT).show();

		feedListView.onRefreshComplete();
	}

	/**
	 * Same view switch as the other failure handlers, with the connection error message, but the
	 * refresh state is left as it is.
	 */
	public void onEventMainThread(BusEvents.SyncStarted value) {
		query.id(R.id.progress).gone();
		query.id(feedListView).visible();

		AppMsg.makeText(getActivity(), R.string.connect_error, AppMsg.STYLE_ALERT)
				.show();
	}
	/**
	 * The first value names the store kind, compared ignoring case: "ebook" maps to books, "comic"
	 * maps to comics, anything else to apps. The second value is either a link or an item id.
	 */
	public void onEventMainThread(HomeDataHolders.ItemLinkHolder value) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		String store = value.getFirst();
		String storeType;
		if(store.equalsIgnoreCase("ebook")){
			storeType = "books";
		} else if(store.equalsIgnoreCase("comic")){
			storeType = "comics";
		} else{
			storeType = "apps";
		}
		
		EasyTracker.getTracker().sendEvent("UI-action",
				"ViewDetails",
				value.getSecond(), 1L);

		// Values starting with "market" or "http" are opened by whatever app handles ACTION_VIEW,
		// and a missing handler is ignored; any other value is treated as an id for
		// ItemBrokerActivity.
		if (value.getSecond().startsWith("market")
				|| value.getSecond().startsWith("http")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(value.getSecond()));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		} else {

			Intent intent = new Intent(getActivity(), ItemBrokerActivity.class);
			intent.putExtra("_prev_scr", "NewsFeed");
			intent.putExtra("application_id", value.getSecond());
			intent.putExtra("_key_referer", "direct");
			intent.putExtra("_store_", storeType);
			startActivity(intent);
		}
	}

	/**
	 * Closes the progress dialog that DownloadClickListener opened, then shows the returned
	 * message.
	 */
	public void onEventMainThread(HomeDataHolders.DownloadMessageHolder value) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		Toast.makeText(getActivity(), value.getValue(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads the item one past the clicked position in the list view; the code after this
		// assumes it is a non-null FBFeedItem.
		FBFeedItem item = (FBFeedItem) parent.getItemAtPosition(position + 1);
		
		// youtubelink is filled in by getView when the row is drawn, so it is set only for YouTube
		// items that have been rendered.
		if (item.isYouTubeLink)
		{
			
			EasyTracker.getTracker().sendEvent("OpenYouTubeLink",
					"ViewDetails",
					item.youtubelink, 1L);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.youtubelink));
			startActivity(intent);

		} else {
			EasyTracker.getTracker().sendEvent("View Feed Detail",
					"Open Newsfeed Detail",
					"Open Newsfeed Detail", 1L);

			// The detail screen receives the id, message, picture URL and both like flags as
			// extras.
			Bundle bundle = new Bundle();
			bundle.putString("newsfeed_id", item.getId());
			bundle.putString("newsfeed_title", item.getMessage());
			bundle.putString("newsfeed_image", item.getPictureURL());
			bundle.putBoolean("newsfeed_canlike", item.isCanLike());
			bundle.putBoolean("newsfeed_userlikes", item.isUserLike());

			Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	@Override
	public final void onRefresh() {
		// ArrayAdapter.clear empties visibleItems, its backing list, so the next feed event starts
		// again from an empty visible list.
		adapter.clear();
		// backgroundTasks is created in startLoading, so onRefresh and the download listener
		// depend on that having run first.
		backgroundTasks.resetState(pageLimit);
		// Re-attached because paging removes the listener once every item has been shown.
		feedListView.setLoadMoreListener((LoadMoreListener) this);
	}
	
	/**
	 * Appends the next page of up to five items. With 12 items and pageOffset 5, indices 5–9 are
	 * added and pageOffset becomes 10. Next time 10+5<12 fails, so max is 2, indices 10–11 are
	 * added, pageOffset becomes 12 and the load-more listener is removed.
	 */
	private void showNextItemsAfterLoad(){
		
		// Hides the bar that onLoadMore showed before the delay.
		loadingBar.setVisibility(View.INVISIBLE);
		
		int max;

		if (pageOffset + 5 < allItems.size()) {
			max = 5;
		} else {
			max = allItems.size() - pageOffset;
		}

		for (int i = pageOffset; i < pageOffset + max; i++) {
			FBFeedItem fbFeedItem = allItems.get(i);
			visibleItems.add(fbFeedItem);
		}
		
		adapter.notifyDataSetChanged();

		query.id(R.id.progress).gone();
		query.id(feedListView).visible();

		feedListView.initView();
		feedListView.onRefreshComplete();
		// Runs before pageOffset advances, so it scrolls to just past the first newly appended
		// row.
		feedListView.smoothScrollToPosition(pageOffset+1);

		if(pageOffset+5<allItems.size())
		{
			pageOffset+=5;
		}
		else
		{
			// This sets pageOffset to allItems.size().
			pageOffset+= allItems.size()-pageOffset;
		}



		// Once every item is shown, the load-more listener is removed so no further pages are
		// requested. onRefresh attaches it again.
		if(visibleItems.size()>=allItems.size()){
			feedListView.setLoadMoreListener((LoadMoreListener) null);
		}
	}

	/**
	 * Same paging steps as showNextItemsAfterLoad, except that the loading bar is left untouched.
	 */
	private void showNextItems() {
		int max;

		if (pageOffset + 5 < allItems.size()) {
			max = 5;
		} else {
			max = allItems.size() - pageOffset;
		}

		for (int i = pageOffset; i < pageOffset + max; i++) {
			FBFeedItem fbFeedItem = allItems.get(i);
			visibleItems.add(fbFeedItem);
		}
		
		adapter.notifyDataSetChanged();

		query.id(R.id.progress).gone();
		query.id(feedListView).visible();

		feedListView.initView();
		feedListView.onRefreshComplete();
		feedListView.smoothScrollToPosition(pageOffset+1);

		if(pageOffset+5<allItems.size())
		{
			pageOffset+=5;
		}
		else
		{
			pageOffset+= allItems.size()-pageOffset;
		}


		if(visibleItems.size()>=allItems.size()){
			feedListView.setLoadMoreListener((LoadMoreListener) null);
		}
	}

	// Shows the next page once the loading delay has passed
	final Runnable loadMoreTask = new Runnable() {
		// A single Runnable instance is kept so that onDestroy can remove the pending post by
		// identity.
		@Override
		public void run() {
			showNextItemsAfterLoad();
		}
	};

	/**
	 * Shows the bar, then appends the next page on the main thread after a fixed 3000 ms.
	 */
	@Override
	public final void onLoadMore() {
		loadingBar.setVisibility(View.VISIBLE);
		handler.postDelayed(loadMoreTask, 3000);
	}

	/**
	 * The video id is the text between "watch?v=" (8 characters) and "&id=", or the end of the
	 * link. For example, "…watch?v=abc123&id=com.x" gives "abc123"; a link without "watch?v="
	 * gives "".
	 */
	private static String videoIdFrom(String link) {
		int start = link.indexOf("watch?v=");
		if (start < 0) {
			return "";
		}
		start += 8;
		int end = link.indexOf("&id=", start);
		return end < 0 ? link.substring(start) : link.substring(start, end);
	}

	/**
	 * Binds rows of visibleItems. Messages that contain "youtube.com" use a video thumbnail and
	 * look for "&id=" in their first link; other messages use the item picture and look for
	 * "?id=".
	 */
	private final class FeedAdapter extends ArrayAdapter<FBFeedItem> {
		private LayoutInflater inflater;
		Typeface  robotoTypeface;
		DownloadClickListener downloadClick;
		InstallClickListener installClick;

		public FeedAdapter(Context context, List<FBFeedItem> items) {
			super(context, R.layout.feed_item, items);

			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The typeface asset path comes from a string resource and is loaded once per adapter.
			robotoTypeface = Typeface.createFromAsset(context.getAssets(), getString(R.string.roboto_medium));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedViewHolder holder;
			// New rows are inflated and their child views cached in a FeedViewHolder; recycled
			// rows reuse the holder stored as the tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.feed_item, null);

				holder = new FeedViewHolder();
				holder.image = (ScaleImageView) convertView.findViewById(R.id.feed_image);
				holder.title = (TextView) convertView.findViewById(R.id.feed_title);
				holder.time = (TextView) convertView.findViewById(R.id.feed_time);
				holder.commentsCount = (TextView) convertView.findViewById(R.id.comments_count);
				holder.installButton = (TextView) convertView.findViewById(R.id.btn_install);
				convertView.setTag(holder);
			} else {
				holder = (FeedViewHolder) convertView.getTag();
			}

			FBFeedItem item = getItem(position);
			ArrayList<String> links = new ArrayList<String>();
			String firstLink;
			String messageText;
			if (item != null) {
				if (!item.getMessage().contains("youtube.com")) {
					// Points the shared query field at this row's view, so query calls made
					// elsewhere afterwards also start from the most recently bound row.
					query = new AQuery(convertView);
					// A file already in AQuery's cache is shown at width 300; otherwise the URL is
					// fetched with the file cache only, with the loading drawable as fallback.
					if (query.getCachedFile(item.getPictureURL())!=null) {
						query.id(holder.image).image(query.getCachedFile(item.getPictureURL()),300);
						Log.e("NMN", "get feed images from CachedFiles");
					} else {
						Log.e("NMN", "get feed images from server");
						query.id(holder.image).image(item.getPictureURL(), false, true, 0, R.drawable.ic_newsfeed_loading);
					}

					links = AppUtils.extractUrls(item.getMessage());

					// Only the first URL in the message matters: it is removed from the title and
					// decides whether the button appears and what it does.
					if (links.size() > 0) {
						firstLink = links.get(0);
					} else {
						firstLink = "";
					}
					messageText = item.getMessage().replace("[News] ", "")
							.replace("[sNews] ", "")
								.replace(firstLink, "");

					query.id(holder.title)
							.text(messageText)
							.typeface(robotoTypeface)
							.clickable(false);
					query.id(holder.time)
							.text(item.getLikeCount() + " " + getString(R.string.likes))
							.typeface(robotoTypeface);
					query.id(holder.commentsCount)
							.text(item.getCommentCount() + " " + getString(R.string.comments))
							.typeface(robotoTypeface);

					if (TextUtils.isEmpty(firstLink)) {
						query.id(holder.installButton).gone();
					} else {
						// Text after "?id=" is taken as the package id, e.g. "...details?id=com.x"
						// gives "com.x" and an install button; links without it get a download
						// button.
						if (firstLink.contains("?id=")) {
							query.id(holder.installButton).visible();

							String packageId = firstLink.substring(firstLink.indexOf("?id=")+4, firstLink.length());

							installClick = new InstallClickListener(packageId);

							query.id(holder.installButton).text(R.string.menu_install).clicked(installClick);
						} else {
							query.id(holder.installButton).visible();

							downloadClick = new DownloadClickListener(firstLink);

							query.id(holder.installButton).text(R.string.download).clicked(downloadClick);
						}
					}
				} else {
					query = new AQuery(convertView);

					links = AppUtils.extractUrls(item.getMessage());

					if (links.size() > 0) {

						firstLink = links.get(0);
						// Stores the link on the matching item in allItems, found with equals, so
						// onItemClick can open it later.
						allItems.get(allItems.indexOf(item)).youtubelink = firstLink;
					} else
					{
						firstLink = "";
					}
					String idVideo = videoIdFrom(firstLink);
					String newLinkThumbnails = "http://img.youtube.com/vi/" + idVideo + "/0.jpg";

					if (query.getCachedFile(newLinkThumbnails)!=null) {
						query.id(holder.image).image(query.getCachedFile(newLinkThumbnails),300);
						Log.e("NMN", "get feed images from CachedFiles");
					} else {
						Log.e("NMN", "get feed images from server");
						query.id(holder.image).image(newLinkThumbnails, false, true, 0, R.drawable.ic_newsfeed_loading);
					}

					messageText = item.getMessage().replace("[News] ", "")
							.replace("[sNews] ", "")
							.replace(firstLink, "");

					query.id(holder.title)
							.text(messageText)
							.typeface(robotoTypeface)
							.clickable(false);
					query.id(holder.time)
							.text(item.getLikeCount() + " " + getString(R.string.likes))
							.typeface(robotoTypeface);
					query.id(holder.commentsCount)
							.text(item.getCommentCount() + " " + getString(R.string.comments))
							.typeface(robotoTypeface);

					if (TextUtils.isEmpty(firstLink)) {
						query.id(holder.installButton).gone();
					} else {
						// YouTube links carry the package after "&id=" because "?" already starts
						// the video parameter; the text after it becomes the package id.
						if (firstLink.contains("&id=")) {
							query.id(holder.installButton).visible();

							String packageId = firstLink.substring(firstLink.indexOf("&id=")+4, firstLink.length());

							installClick = new InstallClickListener(packageId);

							query.id(holder.installButton).text(R.string.menu_install).clicked(installClick);
						} else {
							query.id(holder.installButton).visible();

							downloadClick = new DownloadClickListener(firstLink);

							query.id(holder.installButton).text(R.string.download).clicked(downloadClick);
						}
					}
				}
			}
			
			return convertView;
		}

		/**
		 * Opens a progress dialog kept in loadingDialog, which the ItemLinkHolder and
		 * DownloadMessageHolder handlers dismiss, refreshes deviceId and sends the link through
		 * BackgroundTasks.
		 */
		private final class DownloadClickListener implements
				View.OnClickListener {
			private String link;

			public DownloadClickListener(String link) {
				this.link = link;
			}

			@Override
			public final void onClick(View v) {
				EasyTracker.getTracker().sendEvent(
						"Download",
						"DownloadAtNewsFeed",
						link, 1L);

				loadingDialog = DialogHelper.showProgressDialog(
						NewsFeedFragment.this.getActivity(), R.string.loading);
				deviceId = AppUtils.getAccessToken(NewsFeedFragment.this
						.getActivity());

				backgroundTasks.sendRequest(deviceId, link);
			}
		}

		/**
		 * Opens ItemBrokerActivity for the package id under the apps store; unlike the download
		 * path, it makes no request and shows no dialog.
		 */
		private final class InstallClickListener implements
				View.OnClickListener {
			private String packageId;

			public InstallClickListener(String packageId) {
				this.packageId = packageId;
			}

			@Override
			public final void onClick(View v) {
				EasyTracker.getTracker().sendEvent(
						"Download",
						"DownloadAtNewsFeed",
						"Click Install from Newsfeed" + packageId, 1L);

				Intent intent = new Intent(
						NewsFeedFragment.this.getActivity(),
						ItemBrokerActivity.class);
				intent.putExtra("_prev_scr", "NewsFeed");
				intent.putExtra("package_id", packageId);
				intent.putExtra("_key_referer", "direct");
				intent.putExtra("_store_", "apps");
				startActivity(intent);
			}
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private static final class FeedViewHolder {
		ScaleImageView image;
		TextView title;
		TextView commentsCount;
		TextView time;
		TextView installButton;
	}

	/**
	 * Orders feed items by ascending getOrder value; as a raw Comparator, it casts both arguments
	 * to FBFeedItem.
	 */
	private static final class FeedOrderComparator implements Comparator {
		private static int compareByOrder(FBFeedItem fbFeedItem,
										  FBFeedItem fbFeedItem_) {
			Integer lhs = fbFeedItem.getOrder();
			Integer rhs = fbFeedItem_.getOrder();

			// Explicit comparisons are used instead of subtraction, so extreme order values cannot
			// overflow.
			if (lhs < rhs) {
				return -1;
			}
			if (lhs > rhs) {
				return 1;
			}
			return 0;
		}

		@Override
		public final int compare(Object obj, Object obj_) {
			return compareByOrder((FBFeedItem) obj, (FBFeedItem) obj_);
		}

		private FeedOrderComparator() {
		}
	}
}
