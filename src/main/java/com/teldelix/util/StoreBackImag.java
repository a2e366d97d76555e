package com.teldelix.util;

/** 店铺背景图: one of my shop backgrounds. */
public class StoreBackImag {
	public String id;
	public String url;
}
