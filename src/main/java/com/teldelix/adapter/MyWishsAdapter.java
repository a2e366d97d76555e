/*
 * Shows a user's wishes from a JSON array plus one extra row that starts a new wish, so getCount
 * is the array length plus one. getView binds every position below the length as a wish row from
 * the JSONObject at that index. The last position, or the only row when the array is empty,
 * becomes the start row, and clicking it opens a GiftDialog. Each row's tag is an ItemView
 * recording its kind and holder, so a recycled view of the wrong kind is inflated anew. The
 * measured height of the last wish row bound sizes the start row.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.WishDetailActivity;
import com.teldelix.dialog.GiftDialog;
import com.teldelix.util.Contents;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishsAdapter extends BaseAdapter {

	private static final String TAG = "MyWishsAdapter";
	
	private Context mContext;
	private JSONArray mJsonArray;
	private LayoutInflater inflater;
	/**
	 * Height of the most recently bound wish row; while it is 0, the start row keeps the height
	 * from its own layout.
	 */
	private int mItemHeight = 0;
	
	/**
	 * Row tag: type 1 marks a wish row holding a ViewHolder, and type 0 marks a start row holding
	 * a StartHolder.
	 */
	private class ItemView {
		private int type = 0;
		private Object obj;
		
		public ItemView(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}
	}

	@SuppressLint("InflateParams")
	public MyWishsAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only swaps the reference; the list redraws only when the caller then calls
	 * notifyDataSetChanged.
	 */
	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}
	
	public JSONArray getData() {
		return mJsonArray;
	}
	
	@Override
	public int getCount() {
		return mJsonArray.length() + 1;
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
		// With a single declared type, the ListView may pass either kind of row into getView, so
		// the tag type checks below decide whether to reuse the view or inflate a new one.
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With three wishes, positions 0 to 2 are wish rows and position 3 is the start row; with
		// none, position 0 is the start row.
		if (mJsonArray.length() > 0 && position != mJsonArray.length()) {
			ViewHolder viewHolder;
			// Every view this adapter creates carries an ItemView tag, so the cast holds for any
			// view it returned earlier.
			if (convertView == null || ((ItemView) convertView.getTag()).type != 1) {
				convertView = inflater.inflate(R.layout.item_my_wishs, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_wish_pic = (ImageView) convertView.findViewById(R.id.iv_wish_pic);
				viewHolder.tv_wish_date = (TextView) convertView.findViewById(R.id.tv_wish_date);
				viewHolder.tv_wish_zan = (TextView) convertView.findViewById(R.id.tv_wish_zan);
				viewHolder.tv_wish_desc = (TextView) convertView.findViewById(R.id.tv_wish_desc);
				ItemView itemView = new ItemView(1, viewHolder);
				convertView.setTag(itemView);
			} else {
				ItemView itemView = (ItemView) convertView.getTag();
				viewHolder = (ViewHolder) itemView.obj;
			}
			// A freshly inflated view has not been measured and reports 0, so only recycled,
			// laid-out rows give this a nonzero value.
			mItemHeight = convertView.getMeasuredHeight();
			
			try {
				JSONObject json = mJsonArray.getJSONObject(position);
				final String wishID = json.getString("wishID");
				final String ownerName = json.getString("ownerName");
				final String ownerID = json.getString("ownerID");
				
				String productImage = Contents.url_image + json.getString("coverPic");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, viewHolder.iv_wish_pic, options);
				viewHolder.tv_wish_date.setText(json.getString("createTime"));
				viewHolder.tv_wish_desc.setText(handleWishTitle(json.getString("wishTitle"), json.getString("wishContent")));
				viewHolder.tv_wish_zan.setText(json.getString("likeCount"));
				
				// The listener captures this row's wish ID, owner name and owner ID, and it is
				// replaced on every bind so that a recycled row opens the right wish.
				viewHolder.iv_wish_pic.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent otherIntent = new Intent(mContext, WishDetailActivity.class);
		            	Bundle data = new Bundle();
		            	data.putString("wishID", wishID);
		            	data.putString("ownerName", ownerName);
		            	data.putString("ownerID", ownerID);
		            	otherIntent.putExtras(data);
		            	// mContext must be an Activity, because the transition call that follows
		            	// casts it.
		            	mContext.startActivity(otherIntent);
		            	((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,  R.anim.slide_left_out);
					}
				});
			} catch (JSONException e) {
				// A missing key clears the whole row, cancelling any pending image load first, so
				// a recycled row does not keep the previous wish's picture, text or click target.
				Log.e(TAG, e.toString());
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_wish_pic);
				viewHolder.iv_wish_pic.setImageDrawable(null);
				viewHolder.iv_wish_pic.setOnClickListener(null);
				viewHolder.tv_wish_date.setText("");
				viewHolder.tv_wish_desc.setText("");
				viewHolder.tv_wish_zan.setText("");
			}
		} else {
			StartHolder startHolder;
			if (convertView == null || ((ItemView) convertView.getTag()).type != 0) {
				startHolder = new StartHolder();
				convertView = inflater.inflate(R.layout.item_my_wishs_null, null);
				startHolder.ll_start_wish = (LinearLayout) convertView.findViewById(R.id.ll_start_wish);
				ItemView itemView = new ItemView(0, startHolder);
				convertView.setTag(itemView);
			} else {
				ItemView itemView = (ItemView) convertView.getTag();
				startHolder = (StartHolder) itemView.obj;
			}
			// Once a wish row height is known, the start row is sized to match it.
			if (mItemHeight != 0) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
				convertView.setLayoutParams(params);
			}
			startHolder.ll_start_wish.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWishDialog();
				}
			});
		}
		
		return convertView;
	}
	
	private static class StartHolder {
		private LinearLayout ll_start_wish;
	}
	
	private static class ViewHolder {
		private TextView tv_wish_date;
		private TextView tv_wish_zan;
		private TextView tv_wish_desc;
		private ImageView iv_wish_pic;
	}

	/**
	 * Falls back to the content when the title is empty or the text "null", which getString
	 * returns for a JSON null; for example, title "null" with content "Trip" gives "Trip".
	 */
	private CharSequence handleWishTitle(String wishTitle, String wishContent) {
		String result = wishTitle;
		if (TextUtils.isEmpty(wishTitle) || wishTitle.equals("null")) {
			result = wishContent;
		}
		return result;
	}
	
	
    //显示愿望类型对话筐
	protected void showWishDialog(){
		// A new dialog is built on every click of the start row.
		GiftDialog mDialog =new GiftDialog(mContext);
		mDialog.show();
	}
}
