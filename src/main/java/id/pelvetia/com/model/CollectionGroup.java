/*
 * Holds only a collection id, with no setter to change it.
 */
package id.pelvetia.com.model;

public class CollectionGroup {
    private int collectionId;

    public int getCollectionId() {
        return collectionId;
    }
}
