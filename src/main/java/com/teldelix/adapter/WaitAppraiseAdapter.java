/*
 * Binds a JSONArray of order objects to list rows that show product image, product name, order
 * number, consignee and order time, and opens ActOrderInfo2 with the row's orderNo when a row is
 * tapped. addJsonArray supplies the data and getCount sizes the list from it. getView recycles
 * rows through a ViewHolder kept in the view tag. The field item is overwritten by every getView
 * call.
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
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WaitAppraiseAdapter extends BaseAdapter {
	
	private JSONArray mItems;
	
	/**
	 * Holds only the object of the latest getView call. Each click listener captures its own
	 * orderNo, so later binds do not change which order an earlier row opens.
	 */
	JSONObject item;
    
    private Context mContext;
    
    private LayoutInflater inflater; 
    
    private ImageLoader mImageLoader;
    
	public WaitAppraiseAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Read once from BaseActivity's static field at construction, so this adapter does not see
		// a later reassignment of that field.
		mImageLoader = BaseActivity.mImageLoader;
	}

    @Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		// JSONArray.get throws for an index out of range, and a null array throws too; both cases
		// yield null.
		try {
			return mItems.get(position);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the data without notifying observers, so the list redraws only after
	 * notifyDataSetChanged or a fresh layout pass.
	 */
	public void addJsonArray(JSONArray array) {
		mItems = array; 
	}
	
	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		public TextView orderNo;
		public TextView consignee;
		public TextView addtime ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// The item is read before inflating. A JSON error is swallowed by the catch below, and
			// binding stops at a missing product or orderNo key.
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitappraise_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.orderNo = (TextView) convertView.findViewById(R.id.tv_orderno);
				 holder.consignee  = (TextView) convertView.findViewById(R.id.consignee);
				    holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				    // Fonts are set only when a row is first inflated; recycled rows keep them and
				    // reach their views through the tag.
				    FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				    FontUtil.setFont(holder.consignee, mContext, "fonts/xiyuan.ttf");
				    FontUtil.setFont(holder.addtime, mContext, "fonts/xiyuan.ttf");
					FontUtil.setFont(holder.orderNo, mContext, "fonts/xiyuan.ttf");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (item != null) {
				// optString gives an empty string for a missing key, so a row with no image key
				// still binds its text.
				final String uri = item.optString("productImage_300_300");
				final CharSequence title = item.getString("product");
				final String orderNo =  item.getString("orderNo");
				holder.mTitle.setText(title);
					holder.orderNo.setText("订单编号：" +orderNo);
						holder.addtime.setText("下单时间：" + item.optString("addtime"));
				holder.consignee.setText("收货人：" + item.optString("consignee"));
				mImageLoader.displayImage(uri, holder.mHttpImage);
				// A new listener is set on every bind, so a recycled row opens the order it now
				// shows.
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
		}
		return convertView;
	}
}
