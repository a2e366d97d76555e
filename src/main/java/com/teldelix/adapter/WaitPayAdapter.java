/*
 * Shows order rows with product image, name, price, quantity, order time, consignee and order
 * number, plus visible tv_close and tv_pay buttons wired to the MyBuyFragment passed in. getView
 * writes the row's current position into its order object and hands that object to both buttons as
 * a tag. The fragment can then act on the order and later call remove with that position. Tapping
 * the row itself opens ActOrderInfo2 with the orderNo.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.teldelix.activity.MyBuyFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WaitPayAdapter extends BaseAdapter {
	
	private JSONArray mItems;
	
	JSONObject item;
    
    private Context mContext;
    
    private LayoutInflater inflater;
    
    /**
     * setOnClickListener accepts this field, so MyBuyFragment implements View.OnClickListener; it
     * is the listener for both buttons in every row.
     */
    private MyBuyFragment fragment;
    
    private ImageLoader mImageLoader;
    
	public WaitPayAdapter(MyBuyFragment fra) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.fragment = fra;
		mImageLoader = BaseActivity.mImageLoader;
	}

    @Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// An out-of-range index makes JSONArray.get throw, and that is answered with null, as
			// is a null array.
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
	 * JSONArray.remove exists only from API 19, hence the KITKAT target. Positions after the
	 * removed one shift down: removing index 1 of three moves the old index 2 to 1. Its stored
	 * position key still reads 2 until getView binds it again after notifyDataSetChanged.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}
	
	public void addJsonArray(JSONArray array) {
		// Does not notify observers, so the caller has to trigger the redraw.
		mItems = array; 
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
		TextView tv_close;
		TextView tv_pay;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only JSONException from get or put is caught; any other exception thrown while binding
		// reaches the list.
		try {
			ViewHolder holder;
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpay_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.orderNo = (TextView) convertView.findViewById(R.id.tv_orderno);
				holder.consignee = (TextView) convertView.findViewById(R.id.consignee);
				holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				holder.tv_close = (TextView) convertView.findViewById(R.id.tv_close);
				holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				// Both buttons are shown once on inflation and never hidden by getView.
				holder.tv_close.setVisibility(View.VISIBLE);
				holder.tv_pay.setVisibility(View.VISIBLE);
				
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.orderNo, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.consignee, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.addtime, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_close, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holder.tv_pay, mContext, "fonts/zhunyuan.ttf");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (item != null) {
				// optString turns a missing key into an empty string, so a partial order still
				// binds, with empty values after each label.
				final String url = item.optString("productImage_300_300");
				final CharSequence title = item.optString("product");
				final String orderNo =  item.optString("orderNo");
				holder.mTitle.setText(title);
				mImageLoader.displayImage(url, holder.mHttpImage);
				holder.mPrice.setText("价格：" + item.optString("productPrice"));
				holder.mCount.setText("数量：" + item.optString("quantity"));
				holder.addtime.setText("下单时间：" + item.optString("addtime"));
				holder.consignee.setText("收货人：" + item.optString("consignee"));
				holder.orderNo.setText("订单编号：" +orderNo);
				// The put changes the object stored in mItems itself and is repeated on every
				// bind, which keeps the key current after rows move. Both buttons get the same tag
				// and listener, so the fragment can tell close from pay only by the clicked view.
				item.put("position", position);
				holder.tv_close.setTag(item);
				holder.tv_close.setOnClickListener(fragment);
				item.put("position", position);
				holder.tv_pay.setTag(item);
				holder.tv_pay.setOnClickListener(fragment);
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
		} catch (JSONException e) {
		}
		return convertView;
	}
}
