/*
 * A menu entry that holds an image resource id, a Bitmap and a title. Each has its own getter and
 * setter, and nothing ties them together.
 */
package com.teldelix.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Menus implements Serializable {
	private static final long serialVersionUID = -548753759996805207L;
	/**
	 * Holds 0 until setImgResources is called.
	 */
	private int imgResources;// 图片资源id
	private Bitmap imgages;// 图片
	private CharSequence title;// 标题

	public int getImgResources() {
		return imgResources;
	}

	public void setImgResources(int imgResources) {
		this.imgResources = imgResources;
	}

	public Bitmap getImgages() {
		return imgages;
	}

	public void setImgages(Bitmap imgages) {
		this.imgages = imgages;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

}
