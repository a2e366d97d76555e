/*
 * Lists a shop's products from a fastjson JSONArray set by addJsonArray, showing "productName",
 * price, "rebates" and the "productImage_720_470" image. The copy, delist and share buttons each
 * carry the row's JSONObject, with a "position" entry added, as their tag and send clicks to
 * ShopActivity. Instead of recycling convertView, it keeps one inflated view per position in a
 * SparseArray, so each position is inflated only once. clear sets the array to null, which gives
 * an empty list until addJsonArray runs again.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.ShopActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class ShopActivityAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private JSONArray mItems;// 缓存的数据
	// Never emptied, so clear or remove leave the views in place; afterwards, positions are
	// rebound with whatever data now sits at that index.
	SparseArray<View> sparseArray = new SparseArray<View>();
	Context mContext;
	private ShopActivity mFragment2;
	// Per adapter, so each product image fades in only the first time its URI loads in this list.
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public ShopActivityAdapter(ShopActivity item)
	{
		this.mContext = item;
		this.mFragment2 = item;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount()
	{
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		try
		{
			return mItems.get(position);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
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
		mItems.remove(position);
		notifyDataSetChanged();
	}
	public void clear()
	{
		mItems = null;
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray array)
	{
		this.mItems = array;
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder holder;
		// 每个位置缓存一个自己的视图
		if (sparseArray.get(position) == null)
		{
			view = inflater.inflate(R.layout.layout_umakr_item, null);
			holder = new ViewHolder();
			holder.mDelete = (ImageView) view.findViewById(R.id.iv_shangjia);
			holder.mDelete.setImageResource(-1);
			holder.mDelete.setBackgroundResource(R.drawable.xiajias);
			holder.copy = (ImageView) view.findViewById(R.id.iv_copy);
			holder.copy.setVisibility(View.VISIBLE);
			holder.mShare = (ImageView) view.findViewById(R.id.iv_share);
			holder.mHttpImage = (ImageView) view.findViewById(R.id.iv_pic);
			holder.mTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.mPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.mInfo = (TextView) view.findViewById(R.id.tv_info);

			view.setTag(holder);
			sparseArray.put(position, view);
		}
		else
		{
			view = sparseArray.get(position);
			holder = (ViewHolder) view.getTag();
		}
		try
		{
			if (mItems != null)
			{
				item=mItems.getJSONObject(position);
				final String imgUrl=item.getString("productImage_720_470");
				String price = item.getString("productPrice");
				final String rebate = item.getString("rebates");
				final String goodsname = item.getString("productName");
				
				holder.mTitle.setText(goodsname);
				holder.mPrice.setText("￥" + price);
				item.getString("rebates1");
				holder.mInfo.setText("返利 ￥" + rebate);
				holder.copy.setTag(item);
				holder.copy.setOnClickListener(mFragment2);
				// Writes the row index into the tagged object so that ShopActivity's click handler
				// can tell which row was tapped.
				item.put("position", position);
				holder.mDelete.setTag(item);
				holder.mDelete.setOnClickListener(mFragment2);
				item.put("position", position);
				holder.mShare.setTag(item);
				holder.mShare.setOnClickListener(mFragment2);
		
				// The listener fades the image in only on the first successful load of that URI,
				// and skips both the fade and the record when the bitmap is null.
				mImageLoader.displayImage(imgUrl, holder.mHttpImage,BaseActivity.mOptions,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						if(loadedImage==null)
							return;
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) 
						{
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				});
			}
			else
			{
				mItems =  null;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return view;
	}
	private ImageLoader mImageLoader;
	class ViewHolder
	{
		ImageView mShare;
		ImageView copy;
		ImageView mDelete;
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mInfo;
	}
	// Shared across calls; each getView overwrites it with the object for the row being bound.
	JSONObject item;

}
