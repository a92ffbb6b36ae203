/*
 * Holds one owned item as plain fields, each with a getter and a setter; nothing is validated or
 * derived.
 */
package com.ralbetec.asdk.model;

/**
 * One item the user owns.
 */
public class BoughtItem {

	/**
	 * Int fields read 0 and string fields null until they are set, so a missing value cannot be
	 * told apart from a real zero.
	 */
	private int id;
	private String name;
	private String description;
	private String icon;
	private int level;
	private int ownedQuantity;
	/**
	 * price is a whole int, and no currency or unit is kept alongside it.
	 */
	private int price;
	private String target;
	private int totalBoughtItem;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOwnedQuantity() {
		return ownedQuantity;
	}

	public void setOwnedQuantity(int ownedQuantity) {
		this.ownedQuantity = ownedQuantity;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getTotalBoughtItem() {
		return totalBoughtItem;
	}

	public void setTotalBoughtItem(int totalBoughtItem) {
		this.totalBoughtItem = totalBoughtItem;
	}
}
