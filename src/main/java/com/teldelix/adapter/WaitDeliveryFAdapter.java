/*
 * Shows order rows with product image, name, price, quantity, optional specs, order time,
 * consignee and order number, plus a visible tv_delivery button. Tapping the row opens
 * ActOrderInfo2 with its orderNo. Tapping tv_delivery goes to the fragment passed to the
 * constructor, which gets the row's order object through the button's tag. getView recycles rows
 * through a ViewHolder in the view tag, while addJsonArray only swaps the data.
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
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class WaitDeliveryFAdapter extends BaseAdapter {
	
	private JSONArray mItems;
	
	JSONObject item;
    
    private Context mContext;
    
    private LayoutInflater inflater;
    
    // setOnClickListener accepts this field, so BaseFragment implements View.OnClickListener; it
    // handles every tv_delivery tap.
    private BaseFragment fragment;
    
    private ImageLoader mImageLoader;
    
	public WaitDeliveryFAdapter(BaseFragment fra) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addJsonArray(JSONArray array) {
		// Does not notify observers, so the list shows the new array only after
		// notifyDataSetChanged or a relayout.
		mItems = array;
	}

	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView addtime;
		TextView consignee;
		TextView tv_orderno;
		TextView tv_delivery;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
				holder.consignee = (TextView) convertView.findViewById(R.id.consignee);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				holder.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
				// Set once on inflation and never hidden in getView, so every row shows the
				// button.
				holder.tv_delivery.setVisibility(View.VISIBLE);
				FontUtil.setFont(holder.tv_orderno, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.addtime, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.consignee, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_delivery, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (item != null) {
				// Every key below is read with getString, which throws when the key is missing;
				// the catch then strips the row's click actions.
				final String uri = item.getString("productImage_300_300");
				final CharSequence title = item.getString("product");
				final String orderNo =  item.getString("orderNo");
				holder.tv_orderno.setText("订单号："+item.getString("orderNo"));
				holder.mTitle.setText(title);
				mImageLoader.displayImage(uri, holder.mHttpImage);
					
				holder.addtime.setText("下单时间：" + item.getString("addtime"));
					
				holder.consignee.setText("收货人：" + item.getString("consignee"));
					
				holder.mPrice.setText("价格：" + item.getString("productPrice"));
					
				holder.mCount.setText("数量：" + item.getString("quantity"));
					
					// specs must exist but may be empty. An empty string hides the view and
					// anything else shows it. Both branches set visibility because a recycled row
					// may carry the previous row's state.
					String strSpecs = item.getString("specs");
					if (TextUtils.isEmpty(strSpecs)) {
						holder.mSpecs.setVisibility(View.GONE);
					} else {
						holder.mSpecs.setVisibility(View.VISIBLE);
						holder.mSpecs.setText(strSpecs);
					}
				// The tag carries this row's order object, so the shared fragment listener can
				// tell which order was tapped from the clicked view alone.
				holder.tv_delivery.setTag(item);
				holder.tv_delivery.setOnClickListener(fragment);
				// Replaced on every bind, so a recycled row opens the order it now shows.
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
			// Removing the row listener and the delivery button's tag and listener keeps a
			// recycled row from acting on the order it showed before. The instanceof check covers
			// a view with no holder attached.
			if (convertView != null) {
				convertView.setOnClickListener(null);
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					((ViewHolder) tag).tv_delivery.setTag(null);
					((ViewHolder) tag).tv_delivery.setOnClickListener(null);
				}
			}
		}
		
		return convertView;
	}
}
