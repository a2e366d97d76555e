/*
 * Shows the goods of an order confirmation as rows built from a JSON array given through
 * addJsonArray, which also refreshes the list; until then the count is zero. getView reuses rows
 * through a ViewHolder kept in the view tag and writes the title, unit price, color, memory and
 * sales lines. It loads the product image through the shared loader from BaseActivity. The
 * displayedImages list records each image URI that has finished loading once, so only the first
 * appearance of an image fades in.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UiUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ConfirmListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private JSONArray mItems;
	/**
	 * Formats prices with exactly two decimals, at least one integer digit and no grouping: 12.5
	 * becomes "12.50" and 0.5 becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("########0.00");

	private ImageLoader mImageLoader;

	/**
	 * Synchronized list shared by the load callback of every row; entries are only ever added
	 * here, one per distinct image URI.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
	public ConfirmListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw array element, or null after showing a toast when the index cannot be
		// read.
		Object o = null;
		try {
			o = mItems.get(position);
		} catch (JSONException e) {
			UiUtils.ToastMessage(mContext, "Item 解析失败。");
			e.printStackTrace();
		}
		return o;
	}

	public void addJsonArray(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_confirmlist_item, null);
			holder = new ViewHolder();

			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mCount = (TextView) convertView.findViewById(R.id.tv_num);
			holder.mColor = (TextView) convertView.findViewById(R.id.tv_color);
			holder.mNeiCun = (TextView) convertView.findViewById(R.id.tv_neicun);

			convertView.setTag(holder);

			// The normal typeface is applied to the row only when it is newly inflated.
			TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_NORMAL);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 加载数据
		int currentPosition = position;

		if (mItems != null) {

			try {
				// getString throws for any missing key; the rest of the binding is then skipped,
				// and the recycled row keeps its earlier text and image.
				item = mItems.getJSONObject(currentPosition);

				String imgUrlString = item.getString("img_url"); // 产品图片链接
				String zhaiyaoString = item.getString("title"); // 产品摘要
				String colorString = item.getString("color_title"); // 颜色
				String unitString = item.getString("unit_title"); // 内存
				String priceString = item.getString("currentPrice"); // 产品单价
				String amountString = item.getString("goodsnum"); // 销售量

				holder.mTitle.setText(zhaiyaoString);

				// 单价如果获取不到的话，就不显示了
				if (!TextUtils.isEmpty(priceString)) {
					Double price = Double.parseDouble(priceString);
					holder.mPrice.setText("单价：" + df.format(price));
				} else {
					holder.mPrice.setText("");
				}

				// Each optional line is cleared when empty, so a recycled row does not keep the
				// previous product's text.
				if (!TextUtils.isEmpty(colorString)) {
					holder.mColor.setText("颜色：" + colorString);
				} else {
					holder.mColor.setText("");
				}
				if (!TextUtils.isEmpty(unitString)) {
					holder.mNeiCun.setText("内存：" + unitString);
				} else {
					holder.mNeiCun.setText("");
				}
				if (!TextUtils.isEmpty(amountString)) {
					holder.mCount.setText("销量：" + amountString);
				} else {
					holder.mCount.setText("");
				}

				mImageLoader.displayImage(imgUrlString, holder.mHttpImage, BaseActivity.mOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							// The fade runs only the first time a URI completes; later displays of
							// the same image, for example after scrolling back, appear at once.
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
		} else {
			mItems = null;
		}
		return convertView;
	}

	/**
	 * Holds the JSON object of the row bound most recently; every getView call overwrites it.
	 */
	JSONObject item;

	class ViewHolder {

		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mColor;
		TextView mNeiCun;
	}

}
