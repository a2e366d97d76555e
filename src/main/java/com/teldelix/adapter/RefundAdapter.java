/*
 * Lists refund orders for a fragment, one row per JSONObject in the array set by addJsonArray.
 * getView builds or reuses a row through its ViewHolder and fills the status, product name, order
 * number, order time, consignee and image. It then makes the whole row open ActOrderInfo2 for that
 * order number. addJsonArray does not notify the list, while remove does.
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
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class RefundAdapter extends BaseAdapter 
{	
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private Context mContext;
	private JSONArray mItems;
	JSONObject item;
	
	
	public RefundAdapter(BaseFragment fragment)
	{
		// getActivity returns null if the fragment is not attached yet, so the adapter must be
		// built after attachment.
		mContext = fragment.getActivity();
		inflater = LayoutInflater.from(mContext);
		mImageLoader = BaseActivity.mImageLoader;
	}
	
	

	@Override
	public int getCount() {		
		// No rows until an array has been set.
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int arg0) {
		
		Object obj = null;
		try
		{
			// An out-of-range position throws inside the try and gives null.
			obj = mItems.get(arg0);
		}
		catch(Exception exp)
		{
			
		}
		return obj;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}
	
	public void remove(int pos)
	{
		// Needs an array set first, and refreshes the list itself.
		mItems.remove(pos);
		notifyDataSetChanged();
	}
	
	public void addJsonArray(JSONArray jarray)
	{
		// Only stores the array; the caller must call notifyDataSetChanged for the list to show
		// it.
		mItems = jarray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			item = (JSONObject)mItems.get(position);
			ViewHolder holders;
			if(convertView == null)
			{
				// Inflated with no parent, which is why the class suppresses the InflateParams
				// warning.
				convertView = inflater.inflate(R.layout.layout_refund_item,null);
				holders = new ViewHolder();
				holders.mHttpImage = (ImageView)convertView.findViewById(R.id.http_image);
				holders.mTitle = (TextView)convertView.findViewById(R.id.title);
				holders.tv_finish = (TextView)convertView.findViewById(R.id.tv_finish);
				holders.orderNo = (TextView) convertView.findViewById(R.id.tv_orderno);
				holders.consignee = (TextView) convertView.findViewById(R.id.consignee);
				holders.addtime = (TextView) convertView.findViewById(R.id.addtime);
				
				FontUtil.setFont(holders.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.tv_finish, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.orderNo, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.consignee, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(holders.addtime, mContext, "fonts/zhunyuan.ttf");
				
				
				convertView.setTag(holders);
			}
			else
			{
				holders = (ViewHolder)convertView.getTag();
			}
			
			// Row fields are filled from the item's keys in order. A missing key other than addtime or
			// consignee throws, the catch ends binding, and the remaining fields keep their recycled values.
			if(item != null)
			{
				String url = item.getString("productImage_300_300");
				String status = item.getString("orderStatusName");
				holders.tv_finish.setText((CharSequence)status);
				String title = item.getString("product");
				// Final so the click listener can capture it; a row with orderNo "A1" opens the
				// details screen with extra "orderNo" set to "A1".
				final String orderNo = item.getString("orderNo");
				holders.mTitle.setText((CharSequence)title);
				holders.orderNo.setText("订单编号："+orderNo);
				holders.addtime.setText("下单时间："+item.optString("addtime"));
				holders.consignee.setText("收货人："+item.optString("consignee"));
				
				mImageLoader.displayImage(url, holders.mHttpImage);
				// A new listener replaces the recycled view's old one on each complete bind, so a
				// click opens the order bound last to this view.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						try
						{
							// Any failure to start the details screen is swallowed, and the click
							// does nothing.
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							mContext.startActivity(intent);
						}
						catch(Exception exp)
						{
							
						}
					}
				});
			}
			
		}
		catch(Exception exp)
		{
			
		}
		return convertView;
	}
	
	/**
	 * Row widgets found once at inflation and kept in the view's tag.
	 */
	class ViewHolder 
	{
		ImageView mHttpImage;
		TextView mTitle;
		TextView tv_finish;
		public TextView orderNo,consignee,addtime;
	}
	
	
	

}
