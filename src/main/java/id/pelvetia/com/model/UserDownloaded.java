/*
 * A read-only record of one downloaded item: app name, two prices, time and version. All five are
 * kept as strings, so any numeric parsing is left to the reader.
 */
package id.pelvetia.com.model;

public class UserDownloaded {
    private String appName;
    private String price;
    private String price2;
    private String time;
    private String version;

    public String getAppName() {
        return appName;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice2() {
        return price2;
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }
}
