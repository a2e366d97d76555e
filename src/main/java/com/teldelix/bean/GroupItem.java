package com.teldelix.bean;

/**
 * One group of the distributors list: a reward level with its title, head count and badge colour.
 */
public class GroupItem {
	private String title;
	private String level;
	private String count;
	/** A drawable resource id used as the level badge's background. */
	private int levelColor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getLevelColor() {
		return levelColor;
	}

	public void setLevelColor(int levelColor) {
		this.levelColor = levelColor;
	}
}
