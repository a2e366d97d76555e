package com.teldelix.bean;

/**
 * One distributor in the distributors list, under the group of its reward level.
 */
public class ChildItem {
	private String name;
	private String levels;
	private String phone;
	private String rebates;
	/** The URL of the distributor's store logo. */
	private String header;
	private String sales;
	private String saleAmount;

	public void setName(String name) {
		this.name = name;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRebates(String rebates) {
		this.rebates = rebates;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(String saleAmount) {
		this.saleAmount = saleAmount;
	}
}
