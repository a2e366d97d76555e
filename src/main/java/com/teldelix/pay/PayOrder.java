/*
 * Holds the details of one order to pay as given to the constructor, with no checks; only payType
 * and tn can change afterwards.
 */
package com.teldelix.pay;

/** An order to pay as GainPayInfo describes it; amount in yuan. */
public class PayOrder {
	private String orderNo;
	private String title;
	private double amount;
	private String remark;
	private String extra;
	private PayType payType;
	private String tn;
	private String backUrl;
	private String frontUrl;

	/**
	 * Values are stored as passed; null is accepted for every reference field.
	 */
	public PayOrder(String orderNo, String title, double amount, String remark, String extra, PayType payType, String tn,
			String backUrl, String frontUrl) {
		this.orderNo = orderNo;
		this.title = title;
		this.amount = amount;
		this.remark = remark;
		this.extra = extra;
		this.payType = payType;
		this.tn = tn;
		this.backUrl = backUrl;
		this.frontUrl = frontUrl;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTitle() {
		return title;
	}

	public double getAmount() {
		return amount;
	}

	public String getRemark() {
		return remark;
	}

	public String getBackUrl() {
		return backUrl;
	}

	/**
	 * Lets the channel be set after the order is built.
	 */
	public void setPayType(PayType payType) {
		this.payType = payType;
	}

	public String getTn() {
		return tn;
	}

	/**
	 * Replaces the tn given to the constructor.
	 */
	public void setTn(String tn) {
		this.tn = tn;
	}
}
