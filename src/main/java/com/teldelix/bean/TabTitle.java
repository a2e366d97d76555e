/*
 * A serializable tab label that pairs a CharSequence title with an int, tutleNumber. The int is 0
 * until it is set.
 */
package com.teldelix.bean;

import java.io.Serializable;

public class TabTitle implements Serializable {
	private static final long serialVersionUID = 5263593219335755994L;
	private CharSequence title;
	private int tutleNumber;

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public int getTutleNumber() {
		return tutleNumber;
	}

	public void setTutleNumber(int tutleNumber) {
		this.tutleNumber = tutleNumber;
	}

}
