/*
 * Describes one store app, combining server values with values filled on the device. The slug,
 * version and avatar fields have no setters, so they are set only reflectively, for example by
 * deserialization. Name, package name, author, installed version, update flag and icon are set in
 * code.
 */
package id.pelvetia.com.model;

import android.graphics.drawable.Drawable;

public class AppStoreVnApplicationInfo {
    private String name;
    private String slug;
    private String version;
    private String avatar;
    private String packageName;
    private String author;
    /**
     * Set only through setCurrenVersion, apart from version, which has no setter.
     */
    private String currentVersion;
    /**
     * A String rather than a boolean, so it holds whatever text the caller passes, and null until
     * set.
     */
    private String updatable;
    // Filled from the PackageManager; transient keeps it out of Gson.
    private transient Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public String getVersion() {
        return version;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrenVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setUpdatable(String updatable) {
        this.updatable = updatable;
    }

    /**
     * Null until setIcon is called.
     */
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
