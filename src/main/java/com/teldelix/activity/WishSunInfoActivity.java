/*
 * Shows one shared order with its product, photos, commenters and comments, and lets the user post
 * a comment or open the product. onCreate reads the order id from the intent and starts an info
 * task and a comment-list task, and both report back to the shared handler through message codes.
 * The handler fills the views from each JSON response and, after a comment is added, reloads the
 * list. Each task field stays non-null while its task runs, so a second start is skipped until the
 * handler clears it.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.CommentAddTask;
import com.teldelix.task.CommentListTask;
import com.teldelix.task.WishSunInfoTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WishSunInfoActivity extends BaseActivity {
	private Button btn_shopping;
	private Button btn_comment;
	private EditText et_comment;
	private HorizontalScrollView hs_comment_user;
	private LinearLayout ll_comment_user_list;
	private LinearLayout ll_comment_1;
	private LinearLayout ll_comment_2;
	private LinearLayout ll_comment_3;

	// Order id taken from the "weidain_xml" intent extra; the comment list is always loaded with
	// this id.
	private String shareOrderID;
	private JSONObject mWishSunInfo = null;
	// Replaced as a whole by each comment-list response.
	private JSONArray mCommentData = new JSONArray();
	// Non-null from start until the info response or a stop message; runWishDataTask starts
	// nothing while it is set.
	private WishSunInfoTask mWishSunInfoTask;
	private CommentAddTask mCommentAddTask;
	private CommentListTask mCommentListTask;
	// Order id as returned in the info response; it stays null until that response has been
	// handled.
	private String mShareOrderID;
	private String mProductID;
	private String mOwnerID;
	// Image addresses that have already faded in once.
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode moves the window up when the keyboard opens, so the comment field stays visible
		// while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_wishsun_info, TypefaceHelper.FONT_NORMAL));
		// Set before initView and the tasks, because they and the handler use mContext.
		mContext = this;
		initView();
		Intent intent = getIntent();
		// Both loads start together and answer in any order. If the extra is missing, shareOrderID
		// is null and is passed on as is.
		if (intent != null) {
			shareOrderID = intent.getStringExtra("weidain_xml");
			runWishDataTask();
			runCommentListTask();
		}
	}

	private void initView() {
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		btn_shopping.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);
		hs_comment_user = (HorizontalScrollView) findViewById(R.id.hs_comment_user);
		ll_comment_user_list = (LinearLayout) findViewById(R.id.ll_comment_user_list);
		ll_comment_1 = (LinearLayout) findViewById(R.id.ll_comment_1);
		ll_comment_2 = (LinearLayout) findViewById(R.id.ll_comment_2);
		ll_comment_3 = (LinearLayout) findViewById(R.id.ll_comment_3);
	}

	public void onBackClick(View view) {
		finishWithAnim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			runCommentAddTask();
			break;
		case R.id.btn_shopping:
			// mProductID and mOwnerID are filled only by the info response, so a tap before it
			// arrives passes null extras.
			Intent intent = new Intent(mContext, ActGoodsDetail.class);
			intent.putExtra("id", mProductID);
			intent.putExtra("ownerID", mOwnerID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// Every message first closes the loading dialog, then msg.obj is parsed as JSON when present.
	// A JSONException in any case is printed and ends handling, so views already set stay set and
	// the steps after the failing key are skipped.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					stopAllTask();
					break;
				// Info response: fills the header, product, photos and commenter avatars.
				case 274:
					onJsonProcessing(jsonObject);
					break;
				case 275:
					UiUtils.ToastMessage(WishSunInfoActivity.this, getString(R.string.get_sell));
					break;
				// Comment-list reply: clears the task field so a later reload can start, then
				// redraws the rows.
				case 293:
					mCommentListTask = null;
					handleCommentData(jsonObject);
					break;
				case 294:
					mCommentListTask = null;
					break;
				// Comment added: clears the input and reloads the list so the new comment appears.
				case 277:
					mCommentAddTask = null;
					et_comment.setText("");
					runCommentListTask();
					break;
				case 278:
					mCommentAddTask = null;
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};

		// Clears all three rows before refilling them, so a reload replaces the old comments
		// instead of appending to them.
		private void handleCommentData(JSONObject jsonObject) throws JSONException {
			mCommentData = jsonObject.getJSONArray("Data");
			if (mCommentData != null) {
				if (ll_comment_1.getChildCount() > 0) {
					ll_comment_1.removeAllViews();
				}
				if (ll_comment_2.getChildCount() > 0) {
					ll_comment_2.removeAllViews();
				}
				if (ll_comment_3.getChildCount() > 0) {
					ll_comment_3.removeAllViews();
				}
				// One params object, with weight 1 and a 100 dp right margin, is shared by every
				// comment view.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(0, 0, UiUtils.dip2px(mContext, 100), 0);
				// comments are spread over three rows, three per pass
				for (int i = 0; i < mCommentData.length(); i++) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
					ImageView iv = (ImageView) itemView.findViewById(R.id.iv_logo);
					TextView tv = (TextView) itemView.findViewById(R.id.tv_comment);
					JSONObject json1 = mCommentData.getJSONObject(i);
					String logo = json1.getString("portrait");
					String content = json1.getString("content");
					mImageLoader.displayImage(Contents.url_image + logo, iv);
					tv.setText(content);
					itemView.setLayoutParams(lp);
					ll_comment_1.addView(itemView);
					// After this step i may be past the end, so each later item is drawn only when
					// the bound check holds.
					i++;
					if (i < mCommentData.length()) {
						View itemView2 = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
						ImageView iv2 = (ImageView) itemView2.findViewById(R.id.iv_logo);
						TextView tv2 = (TextView) itemView2.findViewById(R.id.tv_comment);
						JSONObject json2 = mCommentData.getJSONObject(i);
						logo = json2.getString("portrait");
						content = json2.getString("content");
						mImageLoader.displayImage(Contents.url_image + logo, iv2);
						tv2.setText(content);
						itemView2.setLayoutParams(lp);
						ll_comment_2.addView(itemView2);
					}
					i++;
					if (i < mCommentData.length()) {
						View itemView3 = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
						ImageView iv3 = (ImageView) itemView3.findViewById(R.id.iv_logo);
						TextView tv3 = (TextView) itemView3.findViewById(R.id.tv_comment);
						JSONObject json3 = mCommentData.getJSONObject(i);
						logo = json3.getString("portrait");
						content = json3.getString("content");
						mImageLoader.displayImage(Contents.url_image + logo, iv3);
						tv3.setText(content);
						itemView3.setLayoutParams(lp);
						ll_comment_3.addView(itemView3);
					}
				}
			}
		}

		// Each getString or getJSONObject throws when its key is missing, which stops filling at
		// that point. The ids at the end are then never stored, and mWishSunInfoTask keeps its
		// task.
		private void onJsonProcessing(JSONObject jsonObject) throws JSONException {
			mWishSunInfo = jsonObject.getJSONObject("Data");
			((TextView) findViewById(R.id.header_title)).setText(mWishSunInfo.getString("ownerName"));
			((TextView) findViewById(R.id.header_date)).setText(mWishSunInfo.getString("shareOrderTime"));
			String userUrl = Contents.url_image + mWishSunInfo.getString("ownerPortrait");
			String coverUrl = Contents.url_image + mWishSunInfo.getString("coverPic");
			CustomShapeImageView userHeader = (CustomShapeImageView) findViewById(R.id.user_headers);
			mImageLoader.displayImage(userUrl, userHeader);
			((TextView) findViewById(R.id.sun_info)).setText(mWishSunInfo.getString("shareOrderContent"));
			((TextView) findViewById(R.id.product_name)).setText(mWishSunInfo.getString("productName"));
			((TextView) findViewById(R.id.product_price)).setText(getString(R.string.common_money_unit) + mWishSunInfo.getString("productPrice"));
			ImageView httpImage = (ImageView) findViewById(R.id.product_image);
			String productPic = mWishSunInfo.getString("productPic");
			// productPic is used as given, while the other image paths are joined to
			// Contents.url_image.
			mImageLoader.displayImage(productPic, httpImage);
			ImageView coverImage = (ImageView) findViewById(R.id.cover_image);
			mImageLoader.displayImage(coverUrl, coverImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Only the first completed load of an address fades in, over 500 ms.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (null != loadedImage) {
						ImageView imageView = (ImageView) view;
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				}
			});
			// Each path in "images" becomes a full-width ImageView 300 dp high, added in array
			// order under the cover.
			LinearLayout layout = (LinearLayout) findViewById(R.id.http_images);
			JSONArray array = mWishSunInfo.getJSONArray("images");
			if (array != null) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					String url = Contents.url_image + array.getString(i);
					ImageView view = new ImageView(WishSunInfoActivity.this);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(mContext, 300));
					view.setLayoutParams(lp);
					mImageLoader.displayImage(url, view, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Same one-time fade as the cover, using the shared address list, so a
							// photo seen before shows without animation.
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (null != loadedImage) {
								ImageView imageView = (ImageView) view;
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
							}
						}
					});
					layout.addView(view);
				}
			}
			JSONArray jaCommenterList = mWishSunInfo.getJSONArray("CommenterList");
			// The avatar strip is hidden when there are no commenters. Otherwise one 75 by 75
			// pixel round image with 10 pixel padding is added per commenter.
			if (jaCommenterList.length() <= 0) {
				hs_comment_user.setVisibility(View.GONE);
			} else {
				hs_comment_user.setVisibility(View.VISIBLE);
				for (int i = 0; i < jaCommenterList.length(); i++) {
					JSONObject commenter = jaCommenterList.getJSONObject(i);
					CustomShapeImageView commUsers = new CustomShapeImageView(mContext);
					commUsers.setLayoutParams(new ViewGroup.LayoutParams(75, 75));
					commUsers.setPadding(10, 10, 10, 10);
					String users = commenter.getString("portrait");
					mImageLoader.displayImage(Contents.url_image + users, commUsers);
					ll_comment_user_list.addView(commUsers);
				}
			}
			// Stored last; the shopping button and runCommentAddTask read these ids.
			mProductID = mWishSunInfo.getString("productID");
			mOwnerID = mWishSunInfo.getString("ownerID");
			mShareOrderID = mWishSunInfo.getString("shareOrderID");
			LoadingDialog.dismissProgressDialog();
			// Cleared here rather than in the handler case, so runWishDataTask can start again
			// only after a fully handled response.
			mWishSunInfoTask = null;
		}

		// Handles message 0. It cancels each running task and clears its field, so each run method
		// can start a new one afterward.
		private void stopAllTask() {
			if (mWishSunInfoTask != null) {
				mWishSunInfoTask.cancel(true);
				mWishSunInfoTask = null;
			}
			if (mCommentAddTask != null) {
				mCommentAddTask.cancel(true);
				mCommentAddTask = null;
			}
			if (mCommentListTask != null) {
				mCommentListTask.cancel(true);
				mCommentListTask = null;
			}
		}
	};

	private void runWishDataTask() {
		if (mWishSunInfoTask == null) {
			// The dialog is given the handler.
			LoadingDialog.showProgressDialog(this, handler);
			mWishSunInfoTask = new WishSunInfoTask(this, handler);
			String[] params = { shareOrderID };
			mWishSunInfoTask.execute(params);
		}
	}

	private void runCommentAddTask() {
		// While an add is still running, further taps do nothing.
		if (mCommentAddTask == null) {
			String content = et_comment.getText().toString().trim();
			if (content.length() == 0) {
				return;
			}
			mCommentAddTask = new CommentAddTask(mContext, handler);
			LoadingDialog.showProgressDialog(mContext);
			SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
			String ownerID = helper.getStringValue("storeid");
			// The key is read exactly as written, leading space included.
			String ownerName = helper.getStringValue(" username");
			// mShareOrderID is filled only once the info response is handled, so a comment sent
			// earlier uses the id from the intent. Empty text is not sent.
			String orderID = mShareOrderID != null ? mShareOrderID : shareOrderID;
			String[] params = { orderID, content, ownerID, ownerName };
			mCommentAddTask.execute(params);
		}
	}

	// Runs without a progress dialog; the handler clears the field on either reply code, 293 or
	// 294.
	private void runCommentListTask() {
		if (mCommentListTask == null) {
			mCommentListTask = new CommentListTask(mContext, handler);
			String[] params = { shareOrderID };
			mCommentListTask.execute(params);
		}
	}

	public void onShareWishsun(View view) {
		try {
			// mWishSunInfo is null until the info response is handled, so a tap before then
			// throws. The catch below prints it and no share panel is built.
			String productImage = mWishSunInfo.getString("productPic");
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			String url = mWishSunInfo.getString("shareUrl");
			getResources().getString(R.string.myshop_share_text);
			String user = mWishSunInfo.getString("ownerName");
			String productName = mWishSunInfo.getString("productName");
			// The title is the owner name, the share title resource and the product name joined
			// with no separator added.
			String title = user + getResources().getString(R.string.wishsun_share_title) + productName;
			OnekeyShare oks = setShareParam(title, "", productImage, url, shareDialogOnClickListener, true, "", "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
