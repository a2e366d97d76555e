/*
 * Shows one order's total, rebate, number and first product image, and lets the user preview the
 * order or share it. onCreate reads the order id from the launching intent and starts
 * GetOrderTask. The task reports back through handler, and a what of 26 leads to handlerOrder,
 * which fills the views and keeps the reply in JSON_ORDER. onPreview and onShare both refuse to
 * act until that reply is stored. stopAllTask cancels the request; it runs on destroy, on error
 * replies and on parse failures.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.demo.ShareContentCustomizeDemo;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.GetOrderTask;
import com.teldelix.util.Contents;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.VpAux;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShareActivity extends FragmentActivity {

	/** 产品图片 */
	ImageView img_product = null;
	/** 订单编号 */
	TextView tv_order_info;
	/** 订单金额 */
	TextView tv_order_price;
	/** 订单返利 */
	TextView tv_order_rebate;
	/** 分享 */
	TextView tv_order_share;

	/** 获取某一个订单的信息 */
	private JSONObject JSON_ORDER = null;
	/**
	 * Non-null only while a request is pending: the handler clears it when the reply arrives (what
	 * 26), and stopAllTask clears it on cancel.
	 */
	private GetOrderTask orderInfoTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_share);
		// initView must run before initValue, because initValue may start the request whose reply
		// writes into these views.
		initView();
		initValue();
	}

	private void initView() {
		img_product = (ImageView) findViewById(R.id.img_product);
		
		tv_order_info = (TextView) findViewById(R.id.tv_order_info);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_rebate = (TextView) findViewById(R.id.tv_order_rebate);
		tv_order_share = (TextView) findViewById(R.id.tv_order_share);

		tv_order_share.setOnClickListener(clickListener);
		img_product.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps a late reply from reaching handler and updating views of a
		// destroyed screen.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	private int order_type;
	private String orderid;

	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderid = bundle.getString("orderid");//订单号
			order_type = bundle.getInt("order_type");
			// The progress dialog is paired with the handler, which dismisses it when any message
			// arrives, whether success, timeout or error.
			LoadingDialog.showProgressDialog(this, handler);
			runGetOrderAsyncTask();
		} else {
			Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		}
	}

	private void runGetOrderAsyncTask() {
		// Guard against a second concurrent request: while a task is pending, a repeated call does
		// nothing.
		if (orderInfoTask == null) {
			orderInfoTask = new GetOrderTask(this, handler);
			orderInfoTask.execute(new String[] { String.valueOf(orderid) });
		}
	}

	private String imageUrl;
	private String shareUrl;

	private void handlerOrder() {
		try {
			// Data must be present and not the literal text null. For example,
			// {"ResultCode":"1000","Data":null} goes to the else branch and shows the server
			// Message instead.
			if ("1000".equals(JSON_ORDER.getString("ResultCode")) && JSON_ORDER.getString("Data").length() > 0
					&& !JSON_ORDER.getString("Data").equalsIgnoreCase("null")) {
				JSONObject dataJSON = JSON_ORDER.getJSONObject("Data");// 产品

				tv_order_price.setText(getString(R.string.common_money_unit) + dataJSON.getString("totalPrice"));
				tv_order_rebate.setText(getString(R.string.common_money_unit) + dataJSON.getString("profit"));
				tv_order_info.setText(getString(R.string.layout_item_customer_info_number) + dataJSON.getString("orderNo"));

				// 产品
				JSONObject jsonProduct = dataJSON.getJSONArray("productList").getJSONObject(0);
				imageUrl = jsonProduct.getString("productImage");
				shareUrl = jsonProduct.getString("previewUrl");

				DownloadImageFile downloadImageFile = new DownloadImageFile();
				img_product.setTag(imageUrl);
				downloadImageFile.loadimage(null, imageUrl, img_product);
			} else {
				Toast.makeText(this, JSON_ORDER.getString("Message"), Toast.LENGTH_SHORT).show();
				// Clearing the reply makes a later preview or share tap show the no-order toast
				// instead of using a failed result.
				JSON_ORDER = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			JSON_ORDER = null;
			stopAllTask();
		}
	}

	/**
	 * 订单预览
	 */
	private void onPreview() {
		// JSON_ORDER is kept only after a successful order reply; other replies leave it null.
		if (JSON_ORDER == null) {
			Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ActOrderInfo2.class);
			Bundle bundle = new Bundle();
			bundle.putInt("order_type", order_type);
			// The preview screen gets the whole reply as a JSON string, not only the product data.
			bundle.putString("order_info", JSON_ORDER.toString());
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * 订单分享
	 */
	private void onShare() {
		try {
			if (JSON_ORDER == null) {
				Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
			} else {
				MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

					@Override
					public void onClick(int itembtn) {

					}
				};

				String title = "亲，给您分享我的成功订单!";
				// With flag false the share text becomes the title, a space and shareUrl. The
				// store, product, rebate and integral values are passed as empty strings.
				OnekeyShare oks = setshareParam(
						title,
						imageUrl,
						shareUrl,
						shareDialogOnClickListener, false, "", "", "", "");
				oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
				// All four flags false means no panel button is hidden. This call also shows the
				// panel, so every setting must be made before it.
				setShareFrameBtnVisibility(oks, false, false, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置分享参数
	 */
	public OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean flag, String sid, String pid, String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(this);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题
		oks.setTitle(info);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// A true flag swaps the caller's text for the fixed share message string, still followed
		// by the URL.
		if (flag) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
		} else {
			oks.setText(info + " " + url);
		}

		oks.setFlag(flag);

		// 没有图片或为gif时使用默认图标
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		} else {
			oks.setImageUrl(img);
		}

		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// The caller is set only for a non-empty product id, so the order share from onShare
		// leaves it unset.
		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * 可设置显示的按钮
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(this);
	}

	/**
	 * 系统事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The share label and the product image are the only views wired to this listener in
			// initView.
			switch (v.getId()) {
			case R.id.tv_order_share:
				onShare();
				break;
			case R.id.img_product:
				onPreview();
				break;

			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			try {
				// Each message first drops the previous reply, then stores msg.obj if present. A
				// non-JSON obj throws and is handled by the catch below.
				JSON_ORDER = null;
				if (msg.obj != null) {
					JSON_ORDER = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Cases 0 and 155 discard the reply and cancel the task; only 0 tells the user.
				case 0:
					JSON_ORDER = null;
					stopAllTask();
					Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 155:
					JSON_ORDER = null;
					stopAllTask();
					break;
				case 26: // 订单信息
					// The task has delivered its reply, so clearing the reference lets
					// runGetOrderAsyncTask start another and keeps stopAllTask from cancelling a
					// finished task.
					orderInfoTask = null;
					handlerOrder();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	// 取消所有的线程
	private void stopAllTask() {
		if (orderInfoTask != null) {
			orderInfoTask.cancel(true);
			orderInfoTask = null;
		}
	}
}
