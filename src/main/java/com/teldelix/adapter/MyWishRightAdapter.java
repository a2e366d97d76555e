/*
 * Feeds a list with one header row followed by one row per share order, so a list of three orders
 * gives four rows. getView picks the layout by position: position 0 inflates the header, whose
 * button and text open other screens, and every later position binds the order at position minus
 * one. Each inflated row stores an ItemTag holding its kind and view holder. isTypeCorrect reads
 * that tag so that a recycled view of the other kind is inflated anew rather than reused.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.AddWishSunActivity;
import com.teldelix.activity.MyWishsActivity;
import com.teldelix.activity.OrderDetailActivity;
import com.teldelix.bean.ShareOrder;

import java.util.List;

public class MyWishRightAdapter extends BaseAdapter{

	protected static final String TAG = "MyWishRightAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Held by reference from the constructor; row i (i ≥ 1) shows element i − 1, and an empty list
	 * leaves only the header row.
	 */
	private List<ShareOrder> shareOrderList;
	
	/**
	 * Kinds stored in ItemTag.type: the header row is 0 and share-order rows are 1.
	 */
	private class ItemType {
		public static final int TYPE_HEADER = 0;
		public static final int TYPE_SHARE_ORDERS = 1;
	}

	/**
	 * Set as the tag of every inflated row; only the holder matching type is filled, and the other
	 * stays null.
	 */
	private class ItemTag {
		HeaderViewHolder headerViewHolder;
		ShareOrdersViewHolder shareOrdersViewHolder;
		int type;
	}
	
	public MyWishRightAdapter(Context context, List<ShareOrder> shareOrderList) {
		mContext = context;
		this.shareOrderList = shareOrderList;
		mInflater = LayoutInflater.from(context);
	}

	
	@Override
	public int getCount() {
		// The extra row is the header at position 0; an empty list therefore still yields a count
		// of 1.
		return shareOrderList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns no data object; rows are bound straight from shareOrderList inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// A null view, or one tagged as a share-order row, is replaced by a freshly inflated
			// header, so the header never reuses a share-order layout.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_HEADER)) {
				convertView = mInflater.inflate(R.layout.item_wish_share_order_header, null);
				HeaderViewHolder headerViewHolder = new HeaderViewHolder();
				headerViewHolder.btn_share_order = (Button) convertView.findViewById(R.id.btn_share_order);
				headerViewHolder.tv_wish_share_orders = (TextView) convertView.findViewById(R.id.tv_wish_share_orders);
				// Listeners are attached only when the header is inflated, so a recycled header
				// keeps the ones it already has.
				headerViewHolder.btn_share_order.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext, AddWishSunActivity.class));
					}
				});
				headerViewHolder.tv_wish_share_orders.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
					}
				});
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_HEADER;
				tag.headerViewHolder = headerViewHolder;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				HeaderViewHolder headerViewHolder = tag.headerViewHolder;
			}
		} else {
			ShareOrdersViewHolder shareOrdersViewHolder;
			// A recycled row is reused only when its tag says share order; a header view or null
			// is replaced by a new, tagged share-order row.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_SHARE_ORDERS)) {
				convertView = mInflater.inflate(R.layout.item_share_order, null);
				shareOrdersViewHolder = new ShareOrdersViewHolder();
				shareOrdersViewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
				shareOrdersViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				shareOrdersViewHolder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
				shareOrdersViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				shareOrdersViewHolder.tv_see_shop = (TextView) convertView.findViewById(R.id.tv_see_shop);
				shareOrdersViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				shareOrdersViewHolder.tv_order_comment = (TextView) convertView.findViewById(R.id.tv_order_comment);
				shareOrdersViewHolder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_SHARE_ORDERS;
				tag.shareOrdersViewHolder = shareOrdersViewHolder;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				shareOrdersViewHolder = tag.shareOrdersViewHolder;
			}
			// Position 1 maps to index 0 because the header occupies position 0; for example,
			// position 3 shows the third order.
			ShareOrder shareOrder = shareOrderList.get(position - 1);
			shareOrdersViewHolder.tv_shopname.setText(shareOrder.getShopName());
			shareOrdersViewHolder.tv_date.setText(shareOrder.getDate());
			// The string resource is used as a format pattern, with the order's comment count as
			// its only argument.
			shareOrdersViewHolder.tv_order_comment.setText(String.format(mContext.getResources().getString(R.string.wish_order_comments), shareOrder.getCommentsNum()));
			// The picture listener is set on every bind, replacing any listener left from an
			// earlier use of this recycled row.
			shareOrdersViewHolder.iv_pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, OrderDetailActivity.class));
				}
			});
		}
		
		return convertView;
	}
	
	private static class HeaderViewHolder {
		private TextView tv_wish_share_orders;
		private Button btn_share_order;
	}
	
	private static class ShareOrdersViewHolder {
		private ImageView iv_header;
		private ImageView iv_pic;
		private TextView tv_shopname;
		private TextView tv_date;
		private TextView tv_see_shop;
		private TextView tv_desc;
		private TextView tv_order_comment;
		private TextView tv_share;
	}
	
	/**
	 * Returns true only when the view has a tag whose type equals the requested kind; a null or
	 * untagged view yields false. Any tag is cast to ItemTag, so every view passed in must be one
	 * this adapter created.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		boolean result = false;
		if (convertView != null && convertView.getTag() != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			if (tag.type == type) {
				result = true;
			}
		}
		return result;
	}
}
