/*
 * Shows the detail screen of one wish and lets the user like it, comment on it, delete it, chat
 * with its owner or share it. onCreate reads wishID, ownerName and ownerID from the intent and
 * compares ownerID with the stored store id to pick the own-wish or other-wish layout. It then
 * starts WishDetailTask. Each task posts its reply to mHandler, which stops that task and hands
 * the JSON text to the matching refresh method. A task field is non-null only while that task
 * runs, and each run method starts a task only when its field is null, so repeated taps cannot
 * start a second copy.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.adapter.WishAppraiseAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.WishDeleteTask;
import com.teldelix.task.WishDetailTask;
import com.teldelix.task.WishPraiseTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.AddPicGridView;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * DESC:其它店铺心愿清单详情
 * 
 */
public class WishDetailActivity extends BaseActivity {

	/**
	 * Log tag for every reply and error logged here.
	 */
	private final static String TAG = "WishDetailActivity";

	private TextView tv_top_title, tv_wish_shopname, tv_zan_count, tv_wish_date,
			tv_wish_desc, tv_product, tv_price, tv_now_price;

	private LinearLayout ll_back, img_share, ll_images, ll_zans, ll_me;
	private ImageView img_top_share, iv_wish_header, iv_product;
	private Button btn_delete, btn_chat;

	private RelativeLayout rl_goods;

	private AddPicGridView gv_zans;
	/**
	 * Liked state: set from each detail reply, flipped before a praise request is sent, and
	 * flipped back when the praise reply fails.
	 */
	private boolean IfLiked = false;
	/**
	 * Handed to the adapter at construction; refreshWishDetail later replaces it with the reply's
	 * CommenterList and pushes the new array through updateData.
	 */
	private JSONArray mAppraiseArray = new JSONArray();

	private WishAppraiseAdapter mAppraiseAdapter;

	/**
	 * storeID is the signed-in store from preferences; ownerID comes from the intent, and the two
	 * decide mMeFlag.
	 */
	private String wishID = null, ownerName = null, ownerID = null,
			storeID = null, ProductDetailUrl;
	private boolean mMeFlag = false;// 判断是否本人

	/**
	 * Each field holds its running task and is reset to null when that task's result or a timeout
	 * is handled, which lets the next run start.
	 */
	private WishDetailTask mWishDetailTask = null;
	private WishDeleteTask mWishDeleteTask = null;
	private WishPraiseTask mWishPraiseTask = null;

	private int zanCount = 0;
	/**
	 * Data object of the last successful detail reply; shareWish reads product fields and
	 * WishShareUrl from it, so before the first reply those lookups throw and the share is
	 * skipped.
	 */
	private JSONObject json = new JSONObject();

