/*
 * A category record that holds its own id, name, parent id and sort id. Its sub-categories list
 * starts out empty rather than null.
 */
package com.teldelix.bean;

import java.util.ArrayList;

/**
 * 商品分类
 */
public class Category {
	public String categoryId = null;
	public String categoryName = null;
	public String categoryParentId = null;
	public String categorySortId = null;
	public ArrayList<SubCategory> subcategory = null;

	public Category() {
		subcategory = new ArrayList<SubCategory>();
	}
}
