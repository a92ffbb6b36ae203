/*
 * Binds ContentItemInfo entries to list rows, each showing an app's icon, name, price and rating.
 * getView reuses rows through a ViewHolder kept in the view's tag and rebinds every field with
 * AQuery. Icons appear only when the application-wide load-all-images setting is on; they come
 * from AQuery's file cache when present and are otherwise fetched over the network behind a
 * placeholder. The constructor is private, so instances can only be created from inside this
 * class.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.pelvetia.com.R;
import id.pelvetia.com.UILApplication;
import id.pelvetia.com.model.ContentItemInfo;

import java.util.List;

public final class CollectionItemAdapter extends ArrayAdapter<ContentItemInfo> {
	private LayoutInflater inflater;
	private AQuery query;

	private CollectionItemAdapter(Context context, int rowLayout,
			List<ContentItemInfo> data) {
		super(context, rowLayout, data);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static final class ViewHolder {
		ImageView icon;
		TextView price;
		TextView name;
		RatingBar rating;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collection_item, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.coll_icon);
			holder.price = (TextView) convertView
					.findViewById(R.id.coll_price);
			holder.name = (TextView) convertView
					.findViewById(R.id.coll_name);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.coll_rating);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContentItemInfo item = getItem(position);

		if (item != null) {
			// A fresh AQuery bound to this row is made on each call, so its id() calls act on this
			// row's views; the field is overwritten every time.
			query = new AQuery(convertView);
			if (UILApplication.getInstance().isLoadAllImages()) {
				query.id(holder.icon).visible();
				// prefer the cached file, otherwise load from the network
				if (query.getCachedFile(item.getAvatar()) != null) {
					// The cached file is loaded with 75 passed as the target width.
					query.id(holder.icon).image(
							query.getCachedFile(item.getAvatar()), 75);
					Log.e("NMN", "load collection items from cachedFile");
				} else {
					Log.e("NMN", "load collection items from server");
					Bitmap icon = query
							.getCachedImage(R.drawable.image_loading);
					// Memory cache off and file cache on, with the cached loading bitmap shown as
					// a preset until the download completes.
					query.id(holder.icon).image(item.getAvatar(),
							false, true, 0, 0, icon, -2);
				}

			} else {
				// GONE, not INVISIBLE, so the row keeps no space for the missing icon.
				query.id(holder.icon).visibility(View.GONE);
			}
			int price = item.getPrice();
			// A price of 0 shows the localized free label; any other value shows the raw integer,
			// e.g. 5000 shows "5000".
			if (price == 0) {
				query.id(holder.price).text(R.string.free);
			} else {
				query.id(holder.price).text(String
						.valueOf(price));
			}

			query.id(holder.name).text(item.getTitle());
			query.id(holder.rating).rating(item.getRating());
		}
		return convertView;
	}

}
