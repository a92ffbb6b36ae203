/*
 * Holds one named download entry with two link strings, linkSopcast and linkFshare, all set by the
 * constructor and each readable and replaceable through its own getter and setter; no value is
 * checked, so any of them may be null.
 */
package id.pelvetia.com.model;

public class VersionDownloadItem {

    private String name;

    private String linkSopcast;

    private String linkFshare;

    public VersionDownloadItem(String name, String linkSopcast, String linkFshare) {
        this.name = name;
        this.linkSopcast = linkSopcast;
        this.linkFshare = linkFshare;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkSopcast() {
        return linkSopcast;
    }

    public void setLinkSopcast(String linkSopcast) {
        this.linkSopcast = linkSopcast;
    }

    public String getLinkFshare() {
        return linkFshare;
    }

    public void setLinkFshare(String linkFshare) {
        this.linkFshare = linkFshare;
    }
}
