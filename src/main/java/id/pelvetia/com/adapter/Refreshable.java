/*
 * Single-method contract for objects that can be told to refresh.
 */
package id.pelvetia.com.adapter;

public interface Refreshable {
    public void refresh();
}
