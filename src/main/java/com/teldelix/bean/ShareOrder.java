/*
 * A plain data object for one shared order, holding a header image URL, a shop name, a date
 * string, an order picture URL, an array of URLs and a comment count. Three constructors fill
 * none, three or all of these fields. Any field left out stays null, or 0 for commentsNum.
 */
package com.teldelix.bean;

import java.util.Arrays;

public class ShareOrder {
	private String headerUrl;
	private String shopName;
	private String date;
	private String orderPicUrl;
	private String[] zanPicUrls;
	private int commentsNum;

	public ShareOrder() {
	};

	/**
	 * The header, order picture and zanPicUrls stay null after this constructor.
	 */
	public ShareOrder(String shopName, String date, int commentsNum) {
		this.shopName = shopName;
		this.date = date;
		this.commentsNum = commentsNum;
	}

	public ShareOrder(String headerUrl, String shopName, String date, String orderPicUrl, String[] zanPicUrls,
			int commentsNum) {
		this.headerUrl = headerUrl;
		this.shopName = shopName;
		this.date = date;
		this.orderPicUrl = orderPicUrl;
		this.zanPicUrls = zanPicUrls;
		this.commentsNum = commentsNum;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderPicUrl() {
		return orderPicUrl;
	}

	public void setOrderPicUrl(String orderPicUrl) {
		this.orderPicUrl = orderPicUrl;
	}

	/**
	 * Returns the stored array itself, so a change to its elements also changes this object's
	 * state.
	 */
	public String[] getZanPicUrls() {
		return zanPicUrls;
	}

	public void setZanPicUrls(String[] zanPicUrls) {
		this.zanPicUrls = zanPicUrls;
	}

	public int getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(int commentsNum) {
		this.commentsNum = commentsNum;
	}

	/**
	 * Prints under the label "Order". Arrays.toString prints "null" when zanPicUrls is unset.
	 */
	@Override
	public String toString() {
		return "Order [headerUrl=" + headerUrl + ", shopName=" + shopName + ", date=" + date + ", orderPicUrl="
				+ orderPicUrl + ", zanPicUrls=" + Arrays.toString(zanPicUrls) + ", commentsNum=" + commentsNum + "]";
	}

}
