/*
 * Backs a list of shared wish entries from a JSON array, followed by one trailing row that opens
 * the screen for adding a new entry. getCount is the array length plus one. getView sends the
 * position equal to that length to addWishSunNullView and every earlier position to
 * addMyWishSunView. Entry rows read text fields and a cover image path from each JSONObject and
 * load the image through the shared ImageLoader, fading it in the first time each URI completes.
 * addJsonArray and remove change mItems and then call notifyDataSetChanged so the list redraws.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.AddWishSunActivity;
import com.teldelix.activity.BaseActivity;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.Contents;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyWishSunAdapter extends BaseAdapter {

	private int mCount = 0;// 数据总数
	private Context mContext;// 上下文
	/**
	 * Starts as an empty array, so a newly built adapter shows only the add row.
	 */
	private JSONArray mItems = new JSONArray();// 数据集合
	private ImageLoader mImageLoader;// ImageLoader
	private LayoutInflater inflater;// LayoutInflater
	// Image URIs already shown, so each image fades in only on its first display.
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Values stored in ItemTag.type to tell the add row (1) from an entry row (2).
	 */
	private class ItemType {
		public static final int ITEM_ADD = 1;
		public static final int ITEM_WISH_SUN = 2;	
	}
	
	class ViewHolder {
		LinearLayout mItemView;
		TextView mItemAddView;
		ImageView mHttpImage;
		TextView mDate;
		TextView mSunInfo;
		TextView mCommCount;
	}

	/**
	 * Carries the row's kind and the row view itself; isTypeCorrect reads the kind.
	 */
	private class ItemTag {
		Object itemView;
		int type;
	}

	public MyWishSunAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// Uses the ImageLoader held statically by BaseActivity, so that field must be set before
		// any entry row is bound.
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// There is always at least one row: a null array counts as empty and gives 1, while three
		// items give 4, the last being the add row.
		mCount = (mItems == null ? 1 : 1+ mItems.length());
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// Both branches read mItems at the same index; at the trailing add-row position the index
		// is past the end, so org.json throws JSONException, which is printed, and null is
		// returned.
		if (position > (1)) {
			try {
				item = mItems.get(position); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				item = mItems.get(position); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 删除Item
	 * 
	 * @param position
	 *            删除Item的下标
	 */
	public void remove(int position) {
		// Takes an array index, which equals the list position for entry rows because the add row
		// comes last.
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 添加数据集合
	 * 
	 * @param jsonArray
	 *            要添加的数据集合
	 */
	public void addJsonArray(JSONArray jsonArray) {
		// Replaces the whole data set rather than appending to it, so the caller passes the
		// complete array.
		mItems = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With two items, positions 0 and 1 are entries, and position 2, equal to the length, is
		// the add row.
		return position == mItems.length() ? addWishSunNullView(convertView) : addMyWishSunView(position,convertView, parent);
	}

	/**
	 * 添加心愿薄附带照片类型布局
	 * 
	 * @param position
	 *            ListView Item位置
	 * @param convertView
	 *            ListView Item View
	 * @param parent
	 *            父布局
	 * @return 返回布局
	 */
	private View addMyWishSunView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null || !isTypeCorrect(convertView, ItemType.ITEM_WISH_SUN)) {
			convertView = inflater.inflate(R.layout.item_my_wishsun, null);
			// Applies the normal font to the new row's views whenever a new row is inflated.
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_NORMAL);
			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.iv_wishsun_pic);// 图片
			holder.mDate = (TextView) convertView.findViewById(R.id.tv_wishsun_date);// 日期
			holder.mSunInfo = (TextView) convertView.findViewById(R.id.tv_wishsun_desc);// 内容
			holder.mCommCount = (TextView) convertView.findViewById(R.id.tv_wishsun_zan);// 赞
			ItemTag tag = new ItemTag();
			tag.type = ItemType.ITEM_ADD;
			tag.itemView = convertView;
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			convertView = (View) tag.itemView;
		}
		try {
			// Each key is read with getString, which throws JSONException when the key is missing;
			// the catch below then skips the rest of the binding, and the row is still returned.
			JSONObject item = (JSONObject) mItems.get(position);
		
			String date = item.getString("shareOrderTime");// 作业时间
			String commCount = item.getString("commentsCount");// 赞（评论个数）
			String info = item.getString("shareOrderContent");// 作业内容
			String httpurl = Contents.url_image + item.getString("coverPic");// 图片路径
			
			holder.mDate.setText(date);
			holder.mCommCount.setText(commCount);
			holder.mSunInfo.setText(info);
			// The listener runs when loading finishes, and it animates only when a bitmap actually
			// arrived.
			mImageLoader.displayImage(httpurl, holder.mHttpImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						// displayedImages is shared by all rows and load callbacks, so a URI fades
						// in once over 500 ms, and later binds of the same URI show it without the
						// animation.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 添加心愿薄不带添加照片类型布局
	 * 
	 * @param convertView
	 *            ListView Item View
	 * @return 返回布局
	 */
	private View addWishSunNullView(View convertView) {
		if (convertView == null || !isTypeCorrect(convertView, ItemType.ITEM_ADD)) {
			convertView = inflater.inflate(R.layout.item_my_wishsun_null, null);
			// The whole add row is clickable and opens AddWishSunActivity with the adapter's
			// context.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AddWishSunActivity.class);
					mContext.startActivity(intent);
				}
			});
			ItemTag tag = new ItemTag();
			tag.type = ItemType.ITEM_ADD;
			tag.itemView = convertView;
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			convertView = (View) tag.itemView;
		}
		return convertView;
	}

	/**
	 * 检查类型是否被初始化过
	 * 
	 * @param convertView
	 * @param type
	 * @return
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		// True only when the view carries a tag whose type matches; a null view or missing tag
		// gives false, which makes the caller inflate a new row.
		boolean result = false;
		if (convertView != null && convertView.getTag() != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			if (tag.type == type) {
				result = true;
			}
		}
		return result;
	}
}
