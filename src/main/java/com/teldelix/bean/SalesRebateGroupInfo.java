package com.teldelix.bean;

/**
 * One month of sales rebate: the month ("yyyy-MM") and the profit earned in it.
 */
public class SalesRebateGroupInfo {
	private String month;
	private String profit;

	public SalesRebateGroupInfo(String month, String profit) {
		this.month = month;
		this.profit = profit;
	}

	public String getMonth() {
		return month;
	}

	public String getProfit() {
		return profit;
	}
}
