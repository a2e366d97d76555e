package com.teldelix.bean;

/**
 * One point of a sales chart: the label under the x axis (e.g. "07-15") and its value.
 */
public class XYSeries {
	private String key;
	private double value;

	public XYSeries(String key, double value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public double getValue() {
		return value;
	}
}
