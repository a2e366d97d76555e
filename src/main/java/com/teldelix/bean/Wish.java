package com.teldelix.bean;

/** A wish as WishsAdapter shows it: its date, its number of likes and its text. */
public class Wish {
	private String date;
	private int zan;
	private String desc;

	public String getDate() {
		return date;
	}

	public int getZan() {
		return zan;
	}

	public String getDesc() {
		return desc;
	}
}
