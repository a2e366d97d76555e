/*
 * Shows a list of shared-order posts from a JSON array, each row with the author's portrait, name,
 * date, text, a cover image, up to six commenter portraits and a share button. Instead of reusing
 * convertView, it keeps one inflated view per position in sparseArray, and builds the commenter
 * portraits only when that view is first created. remove and addJsonArray both clear the cache and
 * notify, so every row is rebuilt from the current array. Share clicks go to the listener passed
 * in by the caller, with the row position as the button's tag. A cover image fades in only the
 * first time its address loads.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.Contents;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class WishSunAdapter extends BaseAdapter {
	// Overwritten by each getView call with that row's object, and set to null when there is no
	// array.
	JSONObject							item;
	private JSONArray					mItems;
	private ImageLoader				mImageLoader;
	private LayoutInflater				inflater;
	private android.content.Context	mContext;
	// Shared by every row's share button; the clicked view's tag carries the row position.
	private View.OnClickListener		mListener;

	public WishSunAdapter(Context context, View.OnClickListener listener) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mImageLoader = BaseActivity.mImageLoader;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			item = mItems.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		mItems.remove(position);
		// Positions shift after a removal, so cached views must be dropped. Removing position 2
		// makes the old position 3 the new 2, which would otherwise show the view built for the
		// old row 2 with its commenter portraits.
		sparseArray.clear();
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray items) {
		mItems = items;
		sparseArray.clear();
		notifyDataSetChanged();
	}

	// Maps position to its row view. Entries are added as positions are shown and cleared by
	// remove and addJsonArray, so memory grows with the number of positions shown until then.
	SparseArray<View> sparseArray;

	// Cover image addresses that have already faded in once.
	private final List<String>			displayedImages	= Collections.synchronizedList(new LinkedList<String>());

	{
		// Instance initializers run before the constructor body, so the cache exists before any
		// other method is called.
		sparseArray = new SparseArray<View>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The convertView argument is ignored; a position is inflated once and then served from
		// the cache until the cache is cleared.
		if (sparseArray.get(position) == null) {
			convertView = inflater.inflate(R.layout.layout_wishsun_item, null);
			holder = new ViewHolder();
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_NORMAL);
			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
			holder.mUserHeader = (CustomShapeImageView) convertView.findViewById(R.id.user_header);
			holder.mUserName = (TextView) convertView.findViewById(R.id.header_title);
			holder.mDate = (TextView) convertView.findViewById(R.id.header_date);
			holder.mSunInfo = (TextView) convertView.findViewById(R.id.sun_info);
			holder.mCommCount = (ImageView) convertView.findViewById(R.id.comm_count);
			holder.mShareBtn = (ImageView) convertView.findViewById(R.id.wish_share);
			holder.mCommUserHor = (HorizontalScrollView) convertView.findViewById(R.id.comm_user);
			holder.mCommUserList = (LinearLayout) convertView.findViewById(R.id.comm_user_list);

			try {
				// Commenter portraits are added only here, so a cached row keeps the portraits
				// built from the data it had at first display.
				createCommUsers(holder.mCommUserList, mItems.getJSONObject(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			convertView.setTag(holder);

			sparseArray.put(position, convertView);
		} else {
			convertView = sparseArray.get(position);

			holder = (ViewHolder) convertView.getTag();

		}

		int index = position;

		if (mItems != null) {
			try {
				item = mItems.getJSONObject(index);
				String date = item.getString("shareOrderTime");
				String userName = item.getString("ownerName");
				// The portrait and cover fields hold paths that are joined to the base address in
				// Contents.url_image.
				String userHeader = Contents.url_image + item.getString("ownerPortrait");
				final String info = item.getString("shareOrderContent");
				final String httpUrl = Contents.url_image + item.getString("coverPic");

				holder.mUserName.setText(userName);
				holder.mDate.setText(date);
				holder.mSunInfo.setText(info);

				// The position tag lets the single shared listener tell which row's share button
				// was pressed.
				holder.mShareBtn.setTag(position);
				holder.mShareBtn.setOnClickListener(mListener);

				mImageLoader.displayImage(userHeader, holder.mUserHeader);

				mImageLoader.displayImage(httpUrl, holder.mHttpImage, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// The list is never cleared, so each address fades in at most once
							// while this adapter exists; a later load of the same address appears
							// without animation.
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								// Runs a 500 ms fade on the view that received the bitmap.
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			item = null;
		}
		return convertView;
	}

	// Adds one portrait view per commenter, capped at six: a list of 9 commenters gives 6 views
	// and a list of 4 gives 4. A missing commenterList adds none, and an error partway through
	// keeps the portraits already added.
	private void createCommUsers(ViewGroup vgp, JSONObject item) {
		try {
			JSONArray commUserList = item.getJSONArray("commenterList");
			int size = 0;
			if (commUserList.length() >= 6) {
				size = 6;
			} else {
				size = commUserList.length();
			}
			for (int i = 0; i < size; i++) {
				JSONObject user = commUserList.getJSONObject(i);
				CustomShapeImageView portrait = new CustomShapeImageView(mContext);
				// The 75 by 75 size and the 10-unit padding are raw pixels, not density-scaled
				// units.
				ViewGroup.LayoutParams objLayout = new ViewGroup.LayoutParams(75, 75);
				portrait.setLayoutParams(objLayout);
				portrait.setPadding(10, 10, 10, 10);

				String users = user.getString("portrait");
				Log.e("", "======users===========" + users);
				mImageLoader.displayImage(Contents.url_image + users, portrait);
				vgp.addView(portrait);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Child views of a row, stored as the cached view's tag.
	class ViewHolder {
		ImageView					mHttpImage;
		CustomShapeImageView		mUserHeader;
		TextView					mUserName;
		TextView					mDate;
		TextView					mSunInfo;
		ImageView					mCommCount;
		ImageView					mShareBtn;
		LinearLayout				mCommUserList;
		HorizontalScrollView		mCommUserHor;
	}
}