	/**
	 * Handler for message
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The progress dialog is dismissed for every message, including codes not handled
				// below.
				LoadingDialog.dismissProgressDialog();
				// msg.what tells which task finished: 266 comes with the detail reply, 269 with
				// praise, 268 with delete. 0 cancels all tasks and shows the timeout toast. The
				// task field is cleared before refreshing because refreshWishPraise calls
				// runWishDetailTask, which does nothing while mWishDetailTask is set.
				switch (msg.what) {
				case 266:
					stopWishDetailTask();
					refreshWishDetail(msg.obj);
					break;
				case 269:
					stopWishPraiseTask();
					refreshWishPraise(msg.obj);
					break;
				case 268:
					stopWishDeleteTask();
					refreshWishDelete(msg.obj);
					break;
				case 0:
					stopAllTask();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception while parsing a reply, such as a missing JSON key, is reported to
				// the user the same way as a timeout.
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Used on timeout, on a parse error and in onDestroy, so that no reply is handled for a task
	 * that has been abandoned.
	 */
	protected void stopAllTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
		if (mWishDetailTask != null) {
			mWishDetailTask.cancel(true);
			mWishDetailTask = null;
		}
		if (mWishDeleteTask != null) {
			mWishDeleteTask.cancel(true);
			mWishDeleteTask = null;
		}
	}

	private void stopWishPraiseTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
	}

	private void stopWishDetailTask() {
		if (mWishDetailTask != null) {
			mWishDetailTask.cancel(true);
			mWishDetailTask = null;
		}
	}

	private void stopWishDeleteTask() {
		if (mWishDeleteTask != null) {
			mWishDeleteTask.cancel(true);
			mWishDeleteTask = null;
		}
	}

	// 处理点赞结果
	protected void refreshWishPraise(Object obj) throws Exception {

		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			// A reply counts as success only with ResultCode "1000" and a Data value that is
			// neither empty nor the text "null". On success the detail is fetched again so the
			// icon and count come from the server, and both wish lists are told to reload.
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				runWishDetailTask();
				MyWishsActivity.needRefresh = true;
				WishNeedFragment.setNeedRefresh(true);
			} else {
				// Undoes the flip made in runWishPraiseTask, so the icon state matches the server
				// again.
				IfLiked = !IfLiked;
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 处理删除结果
	protected void refreshWishDelete(Object obj) throws Exception {

		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			// The reply's message is shown. The refresh flags and closing happen only on success
			// (ResultCode "1000"; the reply has no Data); otherwise the screen stays as it is.
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
			if (jo.getString("ResultCode").equals("1000")) {
				MyWishsActivity.needRefresh = true;
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				WishNeedFragment.setNeedRefresh(true);
			}
		}
	}

	// 处理其它店铺心愿详情结果
	protected void refreshWishDetail(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			// Uses the same success test as the praise reply; any other reply only shows its
			// Message.
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {

				// Kept for shareWish and for the product click, which reads ProductDetailUrl.
				json = jo.getJSONObject("Data");
				// Portrait and wish pictures are relative paths prefixed with Contents.url_image;
				// ProductImage is passed to the loader as given.
				String avatarUrl = Contents.url_image
						+ json.getString("OwnerPortrait");

				String ProductId = json.getString("ProductId");

				IfLiked = json.getBoolean("IfLiked");
				if (IfLiked) {
					tv_zan_count.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(
									R.drawable.love_on), null, null, null);
				} else {
					tv_zan_count.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources().getDrawable(
									R.drawable.love_off), null, null, null);

				}

				// The product block and the share button appear together, only when ProductId is
				// non-empty and not "null". The share button starts INVISIBLE in initTopView, so
				// sharing is possible only after such a reply.
				if (!TextUtils.isEmpty(ProductId)
						&& !ProductId.equals("null")) {

					rl_goods.setVisibility(View.VISIBLE);
					img_share.setVisibility(View.VISIBLE);

					// A missing product field is only logged, so the avatar, pictures and text
					// below are still filled.
					try {
						ProductDetailUrl = json.getString("ProductDetailUrl");
						tv_product.setText(json.getString("ProductName"));
						tv_price.setText("原价:￥"
								+ json.getString("ProductOldPrice"));
						tv_now_price.setText("现价:￥"
								+ json.getString("ProductPrice"));

						DisplayImageOptions options = UILApplication
								.setOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(
								json.getString("ProductImage"),
								iv_product, options);

					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				} else {
					rl_goods.setVisibility(View.GONE);
					img_share.setVisibility(View.GONE);
				}

				// The avatar uses the options built with 90; the wish pictures use the default
				// options.
				DisplayImageOptions options = UILApplication
						.setOptions(90);
				DisplayImageOptions options2 = UILApplication
						.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(avatarUrl, iv_wish_header,
						options);

				String imagesJson = json.getString("Images");
				if (!TextUtils.isEmpty(imagesJson)
						&& !imagesJson.equals("null")) {

					// Old pictures are removed first, because every reload (after a like or a
					// comment) rebuilds the list.
					ll_images.removeAllViews();

					// Images holds a JSON array of paths. Each path gets its own full-width
					// ImageView, 400 dp tall and center-cropped, so three paths stack three views.
					JSONArray images = new JSONArray(imagesJson);
					for (int i = 0; i < images.length(); i++) {

						String picUrl = Contents.url_image
								+ (String) images.get(i);
						ImageView imageView = new ImageView(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								ZteUtil.dip2px(mContext, 400));
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

						imageLoader.displayImage(picUrl, imageView,
								options2);
						ll_images.addView(imageView);

					}

				}

				tv_wish_shopname.setText(json.getString("OwnerName"));
				// For example, LikeCount 5 shows as "喜欢5".
				zanCount = json.getInt("LikeCount");
				tv_zan_count.setText("喜欢" + zanCount);
				tv_wish_date.setText(json.getString("WishTime"));
				tv_wish_desc.setText(json.getString("WishContent"));

				String CommenterList = json.getString("CommenterList");
				if (!TextUtils.isEmpty(CommenterList.toString())
						&& !CommenterList.equals("null")) {
					// When the list is empty or "null" the block is hidden, and the adapter keeps
					// whatever it showed before.
					ll_zans.setVisibility(View.VISIBLE);
					mAppraiseArray = new JSONArray(CommenterList);
					mAppraiseAdapter.updateData(mAppraiseArray);
					mAppraiseAdapter.notifyDataSetChanged();
				} else {
					ll_zans.setVisibility(View.GONE);
				}

			} else {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_other_wish_detail, TypefaceHelper.FONT_BOLD));

		// Set before any helper runs, because the preferences, adapters, tasks and dialogs below
		// all take mContext.
		mContext = this;

		// Must be read before judgeMe, which compares ownerID against it.
		storeID = SharedPreferencesUtil.getInstance(mContext).getStringValue(
				"storeid");

		Bundle data = getIntent().getExtras();
		wishID = data.getString("wishID");
		ownerName = data.getString("ownerName");
		ownerID = data.getString("ownerID");

		// mMeFlag has to be known before initTopView and initView, which choose the title and the
		// visible buttons from it; initEvent comes after initView because it attaches listeners to
		// the views found there.
		mMeFlag = judgeMe(ownerID);
		initTopView();
		initView();
		initData();

		initEvent();
	}

	private void initEvent() {
		rl_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent web = new Intent();
				web.setClass(mContext, GoodsDetailMoreActivity.class);
				web.putExtra("url", ProductDetailUrl);
				// ProductDetailUrl is null until a reply with a product arrives, but the block is
				// only visible after such a reply.
				mContext.startActivity(web);
			}
		});

		tv_zan_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				runWishPraiseTask();
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				runWishDeleteTask();
			}
		});

		// A tap on the wish's text comments on it; the detail reloads once the comment is in.
		tv_wish_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 1 is the one onActivityResult checks to reload the detail. The wish
				// id goes in as wallId, with empty replayInfo and touserid "0".
				Intent comment = new Intent(mContext, AddCommentActivity.class);
				comment.putExtra("wallId", wishID);
				comment.putExtra("replayInfo", "");
				comment.putExtra("touserid", "0");
				startActivityForResult(comment, 1);
			}
		});

		btn_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens a chat with the wish owner, passing ownerID under the storeid key.
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("name", ownerName);
				intent.putExtra("storeid", ownerID);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * Returns true only when ownerID equals the signed-in store id exactly.
	 */
	private boolean judgeMe(String ownerID) {
		boolean meFlag;
		if (ownerID.equals(storeID)) {
			meFlag = true;
		} else {
			meFlag = false;
		}
		return meFlag;
	}

	private void initData() {
		runWishDetailTask();
	}

	private void runWishPraiseTask() {
		if (mWishPraiseTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishPraiseTask = new WishPraiseTask(mContext, mHandler);

			// The new state is sent as "true" or "false": a liked wish sends "false" to unlike it,
			// and an unliked wish sends "true".
			IfLiked = !IfLiked;

			String isLike = String.valueOf(IfLiked);
			mWishPraiseTask.execute(wishID, storeID, isLike);
		}

	}

	private void runWishDetailTask() {
		// Also called after a successful like and after a comment returns, so one running reload
		// absorbs a repeated request.
		if (mWishDetailTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishDetailTask = new WishDetailTask(mContext, mHandler);
			mWishDetailTask.execute(wishID);
		}
	}

	private void runWishDeleteTask() {
		if (mWishDeleteTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishDeleteTask = new WishDeleteTask(mContext, mHandler);
			mWishDeleteTask.execute(wishID);
		}
	}

	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);

		img_share = (LinearLayout) findViewById(R.id.img_share);
		img_top_share = (ImageView) findViewById(R.id.img_top_share);

		img_share.setVisibility(View.INVISIBLE);
		// Hidden here; refreshWishDetail shows it only for a wish with a product.
		img_top_share.setBackgroundResource(R.drawable.ic_share);

		// Own wishes get the fixed "all my wishes" title; other wishes show the owner's name.
		if (mMeFlag) {
			tv_top_title.setText(R.string.MyAllWishesActivity_all_my_wish);
		} else {
			tv_top_title.setText(ownerName);
		}

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareWish();
			}
		});

	}

	// 分享心愿
	protected void shareWish() {

		try {

			// Needs the detail reply in json; any missing key, or a "myshop" preference that does
			// not parse as JSON, throws and is only logged.
			if (!TextUtils.isEmpty(json.toString())) {

				String productName = json.getString("ProductName");
				String productImage = json.getString("ProductImage");
				String url = json.getString("WishShareUrl");

				// Sharing is skipped when the reply has no share link.
				if (!TextUtils.isEmpty(url)) {

					String storeId = SharedPreferencesUtil.getInstance(mContext)
							.getStringValue("storeid");

					MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
						@Override
						public void onClick(int itembtn) {

						}
					};

					String shopInfo = SharedPreferencesUtil.getInstance(mContext)
							.getStringValue("myshop");

					JSONObject shopJson = new JSONObject(shopInfo);

					// The title fills the wish_share_title resource with the shop name from the
					// stored shop JSON and the product name, and the product image is shared as
					// the picture.
					OnekeyShare oks = setShareParam(
							mContext.getString(
									R.string.wish_share_title,
									shopJson.getString("storeName"), productName),
							"", productImage, url, shareDialogOnClickListener,
							true, String.valueOf(storeId), "", null, null,
							"wish");

					setShareFrameBtnVisibility(oks, false, false, false, false);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	private void initView() {

		ll_me = (LinearLayout) findViewById(R.id.ll_me);
		rl_goods = (RelativeLayout) findViewById(R.id.rl_goods);

		btn_delete = (Button) findViewById(R.id.btn_delete);

		ll_zans = (LinearLayout) findViewById(R.id.ll_zans);
		gv_zans = (AddPicGridView) findViewById(R.id.gv_zans);
		// The adapter starts on the empty array; refreshWishDetail supplies the commenters later.
		mAppraiseAdapter = new WishAppraiseAdapter(mContext, mAppraiseArray);
		gv_zans.setAdapter(mAppraiseAdapter);

		btn_chat = (Button) findViewById(R.id.btn_chat);

		ll_images = (LinearLayout) findViewById(R.id.ll_images);

		iv_wish_header = (ImageView) findViewById(R.id.iv_wish_header);
		tv_wish_shopname = (TextView) findViewById(R.id.tv_wish_shopname);
		tv_zan_count = (TextView) findViewById(R.id.tv_zan_count);
		tv_wish_date = (TextView) findViewById(R.id.tv_wish_date);
		tv_wish_desc = (TextView) findViewById(R.id.tv_wish_desc);

		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);

		// An own wish shows the ll_me block and hides chat; someone else's wish does the reverse.
		if (mMeFlag) {
			ll_me.setVisibility(View.VISIBLE);
			btn_chat.setVisibility(View.GONE);
		} else {
			ll_me.setVisibility(View.GONE);
			btn_chat.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a comment that returned RESULT_OK triggers a reload; a cancelled comment screen
		// changes nothing.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			runWishDetailTask();
		}
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled first, so no reply reaches mHandler after the screen is
		// gone.
		stopAllTask();
		super.onDestroy();
	}

}
