/*
 * Pairs a name with a URL, both fixed by the constructor.
 */
package id.pelvetia.com.model;

public class MusicObject {
    private String name;
    private String url;

    public MusicObject(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
