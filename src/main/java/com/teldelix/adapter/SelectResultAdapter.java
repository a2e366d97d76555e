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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.bean.SelectPhoto;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class SelectResultAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private List<SelectPhoto> mItems;// 缓存的数据
	/**
	 * Per adapter rather than static, so a new adapter fades the same photos in again.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public SelectResultAdapter(Context context, List<SelectPhoto> items)
	{
		this.mItems = items;
		inflater = LayoutInflater.from(context);
		mImageLoader = BaseActivity.mImageLoader;
	}

	/**
	 * Worked counts: null list gives 1 (add cell only), 0 photos gives 1, 2 photos gives 3 (two
	 * photos and the add cell), and 3 photos gives 3 with no add cell.
	 */
	@Override
	public int getCount()
	{
		// 不满3张时多出一个添加按钮
		return mItems == null ? 1 : mItems.size() != 3 ? mItems.size() + 1 : 3;
	}

	@Override
	public Object getItem(int position)
	{
		// Position N maps straight to photo N, as in getView; the add button position returns null.
		return mItems == null ? null : (position >= 0 && position < mItems.size() ? mItems.get(position) : null);
	}
	
	public void remove(int position)
	{
		Log.i("uploadImages", "============上传成功，删除position============="+position);
		// Removes by index; with 3 photos, removing one leaves 2 and getCount returns 3 again, so
		// the add cell reappears at index 2.
		mItems.remove(position);// 删除上传成功的
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isShowAddItem(position))
		{
			ViewHolder holder;
			// Checking the tag's type keeps a recycled photo cell from being reused as the add
			// cell; a mismatch inflates a fresh view.
			if(convertView!=null && ((ItemView)convertView.getTag()).type == 0)
			{
				ItemView iv= (ItemView)convertView.getTag();
				holder=(ViewHolder) iv.obj;
			}
			else
			{
				convertView = inflater.inflate(R.layout.layout_select_item, null);
				holder=new ViewHolder();
				holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
				ItemView iv=new ItemView(0, holder);
				convertView.setTag(iv);
			}
			// Reset on every bind, because a reused add cell's holder may still have been left
			// with other content.
			holder.mSelectImage.setImageResource(R.drawable.wish_add_picture);
		}
		else
		{
			ViewHolder holder;
			if(convertView!=null && ((ItemView)convertView.getTag()).type == 1)
			{
				ItemView iv= (ItemView)convertView.getTag();
				holder=(ViewHolder) iv.obj;
			}
			else
			{
				convertView = inflater.inflate(R.layout.layout_select_item, null);
				holder=new ViewHolder();
				holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
				ItemView iv=new ItemView(1, holder);
				convertView.setTag(iv);
			}
			// Safe as an index because the add cell sits only at position == size, so any other
			// requested position is below the photo count.
			SelectPhoto photo = mItems.get(position);
			String url = "file://" + photo.sourcePath;
			mImageLoader.displayImage(url, holder.mSelectImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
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
			});
			
		}
		return convertView;
	}

	private boolean isShowAddItem(int position)
	{
		int size = mItems == null ? 0 : mItems.size();
		// With 3 photos getCount stops at 3, so index 3 is never requested and no add cell
		// appears.
		return position == size;
	}

	class ViewHolder
	{
		ImageView mSelectImage;
	}
	
	private static class ItemView
	{
		int type=0;
		Object obj;
		public ItemView(int type, Object obj)
		{
			this.type=type;
			this.obj=obj;
		}
		
	}
	/**
	 * Set in the constructor from BaseActivity's static loader, so that loader must already exist
	 * when the adapter is built.
	 */
	private ImageLoader mImageLoader;
}
