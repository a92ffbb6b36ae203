/*
 * Shows one promotional banner image in a fragment and opens the banner's target when it is
 * tapped. setup reads a BannerItem from the fragment arguments and must have run before
 * onCreateView, since both the image load and the click handler read that banner. A tap first
 * cancels the background job keyed by the banner URL, then either opens the slug as a view intent
 * or starts ItemBrokerActivity with the slug as the application id.
 */
package id.pelvetia.com.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.background.BackgroundTasks;
import id.pelvetia.com.fragment.BaseFragment;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.view.ScaleImageView;

public final class BannerFragment extends BaseFragment {
	private BackgroundTasks backgroundTasks;

	private BannerItem banner;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.slide_banner_item, null);

		ScaleImageView bannerImg = (ScaleImageView) rootView
				.findViewById(R.id.banner_image);

		AQuery bannerImgQuery;

		bannerImgQuery = new AQuery(rootView);

		bannerImgQuery.id(bannerImg).image(banner.getImages(), true,
				true, 0, R.drawable.ic_loading, null, -1)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels the background job registered under the banner URL before any
						// navigation starts.
						BackgroundTasks.cancelJob(banner.getUrl());
						// Slugs starting with "market" or "http" are treated as URIs and opened
						// with ACTION_VIEW; any other slug, such as an app identifier, goes to
						// ItemBrokerActivity.
						if (banner.getSlug().startsWith("market")
								|| banner.getSlug().startsWith("http")) {
							// If no installed activity handles the URI, the
							// ActivityNotFoundException is swallowed and the tap does nothing.
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(banner
												.getSlug())));
							} catch (ActivityNotFoundException e) {
							}

						} else {
							// The extras tell ItemBrokerActivity which item to show, using the
							// slug as application_id and passing the banner's auto-install flag.
							Intent intent = new Intent(getActivity(),
									ItemBrokerActivity.class);
							intent.putExtra("_store_", "apps");
							intent.putExtra("_prev_scr", "/Newsfeed");
							intent.putExtra("application_id",
									banner.getSlug());
							intent.putExtra("_key_referer", "ads");
							intent.putExtra("from", 2);
							intent.putExtra("_auto_ins", banner.getAutoInstall());
							startActivity(intent);

						}

					}
				});

		return rootView;
	}

	@Override
	protected final void setup() {
		backgroundTasks = new BackgroundTasks(context);
		// Requires the arguments to hold a serialized BannerItem under the "screen_shots" key.
		banner = (BannerItem) getArguments().getSerializable("screen_shots");
		System.err.println(banner.getName() + " " + banner.getImages());
	}

	@Override
	protected final void startLoading() {
	}
}
