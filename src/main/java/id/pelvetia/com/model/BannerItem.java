/*
 * A serializable banner record. The id and page fields are public, and the other fields are
 * private with getters only, so they get values only through deserialization or reflection.
 * autoInstall is an int and defaults to 0.
 */
package id.pelvetia.com.model;

import java.io.Serializable;

public class BannerItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String page;
    private String name;
    private String slug;
    private String type;
    private String url;
    private String images;
    private int autoInstall;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImages() {
        return images;
    }

    public int getAutoInstall() {
        return autoInstall;
    }
}
