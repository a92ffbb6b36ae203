/*
 * Holds one offer as string fields plus a long end time, each filled through a setter. Only
 * avatar, condition, install URL, name, package name, price and reward have getters, so the other
 * fields can be written but not read back from outside.
 */
package com.ralbetec.ads.model;

/**
 * One offer of the offer wall: an app to install for a reward.
 */
public class OfferItem {

	private String avatar;
	private String condition;
	/**
	 * The only numeric field; the setter stores the value as given, with no unit conversion.
	 */
	private long endTime;
	private String installURL;
	private String name;
	private String packageName;
	private String price;
	/**
	 * reward, rewardPoint and rewardRate are all strings, so the caller has to parse them before
	 * doing any arithmetic.
	 */
	private String reward;
	private String rewardPoint;
	private String rewardRate;
	private String slug;
	private String state;
	private String target;
	private String version;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getInstallURL() {
		return installURL;
	}

	public void setInstallURL(String installURL) {
		this.installURL = installURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public void setRewardPoint(String rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public void setRewardRate(String rewardRate) {
		this.rewardRate = rewardRate;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
