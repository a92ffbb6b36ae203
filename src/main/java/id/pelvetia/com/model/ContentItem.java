/*
 * A mutable record of one stored content file. The slug and type identify it, version keeps the
 * version as text and versionNumber as an int, and fileName and path locate it. Every field has
 * both a getter and a setter. Unset strings are null and versionNumber is 0.
 */
package id.pelvetia.com.model;

public class ContentItem {
    private String slug;
    private String type;
    private String version;
    private int versionNumber;
    private String fileName;
    private String path;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
