/*
 * Lists refund order rows for a fragment from a JSONArray set by addJsonArray, showing product
 * image, title, price, quantity and order number, and opening ActOrderInfo2 with that order number
 * when a row is tapped. The context comes from fragment.getActivity() in the constructor, so the
 * fragment must be attached by then. Each getView reads its row object into the shared item field,
 * builds or reuses a holder, then binds from item.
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class SellRefundAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private JSONArray mItems;// 缓存的数据
	private Context mContext;
	// Holds the last row object read; if reading the current position throws, it keeps the
	// previous row's object, which is then bound again.
	JSONObject item;
	private BaseFragment fragment;

	public SellRefundAdapter(BaseFragment item)
	{
		this.mContext = item.getActivity();
		inflater = LayoutInflater.from(mContext);
		fragment=item;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount()
	{
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position)
	{
		try
		{
			return mItems.get(position);
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// On a JSONException this returns the position boxed as an Integer rather than the row, so
		// callers cannot assume a JSONObject.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void addJsonArray(JSONArray array)
	{
		this.mItems = array;
		
		notifyDataSetChanged();
	}
	public void remove(int position)
	{
		mItems.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try 
		{
			// The cast assumes every entry is a JSON object; any other value throws
			// ClassCastException, which this catch does not handle.
			item=(JSONObject) mItems.get(position);
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
			holder = new ViewHolder();
			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mColors = (TextView) convertView.findViewById(R.id.colors);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mSize = (TextView) convertView.findViewById(R.id.size);
			holder.mCount = (TextView) convertView.findViewById(R.id.count);
			holder.mRefundState = (TextView) convertView.findViewById(R.id.refund_state);
			holder.mOddNumber = (TextView) convertView.findViewById(R.id.odd_number);
			FontUtil.setFont(holder.mColors, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mSize, mContext, "fonts/xiyuan.ttf");
			// The refund state and order number use a different font from the product fields
			// above.
			FontUtil.setFont(holder.mRefundState, mContext, "fonts/zhunyuan.ttf");
			FontUtil.setFont(holder.mOddNumber, mContext, "fonts/zhunyuan.ttf");
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		try
		{
			// Null only when no row object has been read successfully yet.
			if(item!=null)
			{
				String url= item.getString("productImage_300_300");
				final String title= item.getString("product");
				final String orderNo= item.getString("orderNo");
				holder.mTitle.setText(title);
				mImageLoader.displayImage(url, holder.mHttpImage);
				holder.mColors.setText("颜色：" + item.getString("paymentid"));
				holder.mPrice.setText("价格：" + item.getString("productPrice"));
				holder.mSize.setText("尺码：" + item.getString("paymentid"));
				holder.mCount.setText("数量："+ item.getString("quantity"));
				holder.mOddNumber.setText(orderNo);
				// A fresh listener is set on each bind and captures this row's orderNo, so a
				// recycled view opens the order it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						try 
						{
							Intent in= new Intent(mContext,ActOrderInfo2.class);
							in.putExtra("orderNo", orderNo);
							// Any exception while starting the screen is swallowed, so a failed
							// tap simply does nothing.
							mContext.startActivity(in);
						} 
						catch (Exception e) 
						{
						}
					}
				});
				

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder
	{
		ImageView mHttpImage;
		TextView mTitle, mColors, mPrice, mSize, mCount,mRefundState,mOddNumber;
	}
	private ImageLoader mImageLoader;
}
