/*
 * A callback that hands back a Bitmap together with the ImageView it belongs to.
 */
package com.teldelix.demo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片回调接口
 */
public interface ImgCallBack {
	public void resultImgCall(ImageView imgView, Bitmap bm);
}
