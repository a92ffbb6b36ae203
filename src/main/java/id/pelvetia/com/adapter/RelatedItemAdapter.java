/*
 * Shows related content items as rows made of an icon, loaded from a URL through AQuery, and a
 * name. Recycled rows are reused through a view holder kept in each view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.pelvetia.com.R;
import id.pelvetia.com.model.ContentItemInfo;

import java.util.List;

public final class RelatedItemAdapter extends ArrayAdapter<ContentItemInfo.RelatedItem> {
    private LayoutInflater inflater;
    private AQuery query;

    public RelatedItemAdapter(final Context context, final List<ContentItemInfo.RelatedItem> itemList) {
        super(context, R.layout.related_item, itemList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        RelatedViewHolder holder = null;

        // Inflated without a parent; the holder is attached as the tag so later recycling skips
        // the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.related_item, null);
            holder = new RelatedViewHolder();

            holder.icon = (ImageView) view.findViewById(R.id.related_icon);
            holder.name = (TextView) view.findViewById(R.id.related_name);

            view.setTag(holder);
        } else {
            holder = (RelatedViewHolder) view.getTag();
        }

        final ContentItemInfo.RelatedItem item = getItem(position);

        // For a null item the row is returned unchanged, keeping whatever it last showed.
        if (item != null) {
            // Rebuilt on every call so it targets the row being bound.
            query = new AQuery(view);
            query.id(holder.icon).image(item.getIconUrl(), false, true, 0, 0, null, -2);
            query.id(holder.name).text(item.getName());
        }

        return view;
    }

    public static final class RelatedViewHolder {
        ImageView icon;
        TextView name;
    }
}
