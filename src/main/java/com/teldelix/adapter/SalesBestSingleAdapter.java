/*
 * Shows best-selling goods as a cover image row followed by one good per row, with the goods array
 * and cover URL held in static fields shared by every instance. getView sends position 0 to
 * addCoverView and position p to addGoodSingleView with data index p-1. Cover and good rows come
 * through one recycling pool, so each builder checks the ItemTag type of the offered view and
 * inflates its own layout when the type differs. Tapping a good's area hands its JSONObject to the
 * activity through the view tag.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.SalesBestSingleActivity;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesBestSingleAdapter extends BaseAdapter {

	/**
	 * Public and static: filled from outside this class and read by getCount and getView on each
	 * call.
	 */
	public static JSONArray visibleJsonArray = new JSONArray();//保存要显示的数据
	private Context mContext = null;
	SalesBestSingleActivity activity;
	public static String coverImage = null;

	public SalesBestSingleAdapter(SalesBestSingleActivity salesBestSingleActivity) {
		activity = salesBestSingleActivity;
		mContext = activity;
	}

	@Override
	public int getCount() {
		// One extra row for the cover, so an empty array still yields one row and 3 goods yield 4.
		return visibleJsonArray.length()+1;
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
			// row 0 is the cover, so goods start at index 0 of the data
			convertView = addGoodSingleView((position - 1), convertView);
		}
		return convertView;
	}

	private class ItemType {
		public static final int TYPE_COVER = 0;
		public static final int TYPE_GOOD = 1;
	}

	/**
	 * Stored as every row view's tag; type says which layout the view holds, and only the matching
	 * holder field is set.
	 */
	private class ItemTag {
		int type;
		goodSingleView itemGood;
		goodCoverView itemCover;
	}
	
	private class goodSingleView {
		FrameLayout fr_goods;
		TextView tv_goods_name;
		ImageView img_goods;
		TextView tv_goods_price;
		TextView tv_goods_sales;
		ImageView img_goods_share;
		ImageView img_goods_add;
	}
	
	class goodCoverView{
		ImageView im_salebest_cover;
	}

	/**
	 * 添加封面
	 * **/
	private View addCoverView(View convertView){
		goodCoverView itemView;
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
	 * 获取item view(一行1个)
	 * 
	 * @param position
	 * @param convertView
	 */
	private View addGoodSingleView(int position, View convertView) {
		final goodSingleView itemView;
		// Only a view built for a good row is reused; null or a cover view leads to a fresh
		// inflate, which is also the only time fonts are applied.
		if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_GOOD)) {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemGood;
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_good_single, null);
			itemView = new goodSingleView();
			itemView.fr_goods = (FrameLayout) convertView.findViewById(R.id.fr_goods);//商品区域
			itemView.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);//商品图片
			itemView.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);//商品价格
			itemView.tv_goods_sales = (TextView) convertView.findViewById(R.id.tv_goods_sales);//商品销量
			itemView.img_goods_add = (ImageView) convertView.findViewById(R.id.img_goods_add);//加入购物车
			itemView.img_goods_share = (ImageView) convertView.findViewById(R.id.img_goods_share);//分享
			itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);//商品名称

			FontUtil.setFont(itemView.tv_goods_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_goods_name, activity, "fonts/zhunyuan.ttf");
			
			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_GOOD;
			itemTag.itemGood = itemView;
		
			convertView.setTag(itemTag);
		}
		try {
			JSONObject goodData = visibleJsonArray.getJSONObject(position);
			// This index tag is replaced a few steps later by the JSONObject, so the click handler
			// receives the good itself.
			itemView.fr_goods.setTag(position);
			// getString throws JSONException when img_y or a later key is missing; the catch then
			// leaves the remaining fields with the recycled row's old values.
			String productImage = goodData.getString("img_y");
			itemView.tv_goods_name.setText(goodData.getString("title"));//商品名称
			itemView.tv_goods_price.setText("￥" + goodData.getString("sell_price"));
			// Sales text is the tip string, the sales value, then the stock unit string.
			itemView.tv_goods_sales.setText((activity.getString(R.string.search_sale_tip) + goodData.getString("sales") + activity.getString(R.string.addgoods_stock_unit)));
			itemView.fr_goods.setTag(goodData);
			itemView.fr_goods.setOnClickListener(activity);
			
			DisplayImageOptions options = UILApplication.setOptionsDefaultType(4);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.img_goods, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/*
	 * 判断item view type是否正确
	 */
	private boolean isTypeCorrect(View view, int type) {
		if (view == null || view.getTag() == null
				|| ((ItemTag) view.getTag()).type != type) {
			return false;
		}
		return true;
	}

}
