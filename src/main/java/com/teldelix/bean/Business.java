/*
 * A product category node that owns a list of sub-categories; the constructor starts the list
 * empty, so callers can add to it without a null check.
 */
package com.teldelix.bean;

import java.util.ArrayList;

/**
 * 主营商品
 */
public class Business {
	public String id = null;
	public String businessName = null;
	public String businessSortId = null;

	public ArrayList<SubCategory> subcategory = null;

	public Business() {
		subcategory = new ArrayList<SubCategory>();
	}
}
