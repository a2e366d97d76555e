/*
 * Shows best-selling goods as a cover image row followed by rows of two goods each, reading the
 * goods and the cover URL from static fields shared by every instance. getView sends position 0 to
 * addCoverView and any other position p to addGoodDoubleView with data index (p-1)*2, so row 1
 * shows goods 0 and 1 and row 2 shows goods 2 and 3. Both row kinds come through one recycling
 * pool, so each builder checks the ItemTag type of the offered view with isTypeCorrect and
 * inflates its own layout when the type differs. Clicks on either half reach the activity with
 * that good's JSONObject as the tag.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.SalesBestDoubleActivity;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesBestDoubleAdapter extends BaseAdapter {
	/**
	 * Public and static, so code outside this class fills it and every instance sees the same
	 * list; getCount and getView read it on each call.
	 */
	public static JSONArray visibleJsonArray = new JSONArray();//保存要显示的数据
	private Context mContext = null;
	private int mCount = 0;
	private String TAG_RECOMMEND_EXIST = "1";
	SalesBestDoubleActivity activity;
	/**
	 * URL of the cover row's image, read each time row 0 is bound.
	 */
	public static String coverImage = null;

	public SalesBestDoubleAdapter(SalesBestDoubleActivity salesBestDoubleActivity) {
		activity = salesBestDoubleActivity;
		mContext = activity;
	}

	@Override
	public int getCount() {
		// One cover row plus one row per pair, with a half-filled last row when the count is odd:
		// 4 goods give 4/2+1 = 3 rows, 5 goods give 5/2+2 = 4 rows, and an empty array still gives
		// the single cover row.
		if (visibleJsonArray.length() % 2 == 0) {
			mCount = (visibleJsonArray.length() / 2 + 1);
		}else{
			mCount = (visibleJsonArray.length() / 2 + 2);
		}
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (position == 0) {
			convertView = addCoverView(convertView);	
		}else{
			convertView = addGoodDoubleView((position-1)*2, convertView);
		}
		return convertView;
	}

	private class ItemType {
		public static final int TYPE_COVER = 0;
		public static final int TYPE_GOOD = 1;
	}

	/**
	 * Stored as every row view's tag; type records which layout the view came from, and only the
	 * matching holder field is filled.
	 */
	private class ItemTag {
		int type;
		goodDoubleView itemGood;
		goodCoverView itemCover;
	}
	
	private class goodDoubleView {
		TextView tv_title;
		FrameLayout frame_left;
		TextView tv_left_goods_name;
		TextView tv_left_price;
		TextView tv_left_sales;
		FrameLayout frame_right;
		TextView tv_right_goods_name;
		TextView tv_right_price;
		TextView tv_right_sales;
		ImageView img_left, img_right;
		LinearLayout ll_left;
		ImageView img_left_recommend_share;
		ImageView img_left_recommend_add;
		LinearLayout ll_right;
		ImageView img_right_recommend_share;
		ImageView img_right_recommend_add;
	}
	
	class goodCoverView{
		ImageView im_salebest_cover;
	}

	/**
	 * 添加封面
	 * **/
	private View addCoverView(View convertView){
		goodCoverView itemView;
		// A null view or one built for a good row cannot be reused here, so the cover layout is
		// inflated and tagged as TYPE_COVER.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_COVER)) {
			itemView = new goodCoverView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_salebest_cover, null);
			itemView.im_salebest_cover = (ImageView)convertView.findViewById(R.id.im_salebest_cover);
			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_COVER;
			itemTag.itemCover = itemView;
			convertView.setTag(itemTag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemCover;
		}
		DisplayImageOptions options = UILApplication.setOptionsDefaultType(0);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(coverImage, itemView.im_salebest_cover, options);
		return convertView;
	}

	/**
	 * 获取item view(一行2个)
	 * 
	 * @param position
	 * @param convertView
	 */
	private View addGoodDoubleView(int position, View convertView) {
		// position is the data index of the left good; since getView passes (row-1)*2, it is
		// always even.
		final goodDoubleView itemView;
		if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_GOOD)) {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemGood;
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_good_double, null);
			itemView = new goodDoubleView();
			//左
			itemView.frame_left = (FrameLayout) convertView.findViewById(R.id.frame_left);
			itemView.tv_left_goods_name = (TextView) convertView.findViewById(R.id.tv_left_goods_name);
			itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
			itemView.tv_left_sales = (TextView) convertView.findViewById(R.id.tv_left_sales);
			//右
			itemView.tv_right_goods_name = (TextView) convertView.findViewById(R.id.tv_right_goods_name);
			itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
			itemView.tv_right_sales = (TextView) convertView.findViewById(R.id.tv_right_sales);
			itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
			itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
			
			//左分享、增加
			itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
			
			itemView.img_left_recommend_share = (ImageView) convertView.findViewById(R.id.img_left_share);
			itemView.img_left_recommend_add = (ImageView) convertView.findViewById(R.id.img_left_add);
			//右分享、增加
			itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			
			itemView.img_right_recommend_share = (ImageView) convertView.findViewById(R.id.img_right_share);
			itemView.img_right_recommend_add = (ImageView) convertView.findViewById(R.id.img_right_add);
			itemView.frame_right = (FrameLayout) convertView.findViewById(R.id.frame_right);
			
			// Fonts are set only on a fresh inflate; recycled rows keep them.
			FontUtil.setFont(itemView.tv_left_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_goods_name, activity, "fonts/zhunyuan.ttf");
			
			FontUtil.setFont(itemView.tv_right_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_goods_name, activity, "fonts/zhunyuan.ttf");

			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_GOOD;
			itemTag.itemGood = itemView;
			convertView.setTag(itemTag);
		}
		// getString throws JSONException when a key is missing, which skips the remaining steps
		// and leaves those fields showing whatever the recycled view held before.
		try {
			//左
			JSONObject goodData = visibleJsonArray.getJSONObject(position);
			String productImage = goodData.getString("img_url");
			itemView.tv_left_goods_name.setText(goodData.getString("title"));//商品名称
			itemView.tv_left_price.setText("￥" + goodData.getString("sell_price"));
			itemView.tv_left_sales.setText((activity.getString(R.string.search_sale_tip) + goodData.getString("sales")));
			itemView.ll_left.setTag(goodData);
			itemView.ll_left.setOnClickListener(activity);
			
			// The add and share icons carry the data index into visibleJsonArray rather than the
			// JSONObject.
			itemView.img_left_recommend_add.setTag(position);// 加入购物车
			itemView.img_left_recommend_share.setTag(position);// 分享
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.img_left, options);

			//右
			if ((visibleJsonArray.length()-1)<=position) {
				itemView.ll_right.setVisibility(View.GONE);
			}else{
				itemView.ll_right.setVisibility(View.VISIBLE);
				JSONObject goodData2 = visibleJsonArray.getJSONObject(position+1);
				itemView.img_right.setTag(position+1);
				productImage = goodData2.getString("img_url");
				itemView.tv_right_goods_name.setText(goodData2.getString("title"));//商品名称
				itemView.tv_right_price.setText("￥" + goodData2.getString("sell_price"));
				itemView.tv_right_sales.setText((activity.getString(R.string.search_sale_tip) + goodData2.getString("sales")));
				itemView.ll_right.setTag(goodData2);
				itemView.ll_right.setOnClickListener(activity);
				
				itemView.img_right_recommend_add.setTag(position+1);// 加入购物车
				itemView.img_right_recommend_share.setTag(position+1);// 分享
				imageLoader.displayImage(productImage, itemView.img_right, options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/*
	 * 判断item view type是否正确
	 */
	private boolean isTypeCorrect(View view, int type) {
		// A view with no ItemTag, or whose type differs from the requested kind, counts as not
		// reusable.
		if (view == null || view.getTag() == null
				|| ((ItemTag) view.getTag()).type != type) {
			return false;
		}
		return true;
	}

}
