/*
 * A read-only download answer holding the main download, a list of extra downloads, a package
 * name, a title and an avatar. getExtraDownloads returns the stored list, which is null when it
 * was never filled.
 */
package id.pelvetia.com.model;

import java.util.List;

public class DownloadLink {
    private String download;
    private List<String> extraDownloads;
    private String packageName;
    private String title;
    private String avatar;

    public String getDownload() {
        return download;
    }

    public List<String> getExtraDownloads() {
        return extraDownloads;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }
}
