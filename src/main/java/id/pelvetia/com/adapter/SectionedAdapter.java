/*
 * Merges several ArrayAdapters into one list, putting a header row with the section name before
 * each section. Sections keep insertion order through a LinkedHashMap. Each position method walks
 * them in that order, subtracting each section's size (its items plus one header) until the
 * position falls inside one. Headers are drawn by headerAdapter, whose entries are added alongside
 * the map keys.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import id.pelvetia.com.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter {
    /**
     * Headers always report type 0; item types are numbered from 1 upward.
     */
    public static int sectionViewType = 0;

    /**
     * Header indexes in headerAdapter line up with this map's order only while every section name
     * is distinct.
     */
    public Map<String, ArrayAdapter> sections = new LinkedHashMap<String, ArrayAdapter>();

    public ArrayAdapter<String> headerAdapter;

    public SectionedAdapter(final Context context) {
        headerAdapter = new ArrayAdapter<String>(context, R.layout.section_list);
    }

    public final void addSection(final String section, final ArrayAdapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    private void removeSection(final String section) {
        headerAdapter.remove(section);
        sections.remove(section);
    }

    // Each section counts its items plus one header row
    public final int getCount() {
        // Sections of 2 and 3 items give 3 + 4 = 7 rows.
        int total = 0;

        for (final Adapter adapter : sections.values())
            total += adapter.getCount() + 1;

        return total;
    }

    /**
     * Sections of 2 and 3 items, position 4: the first section's size is 3, so the position drops
     * to 1; in the second section 1 < 4, so the result is its item 0. Positions past the end
     * return null.
     */
    public final Object getItem(int position) {
        for (final Object section : sections.keySet()) {
            final ArrayAdapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            if (position == 0)
                return section;

            if (position < size)
                return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(int position, final View convertView, final ViewGroup parent) {
        int sectionnum = 0;

        for (final Object section : sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            // sectionnum counts the sections passed, giving that section's index in headerAdapter.
            if (position == 0)
                return headerAdapter.getView(sectionnum, convertView, parent);

            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionnum++;
        }

        return null;
    }

    public final int getViewTypeCount() {
        // Starting at 1 reserves a type for headers ahead of the sum of the sections' own types.
        int total = 1;

        for (final Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();

        return total;
    }

    /**
     * If the first section has 1 type and the second has 2, the first section's items get type 1
     * and the second's get 2 or 3, which stays below the 4 reported by getViewTypeCount.
     */
    public final int getItemViewType(int position) {
        int type = 1;

        for (final Object section : sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;

            if (position == 0)
                return sectionViewType;

            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }
}
