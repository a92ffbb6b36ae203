/*
 * Callback contract for passing a content item's install, update and uninstall actions with a
 * referer string, plus item clicks and category clicks by key.
 */
package id.pelvetia.com.adapter;

import id.pelvetia.com.model.ContentItemInfo;

public interface ContentActionListener {
    void onItemInstall(String referer, ContentItemInfo item);

    void onItemUpdate(String referer, ContentItemInfo item);

    void onItemUninstall(String referer, ContentItemInfo item);

    void onItemClick2(ContentItemInfo item);

    void onCategoryClick(String categoryKey);
}
