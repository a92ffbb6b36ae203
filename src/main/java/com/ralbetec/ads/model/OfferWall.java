/*
 * Collects one reply of the offer wall; each list starts empty, so a reply with no offers,
 * confirms or rewards still gives an iterable list rather than null.
 */
package com.ralbetec.ads.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer-wall reply: title, offers, offers to confirm and rewards to claim; a message means it failed.
 */
public class OfferWall {

	private String title;
	private String message;
	/**
	 * Getters return the stored list itself and setters keep the given reference, so changes made
	 * through either side show here; passing null to a setter brings back a null list.
	 */
	private List<OfferItem> offerItems = new ArrayList<OfferItem>();
	private List<ConfirmItem> confirmList = new ArrayList<ConfirmItem>();
	private List<RewardItem> rewardList = new ArrayList<RewardItem>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<OfferItem> getOfferItems() {
		return offerItems;
	}

	public void setOfferItems(List<OfferItem> offerItems) {
		this.offerItems = offerItems;
	}

	public List<ConfirmItem> getConfirmList() {
		return confirmList;
	}

	public void setConfirmList(List<ConfirmItem> confirmList) {
		this.confirmList = confirmList;
	}

	public List<RewardItem> getRewardList() {
		return rewardList;
	}

	public void setRewardList(List<RewardItem> rewardList) {
		this.rewardList = rewardList;
	}
}
