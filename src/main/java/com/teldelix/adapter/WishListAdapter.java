/*
 * Backs a list whose first row is a header of up to eight gift images and whose later rows each
 * show two wishes side by side from a JSON array, or one placeholder row when that array is empty.
 * getView picks the row kind by position, and each builder reuses a recycled view only when its
 * ItemView tag carries the matching type. Tapping a like counter first rewrites that wish's JSON
 * in place through updateAppraise and then starts a WishPraiseTask. The task reports through
 * mHandler, which dismisses the loading dialog, refreshes the list on success and clears the task
 * so another can start.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.AddWishActivity;
import com.teldelix.activity.ChatActivity;
import com.teldelix.activity.MyWishsActivity;
import com.teldelix.activity.WishDetailActivity;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.WishTipDialog;
import com.teldelix.task.WishPraiseTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.EditView;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class WishListAdapter extends BaseAdapter {
	private static final String TAG = "WishListAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	// Gifts for the header row; only the first eight are shown. Must be non-null, since
	// addHeaderView calls length() on it.
	private JSONArray mGiftJsonArray = null;
	// Wishes shown two per row after the header; must be non-null because getCount and getView
	// read its length. updateAppraise replaces entries in this array directly.
	private JSONArray mWishJsonArray = null;
	// The eight gift slots of the most recently inflated header, rebuilt only when a header is
	// inflated, so binding always targets that header's slots.
	private List<EditView> mEditViews = new ArrayList<EditView>();
	// The single like request in flight; while it is non-null, further like taps send no new
	// request. mHandler clears it when the task reports.
	private WishPraiseTask mWishPraiseTask = null;

	public WishListAdapter(Context context, JSONArray goodJsonObjects, JSONArray wishJsonArray) {
		mContext = context;
		mGiftJsonArray = goodJsonObjects;
		mWishJsonArray = wishJsonArray;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setWishData(JSONArray mWishJsonArray) {
		this.mWishJsonArray = mWishJsonArray;
	}
	public JSONArray getWishData() {
		return mWishJsonArray;
	}
	
	public void setGiftData(JSONArray mGiftJsonArray) {
		this.mGiftJsonArray = mGiftJsonArray;
	}

	@Override
	public int getCount() {
		// Rows are the header plus one row per pair of wishes, rounded up. For example, 5 wishes
		// give (5+1)/2+1 = 4 rows: header plus three pair rows, the last holding one wish. With no
		// wishes the count is 2: header plus the empty placeholder.
		int nums = mWishJsonArray.length();
		//header
		int mCount;
		if (nums>0){
			mCount = ((nums+1)/2)+1;
		} else {
			mCount = 2;
		}
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The header is given a fixed height of 230 dip, converted to pixels, on every bind,
		// whether or not the view was recycled.
		if (position==0) {
			view = addHeaderView(convertView);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				    AbsListView.LayoutParams.MATCH_PARENT, ZteUtil.dip2px(mContext, 230));
			view.setLayoutParams(params);
			return view;
		} else if (mWishJsonArray.length()>0) {
			// Row n shows wishes 2(n-1) and 2(n-1)+1. For example, position 3 starts at index 4.
			int id = (position-1)*2;
			view =  addWishsView(convertView, id, parent);
		} else {
			view =  addWishNullView(convertView);
		}
		return view;
	}

	private View addWishNullView(View convertView) {
		NullWishView nullWishView;
		// Each recycled view is assumed to carry an ItemView tag. Type 2 marks the empty
		// placeholder, 1 a wish pair and 0 the header; a view of another type is not reused and a
		// new one is inflated.
		if (convertView != null && ((ItemView) convertView.getTag()).type == 2) {
			final ItemView itemView = (ItemView) convertView.getTag();
			nullWishView = (NullWishView) itemView.object;
		} else {
			nullWishView = new NullWishView();
			convertView = mInflater.inflate(R.layout.view_shop_good_null, null);
			nullWishView.tv_add_info = (TextView) convertView.findViewById(R.id.tv_add_info);
			ItemView itemView = new ItemView(2, nullWishView);
			convertView.setTag(itemView);
		}
		nullWishView.tv_add_info.setText(R.string.wishs_null);
		return convertView;
	}

	// pos is the index of the left wish in mWishJsonArray. Any JSON or view error is caught and
	// logged, and the possibly part-bound row is still returned, so a missing key leaves the rest
	// of that row unset rather than crashing the list.
	private View addWishsView(View convertView, int pos, ViewGroup parent) {
		try {
			final WishView wishView;
			if (convertView != null && ((ItemView) convertView.getTag()).type == 1) {
				wishView = (WishView) ((ItemView) convertView.getTag()).object;
			} else {
				wishView = new WishView();
				convertView = mInflater.inflate(R.layout.item_wish2, null);
				wishView.ll_wish = (LinearLayout)convertView.findViewById(R.id.ll_wish);
				wishView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				wishView.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				wishView.wish_date = (TextView) convertView.findViewById(R.id.wish_date);
				wishView.wish_name = (TextView) convertView.findViewById(R.id.wish_name);
				wishView.tv_send_msg = (TextView) convertView.findViewById(R.id.tv_send_msg);
				wishView.tv_wish_zan = (TextView) convertView.findViewById(R.id.tv_wish_zan);
				wishView.wish_desc = (TextView) convertView.findViewById(R.id.wish_desc);
				wishView.ll_wish2 = (LinearLayout)convertView.findViewById(R.id.ll_wish2);
				wishView.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
				wishView.iv_avatar2 = (ImageView) convertView.findViewById(R.id.iv_avatar2);
				wishView.wish_date2 = (TextView) convertView.findViewById(R.id.wish_date2);
				wishView.wish_name2 = (TextView) convertView.findViewById(R.id.wish_name2);
				wishView.tv_send_msg2 = (TextView) convertView.findViewById(R.id.tv_send_msg2);
				wishView.tv_wish_zan2 = (TextView) convertView.findViewById(R.id.tv_wish_zan2);
				wishView.wish_desc2 = (TextView) convertView.findViewById(R.id.wish_desc2);
				// The bold typeface is applied to the new row only when it is inflated.
				TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_BOLD );
				ItemView itemView = new ItemView(1, wishView);
				convertView.setTag(itemView);
			}
			
			final int position = pos;
			// Every key read here must exist in the wish object, or getString/getBoolean throws
			// and the rest of this row is skipped by the outer catch.
			final JSONObject json = mWishJsonArray.getJSONObject(position);
			final String wishID = json.getString("wishID");
			final String ownerName = json.getString("ownerName");
			final String ownerID = json.getString("ownerID");
			final boolean IfLiked = json.getBoolean("IfLiked");
			// Cover and portrait values are relative paths that get the Contents.url_image prefix.
			// The portrait uses options built with 90, which differ from the cover options.
			final String productImage = Contents.url_image + json.getString("coverPic");
			final String ownerPortrait = Contents.url_image + json.getString("ownerPortrait");
			final DisplayImageOptions options = UILApplication.setOptions();
			final DisplayImageOptions optionHead = UILApplication.setOptions(90);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, wishView.iv_pic, options);
			imageLoader.displayImage(ownerPortrait, wishView.iv_avatar, optionHead);
			wishView.wish_date.setText(json.getString("createTime"));
			wishView.wish_name.setText(json.getString("ownerName"));
			wishView.wish_desc.setText(handleWishTitle(json.getString("wishTitle"), json.getString("wishContent")));
			wishView.tv_wish_zan.setText(json.getString("likeCount"));
			
			// Listeners are set again on every bind because a recycled row still holds the
			// listeners of the wish it showed before.
			wishView.iv_pic.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent otherIntent = new Intent(mContext, WishDetailActivity.class);
					Bundle data = new Bundle();
					data.putString("wishID", wishID);
					data.putString("ownerName", ownerName);
					data.putString("ownerID", ownerID);
					otherIntent.putExtras(data);
					mContext.startActivity(otherIntent);
				}
			});
			
			wishView.tv_send_msg.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("name", ownerName);
	        		intent.putExtra("storeid", ownerID);
	        		mContext.startActivity(intent);
				}
			});
			
			// The heart drawable reflects IfLiked as read at bind time. After a successful toggle,
			// notifyDataSetChanged rebinds the row from the rewritten JSON.
			if (IfLiked){
				wishView.tv_wish_zan.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.love_on),
						null, null, null);
			} else {
				wishView.tv_wish_zan.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(R.drawable.love_off),
						null, null, null);
			}
			wishView.tv_wish_zan.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The local JSON is flipped before the request is sent, and this happens even
					// when a request is already running and runWishPraiseTask starts nothing.
					try {
						updateAppraise(position, json);
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
					runWishPraiseTask(wishID, IfLiked);
				}
			});
			// With an odd number of wishes, the last row's left index is length-1, so the right
			// card is hidden. INVISIBLE keeps its space, so the left card stays the same width.
			if (position+1!=mWishJsonArray.length()){
				wishView.ll_wish2.setVisibility(View.VISIBLE);
				final JSONObject json2 = mWishJsonArray.getJSONObject(position+1);
				final int position2 = position+1;
				final String wishID2 = json2.getString("wishID");
				final String ownerName2 = json2.getString("ownerName");
				final String ownerID2 = json2.getString("ownerID");
				final boolean IfLiked2 = json2.getBoolean("IfLiked");
				final String productImage2 = Contents.url_image + json2.getString("coverPic");
				final String ownerPortrait2 = Contents.url_image + json2.getString("ownerPortrait");
				
				imageLoader.displayImage(productImage2, wishView.iv_pic2, options);
				imageLoader.displayImage(ownerPortrait2, wishView.iv_avatar2, optionHead);
				wishView.wish_date2.setText(json2.getString("createTime"));
				wishView.wish_name2.setText(json2.getString("ownerName"));
				wishView.wish_desc2.setText(handleWishTitle(json2.getString("wishTitle"), json2.getString("wishContent")));
				wishView.tv_wish_zan2.setText(json2.getString("likeCount"));
				
				wishView.iv_pic2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent otherIntent = new Intent(mContext, WishDetailActivity.class);
						Bundle data = new Bundle();
						data.putString("wishID", wishID2);
						data.putString("ownerName", ownerName2);
						data.putString("ownerID", ownerID2);
						otherIntent.putExtras(data);
						mContext.startActivity(otherIntent);
					}
				});
				
				wishView.tv_send_msg2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("name", ownerName2);
		        		intent.putExtra("storeid", ownerID2);
		        		mContext.startActivity(intent);
					}
				});
				
				if (IfLiked2){
					wishView.tv_wish_zan2.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.drawable.love_on),
							null, null, null);
				} else {
					wishView.tv_wish_zan2.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(R.drawable.love_off),
							null, null, null);
				}
				wishView.tv_wish_zan2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							updateAppraise(position2, json2);
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						runWishPraiseTask(wishID2, IfLiked2);
					}
				});
				
			} else {
				wishView.ll_wish2.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	// Falls back to the content when the title is empty or is the literal text "null", which is
	// what a JSON null read through getString produces.
	private CharSequence handleWishTitle(String wishTitle, String wishContent) {
		if (TextUtils.isEmpty(wishTitle) || wishTitle.equals("null")) {
			return wishContent;
		}
		return wishTitle;
	}

	// Builds a replacement object with the same fields, IfLiked negated and likeCount moved by
	// one. For example, liked with count 7 becomes not liked with 6, and not liked with 7 becomes
	// liked with 8. wishTitle is stored already resolved through handleWishTitle, and keys not
	// copied here are lost from the entry.
	private void updateAppraise(int position, JSONObject json) throws JSONException{
		JSONObject changeJson = new JSONObject();
		changeJson.put("wishID", json.getString("wishID"));
		changeJson.put("ownerName", json.getString("ownerName"));
		changeJson.put("ownerID", json.getString("ownerID"));
		boolean IfLiked = json.getBoolean("IfLiked");
		changeJson.put("IfLiked", !IfLiked);
		changeJson.put("coverPic", json.getString("coverPic"));
		changeJson.put("ownerPortrait", json.getString("ownerPortrait"));
		changeJson.put("createTime", json.getString("createTime"));
		changeJson.put("wishTitle", handleWishTitle(json.getString("wishTitle"), json.getString("wishContent")));
		changeJson.put("wishContent", json.getString("wishContent"));
		if (IfLiked){
			changeJson.put("likeCount", json.getInt("likeCount")-1);
		} else {
			changeJson.put("likeCount", json.getInt("likeCount")+1);
		}
		// JSONArray.put with an index overwrites the entry at position, so the next bind of that
		// row reads the new state.
		mWishJsonArray.put(position, changeJson);
	}
	
	// Sends the wish ID, the "storeid" kept in shared preferences, and the new like state as text:
	// the negation of the state before the tap, so a liked wish sends "false".
	private void runWishPraiseTask(String wishID, boolean IfLiked) {
		if (mWishPraiseTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishPraiseTask = new WishPraiseTask(mContext, mHandler);
			String isLike = String.valueOf(!IfLiked);
			String storeID = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			mWishPraiseTask.execute(wishID, storeID, isLike);
		}
	}

	// Cancels and forgets the task so that runWishPraiseTask will start a fresh one on the next
	// tap.
	private void stopWishPraiseTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 269:
					refreshWishPraise(msg.obj);
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			} finally {
				stopWishPraiseTask();
			}
		}
	};
	
	// A null result does nothing. Success needs ResultCode "1000" and a Data value that is neither
	// empty nor the text "null"; then the list is redrawn from the array updateAppraise already
	// changed. Otherwise the server's Message is shown, and the local toggle stays in the array.
	protected void refreshWishPraise(Object obj) throws Exception {
		if (obj == null) {
			return;
		}
		JSONObject jo = new JSONObject(obj.toString());
		Log.i(TAG, "refreshWishDetail:" + jo.toString());
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0 ) {
			notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	private View addHeaderView(View convertView) {
		HeaderView headerView;
		if (convertView != null && ((ItemView) convertView.getTag()).type == 0) {
			final ItemView itemView = (ItemView) convertView.getTag();
			headerView = (HeaderView) itemView.object;
		} else {
			headerView = new HeaderView();
			convertView = mInflater.inflate(R.layout.item_wish_header, null);
			headerView.btn_add_Wish = (Button) convertView.findViewById(R.id.btn_add_Wish);
			headerView.tv_wish_mywishs = (TextView) convertView.findViewById(R.id.tv_wish_mywishs);
			headerView.gift0 = (EditView)convertView.findViewById(R.id.gift0);
			headerView.gift1 = (EditView)convertView.findViewById(R.id.gift1);
			headerView.gift2 = (EditView)convertView.findViewById(R.id.gift2);
			headerView.gift3 = (EditView)convertView.findViewById(R.id.gift3);
			headerView.gift4 = (EditView)convertView.findViewById(R.id.gift4);
			headerView.gift5 = (EditView)convertView.findViewById(R.id.gift5);
			headerView.gift6 = (EditView)convertView.findViewById(R.id.gift6);
			headerView.gift7 = (EditView)convertView.findViewById(R.id.gift7);
			// The shared slot list is replaced here, so it always points at the header inflated
			// last. Reused headers keep the list built when they were inflated.
			mEditViews.clear();
			mEditViews.add(headerView.gift0);
			mEditViews.add(headerView.gift1);
			mEditViews.add(headerView.gift2);
			mEditViews.add(headerView.gift3);
			mEditViews.add(headerView.gift4);
			mEditViews.add(headerView.gift5);
			mEditViews.add(headerView.gift6);
			mEditViews.add(headerView.gift7);
			
			ItemView itemView = new ItemView(0, headerView);
			convertView.setTag(itemView);
		}
		
		// Click listeners are set on every bind, not only when the header is inflated.
		headerView.btn_add_Wish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowWishTips();
			}
		});
		headerView.tv_wish_mywishs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
			}
		});
		int count;
		// The header has eight gift slots, so the count is capped at 8. For example, 3 gifts show
		// slots 0 to 2 and hide slots 3 to 7.
		if (mGiftJsonArray.length()<=8){
			count = mGiftJsonArray.length();
		} else {
			count = 8;
		}
		// The whole gift array is written to shared preferences as a string on every header bind.
		SharedPreferencesUtil.getInstance(mContext).putStringValue("mGiftJsonArray", mGiftJsonArray.toString());
		
		JSONObject json;
		// Slots past count are set to GONE so they take no space, and the shown ones are set
		// VISIBLE again in the next loop because a recycled header may have hidden them.
		for (int i=count;i<mEditViews.size();i++){
			mEditViews.get(i).setVisibility(View.GONE);
		}
		for (int i=0;i<count;i++){
			try {
				json = mGiftJsonArray.getJSONObject(i);
				EditView edView = mEditViews.get(i);
				edView.setVisibility(View.VISIBLE);
				DisplayImageOptions options = UILApplication.setOptions(90);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(json.getString("productImage"), mEditViews.get(i), options);
				// Each slot's tag holds that gift's JSON as a string, replacing any earlier tag on
				// that view.
				mEditViews.get(i).setTag(json.toString());
				
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			
		}
		return convertView;
	}

	// While the "wishRemind" preference is false, the add button shows the tip dialog instead of
	// opening AddWishActivity directly.
	protected void onShowWishTips() {
		if (!SharedPreferencesUtil.getInstance(mContext).getBooleanValue("wishRemind")){
			WishTipDialog mDialog = new WishTipDialog(mContext);
			mDialog.show();
		} else {
			Intent intent = new Intent(mContext, AddWishActivity.class);
			mContext.startActivity(intent);
		}
	}

	// Tag attached to each row view so that getView can tell which row kind a recycled view is and
	// reach its holder. type is 0 for header, 1 for wish pair and 2 for the empty placeholder, and
	// object is the matching holder.
	private static class ItemView {
		private int type = 0;

		private Object object;

		public ItemView(int type, Object object) {
			super();
			this.type = type;
			this.object = object;
		}
	}

	// Holds the header's views; gift0 to gift7 are the eight slots copied into mEditViews.
	private static class HeaderView {
		private Button btn_add_Wish;
		private TextView tv_wish_mywishs;
		private EditView gift0, gift1, gift2, gift3, gift4, gift5, gift6, gift7;
	}

	// Holds both cards of a row: fields without a suffix belong to the left wish and those ending
	// in 2 to the right wish.
	private static class WishView {
		private LinearLayout ll_wish;
		private ImageView iv_pic;
		private ImageView iv_avatar;
		private TextView wish_date;
		private TextView wish_name;
		private TextView tv_send_msg;
		private TextView tv_wish_zan;
		private TextView wish_desc;
		private LinearLayout ll_wish2;
		private ImageView iv_pic2;
		private ImageView iv_avatar2;
		private TextView wish_date2;
		private TextView wish_name2;
		private TextView tv_send_msg2;
		private TextView tv_wish_zan2;
		private TextView wish_desc2;
	}
	// Holds the text of the placeholder row shown when there are no wishes.
	private static class NullWishView{
		private TextView tv_add_info;
	}

}
