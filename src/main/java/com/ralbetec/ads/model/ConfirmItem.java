package com.ralbetec.ads.model;

/**
 * Confirmation entry returned with the offer wall.
 *
 */
public class ConfirmItem {
    /**
     * The package name is kept in appId; getPackageName and setPackageName read and write this
     * field, which ServerUtilities fills from the JSON "appid" key.
     */
    private String appId;
    private String confirmId;
    /**
     * Stored exactly as read from the JSON end_time value, with no unit conversion.
     */
    private long endTime;

    /**
     *
     * @return application package name
     */
    public String getPackageName() {
        return appId;
    }

    /**
     *
     * @param packageName application package name
     */
    public void setPackageName(String packageName) {
        this.appId = packageName;
    }

    /**
     *
     * @return confirm id
     */
    public String getConfirmId() {
        return confirmId;
    }

    /**
     *
     * @param confirmId confirm id
     */
    public void setConfirmId(String confirmId) {
        this.confirmId = confirmId;
    }

    /**
     *
     * @return end time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     *
     * @param endTime end time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
