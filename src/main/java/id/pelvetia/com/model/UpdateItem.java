/*
 * Holds an item's slug together with a version id as a plain mutable pair; the constructor sets
 * both, and either can be replaced later.
 */
package id.pelvetia.com.model;

public class UpdateItem {

    private String slug;
    private String versionId;

    public UpdateItem(String slug, String versionId) {
        this.slug = slug;
        this.versionId = versionId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
