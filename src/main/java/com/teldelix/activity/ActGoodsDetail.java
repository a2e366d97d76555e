/*
 * Shows one product's detail screen. onCreate reads the id, the optional ACTIVITY_ID,
 * ORDERSTYLE_ID and storeId extras, builds a two-column grid whose header holds the product info,
 * and then starts a background lookup. Background tasks for the lookup, for liking and for adding
 * the product report back through one Handler. That Handler closes the loading dialog and sends
 * each result code to a handle method, which fills the header, toggles buttons and clears the task
 * field so the action can run again. Related products fill the grid, and tapping one opens another
 * instance of this screen.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.teldelix.task.GetProductByIdTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.CircleIndicator;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.util.ChooseInfoDialog;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi", "InflateParams" })
public class ActGoodsDetail extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ImageButton iv_back, iv_cart, iv_add,iv_share;
	private Button btn_buy,btn_cart;
	private GoodsDetailAdapter mAdapter;
	private PullToRefreshGridViewHeaderAndFooter mPullGridView;
	// Non-null while an add request runs; it also stops a second add from starting until a handler
	// or stopAllTask clears it.
	private AddProductsTask addProductsTask = null;
	private TextView tv_header_title, tv_header_price, tv_header_oldprice, tv_header_rebate, tv_header_integral,
			tv_header_stock, tv_header_sharez, tv_header_sold, tv_gift, tv_brand_tel;
	private RadioButton ck_praise;
	private LinearLayout ll_good_consulting, ll_good_experience;
	private LinearLayout ll_good_comment, ll_getmore, ll_preferential, ll_parameters, ll_gift;
	// Non-null while a like request runs; taps on the like button are ignored until
	// handleAddPraiseTask or stopAllTask clears it.
	private AddPraiseTask addPraiseTask;
	private TextView tv_platform_tel;
	// Set once a like succeeds; both back handlers reset it when the screen was opened with
	// isFromMyShop.
	private boolean addPraiseSuc = false;
	private View header;
	// The product's Data object from the lookup; it stays null until the first successful result,
	// so click handlers that read it either check for null or catch the exception.
	private JSONObject mJsonObject;
	// mIsAdded comes from the server's IsAdded field or from a successful add; mAddGoodSuccess is
	// set only by an add made on this screen.
	private boolean mIsAdded = false, mAddGoodSuccess = false;
	private GetProductByIdTask mGetProductByIdTask;// 根据ID获取该产品信息
	private SharedPreferencesUtil helper;
	private LinearLayout ll_goods_related_title;
	private JSONArray mGoodsRelated = null;
	// Starts as "0", is replaced by the storeId extra, and switches to the stored storeid
	// preference once the product is known to be added.
	private String storeId = "0";
	private String mGoodID;
	// A non-empty ACTIVITY_ID puts the screen into single-product purchase mode: no cart button or
	// add icon, and the share icon is shown.
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(ActGoodsDetail.this, R.layout.layout_goods_detail, TypefaceHelper.FONT_NORMAL));
		mContext = ActGoodsDetail.this;
		helper = SharedPreferencesUtil.getInstance(mContext);

		// getExtras() must be non-null here, so callers must launch this screen with extras;
		// missing keys fall back to empty strings.
		ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
		ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");

		mGoodID = getIntent().getExtras().getString("id", "");
		// initview runs after the extras are read because it checks ACTIVITY_ID to hide buttons.
		initview();
		getStoreID();
		// The lookup starts last, after the views exist, since its result writes into the header
		// views.
		runGetProductByIdTask();// 获取该产品信息


	}


	private void runGetProductByIdTask()
	{
		// Only one lookup runs at a time; the field is cleared when the result arrives or tasks
		// are stopped, and a repeat call closes the dialog instead.
		if (mGetProductByIdTask == null)
		{
			LoadingDialog.showProgressDialog(ActGoodsDetail.this, handler);
			mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
			// Only the first slot carries a value, the product id; the other three are passed as
			// null.
			String[] items = new String[] { mGoodID, null, null, null };
			mGetProductByIdTask.execute(items);
		}
		else
		{
			LoadingDialog.dismissProgressDialog();
		}
	}
	private void runAddProductsTask()
	{
		// A running add request blocks further taps until handleAddProduct, handleAddProductFail,
		// handleAddProductBackgroud or stopAllTask clears the field.
		if(addProductsTask == null){
		LoadingDialog.showProgressDialog(this, handler);
		addProductsTask = new AddProductsTask(this, handler);
		String[] goods = new String[] { mGoodID };
		addProductsTask.execute(goods);
		}
	}
	private void onShareHot() {
		try {
			// Reads the image, preview link and name from the loaded product; before the product
			// loads, mJsonObject is null, the catch below swallows the failure and no share panel
			// appears.
			String imageUrl = mJsonObject.getString("Image_300_300");
			MySharePlatformView.ShareDialogOnClickListener dialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			String producturl = mJsonObject.getString("PreviewUrl");
			// The share title is the stored storeName, then a fixed phrase, then the product name.
			String title = SharedPreferencesUtil.getInstance(mContext).
					getStringValue("storeName") + mContext.getString(R.string.myshop_goods_share_title) + mJsonObject.getString("ProductName");
			OnekeyShare oks=setShareParam(title, "", imageUrl, producturl, dialogOnClickListener, true, "", "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getStoreID() {
		storeId = getIntent().getExtras().getString("storeId", "0");
	}

	private void initview() {
		mPullGridView = (PullToRefreshGridViewHeaderAndFooter) findViewById(R.id.pull_gridview);
		// Pull-to-refresh is disabled; the widget serves only as a grid with a header.
		mPullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullGridView.getRefreshableView().setNumColumns(2);
		mAdapter = new GoodsDetailAdapter(this);
		header = LayoutInflater.from(this).inflate(R.layout.view_gooddetail_header, null);
		// Header views are bound here, before the hide_profit check below, which touches
		// tv_header_rebate.
		initHeaderView(header);
		mPullGridView.getRefreshableView().addHeaderView(header);
		mPullGridView.setAdapter(mAdapter);
		TypefaceHelper.getInstance().setTypeface(this, R.layout.view_gooddetail_header, TypefaceHelper.FONT_NORMAL);
		mPullGridView.setOnItemClickListener(this);
		iv_back = (ImageButton) findViewById(R.id.iv_good_back);
		// The activity itself is the click listener; onClick dispatches on the view id.
		iv_back.setOnClickListener(this);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		btn_cart = (Button) findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);

		iv_share = (ImageButton) findViewById(R.id.iv_good_share);
		iv_share.setOnClickListener(this);

		iv_cart = (ImageButton) findViewById(R.id.iv_good_cart);
		iv_cart.setOnClickListener(this);

		iv_add = (ImageButton) findViewById(R.id.iv_good_add);
		iv_add.setOnClickListener(this);

		//分拥兵单产品购买 隐藏  加入购物车 ，加入样片 ；显示分享
		if(ACTIVITY_ID.length()>0)
		{
			btn_cart.setVisibility(View.GONE);
			iv_add.setVisibility(View.GONE);
			iv_share.setVisibility(View.VISIBLE);
		}

		if(SharedPreferencesUtil.getInstance(mContext).
				getBooleanValue("hide_profit")){

			tv_header_rebate.setVisibility(View.GONE);

		}


	}

	private void initHeaderView(View header) {

		ll_goods_related_title = (LinearLayout) header.findViewById(R.id.ll_goods_related_title);
		ll_getmore = (LinearLayout) header.findViewById(R.id.ll_getmore);
		ll_getmore.setOnClickListener(this);
		ll_good_comment = (LinearLayout) header.findViewById(R.id.ll_good_comment);
		ll_good_comment.setOnClickListener(this);
		ll_preferential = (LinearLayout) header.findViewById(R.id.ll_preferential);
		ll_preferential.setOnClickListener(this);
		ll_good_experience = (LinearLayout) header.findViewById(R.id.ll_good_experience);
		ll_good_experience.setOnClickListener(this);
		ll_good_consulting = (LinearLayout) header.findViewById(R.id.ll_good_consulting);
		ll_good_consulting.setOnClickListener(this);
		ll_parameters = (LinearLayout) header.findViewById(R.id.ll_parameters);
		ll_parameters.setOnClickListener(this);

		ck_praise = (RadioButton) header.findViewById(R.id.ck_praise);
		ck_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A running like request ignores further taps, and the dialog is shown only if one
				// is not already up.
				if (addPraiseTask == null) {
					if (!LoadingDialog.isShowing())
						LoadingDialog.showProgressDialog(mContext, handler);
					addPraiseTask = new AddPraiseTask(mContext, handler);
					String[] name = new String[] { mGoodID };
					addPraiseTask.execute(name);
				}
			}
		});

		tv_header_price = (TextView) header.findViewById(R.id.tv_header_price);
		tv_header_oldprice = (TextView) header.findViewById(R.id.tv_header_oldprice);
		tv_header_rebate = (TextView) header.findViewById(R.id.tv_header_rebate);
		tv_header_integral = (TextView) header.findViewById(R.id.tv_header_integral);
		tv_header_stock = (TextView) header.findViewById(R.id.tv_header_stock);
		tv_header_sharez = (TextView) header.findViewById(R.id.tv_header_sharez);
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
			// With isFromMyShop set and a like made on this screen, no result is set, so the caller
			// receives RESULT_CANCELED. The other branches set -1, which is RESULT_OK.
			if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
				addPraiseSuc = false;
			} else if (mIsAdded)// 已经添加至样片
			{
				// When the server reported the product as added but no add happened here, no
				// result is set, so the caller gets RESULT_CANCELED.
				if (mAddGoodSuccess)// 添加成功
				{
					Intent intent = new Intent();
					intent.putExtra("add_goods_id", mGoodID);
					setResult(-1, intent);
				}
			} else {
				Intent intent = new Intent();
				setResult(-1, intent);
			}
			finishWithAnim();
			break;

		case R.id.iv_good_cart:
			Intent buyIntent = new Intent(mContext, ShoppingCart.class);
			buyIntent.putExtra("isToCart", true);
			startActivity(buyIntent);
			break;

		case R.id.btn_cart:
		case R.id.btn_buy:
					try {
						// Nothing happens before the product loads; a Stock string of exactly "0"
						// shows the sold-out toast instead of the dialog.
						if (mJsonObject != null && !mJsonObject.getString("Stock").equals("0")) {
							String rebates = "0.0";
							// Rebates go to the dialog only when the share icon is visible, that
							// is in purchase mode or once the product is added; otherwise "0.0" is
							// sent.
							if (iv_share.getVisibility() == View.VISIBLE)
								rebates = mJsonObject.getString("Rebates");
							// The clicked button's text becomes the dialog's label, so buy and
							// cart share this path; the last flag is true when the server reported
							// the product as added but no add succeeded here.
							ChooseInfoDialog mDialog = new ChooseInfoDialog(
									mContext,
									handler,
									(String) ((TextView)v).getText(),
									storeId,
									mJsonObject.toString(),
									rebates,
									ACTIVITY_ID.length() > 0,
									mIsAdded && !mAddGoodSuccess);
							mDialog.ACTIVITY_ID = ACTIVITY_ID;
							mDialog.ORDERSTYLE_ID = ORDERSTYLE_ID;

							Window window = mDialog.getWindow();
							// 设置显示动画
							window.setGravity(android.view.Gravity.BOTTOM);
							window.setWindowAnimations(R.style.ChooseInfoDialog);
							mDialog.show();

							WindowManager windowManager = getWindowManager();
							Display display = windowManager.getDefaultDisplay();
							WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
							// Width is set after show(), which stretches the bottom-anchored
							// dialog across the full display width.
							lp.width = display.getWidth(); // 设置宽度
							mDialog.getWindow().setAttributes(lp);

						}
						else if(mJsonObject != null){
							Toast.makeText(mContext,getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				break;
		case R.id.iv_good_share:
			onShareHot();// 分享
			break;
		case R.id.iv_good_add:
			runAddProductsTask();
			break;

		case R.id.ll_getmore:
			try {
				Intent intent = new Intent();
				intent.setClass(mContext, GoodsDetailMoreActivity.class);
				// A missing product or Url is ignored by the empty catch, so the tap does nothing.
				intent.putExtra("url", mJsonObject.getString("Url"));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.ll_good_comment:
			Intent intentComment = new Intent(mContext, GoodsCommentActivity.class);
			intentComment.putExtra("id", mGoodID);
			startActivity(intentComment);
			break;
		case R.id.ll_parameters:// 产品参数
			try {
				// Builds the product-parameter page link from the loaded product Id and opens it
				// in WebActivity with a slide transition.
				String url = "http://www.store.example/productdetails.html?pid="
						+ mJsonObject.getString("Id");
				Intent intentWeb = new Intent(mContext, WebActivity.class);
				intentWeb.putExtra("title", getString(R.string.app_name));
				intentWeb.putExtra("url", url);
				mContext.startActivity(intentWeb);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
			}

			break;
		case R.id.ll_preferential:
			try {
				// Same flow as the parameters case, but with the offers page.
				String url = "http://www.store.example/productfavourable.html?pid=" + mJsonObject.getString("Id");
				Intent intentWeb = new Intent(mContext, WebActivity.class);
				intentWeb.putExtra("title", getString(R.string.app_name));
				intentWeb.putExtra("url", url);
				mContext.startActivity(intentWeb);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
			}
			break;
		case R.id.ll_good_consulting:
			// The consulting and experience screens need the loaded product; both receive its Id
			// and the full product JSON as preview.
			if (mJsonObject == null)
				break;
			try {
				Intent intentExperience = new Intent(mContext, ActConsulting.class);
				String goodID = mJsonObject.getString("Id");
				intentExperience.putExtra("id", goodID);
				intentExperience.putExtra("preview", mJsonObject.toString());
				Log.e("intentExperience", "mJsonObject：   " + mJsonObject);
				startActivity(intentExperience);
			} catch (JSONException e) {
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;
		case R.id.ll_good_experience:
			if (mJsonObject == null)
				break;
			try {
				Intent intentExperience = new Intent(mContext,ActExperience.class);
				String goodID = mJsonObject .getString("Id");
				intentExperience.putExtra("id", goodID);
				intentExperience.putExtra("preview", mJsonObject .toString());
				startActivity(intentExperience);
			}
			catch (JSONException e) {
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;

		case R.id.tv_platform_tel:
			Intent intentplat =new Intent();
			//执行动作
			intentplat.setAction(Intent.ACTION_DIAL);
			// Dials the platform number from resources; ACTION_DIAL only opens the dialer and does
			// not place the call.
			intentplat.setData(Uri.parse("tel:"+getString(R.string.customer_phone)));
			//执行动作
			startActivity(intentplat);
			break;
		case R.id.tv_brand_tel:

			Intent intent =new Intent();
			//执行动作
			intent.setAction(Intent.ACTION_DIAL);
			// The brand number comes from the tag set in handleGetProductInfo, and this view gets
			// its listener there, so the case applies only after the product loads.
			intent.setData(Uri.parse("tel:"+v.getTag()));
			//执行动作
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
    Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			// Every message closes the loading dialog first, so each task outcome ends the
			// spinner.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				// Result handlers parse msg.obj as JSON; a parse failure falls to the catch below
				// and cancels all running tasks.
				case 122:// 获取商品详情信息
					handleGetProductInfo(msg.obj.toString());
					break;
				case 155:// 取消任务
					stopAllTask();
					break;
				case 0:// 网络超时
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 124:// 样片
					handleAddProduct(msg.obj.toString());
					break;
				case 217:// 后台样片
					handleAddProductBackgroud();
					break;
				case 125:// 样片失败
					handleAddProductFail(msg.obj.toString());
					break;
				case 213:// 点赞
					handleAddPraiseTask(msg.obj.toString());
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				stopAllTask();// 如果json解析出错,取消正在网络访问task
				e.printStackTrace();
			}
		}

	};

	private void handleGetProductInfo(String result) throws JSONException {
		// Clears the guard first, so a later lookup can run even if parsing below fails.
		mGetProductByIdTask = null;
		JSONObject jsonObject = new JSONObject(result);
		// handleHttpResult decides whether the reply counts as success; only then is the Data
		// object read and stored.
		if (handleHttpResult(jsonObject, true, true)) {
			jsonObject = jsonObject.getJSONObject("Data");
			mJsonObject = jsonObject;
			JSONArray array = jsonObject.getJSONArray("Albums");
			// 顶部切换图片
			ViewPager defaultViewpager = (ViewPager) header.findViewById(R.id.viewpager_default);
			CircleIndicator defaultIndicator = (CircleIndicator) header.findViewById(R.id.indicator_default);
			// The Albums array feeds the top image pager, and the indicator follows that pager.
			defaultViewpager.setAdapter(new PreviewAdapter(array));
			defaultIndicator.setViewPager(defaultViewpager);
			// 数据填入
			tv_header_title.setText(jsonObject.getString("ProductName"));
			final String businessPhone  = jsonObject.getString("BusinessPhone");
			tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel)+businessPhone);
			// The raw number is kept as the tag for the dial intent in onClick.
			tv_brand_tel.setTag(businessPhone);
			tv_brand_tel.setOnClickListener(this);
			TypefaceHelper.getInstance().setTypeface(tv_brand_tel, TypefaceHelper.FONT_NORMAL);


			SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice"));
			StrikethroughSpan span = new StrikethroughSpan();
			// The strikethrough runs from index 4 to the end, leaving the first four characters of
			// the text plain.
			ss.setSpan(span, 4, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_header_oldprice.setText(ss);

			// 设置点赞
			if (jsonObject.getString("Superb").equals("0")) {
				ck_praise.setChecked(false);
			} else {
				ck_praise.setChecked(true);
			}
			ck_praise.setText(getString(R.string.GoodsDetailActivity_like) + jsonObject.getString("Superb"));
			tv_header_price.setText(getString(R.string.common_money_unit )+ jsonObject.getString("SellPrice"));
			tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate )+ jsonObject.getString("Rebates"));
			tv_header_integral.setText(getString(R.string.GoodsDetailActivity_integral )+ jsonObject.getString("integral"));
			tv_header_integral.setVisibility(View.GONE);
			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock )+ jsonObject.getString("Stock"));
			tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales) + jsonObject.getString("Sales"));

			// IsAdded 0 means not added; any other integer counts as added.
			mIsAdded = jsonObject.getInt("IsAdded") == 0 ? false : true;

			// The button layout depends on mode: purchase mode hides the cart and add controls, an
			// added product shows share instead of add, and otherwise the add icon shows.
			if (ACTIVITY_ID.length() > 0) {
				btn_buy.setEnabled(true);
				btn_cart.setEnabled(false);

				btn_cart.setVisibility(View.GONE);
				iv_add.setVisibility(View.GONE);
				iv_share.setVisibility(View.VISIBLE);
			} else if (mIsAdded) {
				iv_share.setVisibility(View.VISIBLE);
				iv_add.setVisibility(View.GONE);
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
				storeId = helper.getStringValue("storeid");

			} else {
				iv_share.setVisibility(View.GONE);
				iv_add.setVisibility(View.VISIBLE);
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
			}
			// A Stock value of "0" disables both buttons; any other value enables both, overriding
			// the cart disabling above.
			if (jsonObject.getString("Stock").equals("0")) {
				btn_buy.setEnabled(false);
				btn_cart.setEnabled(false);
			} else {
				btn_buy.setEnabled(true);
				btn_cart.setEnabled(true);
			}

			// 填入赠品信息
			JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
			if (giftJsonArray.length() > 0)
			{
				ll_gift.setVisibility(View.VISIBLE);
				StringBuilder giftString = new StringBuilder();
				giftString.append(getString(R.string.GoodsDetailActivity_gift));
				// Names are joined with a newline and five tabs between them and nothing after the
				// last; gifts A and B give the label, A, the newline-and-tabs run, then B.
				for (int i = 0; i < giftJsonArray.length(); i++)
				{
					giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
					if(i != giftJsonArray.length() - 1)
						giftString.append("\n\t\t\t\t\t");
				}

				tv_gift.setText(giftString.toString());
			}
			else
				ll_gift.setVisibility(View.GONE);

			// Related items are added last, after the header is filled.
			handleGoodsRelated(jsonObject);
		}
	}

	/**
	 * 相关搭配数据处理
	 * @param jsonObject
	 * @throws JSONException
     */
	private void handleGoodsRelated(JSONObject jsonObject) throws JSONException
	{
		// getJSONArray throws if Relateds is missing, and the Handler's catch turns that into
		// stopAllTask.
		mGoodsRelated = jsonObject.getJSONArray("Relateds");
		Log.e("handleGoodsRelated", "GoodsRelated：   " + mGoodsRelated);
		int length = mGoodsRelated.length();
		if (mGoodsRelated != null && length > 0)
		{
			ll_goods_related_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < length; i++)
			{
				JSONObject json = mGoodsRelated.getJSONObject(i);
				// Each related product object goes to the grid adapter in server order.
				mAdapter.addData(json);
			}
		}
		else
			ll_goods_related_title.setVisibility(View.GONE);
		LoadingDialog.dismissProgressDialog();
	}


	private void handleAddProductFail(String msg) throws JSONException {
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(msg);
		// The server's Message is shown as-is; the cleared field lets the user retry.
		Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
	}

	private void handleAddProductBackgroud() {
		addProductsTask = null;
		// Marks the add as done without setting mIsAdded, swaps the add icon for share, and flags
		// the recommend and my-goods lists to reload.
		mAddGoodSuccess = true;

		iv_share.setVisibility(View.VISIBLE);
		iv_add.setVisibility(View.GONE);

		UmakrFragment.refreshRecommend = true;
		ShopFragment.setNeedRefreshMyGoods();
	}

	private void handleAddProduct(String msg) throws JSONException {
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(msg);
		// Only ResultCode "1000" counts as success; any other code just clears the guard, with no
		// message.
		if (jsonObject.getString("ResultCode").equals("1000")) {
			mIsAdded = true;
			mAddGoodSuccess = true;
			iv_share.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
			storeId = helper.getStringValue("storeid");
			Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

			UmakrFragment.refreshRecommend = true;
			ShopFragment.setNeedRefreshMyGoods();
		}
	}

	private void handleAddPraiseTask(String result) throws JSONException {
		addPraiseTask = null;
		JSONObject jsonObject = new JSONObject(result);
		// On success the like label shows the server's curCount rather than a locally incremented
		// number.
		if (handleHttpResult(jsonObject, true, true)) {
			addPraiseSuc = true;
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			jsonObject = jsonObject.getJSONObject("Data");
			ck_praise.setText(getString(R.string.GoodsDetailActivity_like) + jsonObject.getString("curCount"));
		}
	}
	// Cancels each running task and nulls its field so the matching run method can start it again;
	// the Handler calls this on cancel, on timeout and on JSON errors.
	protected void stopAllTask() {
		if (mGetProductByIdTask != null)
		{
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
		// This checks "isFromMyShop", the same key as the back button.
		if (getIntent().getBooleanExtra("isFromMyShop", false)
				&& addPraiseSuc) {
			addPraiseSuc = false;
		} else if (mAddGoodSuccess)// 已经添加至样片
	 {
		    Intent intent = new Intent();
		    intent.putExtra("add_goods_id", mGoodID);
		    setResult(-1, intent);
	   }
		else
		{
			Intent intent = new Intent();
			setResult(-1, intent);
		}
		super.onBackPressed();
	}

	/**
	 * adapter点击事件 相关搭配 产品对象
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Subtracts 2 for the header row in this two-column grid: clicked position 2 becomes
		// adapter item 0.
		int pos = position - 2;
		try
		{
			JSONObject object = (JSONObject) mAdapter.getItem(pos);
			// Opens a fresh detail screen with only the id, so ACTIVITY_ID and ORDERSTYLE_ID are
			// empty and storeId defaults to "0".
			Intent intentGoodRelated = new Intent(this, ActGoodsDetail.class);
			intentGoodRelated.putExtra("id", object.getString("Id"));
			startActivity(intentGoodRelated);
		}
		catch (JSONException e)
		{
			Log.e("JSONException", e.getMessage());
			showToast("ID解析错误！");
		}
	}

	// Pager over the product's Albums array; each page is an ImageView built on demand and filled
	// by ImageLoader.
	class PreviewAdapter extends PagerAdapter {
		private JSONArray mItems;

		public PreviewAdapter(JSONArray array) {
			this.mItems = array;
		}

		@Override
		public int getCount() {
			// A null array gives zero pages.
			return mItems == null ? 0 : mItems.length();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView photoView = new ImageView(container.getContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// When thumb_path cannot be read, the error is logged and the page shows no image.
			try {
				String url = mItems.getJSONObject(position).getString("thumb_path");
				Log.e("PhotoView", "==========：  " + url);
				ImageLoader.getInstance().displayImage(url, photoView);
				photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.addView(photoView);
			} catch (JSONException e) {
				Log.e("PhotoView", "==========：  " + e.getMessage());
			}

			return photoView;

		}

	}

}
