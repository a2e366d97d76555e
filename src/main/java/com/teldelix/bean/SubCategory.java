/*
 * A sub-category record; subCategoryParentId defaults to an empty string, while the other fields
 * default to null.
 */
package com.teldelix.bean;

/**
 * 子分类
 */
public class SubCategory {
	public String subCategoryId = null;
	public String subCategoryName  = null;
	public String subCategoryParentId = "";
	public String subCategorySortId = null;
}
