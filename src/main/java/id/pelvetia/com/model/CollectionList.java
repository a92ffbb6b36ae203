/*
 * A read-only named collection with a cover, an order and its ContentItemInfo entries.
 * getContentList returns the stored list itself, and that list is null when it was never filled.
 */
package id.pelvetia.com.model;

import java.util.List;

public class CollectionList {
    private int id;
    private String name;
    private String cover;
    private int order;
    private List<ContentItemInfo> contentList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getOrder() {
        return order;
    }

    public List<ContentItemInfo> getContentList() {
        return contentList;
    }
}
