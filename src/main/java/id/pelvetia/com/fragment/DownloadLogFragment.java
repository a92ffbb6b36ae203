/*
 * Lists the user's download history for the store type given in the "_store_" argument. Loading
 * calls the static BackgroundTasks.incrementCount with the current access token and that type.
 * Results are consumed as EventBus events, handled only between onResume and onPause, and matched
 * against storeType. A non-empty list is appended to the list that backs the adapter. An empty
 * list shows the "no download" text, and an error pair shows an error and hides the list and both
 * loading views. The first visible row is saved and restored when the fragment is recreated.
 */
package id.pelvetia.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.R;
import id.pelvetia.com.adapter.ErrorMessenger;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.UserDownloaded;
import id.pelvetia.com.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadLogFragment extends BaseFragment {

	/**
	 * Bundle key under which the first visible row index is saved.
	 */
	private final static String LIST_POSITION_KEY = "KEY_LIST_POSITION";
	
	/**
	 * The same list instance backs the adapter, so rows appended by event handlers show up after
	 * notifyDataSetChanged.
	 */
	private List<UserDownloaded> downloads;
	
	private BackgroundTasks backgroundTasks;
	
	private DownloadLogAdapter adapter;
	
	private ListView downloadLogList;

	private ProgressBar loadingProgress;
	
	private TextView loadingStatus;

	/**
	 * storeType defaults to 2, but setup overwrites it. Bundle.getInt returns 0 if the argument is
	 * missing.
	 */
	private int listPosition, storeType = 2;
		
	private String accountId;
	
	/**
	 * Makes startLoading2 load at most once per fragment instance.
	 */
	private boolean loadRequested = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.download_log, null);
		
		// A fresh empty list each time the view is created, so a recreated view is filled only by
		// later events.
		downloads = new ArrayList<UserDownloaded>();
		
		adapter = new DownloadLogAdapter(context, downloads);
		
		downloadLogList = (ListView) rootView.findViewById(R.id.download_log_list);
		// Without saved state, listPosition keeps its current field value, which is 0 on first
		// creation.
		if (savedInstanceState != null) {
			listPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
		}
		downloadLogList.setAdapter(adapter);
		downloadLogList.setSelection(listPosition);
		
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		loadingStatus = (TextView) rootView.findViewById(R.id.loading_status);
		
		return rootView; 
	}
	
	/**
	 * Unlike startLoading, this loads for any store type, but only on its first call.
	 */
	public final void startLoading2(){
		if (!loadRequested) {
			loadRequested = true;
			loadDownloads(storeType);
		}
	}
	
	@Override
	protected final void setup() {
		backgroundTasks = new BackgroundTasks(getActivity());

		storeType = getArguments().getInt("_store_");
	}

	@Override
	protected final void startLoading() {
		// startLoading loads only for store type 2. Other types depend on startLoading2.
		if (storeType == 2) {
			accountId = AppUtils.getAccessToken(getActivity());
			loadDownloads(storeType);
		}

	}

	/**
	 * Reads the access token again on every call rather than reusing accountId.
	 */
	private void loadDownloads(final int type) {
		accountId = AppUtils.getAccessToken(getActivity());
		BackgroundTasks.incrementCount(accountId, type);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		
		// Paired with the register call in onResume. Events posted while the fragment is paused
		// are not delivered to it.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The view can be null when state is saved before onCreateView, in which case the last
		// known position is kept.
		if (downloadLogList != null) {
			listPosition = downloadLogList.getFirstVisiblePosition();
		}
		outState.putInt(LIST_POSITION_KEY, listPosition);
	}	
	
	private final class DownloadLogAdapter extends ArrayAdapter<UserDownloaded> {

		private LayoutInflater inflater;
		
		public DownloadLogAdapter(final Context context, final List<UserDownloaded> downloads) {
			// The layout id passed to super is not used for rows, because getView inflates
			// download_log_item itself.
			super(context, R.layout.download_log, downloads);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public final View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder holder;
			
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.download_log_item, parent, false);
				
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.priceView = (TextView) convertView.findViewById(R.id.price);
				holder.versionView = (TextView) convertView.findViewById(R.id.version);
				holder.tymIcon = (ImageView) convertView.findViewById(R.id.tym);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserDownloaded item = getItem(position);
			if (item != null) {
				holder.dateView.setText(getString(R.string.download_log_date) + " " + AppUtils.formatTimestamp(item.getTime()));
				holder.nameView.setText(getString(R.string.download_log_name) + " " + item.getAppName());
														
				// The prices are compared as strings against "0". The first price wins with the
				// green icon, then price2 with the purple icon, otherwise FREE with the icon
				// hidden. For example, price "0" and price2 "3" show 3 with the purple icon.
				if (!item.getPrice().equals("0")) {
					holder.priceView.setText(getString(R.string.download_log_price) + " " +item.getPrice());
					holder.tymIcon.setBackgroundResource(R.drawable.tym_green);
					holder.tymIcon.setVisibility(View.VISIBLE);
				} else if(!item.getPrice2().equals("0")){
					holder.priceView.setText(getString(R.string.download_log_price) + " " +item.getPrice2());
					holder.tymIcon.setBackgroundResource(R.drawable.tym_purple);
					holder.tymIcon.setVisibility(View.VISIBLE);
				}else {
					holder.priceView.setText(getString(R.string.download_log_price) + " " + "FREE");
					holder.tymIcon.setVisibility(View.GONE);
				}
				
				holder.versionView.setText(" " + getString(R.string.download_log_version) + " " + item.getVersion());
			}
				
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's views so they can be reused through the row's tag.
	 */
	public static final class ViewHolder {
		TextView dateView, priceView, nameView, versionView;
		ImageView tymIcon;
	}
	
	public final void onEventMainThread(final HomeDataHolders.IntPairHolder holder) {
		// The first value must match this fragment's storeType, so fragments for other store types
		// ignore the event. The second value is the error passed to ErrorMessenger.
		if (holder.getFirst() == storeType) {
			ErrorMessenger.getInstance().setActivity(getActivity());
			ErrorMessenger.showError(holder.getSecond());
			
			downloadLogList.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			loadingStatus.setVisibility(View.GONE);
		}
	}
	
	public final void onEventMainThread(final HomeDataHolders.UserDownloadedListHolder holder) {
		// getCount carries the store type that these results belong to.
		if (holder.getCount() == storeType) {
			final List<UserDownloaded> list = holder.getItems();
			// Results are appended rather than replacing the list, so repeated events add to the
			// rows already shown.
			if (list.size() != 0) {
				for (UserDownloaded result : list) {
					downloads.add(result);
				}
				
				downloadLogList.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.GONE);
				loadingStatus.setVisibility(View.GONE);
				
				adapter.notifyDataSetChanged(); // Notify perubahan pada list
			} else {
				downloadLogList.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				loadingStatus.setVisibility(View.VISIBLE);
				loadingStatus.setText(R.string.no_download);
				
				adapter.notifyDataSetChanged(); // Notify perubahan pada list
			}
		}
	}

}
