/*
 * Declares the contract for list rows that build their own view.
 */
package id.pelvetia.com.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface AdapterItem {
    public View getView(LayoutInflater inflater, View convertView);
    public int getViewType();
}
