package com.selraro.android.lib.newpopupmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of an ActionListDialog. Items added with addChoice carry the two prices (green and
 * purple TYM); plain items added with addItem show no price.
 */
public class ChoiceItem {
	private final int id;
	private final String name;
	private final String sub;
	private final int status;
	private final int subStatus;
	private final boolean priced;
	private Drawable icon;

	ChoiceItem(int id, String name, String sub, int status, int subStatus, boolean priced) {
		this.id = id;
		this.name = name;
		this.sub = sub;
		this.status = status;
		this.subStatus = subStatus;
		this.priced = priced;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	String getSub() {
		return sub;
	}

	public int getStatus() {
		return status;
	}

	public int getSubStatus() {
		return subStatus;
	}

	boolean isPriced() {
		return priced;
	}

	Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
