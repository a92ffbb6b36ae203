/*
 * Holds one gift entry as plain fields: two long time values, received and days counts, and name,
 * picture, appName and slug strings, each behind a getter and setter with no checks. The
 * four-argument constructor fills only name, received, days and slug. timeDownloaded,
 * timeToReceive, picture and appName stay at 0 or null until their setters run.
 */
package id.pelvetia.com.model;

public class GiftSetting {
	
	private long timeDownloaded;
	/**
	 * The explicit 0 is the same as Java's default for long, so instances from either constructor
	 * start with 0 here.
	 */
	private long timeToReceive = 0;
	private int received;
	private int days;
	private String name;
	private String picture;
	private String appName;
	
	public long getTimeDownloaded() {
		return timeDownloaded;
	}
	public void setTimeDownloaded(long timeDownloaded) {
		this.timeDownloaded = timeDownloaded;
	}
	public long getTimeToReceive() {
		return timeToReceive;
	}
	public void setTimeToReceive(long timeToReceive) {
		this.timeToReceive = timeToReceive;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setSlug(String slug) {
		this.slug = slug;
	}
	
	/**
	 * Declared after setSlug, which is valid because field order inside a class does not affect
	 * access.
	 */
	private String slug;
	public String getSlug() {
		return slug;
	}
	public GiftSetting() {
		
	}
	public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
	public int getReceived() {
        return received;
    }
    public void setReceived(int received) {
        this.received = received;
    }
    public int getDays() {
        return days;
    }
    public void setDays(int days) {
        this.days = days;
    }
	public GiftSetting(String name, int received, int days, String slug) {
		this.name = name;
		this.received = received;
		this.days = days;
		this.slug = slug;
	}
}
