/*
 * Lists orders with price, quantity, specs, consignee and order time from the array set by
 * addJsonArray, and can work with any Context. getView builds or reuses a row through its
 * ViewHolder, fills every field, and sets a click listener that opens ActOrderInfo2 with the row's
 * order number. Every field except specs is read with getString, so a row whose object lacks one
 * of those keys stops binding at that key. addJsonArray does not refresh the list on its own.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RefundFAdapter extends BaseAdapter 
{	
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private Context mContext;
	private JSONArray mItems;
	// Holds the object bound by the latest getView call, overwritten for each row.
	JSONObject item;
	
	public RefundFAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Read once from BaseActivity's static loader when the adapter is built.
		mImageLoader = BaseActivity.mImageLoader;
	}
	
	@Override
	public int getCount() {
		
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int arg0) {
		
		// Always null; rows are reached only through getView.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}
	
	public void addJsonArray(JSONArray jarray)
	{
		// Stores the array only; the caller has to call notifyDataSetChanged afterwards.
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
				convertView = inflater.inflate(R.layout.layout_waitpayf_item,null);
				holders = new ViewHolder();
				holders.mHttpImage = (ImageView)convertView.findViewById(R.id.http_image);
				holders.mTitle = (TextView)convertView.findViewById(R.id.title);
				holders.mPrice = (TextView)convertView.findViewById(R.id.price);
				holders.mCount = (TextView)convertView.findViewById(R.id.count);
				holders.mSpecs = (TextView)convertView.findViewById(R.id.specs);
				holders.consignee = (TextView)convertView.findViewById(R.id.consignee);
				holders.addtime = (TextView)convertView.findViewById(R.id.addtime);
				holders.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
				holders.tv_orderno=(TextView) convertView.findViewById(R.id.tv_orderno);
				// Made visible once when the row is inflated and never changed during binding, so
				// every row shows the tip.
				holders.tv_tip.setVisibility(View.VISIBLE);
				
				FontUtil.setFont(holders.tv_orderno, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.consignee, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.addtime, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holders.tv_tip, mContext, "fonts/xiyuan.ttf");
				
				convertView.setTag(holders);
			}
			else
			{
				holders = (ViewHolder)convertView.getTag();
			}
			
			if(item != null)
			{
				// getString throws JSONException for a missing key, and the outer catch then skips
				// the remaining fields and the listener, so the row keeps values from its last
				// complete bind.
				String url = item.getString("productImage_300_300");
				String title = item.getString("product");
				final String orderNo = item.getString("orderNo");
				holders.tv_orderno.setText("订单号："+item.getString("orderNo"));
				holders.mTitle.setText((CharSequence)title);
				
				mImageLoader.displayImage(url, holders.mHttpImage);
				holders.addtime.setText("下单时间："+item.getString("addtime"));
				holders.consignee.setText("收货人："+item.getString("consignee"));
				// For example, productPrice "12.5" shows as 价格：12.5.
				holders.mPrice.setText("价格："+item.getString("productPrice"));
				holders.mCount.setText("数量："+item.getString("quantity"));
				
				// A missing "specs" key reads as empty, so the specs line is hidden and the click
				// listener below is still set.
				String colors = item.optString("specs");
				
				if(TextUtils.isEmpty(colors))
				{
					holders.mSpecs.setVisibility(View.GONE);
				}
				else
				{
					holders.mSpecs.setVisibility(View.VISIBLE);
					holders.mSpecs.setText((CharSequence)colors);
				}
				
				// Set on each complete bind, replacing the listener the recycled view carried, so
				// a click targets the order captured above.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						try
						{
							// Any failure to open the details screen is swallowed silently.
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
	
	// Row widgets found once at inflation and reused through the view's tag.
	class ViewHolder 
	{
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView consignee;
		TextView addtime;
		TextView tv_tip;
		TextView tv_orderno;
	}

}
