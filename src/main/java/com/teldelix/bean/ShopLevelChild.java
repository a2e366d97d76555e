package com.teldelix.bean;

/**
 * What a shop level needs: the sales from which it starts, where it ends, and its rebate text.
 */
public class ShopLevelChild {
	private long levelStart;
	private long levelEnd;
	private String levelDesc;

	public ShopLevelChild(long levelStart, long levelEnd, String levelDesc) {
		this.levelStart = levelStart;
		this.levelEnd = levelEnd;
		this.levelDesc = levelDesc;
	}

	public long getLevelStart() {
		return levelStart;
	}

	public long getLevelEnd() {
		return levelEnd;
	}

	public String getLevelDesc() {
		return levelDesc;
	}
}
