/*
 * Exposes an item count, a maximum length and a single string item.
 */
package id.pelvetia.com.view;

public interface WheelAdapter {
    int getMaxLength();

    String getItem();

    int getItemsCount();
}
