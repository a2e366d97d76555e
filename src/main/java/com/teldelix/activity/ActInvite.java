/*
 * Shows an invite screen built around one product: a two-column grid of related products sits
 * under a header with an image pager, prices, stock, gifts and contact numbers. onCreate inflates
 * the views, then starts GainInvitationTask with the shared handler. The handler routes task
 * results by message code; a product response fills mJsonObject and the header, and appends
 * related items to the adapter. Sharing, inviting and several header rows read mJsonObject, so
 * until that response arrives they show a toast or do nothing. Tapping a related item reopens this
 * same activity with that item's Id.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.adapter.GoodsDetailAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.AddPraiseTask;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.GainInvitationTask;
import com.teldelix.task.GetProductByIdTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.CircleIndicator;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi", "InflateParams" })
public class ActInvite extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// ====控件======
	private ImageButton iv_back;
	private ImageButton iv_share;
	private ImageButton iv_cart;
	private ImageButton iv_add;
	private LinearLayout ll_getmore;
	private LinearLayout ll_preferential;
	private LinearLayout ll_good_comment;
	private LinearLayout ll_good_experience;
	private LinearLayout ll_parameters;
	private LinearLayout ll_goods_related_title;
	private LinearLayout ll_good_consulting;
	private PullToRefreshGridViewHeaderAndFooter mPullGridView;
	private GoodsDetailAdapter mAdapter;
	private View header;
	private RadioButton ck_praise;
	private TextView tv_header_price;
	private TextView tv_header_oldprice;
	private TextView tv_header_rebate;
	private TextView tv_header_integral;
	private TextView tv_header_stock;
	private TextView tv_header_title;
	private TextView tv_header_sold;
	private TextView tv_platform_tel;
	private TextView tv_brand_tel;
	private TextView tv_gift;
	private LinearLayout ll_gift;

	private GetProductByIdTask mGetProductByIdTask;
	private AddPraiseTask addPraiseTask;
	private AddProductsTask addProductsTask = null;
	private JSONArray mGoodsRelated = null;

	// The product "Data" object from the last successful product response; it stays null until
	// then, and the share and header click handlers read it.
	private JSONObject mJsonObject;
	// Guards runInvestTask: while this holds a task, no second request is started.
	private GainInvitationTask mInvestTask = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_invite, TypefaceHelper.FONT_NORMAL));
		// mContext must be set before initview and runInvestTask, since both pass it to helpers
		// and tasks.
		mContext = this;
		initview();
		runInvestTask();
	}

	// The first call shows the progress dialog and runs the invitation task, whose results come
	// back through handler. A later call made while the field is non-null only closes the dialog
	// and starts nothing.
	private void runInvestTask() {
		if (mInvestTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mInvestTask = new GainInvitationTask(mContext, handler);
			mInvestTask.execute();
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	/**
	 * 分享操作
	 */

	private void onShareHot() {
		try {
			SharedPreferencesUtil spUtil = SharedPreferencesUtil
					.getInstance(mContext);
			String levelNo = spUtil.getStringValue("levelNo");
			// A missing or non-numeric level throws NumberFormatException, which the catch below
			// reports with a toast. Levels 1 and below get only the level toast.
			int no = Integer.parseInt(levelNo, 10);
			if (no <= 1) { // 不是会员
				UiUtils.ToastMessage(mContext,
						"对不起，您的等级不够，无法使用该功能");
				return;
			}

			// mJsonObject stays null until product data arrives, so sharing before then ends in
			// the catch below with a toast and no dialog.
			String imageUrl = mJsonObject.getString("Image_300_300");
			// The share callback ignores which button was pressed, so sharing needs no follow-up
			// here.
			MySharePlatformView.ShareDialogOnClickListener l = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}

			};
			String previewUrl = mJsonObject.getString("PreviewUrl");
			String storeName = spUtil.getStringValue("storeName");

			// The title is the stored store name, then a fixed resource string, then the product
			// name, joined with no separators.
			String mShareTitle = storeName
					+ mContext.getString(R.string.myshop_goods_share_title)
					+ mJsonObject.getString("ProductName");
			OnekeyShare oks = setShareParam(mShareTitle, "", imageUrl, previewUrl,
					l, true, "", "", "", "", "");
			oks.setTvShareTitle(this
					.getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception e) {
			e.printStackTrace();
			UiUtils.ToastMessage(mContext, "数据加载中，请稍后再试");
		}
	}

	// Builds the grid, adds the header and wires the buttons. initHeaderView has to run before the
	// hide_profit check below, because that check uses tv_header_rebate, which only initHeaderView
	// assigns.
	private void initview() {
		mPullGridView = (PullToRefreshGridViewHeaderAndFooter) findViewById(R.id.pull_gridview);

		// Pull-to-refresh is turned off, so the grid only scrolls and reloads nothing.
		mPullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullGridView.getRefreshableView().setNumColumns(2);
		mAdapter = new GoodsDetailAdapter(this);

		// 获取头部布局
		header = LayoutInflater.from(this).inflate(
				R.layout.layout_invite_header, null);
		// The returned view is discarded; the header that is actually added is the one inflated
		// just above.
		TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_invite_header, TypefaceHelper.FONT_NORMAL);
		initHeaderView(header);
		mPullGridView.getRefreshableView().addHeaderView(header);
		mPullGridView.setAdapter(mAdapter);
		mPullGridView.setOnItemClickListener(this);

		iv_back = (ImageButton) findViewById(R.id.iv_good_back);
		iv_back.setOnClickListener(this);
		iv_share = (ImageButton) findViewById(R.id.iv_good_share);
		iv_share.setOnClickListener(this);
		iv_cart = (ImageButton) findViewById(R.id.iv_good_cart);
		iv_cart.setOnClickListener(this);
		iv_add = (ImageButton) findViewById(R.id.iv_good_add);
		iv_add.setOnClickListener(this);
		// 判断用户是否可以查看返利
		if (SharedPreferencesUtil.getInstance(mContext).getBooleanValue(
				"hide_profit")) {
			tv_header_rebate.setVisibility(View.GONE);
		}
		
		
		//邀好友
		findViewById(R.id.invite_btn).setOnClickListener(this);
	}

	// Looks up every header widget and sets this activity as the click listener for the rows that
	// open other screens. tv_brand_tel gets its listener only later, once a phone number has been
	// loaded into its tag.
	private void initHeaderView(View header) {
		ll_goods_related_title = (LinearLayout) header
				.findViewById(R.id.ll_goods_related_title);
		ll_getmore = (LinearLayout) header.findViewById(R.id.ll_getmore);
		ll_getmore.setOnClickListener(this);
		ll_good_comment = (LinearLayout) header
				.findViewById(R.id.ll_good_comment);
		ll_good_comment.setOnClickListener(this);
		ll_preferential = (LinearLayout) header
				.findViewById(R.id.ll_preferential);
		ll_preferential.setOnClickListener(this);
		ll_good_experience = (LinearLayout) header
				.findViewById(R.id.ll_good_experience);
		ll_good_experience.setOnClickListener(this);
		ll_good_consulting = (LinearLayout) header
				.findViewById(R.id.ll_good_consulting);
		ll_good_consulting.setOnClickListener(this);
		ll_parameters = (LinearLayout) header.findViewById(R.id.ll_parameters);
		ll_parameters.setOnClickListener(this);

		ck_praise = (RadioButton) header.findViewById(R.id.ck_praise);
		tv_header_price = (TextView) header.findViewById(R.id.tv_header_price);
		tv_header_oldprice = (TextView) header
				.findViewById(R.id.tv_header_oldprice);
		tv_header_rebate = (TextView) header.findViewById(R.id.tv_header_rebate);
		tv_header_integral = (TextView) header
				.findViewById(R.id.tv_header_integral);
		tv_header_stock = (TextView) header.findViewById(R.id.tv_header_stock);
		tv_header_sold = (TextView) header.findViewById(R.id.tv_header_sold);

		tv_gift = (TextView) header.findViewById(R.id.tv_gift);
		ll_gift = (LinearLayout) header.findViewById(R.id.ll_gift);
		tv_header_title = (TextView) header.findViewById(R.id.tv_header_title);
		tv_brand_tel = (TextView) header.findViewById(R.id.tv_brand_tel);
		tv_platform_tel = (TextView) header.findViewById(R.id.tv_platform_tel);
		tv_platform_tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_good_back:
			finishWithAnim();
			break;

		case R.id.iv_good_cart:
			Intent intent = new Intent(mContext, ShoppingCart.class);
			intent.putExtra("isToCart", true);
			startActivity(intent);
			break;

		// No break here: the share button falls through to the invite case, so both buttons run
		// onShareHot.
		case R.id.iv_good_share:

		case R.id.invite_btn: //点击邀好友
			onShareHot();
			break;
		case R.id.ll_getmore:
			try {
				Intent intent1 = new Intent();
				intent1.setClass(mContext, GoodsDetailMoreActivity.class);
				// Any failure, including mJsonObject still being null, shows a toast and no screen
				// opens.
				intent1.putExtra("url", mJsonObject.getString("Url"));
				startActivity(intent1);
			} catch (Exception e) {
				UiUtils.ToastMessage(mContext, "数据加载中，请稍后再试");
			}
			break;

		// Any failure here, including mJsonObject still being null, is swallowed, so the tap does
		// nothing.
		case R.id.ll_parameters:// 详细参数
			try {
				String url = "http://www.shop.example/productdetails.html?pid="
						+ mJsonObject.getString("Id");
				Intent i = new Intent(mContext, WebActivity.class);
				i.putExtra("title", mContext.getString(R.string.app_name));
				i.putExtra("url", url);
				mContext.startActivity(i);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
			}
			break;
		case R.id.ll_preferential:
			try {
				String url = "http://www.shop.example/productfavourable.html?pid="
						+ mJsonObject.getString("Id");
				Intent i = new Intent(mContext, WebActivity.class);
				i.putExtra("title", mContext.getString(R.string.app_name));
				i.putExtra("url", url);
				mContext.startActivity(i);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
			}
			break;
		// The null check exits quietly before loading; only a missing "Id" produces the toast.
		case R.id.ll_good_experience:// 体验视频
			if (mJsonObject == null)
				break;
			try {
				Intent intentExperience = new Intent(mContext,
						ActExperience.class);
				intentExperience.putExtra("id", mJsonObject.getString("Id"));
				// The whole product object goes along as a JSON string, so the next screen can
				// read any field without another request.
				intentExperience.putExtra("preview", mJsonObject.toString());
				startActivity(intentExperience);
			} catch (JSONException e) {
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;
		case R.id.ll_good_consulting:// 咨询
			if (mJsonObject == null)
				break;
			try {
				Intent intentExperience = new Intent(mContext,
						ActConsulting.class);
				intentExperience.putExtra("id", mJsonObject.getString("Id"));
				intentExperience.putExtra("preview", mJsonObject.toString());
				Log.e("intentExperience", "mJsonObject：   " + mJsonObject);
				startActivity(intentExperience);
			} catch (JSONException e) {
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;
		case R.id.tv_platform_tel:
			Intent it = new Intent();
			it.setAction(Intent.ACTION_DIAL);
			it.setData(Uri.parse("tel:" + getString(R.string.customer_phone)));
			startActivity(it);
			break;
		// The number comes from the tag that handleGetProductInfo set to the product's
		// BusinessPhone.
		case R.id.tv_brand_tel:
			Intent itt = new Intent();
			itt.setAction(Intent.ACTION_DIAL);
			itt.setData(Uri.parse("tel:" + v.getTag()));
			startActivity(itt);
			break;
		}
	}

	// Every message closes the progress dialog first, whatever its code. A JSONException thrown by
	// any handler method cancels the running tasks instead of crashing.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:// 网络请求失败
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;

				case 155:
					stopAllTask();
					break;

				case 2299: // 正常
					handleGetProductInfo(msg.obj.toString());
					break;
				case 125:// 添加商品失败
					handleAddProductFail(msg.obj.toString());
					break;

				case 217:// 添加商品成功
					handleAddProductBackgroud();
					break;

				default:
					break;
				}
			} catch (final JSONException e) {

				stopAllTask();
				e.printStackTrace();
			}
		}
	};

	// Clears the task reference first so that stopAllTask will not cancel a finished task. The
	// header is filled only when handleHttpResult accepts the response; otherwise mJsonObject
	// keeps its previous value.
	private void handleGetProductInfo(String data) throws JSONException {
		mGetProductByIdTask = null;
		final JSONObject json = new JSONObject(data);
		if (handleHttpResult(json, true, true)) {
			final JSONObject jsonObject = json.getJSONObject("Data");
			mJsonObject = jsonObject;

			// 设置商品图片预览
			JSONArray albums = jsonObject.getJSONArray("Albums");
			// A new PreviewAdapter replaces any earlier one, so a repeated response rebuilds the
			// pager from the new Albums array.
			ViewPager defaultViewpager = (ViewPager) header
					.findViewById(R.id.viewpager_default);
			CircleIndicator defaultIndicator = (CircleIndicator) header
					.findViewById(R.id.indicator_default);

			PreviewAdapter defaultAdapter = new PreviewAdapter(albums);

			defaultViewpager.setAdapter(defaultAdapter);
			defaultIndicator.setViewPager(defaultViewpager);

			tv_header_title.setText(jsonObject.getString("ProductName"));
			String businessPhone = jsonObject.getString("BusinessPhone");
			tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel)
					+ businessPhone);
			tv_brand_tel.setTag(businessPhone);
			tv_brand_tel.setOnClickListener(this);
			TypefaceHelper.getInstance().setTypeface(tv_brand_tel,
					TypefaceHelper.FONT_NORMAL);
			SpannableString ss = new SpannableString(
					getString(R.string.GoodsDetailActivity_oldprice)
							+ jsonObject.getString("MarketPrice"));
			// The span runs from index 4 to the end, so the first four characters stay unstruck
			// and the rest, ending with MarketPrice, is crossed out.
			ss.setSpan(new StrikethroughSpan(), 4, ss.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_header_oldprice.setText(ss);

			// Any Superb value other than "0" checks the button; the text shows the raw value
			// after the label, so "12" checks it and reads label + "12".
			if (jsonObject.getString("Superb").equals("0")) {
				ck_praise.setChecked(false);
			} else {
				ck_praise.setChecked(true);
			}
			ck_praise
					.setText(getString(R.string.GoodsDetailActivity_like)
							+ jsonObject.getString("Superb"));

			tv_header_price.setText(getString(R.string.common_money_unit)
					+ jsonObject.getString("SellPrice"));
			tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate)
					+ jsonObject.getString("Rebates"));
			tv_header_integral
					.setText(getString(R.string.GoodsDetailActivity_integral)
							+ jsonObject.getString("integral"));
			// The integral text is set but then hidden, so it never shows in this screen.
			tv_header_integral.setVisibility(View.GONE);

			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock)
					+ jsonObject.getString("Stock"));
			tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales)
					+ jsonObject.getString("Sales"));

			JSONArray gifts = jsonObject.getJSONArray("Gifts");
			// Gift names are joined with a newline and five tabs between them and nothing after
			// the last. For two gifts A and B the text is label + "A\n\t\t\t\t\tB"; with no gifts
			// the whole row is hidden.
			if (gifts.length() > 0) {
				ll_gift.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.GoodsDetailActivity_gift));
				for (int j = 0; j < gifts.length(); j++) {
					sb.append(gifts.getJSONObject(j).get("ProductName"));
					if (j != gifts.length() - 1)
						sb.append("\n\t\t\t\t\t");
				}
				tv_gift.setText(sb.toString());
			} else {
				ll_gift.setVisibility(View.GONE);
			}
			handleGoodsRelated(jsonObject);
		}
	}

	// Appends each related item to the adapter without clearing it first, then closes the dialog.
	// With an empty Relateds array the title row is hidden and the grid keeps whatever items it
	// already had.
	private void handleGoodsRelated(JSONObject json) throws JSONException {
		JSONObject jsonObject = null;
		mGoodsRelated = json.getJSONArray("Relateds");
		Log.e("handleGoodsRelated", "GoodsRelated：   " + mGoodsRelated);
		int length = mGoodsRelated.length();
		if (mGoodsRelated != null && length > 0) {
			ll_goods_related_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < length; i++) {// 遍历JSONArray对象
				jsonObject = mGoodsRelated.getJSONObject(i);// 将JSONArray对象转换为JSONObject对象
				mAdapter.addData(jsonObject);
			}

		} else {
			ll_goods_related_title.setVisibility(View.GONE);
		}
		LoadingDialog.dismissProgressDialog();
	}

	// Shows the server's "Message" text; a reply with no "Message" key throws, and the handler
	// then cancels all tasks.
	private void handleAddProductFail(String data) throws JSONException {
		addProductsTask = null;
		JSONObject json = new JSONObject(data);
		Toast.makeText(ActInvite.this, json.getString("Message"),
				Toast.LENGTH_SHORT).show();
	}

	// After a product is added, the add button is swapped for the share button, and the shop
	// screen is flagged to reload its goods list.
	private void handleAddProductBackgroud() {
		addProductsTask = null;
		iv_share.setVisibility(View.VISIBLE);
		iv_add.setVisibility(View.GONE);
		ShopFragment.setNeedRefreshMyGoods();
	}

	// Cancels and clears the product, praise and add-product tasks; mInvestTask is left as it is.
	protected void stopAllTask() {
		if (mGetProductByIdTask != null) {
			mGetProductByIdTask.cancel(true);
			mGetProductByIdTask = null;
		}
		if (addPraiseTask != null) {
			addPraiseTask.cancel(true);
			addPraiseTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去头部在两列网格中占用的位置
		position = position - 2;

		try {
			JSONObject jsonObject = (JSONObject) mAdapter.getItem(position);

			// Opens another instance of this same screen for the tapped product, passing its Id.
			Intent intentGoodRelated = new Intent(this, ActInvite.class);
			intentGoodRelated.putExtra("id", jsonObject.getString("Id"));
			startActivity(intentGoodRelated);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
			showToast("ID解析错误！");
		}

	}

	// Pages through the product's Albums array, with one full-size ImageView per entry.
	class PreviewAdapter extends PagerAdapter {

		private JSONArray mItems;

		public PreviewAdapter(JSONArray albums) {
			mItems = albums;
		}

		@Override
		public int getCount() {
			// A null array counts as zero pages, so the pager shows nothing instead of failing.
			return mItems == null ? 0 : mItems.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// The view is always returned, but it is added to the container only when the entry's
			// thumb_path could be read.
			ImageView photoView = new ImageView(container.getContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			try {
				String url = mItems.getJSONObject(position).getString(
						"thumb_path");
				Log.e("PhotoView", "==========：  " + url);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(url, photoView);
				// Center-crop fills the page and trims whichever edges of the image overflow it.
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.addView(photoView);
			} catch (JSONException e) {
				Log.e("PhotoView", "==========：  " + e.getMessage());
			}

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity, because instantiateItem returns the view itself as
			// the page key.
			return view == object;
		}

	}

}
