/*
 * Shows order rows with product image, name, price, quantity, order time, consignee and order
 * number, and opens ActOrderInfo2 with the orderNo when a row is tapped. It reuses the
 * layout_waitpay_item row layout but hides that layout's tv_delivery button and line_view divider.
 * addJsonArray swaps the data and notifies the list. getView recycles rows through a ViewHolder in
 * the view tag, and a failed bind clears the row's text and click action.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WaitDeliveryAdapter extends BaseAdapter {
	
	private JSONArray mItems;
	
	JSONObject item;
    
    private Context mContext;
    
    private LayoutInflater inflater;
    
    private ImageLoader mImageLoader;
    
    BaseFragment fragment;
    
	public WaitDeliveryAdapter(BaseFragment fra) {
		// The fragment must already be attached to an activity here, because the context taken
		// from it drives inflation, fonts and the order screen Intent.
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		fragment = fra;
		mImageLoader = BaseActivity.mImageLoader;
	}

    @Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data cannot be read through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addJsonArray(JSONArray array) {
		mItems = array;
		// Notifies observers, so the list redraws with the new array right away.
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		public TextView orderNo;
		TextView consignee;
		TextView addtime;
		TextView tv_delivery;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				// Inflated with no parent. Hiding tv_delivery and line_view once here is enough,
				// because nothing in getView makes them visible again.
				convertView = inflater.inflate(R.layout.layout_waitpay_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.orderNo = (TextView) convertView.findViewById(R.id.tv_orderno);
				holder.consignee = (TextView) convertView
						.findViewById(R.id.consignee);
				holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				holder.tv_delivery.setVisibility(View.GONE);
				convertView.findViewById(R.id.line_view).setVisibility(View.GONE);
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.orderNo, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.consignee, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.addtime, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_delivery, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (item != null) {
				// All keys must be present; getString throws on a missing one, and the row's text
				// and click listener are then cleared.
				final String url = item.getString("productImage_300_300");
				final CharSequence title = item.getString("product");
				final String orderNo =  item.getString("orderNo");
					
				holder.mTitle.setText(title);
				mImageLoader.displayImage(url, holder.mHttpImage);
				
				// getString coerces non-string values, so a productPrice of 12.5 shows as 价格：12.5
				// and a quantity of 2 as 数量：2.
				holder.mPrice.setText("价格：" + item.getString("productPrice"));
				
				holder.mCount.setText("数量：" + item.getString("quantity"));
				
				holder.addtime.setText("下单时间：" + item.getString("addtime"));
				
				holder.consignee.setText("收货人：" + item.getString("consignee"));
				holder.orderNo.setText("订单编号：" +orderNo);
				// Replaced on every bind, so a recycled row opens the order it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
		                    intent.putExtra("orderNo", orderNo);
		                    mContext.startActivity(intent);
						} catch (Exception e) {
						}
	                }
				});
			}
			
		} catch (Exception e) {
			// Runs for a missing key or a bad position. Clearing the text and the listener stops a
			// recycled row from showing and opening the previous order. The instanceof check also
			// covers a null view and a view tagged with no holder.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				ViewHolder h = (ViewHolder) convertView.getTag();
				h.mTitle.setText("");
				h.mPrice.setText("");
				h.mCount.setText("");
				h.addtime.setText("");
				h.consignee.setText("");
				h.orderNo.setText("");
				convertView.setOnClickListener(null);
			}
		}
		
		return convertView;
	}
}
