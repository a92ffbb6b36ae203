/*
 * Holds one claimable reward as strings; only rewardId, rewardPoint and rewardRate can be read
 * back, and the other fields have setters alone.
 */
package com.ralbetec.ads.model;

/**
 * A reward to claim for an installed offer; the reward is rewardRate / rewardPoint.
 */
public class RewardItem {

	private String avatar;
	private String name;
	private String packageName;
	private String reward;
	private String rewardId;
	/**
	 * Point and rate are kept as text, so computing the reward means parsing both and handling a
	 * point that is zero or not a number.
	 */
	private String rewardPoint;
	private String rewardRate;
	private String version;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getRewardPoint() {
		return rewardPoint;
	}

	public void setRewardPoint(String rewardPoint) {
		this.rewardPoint = rewardPoint;
	}

	public String getRewardRate() {
		return rewardRate;
	}

	public void setRewardRate(String rewardRate) {
		this.rewardRate = rewardRate;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
