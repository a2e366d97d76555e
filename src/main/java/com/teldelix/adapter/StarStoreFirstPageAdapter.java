/*
 * Flattens three separately loaded data sets into one list: a header from the store info object,
 * category rows of four and goods rows of two. Each setter replaces its set and redraws, so the
 * sets may arrive in any order. The header row is always present and binds its click targets even
 * before the info arrives. getItemViewType and getView derive each row's kind and first index from
 * its position and the number of category rows, and the bound views report clicks to the activity.
 */
package com.teldelix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ShopShowActivity;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星店首页: row 0 the store's header, then its categories four to a row, then its goods two to a
 * row. Clicks go to the activity: the header (rl_shop, tv_shop_detail, tv_shop_label), a category
 * (ll_type_0..3, tagged with the category's JSONObject) and a product (ll_left, ll_right, tagged
 * with its index in the goods as text).
 */
public class StarStoreFirstPageAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CATEGORY = 1;
	private static final int TYPE_GOODS = 2;
	private static final int[] TYPE_IDS = { R.id.ll_type_0, R.id.ll_type_1, R.id.ll_type_2, R.id.ll_type_3 };

	private ShopShowActivity activity;
	private JSONObject infoJsonObject = null;
	private JSONArray typeJsonArray = new JSONArray();
	private JSONArray goodsJsonArray = new JSONArray();

	public StarStoreFirstPageAdapter(ShopShowActivity activity) {
		this.activity = activity;
	}

	public void setStarShopInforData(JSONObject info) {
		infoJsonObject = info;
		notifyDataSetChanged();
	}

	public void setStarShopTypeData(JSONArray types) {
		typeJsonArray = types;
		notifyDataSetChanged();
	}

	public void setStarGoodsData(JSONArray goods) {
		goodsJsonArray = goods;
		notifyDataSetChanged();
	}

	private int typeRows() {
		// Ceiling division by four: 0 categories give 0 rows, 4 give 1 and 5 give 2.
		return (typeJsonArray.length() + 3) / 4;
	}

	@Override
	public int getCount() {
		// The header plus the category rows plus the goods rows, rounded up by two. For example, 5
		// categories and 3 goods give 1 + 2 + 2 = 5 rows.
		return 1 + typeRows() + (goodsJsonArray.length() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the three TYPE_ values, so that a recycled view is only handed to a row
		// of the same kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEADER;
		}
		// Positions 1 to typeRows() are categories. With 2 category rows, goods start at position
		// 3.
		return position <= typeRows() ? TYPE_CATEGORY : TYPE_GOODS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			int layout = type == TYPE_HEADER ? R.layout.item_starstore_header
					: type == TYPE_CATEGORY ? R.layout.item_starstore_type : R.layout.item_starstore_goods;
			convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
		}
		try {
			if (type == TYPE_HEADER) {
				bindHeader(convertView);
			} else if (type == TYPE_CATEGORY) {
				// Row 1 starts at category 0 and row 2 starts at category 4.
				bindTypes(convertView, (position - 1) * 4);
			} else {
				// With 2 category rows, position 3 gives goods 0 and 1, and position 4 gives goods
				// 2 and 3.
				int index = (position - 1 - typeRows()) * 2;
				bindGoods(convertView.findViewById(R.id.ll_left), index);
				bindGoods(convertView.findViewById(R.id.ll_right), index + 1);
			}
		} catch (JSONException e) {
			// A missing key stops the rest of this row's binding. The row is still returned,
			// partly filled.
			e.printStackTrace();
		}
		return convertView;
	}

	private void bindHeader(View view) throws JSONException {
		view.findViewById(R.id.rl_shop).setOnClickListener(activity);
		view.findViewById(R.id.tv_shop_detail).setOnClickListener(activity);
		view.findViewById(R.id.tv_shop_label).setOnClickListener(activity);
		// The listeners are set before this check, so the header stays clickable while the info is
		// still loading.
		if (infoJsonObject == null) {
			return;
		}
		JSONObject storeInfo = infoJsonObject.getJSONObject("StoreInfo");
		((TextView) view.findViewById(R.id.tv_shop_name)).setText(storeInfo.getString("StoreName"));
		((TextView) view.findViewById(R.id.tv_shop_area)).setText(storeInfo.getString("storeArea"));
		ImageLoader.getInstance().displayImage(storeInfo.getString("Logo"),
				(ImageView) view.findViewById(R.id.iv_shop), UILApplication.setMyShopCustomOptions2(R.drawable.jys_logo));
		JSONArray backgrounds = infoJsonObject.getJSONArray("ListBackgroundImgs");
		// Only the first background image is used; with none, the background view keeps its
		// current image.
		if (backgrounds.length() > 0) {
			ImageLoader.getInstance().displayImage(backgrounds.getJSONObject(0).getString("ImgUrl"),
					(ImageView) view.findViewById(R.id.iv_shop_bg), UILApplication.setOptions());
		}
	}

	private void bindTypes(View view, int first) throws JSONException {
		for (int i = 0; i < TYPE_IDS.length; i++) {
			View type = view.findViewById(TYPE_IDS[i]);
			// Slots past the last category turn INVISIBLE rather than GONE, so the remaining slots
			// keep their places in the row of four.
			if (first + i >= typeJsonArray.length()) {
				type.setVisibility(View.INVISIBLE);
				continue;
			}
			JSONObject category = typeJsonArray.getJSONObject(first + i);
			type.setVisibility(View.VISIBLE);
			((TextView) type.findViewById(R.id.tv_type)).setText(category.getString("name"));
			// The tag is reset on each bind, so a recycled slot never carries the category it
			// showed before.
			type.setTag(category);
			type.setOnClickListener(activity);
		}
	}

	private void bindGoods(View view, int index) throws JSONException {
		if (index >= goodsJsonArray.length()) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		JSONObject goods = goodsJsonArray.getJSONObject(index);
		view.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_goods_name)).setText(goods.getString("productName"));
		((TextView) view.findViewById(R.id.tv_goods_price)).setText(activity.getString(R.string.common_money_unit)
				+ goods.getString("productPrice"));
		ImageLoader.getInstance().displayImage(goods.getString("productImage_300_300"),
				(ImageView) view.findViewById(R.id.img_goods), UILApplication.setOptions());
		// Tagged on each bind, because a recycled cell may have held another index.
		view.setTag(String.valueOf(index));
		view.setOnClickListener(activity);
	}
}
