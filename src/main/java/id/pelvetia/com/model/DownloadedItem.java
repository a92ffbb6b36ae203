/*
 * An entry in a list of downloaded files. The name, icon bitmap and type are fixed by the
 * constructor. Path, size, an image resource id and a check flag can be changed later through
 * setters.
 */
package id.pelvetia.com.model;

import android.graphics.Bitmap;

public class DownloadedItem {
    private String name;
    private Bitmap icon;
    private String type;
    private String path;
    private long size;
    private int imageResId;
    private boolean check;

    /**
     * After construction, path is null, size and imageResId are 0, and check is false until they
     * are set.
     */
    public DownloadedItem(String name, Bitmap icon, String type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    /**
     * The check flag can be toggled through setCheck, for example to mark the entry as selected.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
