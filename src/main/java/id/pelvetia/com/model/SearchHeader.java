/*
 * Supplies a header row for an adapter list: it reports the header view type, inflates or reuses
 * the search_header layout, fills the title and view-all button, and passes button clicks to a
 * listener along with the header's type string. getView reads the fields on every bind, so values
 * set before a bind are the ones shown.
 */
package id.pelvetia.com.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import id.pelvetia.com.R;
import id.pelvetia.com.adapter.AdapterItem;
import id.pelvetia.com.adapter.ItemListAdapter;

public class SearchHeader implements AdapterItem {
    private OnViewAllClickListener listener;
    private Activity context;
    private Typeface robotoItalic;
    private String name;
    private String number;
    private String type;
    private int buttonColor;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setListener(OnViewAllClickListener listener) {
        this.listener = listener;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public SearchHeader(Activity context) {
        this.context = context;
        // The italic typeface is loaded once per header, from the asset path named by a string
        // resource, and reused on every bind.
        this.robotoItalic = Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.roboto_italic_condensed));
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ItemViewType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        HeaderViewHolder holder;
        // A view is inflated only when the list offers none to recycle; the holder stored as its
        // tag spares repeated findViewById lookups on reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.search_header, null);
            holder = new HeaderViewHolder();
            holder.name = (TextView) view.findViewById(R.id.search_header_name);
            holder.number = (TextView) view.findViewById(R.id.btn_view_all);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }

        holder.name.setText(this.name);
        holder.name.setTypeface(robotoItalic);
        // buttonColor is applied as a drawable resource id, so it must name a resource; the unset
        // value 0 clears the background.
        holder.number.setBackgroundResource(buttonColor);
        holder.number.setText(String.format(context.getResources().getString(R.string.view_all_result),number));
        // A new click listener is set on each bind, replacing one left on a recycled view, and it
        // reads listener and type only when clicked, so a later setListener still takes effect.
        holder.number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onViewAllClick(type);
                }
            }
        });
        return view;
    }

    private class HeaderViewHolder {
        TextView name;
        TextView number;
    }

    public interface OnViewAllClickListener {
        void onViewAllClick(String type);
    }
}
