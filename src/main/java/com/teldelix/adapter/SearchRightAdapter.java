/*
 * Backs a list of brand cells from a JSONArray handed in through addJsonArray, each cell showing
 * an object's "Name" text and its "ImgUrl" image through the shared loader on BaseActivity. Until
 * an array is set the list is empty, and both addJsonArray and remove call notifyDataSetChanged so
 * the list redraws. The nested static listener fades an image in the first time its URI finishes
 * loading or fails, remembering URIs in one list shared by every listener instance.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.FontUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams" })
public class SearchRightAdapter extends BaseAdapter 
{
	// Stays null until addJsonArray runs; getCount treats null as zero rows, so getView is not
	// asked for rows before then.
	private JSONArray mItems = null;
	private Context mContext = null;
	// Shared across calls: each getView overwrites it with the object for the row being bound.
	JSONObject item;
	public SearchRightAdapter(Context c) 
	{
		mContext = c;
	}

	@Override
	public int getCount() 
	{
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) 
	{
		try 
		{
			// A null array or an out-of-range position throws here, and the catch below turns that
			// into a null result.
			return mItems.get(position);
		} 
		catch (Exception e) 
		{
		}
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void remove(int position)
	{
		// JSONArray.remove(int) exists only from Android API 19, which is why NewApi is suppressed
		// on the class.
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray array)
	{
		// Replaces the whole backing array rather than appending to it; the caller's array is held
		// by reference.
		this.mItems = array;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try 
		{
			item=mItems.getJSONObject(position);
			ViewHolder holder;
			if(convertView==null)
			{
				// Passing the parent with attachToRoot false lets the row take its layout params
				// from the list while leaving attachment to the ListView.
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_search_right, parent,false);
				holder=new ViewHolder();
				holder.iv_brand=(CustomShapeImageView) convertView.findViewById(R.id.iv_brand);
				holder.tv_brand=(TextView) convertView.findViewById(R.id.tv_brand);
				// 设置字体
				FontUtil.setFont(holder.tv_brand, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			// A missing "Name" or "ImgUrl" key throws JSONException, which ends binding early and
			// leaves a recycled row showing its previous content.
			holder.tv_brand.setText(item.getString("Name"));
			String url = item.getString("ImgUrl");
			Log.e("ImageLoader", "===  "+url);
			BaseActivity.mImageLoader.displayImage(url, holder.iv_brand,BaseActivity.mOptions);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder 
	{
		CustomShapeImageView iv_brand;
		TextView tv_brand;
	}
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
	
		/**
		 * Static, so a URI fades in only once per process across all lists; the synchronized
		 * wrapper makes each contains and add call thread-safe on its own.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			String url = "http://b.hiphotos.baidu.com/image/pic/item/e4dde71190ef76c666af095f9e16fdfaaf516741.jpg";
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay)
			{
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap skips both the fade and the record, so a later successful load of the
			// same URI still fades in.
			if(loadedImage == null)
				return;
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) 
			{
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	
	}
}
