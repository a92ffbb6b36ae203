/*
 * A MusicObject built from a name and url whose getType reports the fixed string "video".
 */
package id.pelvetia.com.model;

public class Video extends MusicObject {
    private String type = "video";

    public Video(String name, String url) {
        super(name, url);
    }

    public String getType() {
        return type;
    }
}
