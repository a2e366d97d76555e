/*
 * Feeds a list with three kinds of rows built from JSON: row 0 is a fixed activities view, row 1
 * shows one group of up to three star stores, and each later row is one recommended product.
 * getCount recomputes the section sizes that getView then uses to choose the row kind and the
 * index into the matching array, so getView depends on getCount having run against the current
 * data. Recycled views are checked through the ItemTag set as their tag, and a fresh layout is
 * inflated when the view belongs to another row kind. Clicks on stores, products and their buttons
 * all go to the fragment, which reads the JSON object set as the clicked view's tag.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.teldelix.R;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.Contents;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmakrAdapter2 extends BaseAdapter {
	private static final String TAG = "UmakrAdapter2";
	/**
	 * Last recommend JSON object bound in addGoodView, overwritten each time a product row is
	 * bound.
	 */
	private JSONObject item;
	private JSONArray mTypeJsonArray;
	/**
	 * Number of star-store rows; getCount resets it to 1 on every call, so the three stores share
	 * a single row.
	 */
	private int starStoreCount = 1;
	public JSONArray mStarStoreJsonArry;
	private JSONArray mRecommendJsonArray;
	/**
	 * Number of product rows, refreshed from the recommend array's length in getCount and read by
	 * getView to bound the product range.
	 */
	private int recommendCount = 0;

	private int mCount = 0;
	private Context mContext;
	private LayoutInflater inflater;
	private BaseFragment mFragment;

	@SuppressLint("InflateParams")
	public UmakrAdapter2(BaseFragment fragment, JSONArray starStoreJsonArray,
			JSONArray recommendJsonArray) {
		mFragment = fragment;
		mContext = fragment.getActivity();
		mStarStoreJsonArry = starStoreJsonArray;
		mRecommendJsonArray = recommendJsonArray;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Each setter replaces one array and calls notifyDataSetChanged, so the list asks getCount
	 * again and rebinds its visible rows.
	 */
	public void setTypeData(JSONArray typeJsonArray) {
		mTypeJsonArray = typeJsonArray;
		this.notifyDataSetChanged();
	}

	public JSONArray getTypeData() {
		return mTypeJsonArray;
	}

	public void setStarStoreData(JSONArray starStoreJsonArry) {
		mStarStoreJsonArry = starStoreJsonArry;
		this.notifyDataSetChanged();
	}

	public JSONArray getStarStoreData() {
		return mStarStoreJsonArry;
	}

	public void setRecommendData(JSONArray recommendJsonArray) {
		mRecommendJsonArray = recommendJsonArray;
		this.notifyDataSetChanged();
	}

	public JSONArray getRecommendData() {
		return mRecommendJsonArray;
	}

	@Override
	public int getCount() {
		// Total rows = 1 activities row + starStoreCount + product count; e.g. 5 recommended
		// products give 1 + 1 + 5 = 7 rows. The recommend array must be non-null here.
		mCount = 1;

		starStoreCount = 1;
		mCount += starStoreCount;

		recommendCount = mRecommendJsonArray.length();
		mCount += recommendCount;

		return mCount;
	}

	/**
	 * Values kept in ItemTag.type to tell which layout a recycled view was inflated from.
	 */
	public class ItemType {
		public static final int TYPE_ACTIVITIES = 0;
		public static final int TYPE_STAR_STORE = 1;
		public static final int TYPE_RECOMMEND_GOOD = 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 添加活动
		if (position == 0) {
			convertView = addActivitiesView(convertView);
		} else

		// 添加明星店铺
		if (position < starStoreCount + 1) {
			// Each store row covers three stores, so list position 1 gives store start index (1 -
			// 1) * 3 = 0.
			convertView = addStarStoreView((position - 1) * 3, convertView);
		} else

		// 添加推荐商品
		if (position < starStoreCount + recommendCount + 1) {
			// Subtracts the activities row and the store rows: with one store row, list position 2
			// becomes product 0 and position 6 becomes product 4.
			convertView = addGoodView(position - starStoreCount - 1,
					convertView);
		}

		// A position past every section returns convertView unchanged.
		return convertView;
	}

	private View addActivitiesView(View convertView) {
		// Inflates the static activities layout only when the recycled view is missing or tagged
		// as another kind; nothing is bound, so a matching recycled view is returned as it is.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_recommend, null);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_ACTIVITIES;
			convertView.setTag(tag);
		}

		return convertView;
	}

	/**
	 * 请把iv_pic的tag设置上
	 */
	private View addGoodView(int position, View convertView) {

		RecommendView recommendView;
		// Reuses the cached holder only when the recycled view is tagged as a product row;
		// otherwise it inflates layout_umakr_item and caches its child views in a new ItemTag.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_GOOD)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_umakr_item, null);

			recommendView = new RecommendView();
			recommendView.tv_recommend = (TextView) convertView
					.findViewById(R.id.tv_recommend);
			recommendView.iv_pic = (ImageView) convertView
					.findViewById(R.id.iv_pic);

			recommendView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			recommendView.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);

			recommendView.tv_info = (TextView) convertView
					.findViewById(R.id.tv_info);
			recommendView.iv_shangjia = (ImageView) convertView
					.findViewById(R.id.iv_shangjia);
			recommendView.iv_share = (ImageView) convertView
					.findViewById(R.id.iv_share);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_RECOMMEND_GOOD;
			tag.item = recommendView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			recommendView = tag.item;
		}

		try {
			// Only the first product shows the recommend heading; other rows hide it explicitly
			// because a recycled view may still have it visible.
			if (position == 0) {
				recommendView.tv_recommend.setVisibility(View.VISIBLE);
			} else {
				recommendView.tv_recommend.setVisibility(View.GONE);
			}
			// position here is the index into the recommend array, not the list position.
			JSONObject json = mRecommendJsonArray.getJSONObject(position);
			Log.e("RecommendJson", "json===   " + json);
			item = json;

			String title = json.getString("productName");

			int flage = json.getInt("flage");

			// flage 0 shows iv_shangjia and hides iv_share, and any other value does the reverse,
			// so exactly one of the two buttons is visible.
			if (flage == 0) {
				recommendView.iv_share.setVisibility(View.GONE);
				recommendView.iv_shangjia.setVisibility(View.VISIBLE);
			} else {
				recommendView.iv_share.setVisibility(View.VISIBLE);
				recommendView.iv_shangjia.setVisibility(View.GONE);
			}
			String productImage = json.getString("productImage_720_470");

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, recommendView.iv_pic);
			Log.e("productImage", "productImage===   " + productImage);

			recommendView.tv_title.setText(title);
			// Prices are shown as the raw JSON strings, e.g. productPrice "12.5" becomes ¥12.5 and
			// rebates "3" becomes " 返利 ¥3".
			recommendView.tv_price.setText("¥"+json.getString("productPrice"));
			recommendView.tv_info.setText(" 返利 ¥" + json.getString("rebates"));
			// Writes position and flage into the array element itself and tags all three clickable
			// views with that same object, so the fragment's click handler can tell which product
			// and which button state was tapped.
			item.put("position", position);
			item.put("flage", flage);
			recommendView.iv_shangjia.setTag(item);
			recommendView.iv_shangjia.setOnClickListener(mFragment);

			recommendView.iv_pic.setTag(item);
			recommendView.iv_pic.setOnClickListener(mFragment);
			item.put("position", position);
			recommendView.iv_share.setTag(item);
			recommendView.iv_share.setOnClickListener(mFragment);
		} catch (JSONException e) {
			// On a missing key or a bad index the rest of the binding is skipped, so the row can
			// keep text, listeners and tags from the item it showed before.
			Log.e(TAG, e.toString());
		}

		return convertView;
	}
	
	/**
	 * 明星店铺是三个一组，放三个数据
	 */
	private View addStarStoreView(int position, View convertView) {
		StarStoreView itemView;
		// Reuses the cached StarStoreView only for a recycled store row; otherwise it inflates
		// item_star_store and looks up the title, the divider lines, the More link and the three
		// store slots.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_STAR_STORE)) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_star_store, null);

			itemView = new StarStoreView();
			itemView.ll_title = (LinearLayout) convertView
					.findViewById(R.id.ll_title);
			
			itemView.tv_line_top = (TextView) convertView.findViewById(R.id.tv_line_top);
			itemView.tv_line_1 = (TextView) convertView.findViewById(R.id.tv_line_1);
			itemView.tv_line_2 = (TextView) convertView.findViewById(R.id.tv_line_2);
			itemView.tv_starstore_more = (TextView) convertView.findViewById(R.id.tv_starstore_more);
			itemView.ll_starstore0 = (LinearLayout) convertView.findViewById(R.id.ll_starstore0);
			itemView.img_starstore0 = (ImageView) convertView.findViewById(R.id.img_starstore0);
			itemView.iv_level0 = (ImageView) convertView.findViewById(R.id.iv_level0);
			itemView.text_starstore_name0 = (TextView) convertView.findViewById(R.id.text_starstore_name0);
			itemView.text_des0 = (TextView) convertView.findViewById(R.id.text_des0);
			
			itemView.ll_starstore1 = (LinearLayout) convertView.findViewById(R.id.ll_starstore1);
			itemView.img_starstore1 = (ImageView) convertView.findViewById(R.id.img_starstore1);
			itemView.iv_level1 = (ImageView) convertView.findViewById(R.id.iv_level1);
			itemView.text_starstore_name1 = (TextView) convertView.findViewById(R.id.text_starstore_name1);
			itemView.text_des1 = (TextView) convertView.findViewById(R.id.text_des1);
			
			itemView.ll_starstore2 = (LinearLayout) convertView.findViewById(R.id.ll_starstore2);
			itemView.img_starstore2 = (ImageView) convertView.findViewById(R.id.img_starstore2);
			itemView.iv_level2 = (ImageView) convertView.findViewById(R.id.iv_level2);
			itemView.text_starstore_name2 = (TextView) convertView.findViewById(R.id.text_starstore_name2);
			itemView.text_des2 = (TextView) convertView.findViewById(R.id.text_des2);
		
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_STAR_STORE;
			tag.itemStarStore = itemView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemStarStore;
		}

		// The divider lines are hidden on every bind.
		itemView.tv_line_top.setVisibility(View.GONE);
		itemView.tv_line_1.setVisibility(View.GONE);
		itemView.tv_line_2.setVisibility(View.GONE);
		
		// Listeners are attached before any JSON is read, so the More link and any slot whose
		// binding fails still report clicks to the fragment.
		itemView.tv_starstore_more.setOnClickListener(mFragment);
		itemView.ll_starstore0.setOnClickListener(mFragment);
		itemView.ll_starstore1.setOnClickListener(mFragment);
		itemView.ll_starstore2.setOnClickListener(mFragment);

		// The section title shows only for the group that starts at the first store.
		if (position == 0) {
			itemView.ll_title.setVisibility(View.VISIBLE);
		} else {
			itemView.ll_title.setVisibility(View.GONE);
		}
		
		// One options object, built with the jys_logo drawable, is shared by the three logo loads.
		DisplayImageOptions options = UILApplication
				.setMyShopCustomOptions2(R.drawable.jys_logo);

		ImageLoader imageLoader = ImageLoader.getInstance();

		// 第一个的显示
		try {
			// Slot 0 is never hidden: on an empty array getJSONObject throws, the exception is
			// printed, and the slot keeps whatever it showed before.
			JSONObject json = mStarStoreJsonArry.getJSONObject(position);
			itemView.ll_starstore0.setTag(json);
			itemView.ll_starstore0.setOnClickListener(mFragment);
			String productImage = json.getString("storelogo");
			
			String level = json.getString("level_icon");
			
			// The level badge is loaded from Contents.url_image plus level_icon, resized to
			// 400x400 and center-cropped, with the gold badge as a placeholder while it loads.
			Picasso.with(mContext).load(Contents.url_image + level)
			.resize(400, 400)
			.placeholder(R.drawable.ic_level_gold).centerCrop()
			.into(itemView.iv_level0);

			itemView.text_starstore_name0.setText(json.getString("storename"));
			
			imageLoader.displayImage(Contents.url_image + productImage,
					itemView.img_starstore0, options);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 第二个的显示
		if (mStarStoreJsonArry.length() - 1 <= position) {
			itemView.ll_starstore1.setVisibility(View.GONE);
			itemView.ll_starstore2.setVisibility(View.GONE);
		} else {

			try {
				itemView.ll_starstore1.setVisibility(View.VISIBLE);

				JSONObject json = mStarStoreJsonArry.getJSONObject(position + 1);
				itemView.ll_starstore1.setTag(json);
				itemView.ll_starstore1.setOnClickListener(mFragment);
				
				String productImage = json.getString("storelogo");

				String level = json.getString("level_icon");

				itemView.text_starstore_name1.setText(json
						.getString("storename"));
								
				imageLoader.displayImage(Contents.url_image + productImage,itemView.img_starstore1, options);
				
				Picasso.with(mContext).load(Contents.url_image + level)
						.resize(400, 400).placeholder(R.drawable.ic_level_gold)
						.centerCrop().into(itemView.iv_level1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// 第三个的显示
		if (mStarStoreJsonArry.length() - 2 <= position) {
			itemView.ll_starstore2.setVisibility(View.GONE);
		} else {

			try {
				itemView.ll_starstore2.setVisibility(View.VISIBLE);

				JSONObject json = mStarStoreJsonArry.getJSONObject(position + 2);
				itemView.ll_starstore2.setTag(json);
				itemView.ll_starstore2.setOnClickListener(mFragment);
				
				String productImage = json.getString("storelogo");

				String level = json.getString("level_icon");

				Picasso.with(mContext).load(Contents.url_image + level)
						.resize(400, 400).placeholder(R.drawable.ic_level_gold)
						.centerCrop().into(itemView.iv_level2);

				itemView.text_starstore_name2.setText(json
						.getString("storename"));
				
				imageLoader.displayImage(Contents.url_image + productImage,
						itemView.img_starstore2, options);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return convertView;
	}
	
	/**
	 * 显示等级图片
	 */
	private void setLevelImg(int userType, ImageView v) {

		// Maps a user type code to a level badge: 0 and 1 hide the view, and 2 to 6 show the
		// copper, silver, gold, diamond and crown badges; any other code leaves the view as it
		// was.
		switch (userType) {
		case 0:
		case 1:
			v.setVisibility(View.GONE);
			break;
		case 2:
			v.setVisibility(View.VISIBLE);
			v.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_level_copper));
			break;
		case 3:
			v.setVisibility(View.VISIBLE);
			v.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_level_silver));
			break;
		case 4:
			v.setVisibility(View.VISIBLE);
			v.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_level_gold));
			break;
		case 5:
			v.setVisibility(View.VISIBLE);
			v.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_level_diamond));
			break;
		case 6:
			v.setVisibility(View.VISIBLE);
			v.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_level_crown));
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for a view without a tag; otherwise it casts the tag to ItemTag and compares
	 * its type, so every tag set on these rows has to be an ItemTag.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView == null || convertView.getTag() == null)
			return false;
		ItemTag tag = (ItemTag) convertView.getTag();
		if (tag.type == type)
			return true;
		else
			return false;
	}

	@SuppressWarnings("unused")
	private class TypeView {
		private LinearLayout ll_left;
		private TextView tv_left_type_text;
		private TextView tv_left_type_des;
		private ImageView iv_left_type;

		private LinearLayout ll_right;
		private TextView tv_right_type_text;
		private TextView tv_right_type_des;
		private ImageView iv_right_type;

		private TextView tv_title;
	}

	/**
	 * Pairs a row type with an arbitrary payload object.
	 */
	private class ItemView {
		private int type = 0;
		@SuppressWarnings("unused")
		private Object obj;

		public ItemView(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}
	}

	/**
	 * Holds the child views of a product row, cached in ItemTag.item so that findViewById runs
	 * only when the row is inflated.
	 */
	private class RecommendView {
		TextView tv_recommend;
		ImageView iv_pic;

		TextView tv_title;
		TextView tv_price;

		TextView tv_info;
		ImageView iv_shangjia;
		ImageView iv_share;

	}

	/**
	 * Set as each row view's tag: type names the layout, item is filled for product rows and
	 * itemStarStore for store rows, and activities rows carry neither.
	 */
	public class ItemTag {
		public int type;
		RecommendView item;
		StarStoreView itemStarStore;
	}

	/**
	 * Holds the views of a store row: a title bar, three divider lines, a More link and three
	 * matching slots suffixed 0, 1 and 2, which show array indexes position, position + 1 and
	 * position + 2.
	 */
	private class StarStoreView {
		LinearLayout ll_title;

		TextView tv_line_top;
		
		TextView tv_line_1;

		TextView tv_line_2;
		
		TextView tv_starstore_more;
		LinearLayout ll_starstore0;
		ImageView img_starstore0;
		ImageView iv_level0;
		TextView text_starstore_name0;
		TextView text_des0;
		
		LinearLayout ll_starstore1;
		ImageView img_starstore1;
		ImageView iv_level1;
		TextView text_starstore_name1;
		TextView text_des1;
		
		LinearLayout ll_starstore2;
		ImageView img_starstore2;
		ImageView iv_level2;
		TextView text_starstore_name2;
		TextView text_des2;
	}
}
