/*
 * Renders each CollectionList as a titled row holding a horizontal strip of its apps. On every
 * bind a new LinearLayout is built, filled with one inflated collection_item view per
 * ContentItemInfo, and swapped into the row's HorizontalScrollView. Icons follow a fixed rule:
 * hidden unless all images are loaded, taken from the cached file when present, otherwise fetched
 * with a placeholder. currentItem, itemView, container and the two queries are scratch fields
 * overwritten on each iteration and call, so they hold no state between rows.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.pelvetia.com.R;
import id.pelvetia.com.UILApplication;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.ContentItemInfo;

import java.util.List;

public final class CollectionListAdapter extends
		ArrayAdapter<CollectionList> {
	private LayoutInflater inflater;

	private AQuery listQuery;
	private AQuery itemQuery;

	private ContentItemInfo currentItem;
	private LinearLayout container;
	
	private View itemView;
	
	private CollectionListAdapter(Context context, int rowLayout,
			List<CollectionList> data) {
		super(context, rowLayout, data);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This container is replaced in getView before it is ever attached.
		container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static final class ViewHolder {
		TextView title;
		ImageButton seeMoreButton;
		HorizontalScrollView scrollView;
	}

	@Override
	public final View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collection_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.collection_name);
			holder.seeMoreButton = (ImageButton) convertView
					.findViewById(R.id.btn_coll_seemore);
			holder.scrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.horiz_list_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CollectionList collectionList = getItem(position);

		if (collectionList != null) {
			listQuery = new AQuery(convertView);

			listQuery.id(holder.title)
					.text(collectionList.getName());

			// A new container on every bind means a recycled row never keeps items from the
			// collection it showed before.
			container = new LinearLayout(getContext());
			for (int i = 0; i < collectionList.getContentList().size(); i++) {
				// The cast expects every element of the content list to be a ContentItemInfo; any
				// other type raises ClassCastException.
				currentItem = (ContentItemInfo) collectionList.getContentList().get(i);

				itemView = inflater.inflate(
						R.layout.collection_item, null);

				// Each item view gets its own AQuery so id lookups resolve inside that item, not
				// in the enclosing row.
				itemQuery = new AQuery(itemView);
				

				if (UILApplication.getInstance().isLoadAllImages()) {
					itemQuery.id(R.id.coll_icon)
					.visibility(View.VISIBLE);
					if (itemQuery.getCachedFile(currentItem
							.getAvatar()) != null) {
						itemQuery
								.id(R.id.coll_icon)
								.image(itemQuery
										.getCachedFile(currentItem
												.getAvatar()),
												75);
					} else {
						// The placeholder bitmap is taken through the row's query; it is the same
						// drawable resource either way.
						Bitmap icon = listQuery
								.getCachedImage(R.drawable.image_loading);
						itemQuery.id(R.id.coll_icon)
								.image(currentItem.getAvatar(),
										false, true, 0, 0,
										icon, -2);
					}
				} else {
					itemQuery.id(R.id.coll_icon)
							.visibility(View.GONE);
				}

				
				
				itemQuery.id(R.id.coll_name)
						.text(currentItem.getTitle());
				// The price label is always set to the free string here, whatever the item's
				// price.
				itemQuery.id(R.id.coll_price)
						.text(R.string.free);
				itemQuery.id(R.id.coll_rating)
						.rating(currentItem.getRating());

				container.addView(itemView);
			}
			// HorizontalScrollView accepts only one direct child, so the previous container must
			// be removed first; adding a second child throws IllegalStateException.
			holder.scrollView.removeAllViews();
			holder.scrollView.addView(container);
		}
		return convertView;
	}

}
