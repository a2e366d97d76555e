package com.teldelix.bean;

/**
 * One group of the shop level list: a level with its badge, name and background colour.
 */
public class ShopLevelGroup {
	/** A drawable resource id: the level badge. */
	private int headerResId;
	private String name;
	/** A colour resource id: the group's background. */
	private int colorResId;

	public ShopLevelGroup(int headerResId, String name, int colorResId) {
		this.headerResId = headerResId;
		this.name = name;
		this.colorResId = colorResId;
	}

	public int getHeaderResId() {
		return headerResId;
	}

	public String getName() {
		return name;
	}

	public int getColorResId() {
		return colorResId;
	}
}
