/*
 * A mutable holder for one download-later entry. WishlistFragment shows appName and author in each
 * row and uses slug both to open the entry and to delete it. The other fields are carried along
 * for whoever reads or writes the table.
 */
package id.pelvetia.com.model;

/**
 * One row of the Download_Later table: slug, name, author, icon_url, price1, price2,
 * package_name and type.
 */
public class DownloadLaterItem {
    private String slug;
    private String appName;
    private String author;
    private String imageUrl;
    /**
     * Two separate int prices, each 0 unless set.
     */
    private int price1;
    private int price2;
    private String packageName;
    private String type;
    /**
     * Not one of the table's columns; it stays false until setInstalled is called.
     */
    private boolean installed;

    /**
     * Leaves every field at its default, so a reader can fill the entry through the setters.
     */
    public DownloadLaterItem() {
    }

    /**
     * Argument order is image URL, name, author, slug. Both prices stay 0, and packageName and
     * type stay null.
     */
    public DownloadLaterItem(String imageUrl, String appName, String author, String slug) {
        this.imageUrl = imageUrl;
        this.appName = appName;
        this.author = author;
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPrice1() {
        return price1;
    }

    public void setPrice1(int price1) {
        this.price1 = price1;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
