package com.ralbetec.asdk.model;

/**
 * One item the user owns.
 */
public class BoughtItem {

	private int id;
	private String name;
	private String description;
	private String icon;
	private int level;
	private int ownedQuantity;
	private int price;
	private String target;
	private int totalBoughtItem;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setOwnedQuantity(int ownedQuantity) {
		this.ownedQuantity = ownedQuantity;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTotalBoughtItem(int totalBoughtItem) {
		this.totalBoughtItem = totalBoughtItem;
	}
}
