package com.teldelix.bean;

/**
 * One rebate of a month's details: its type ("1" sale, "2" task, "3" other), what it was for, the
 * order number and the money.
 */
public class SalesRebateChildInfo {
	private String type;
	private String desc;
	private String orderNum;
	private String money;

	public SalesRebateChildInfo(String type, String desc, String orderNum, String money) {
		this.type = type;
		this.desc = desc;
		this.orderNum = orderNum;
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getMoney() {
		return money;
	}
}
