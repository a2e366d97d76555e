/*
 * Binds a JSONArray of product objects to rows showing an image, title, price and rebate, plus
 * delete and share buttons whose clicks go to the owning fragment. Data arrives through
 * addJsonArray, which keeps the given array and refreshes the list, and remove drops one entry.
 * getView rebinds every field on each call, tags both buttons with the row's object carrying its
 * position, and loads the image through the loader shared from BaseActivity. A synchronized list
 * of URIs records which images have already faded in, so each URI animates only the first time it
 * is shown.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.ShopFragment2;
import com.teldelix.typeface.TypefaceHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class ShopAdapter2 extends BaseAdapter{
	Context mContext;
	private LayoutInflater inflater;
	private JSONArray mItems;
	private ImageLoader mImageLoader;
	// Holds the object bound by the latest getView call; each call overwrites it before use.
	JSONObject item;
	private ShopFragment2 mFragment2;
	// Row views keyed by adapter position. getView fills an entry the first time a position is
	// drawn and never clears it, so later calls rebind that same view instead of using
	// convertView.
	SparseArray<View>  sparseArray = new SparseArray<View>();
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	
	// The inflater comes from the fragment's activity, so the fragment must be attached when the
	// adapter is built.
	public ShopAdapter2(ShopFragment2 fragment2) {
		mContext = fragment2.getActivity();
		mFragment2 = fragment2;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An index outside the array makes JSONArray.get throw JSONException; it is logged and
			// null is returned.
			obj = mItems.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// JSONArray.remove exists only from API level 19, hence the target annotation; entries after
	// the removed one shift down by one position.
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}
	public void addJsonArray(JSONArray items) {
		// The caller's array itself is kept, not a copy, and notifying makes the list ask for its
		// rows again.
		mItems = items;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view;
		// each position keeps its own cached row view
        if(sparseArray.get(position)==null){
        	// Inflated without a parent; fonts and view lookups then run only once per position.
        	view = inflater.inflate(R.layout.layout_umakr_item, null);
			holder = new ViewHolder();
			TypefaceHelper.getInstance().setTypeface((ViewGroup) view,
					TypefaceHelper.FONT_NORMAL);
			holder.mDelete = (ImageView)view.findViewById(R.id.iv_shangjia);
			holder.mDelete.setImageResource(-1);
			holder.mDelete.setBackgroundResource(R.drawable.xiajias);
			holder.mShare=(ImageView)view.findViewById(R.id.iv_share);
			holder.mHttpImage=(ImageView)view.findViewById(R.id.iv_pic);
			holder.mTitle=(TextView)view.findViewById(R.id.tv_title);
			holder.mPrice = (TextView)view.findViewById(R.id.tv_price);
			holder.mInfo = (TextView)view.findViewById(R.id.tv_info);
			view.setTag(holder);
			sparseArray.put(position, view);
        }else{
        	view = sparseArray.get(position);
        	holder = (ViewHolder)view.getTag();
        }

		
		int currentPosition=position;
		if (mItems != null) {
			try {
				// A missing key makes getString throw partway through binding; the exception is
				// logged and the rest of the row keeps whatever it showed before.
				item = mItems.getJSONObject(currentPosition);
		       String imgUrl = item.getString("productImage_720_470");
		       String price = item.getString("productPrice");
		       String rebate = item.getString("rebates");
		       String goodsname = item.getString("productName");
		       holder.mTitle.setText(goodsname);
		       holder.mPrice.setText("¥" + price);
		       holder.mInfo.setText("返利 ¥" + rebate);
		       // The fragment is the click listener for both buttons and finds the row through the
		       // tagged object, which now carries its position; both buttons share that one
		       // object.
		       item.put("position", position);
		       holder.mDelete.setTag(item);
		       holder.mDelete.setOnClickListener(mFragment2);
		       item.put("position", position);
		       holder.mShare.setTag(item);
		       holder.mShare.setOnClickListener(mFragment2);
				mImageLoader.displayImage(imgUrl, holder.mHttpImage,
						BaseActivity.mOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (loadedImage != null) {
									ImageView imageView = (ImageView) view;
									// A URI already in displayedImages is shown without animation
									// on later loads, for example when a row scrolls back into
									// view.
									boolean firstDisplay = !displayedImages
											.contains(imageUri);
									if (firstDisplay) {
										// 如果是第一次加载这张图片，那么就需要采用FadeIn的效果来显示图片了
										FadeInBitmapDisplayer.animate(imageView,
												500);// 显示时间
										displayedImages.add(imageUri);
									}
								}
							}

						});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mItems = null;

		}
		return view;
	}

	
	class ViewHolder
	{
		ImageView mShare,mDelete; 
		ImageView mHttpImage;
		TextView mTitle,mPrice,mInfo;
		
	}
}
