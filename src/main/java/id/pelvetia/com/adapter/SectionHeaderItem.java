/*
 * Supplies one header row for a list adapter. The constructor fixes the title and mode and loads a
 * typeface, setters supply the count or number text, and getView inflates or reuses a row, then
 * shows either a button wired to an UpdateAllListener or a plain number.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import id.pelvetia.com.R;

/**
 * Header row for ItemListAdapter. It shows either the update-all button or the number view, chosen
 * by updateAll, which is fixed at construction.
 */
public final class SectionHeaderItem implements AdapterItem {

    private String name;
    private Typeface typeface;
    private boolean updateAll;
    private Resources resources;
    private UpdateAllListener listener;
    private String count;
    private String number;
    public SectionHeaderItem(Context context, String name, boolean updateAll) {
        this.name = name;
        this.updateAll = updateAll;
        this.resources = context.getResources();
        // The asset path is read from a string resource, and each header loads its own Typeface
        // instance at construction.
        typeface = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.roboto_italic_condensed));
    }


    public final String getCount() {
		return count;
	}

	public final void setCount(String count) {
		this.count = count;
	}

    public final String getNumber() {
		return number;
	}

	public final void setNumber(String number) {
		this.number = number;
	}

    public final void setListener(UpdateAllListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Returns the enum ordinal, so reordering the ItemViewType constants changes the number
        // reported here.
        return ItemListAdapter.ItemViewType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        HeaderViewHolder holder;
        // Inflates with a null parent, then caches the three lookups in a holder stored as the tag
        // so a recycled row skips findViewById; a recycled view from another layout would fail the
        // tag cast.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.manage_section_header, null);
            holder = new HeaderViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.manage_header_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.manage_header_number);
            holder.updateAllView = (TextView) convertView
                    .findViewById(R.id.btn_update_all);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Name and typeface are reapplied on every bind because a recycled row may still show
        // another header's values.
        holder.nameView.setText(name);
        holder.nameView.setTypeface(typeface);

        if (updateAll) {
            holder.updateAllView.setVisibility(View.VISIBLE);
            // count is read at bind time, so setCount must run before getView; a null count
            // formats as the text null.
            holder.updateAllView.setText(String.format(resources.getString(R.string.update_all),count));
            holder.numberView.setVisibility(View.GONE);
            // A fresh click listener is attached on every bind and reads the listener field only
            // when clicked, so setListener may run after getView, and with no listener set the
            // click does nothing.
            holder.updateAllView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (listener != null)
                        listener.onUpdateAllClick();
                }
            });
        } else {
            // Both visibilities are set in each branch because a recycled row may come from a
            // header in the other mode.
            holder.updateAllView.setVisibility(View.GONE);
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText(number);
        }
        return convertView;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private final class HeaderViewHolder {
        TextView nameView;
        TextView updateAllView;
        TextView numberView;
    }

    public static interface UpdateAllListener {
        void onUpdateAllClick();
    }
}
