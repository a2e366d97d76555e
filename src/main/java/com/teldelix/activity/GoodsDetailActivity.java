/*
 * Shows one product's detail screen. onCreate reads the product id and the optional auction ids
 * from the launching intent, binds the views, then starts a background fetch. The fetch's JSON
 * reply comes back through the shared handler and fills the header, the gift list and the
 * related-product rows. The same handler receives the replies of the praise task and the
 * add-to-store task; these are started from clicks, guarded so that only one of each kind runs at
 * a time, and each reply nulls its task field so a new request can start. The fetched data is kept
 * in mJsonObject and read later by the buy, share, web-page and consultation clicks, so those
 * actions only work once the fetch has finished.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.AddPraiseTask;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.GetProductByIdTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.ChooseInfoDialog;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are registered with setOnClickListener(this) although this class declares no listener
 * interface, so the superclass must implement View.OnClickListener. The onClick override below
 * receives all of those clicks.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class GoodsDetailActivity extends BaseViewPager
{
	/**
	 * 简介、促销、经验 布局
	 */
	private LinearLayout ll_getmore,ll_good_comment, ll_preferential;
	private LinearLayout ll_good_experience, ll_good_consulting, ll_parameters;
	/**
	 * 多少人喜欢
	 */
	private RadioButton ck_praise;
	// A null task field means no request of that kind is running. Click paths test for null before
	// starting one, and the matching result handler resets the field to null.
	private AddPraiseTask addPraiseTask;
	private AddProductsTask addProductsTask = null;
	private GetProductByIdTask mGetProductByIdTask;

	// Both buttons open the same ChooseInfoDialog, and the text of the pressed button is passed
	// into it.
	private Button btn_buy, btn_cart;
	private ImageButton iv_add;
	private ImageButton iv_cart;
	private ImageButton iv_back;
	private ImageButton iv_share;

	private TextView tv_header_title, tv_platform_tel;
	private TextView tv_header_price;
	private TextView tv_header_oldprice;
	private TextView tv_header_rebate;
	private TextView tv_header_integral;
	private TextView tv_header_stock;
	private TextView tv_header_sold;
	private TextView tv_gift;
	private TextView tv_brand_tel;
	private LinearLayout ll_gift;

	/**
	 * 热卖商品相关商品
	 */
	private LinearLayout ll_goods_related;
	private LinearLayout ll_goods_related_title;

	// Holds the "Data" object of the last accepted fetch. It stays null until then, which is why
	// the click handlers either check it or catch the exception.
	private JSONObject mJsonObject;

	// Set when a praise succeeds. Back navigation checks it only when the intent carries
	// isFromMyShop, and in that case it skips setResult once.
	private boolean addPraiseSuc = false;
	// True when the server reported IsAdded as nonzero, or after a successful add reply during
	// this visit.
	private boolean mIsAdded = false;
	// True only if the product was added during this visit. It makes back navigation return
	// add_goods_id to the caller.
	private boolean mAddGoodSuccess = false;
	private String mGoodID;
	private JSONArray mGoodsRelated = null;

	private SharedPreferencesUtil helper;
	// Starts as "0", is replaced by the intent's storeId extra in getStoreID, and then by the
	// stored "storeid" preference once the product is known to be in the store. It is passed to
	// ChooseInfoDialog.
	private String storeId = "0";
	
	private String ACTIVITY_ID = "";  //存储拍卖活动传过来的id
	private String ORDERSTYLE_ID = "";  //存储拍卖活动传过来是拍卖还是竞拍的标示

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_goods_detail,TypefaceHelper.FONT_NORMAL));
		mContext = this;
		helper = SharedPreferencesUtil.getInstance(mContext);
		// ACTIVITY_ID must be read before initview runs, because initview hides the cart and add
		// controls when it is non-empty. This also requires the intent to carry extras.
		ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
		ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");//判断时拍卖还是竞拍
		mGoodID = getIntent().getExtras().getString("id", "");
		initview();
		getStoreID();
		// The fetch runs last so that its reply can fill the views that initview has already
		// bound.
		runGetProductByIdTask();
	}

	private void runGetProductByIdTask()
	{
		mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
		// Only the product id is supplied; the other three slots are passed as null.
		String[] params = { mGoodID, null, null, null };
		mGetProductByIdTask.execute(params);
	}

	Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg)
		{
			// The loading dialog is dismissed before the switch, so it closes for every message
			// code, including codes the switch does not handle.
			LoadingDialog.dismissProgressDialog();
			try
			{
				switch (msg.what)
				{
				// 网络超时
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 取消线程
				case 155:
					stopAllTask();
					break;
				// 获取商品详情
				case 122:
					handleGetProductInfo(msg.obj.toString());
					break;
				// 加入商品
				case 124:
					handleAddProduct(msg.obj.toString());
					break;
				// 加入商品失败
				case 125:
					handleAddProductFail(msg.obj.toString());
					break;
				// 访问后台加入商品
				case 217:
					handleAddProductBackgroud();
					break;
				// 加喜欢
				case 213:
					handleAddPraiseTask(msg.obj.toString());
					break;
				}
			} catch (JSONException e)
			{
				// A parse failure in any result handler cancels every running task instead of
				// leaving it running.
				stopAllTask();
				e.printStackTrace();
			}

		}
	};

	// Cancels each live task with interruption and nulls the field, so the null guards in the
	// click paths allow fresh requests afterwards.
	protected void stopAllTask()
	{
		if (mGetProductByIdTask != null)
		{
			mGetProductByIdTask.cancel(true);
			mGetProductByIdTask = null;
		}
		if (addPraiseTask != null)
		{
			addPraiseTask.cancel(true);
			addPraiseTask = null;
		}
		if (addProductsTask != null)
		{
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	private void handleGetProductInfo(String result) throws JSONException
	{
		// The field is cleared before parsing, so a reply that fails to parse still frees it.
		mGetProductByIdTask = null;
		JSONObject jsonObject = new JSONObject(result);
		// The view is filled only when the base class's result check accepts the reply. Otherwise
		// mJsonObject stays null and the buy and detail clicks do nothing useful.
		if (handleHttpResult(jsonObject, true, true))
		{
			jsonObject = jsonObject.getJSONObject("Data");
			mJsonObject = jsonObject;
			JSONArray array = jsonObject.getJSONArray("Albums");
			// The album array is handed to the superclass, which builds the image pager inside the
			// pagers layout.
			initImgPager((RelativeLayout) findViewById(R.id.pagers), array);
			tv_header_title.setText(jsonObject.getString("ProductName"));
			String businessPhone = jsonObject.getString("BusinessPhone");
			tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel)+businessPhone);
			// The raw number is stored in the tag because the visible text carries a label prefix;
			// the tv_brand_tel click dials this tag.
			tv_brand_tel.setTag(businessPhone);
			tv_brand_tel.setOnClickListener(this);
			TypefaceHelper.getInstance().setTypeface(tv_brand_tel, TypefaceHelper.FONT_NORMAL);
			SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice"));
			// The strike starts at index 4, so the first four characters of the label stay
			// unstruck. With a four-character label, only the market price is crossed out.
			ss.setSpan(new StrikethroughSpan(), 4, ss.length(), 33);
			tv_header_oldprice.setText(ss);

			// Only the exact string "0" leaves the praise button unchecked; any other count, for
			// example "12", checks it.
			if ((jsonObject.getString("Superb")).equals("0"))
			{
				ck_praise.setChecked(false);
			} else
			{
				ck_praise.setChecked(true);
			}

			ck_praise.setText(getString(R.string.GoodsDetailActivity_like)+jsonObject.getString("Superb"));
			tv_header_price.setText(getString(R.string.common_money_unit)+jsonObject.getString("SellPrice"));
			tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate)+jsonObject.getString("Rebates"));
			tv_header_integral.setText(getString(R.string.GoodsDetailActivity_integral)+jsonObject.getString("integral"));
			// The integral text is set but the view is then hidden.
			tv_header_integral.setVisibility(View.GONE);
			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock)+jsonObject.getString("Stock"));
			tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales)+jsonObject.getString("Sales"));

			mIsAdded = jsonObject.getInt("IsAdded") != 0;

			// Auction mode takes priority over IsAdded. For example, with ACTIVITY_ID empty and
			// IsAdded 1, share and cart are shown, add is hidden, and storeId switches to the
			// stored preference.
			if (ACTIVITY_ID.length()>0)
			{
				btn_buy.setEnabled(true);
				btn_cart.setEnabled(false);
				btn_cart.setVisibility(View.GONE);
				iv_add.setVisibility(View.GONE);
				iv_share.setVisibility(View.VISIBLE);
			} else if (mIsAdded)
			{
				iv_share.setVisibility(View.VISIBLE);
				iv_add.setVisibility(View.GONE);
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
				storeId = helper.getStringValue("storeid");
			} else
			{
				iv_share.setVisibility(View.GONE);
				iv_add.setVisibility(View.VISIBLE);
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
			}

			// This runs after the branch above, so an out-of-stock product disables both buttons
			// in every mode. Only the exact string "0" counts as empty stock.
			if (jsonObject.getString("Stock").equals("0"))
			{
				btn_buy.setEnabled(false);
				btn_cart.setEnabled(false);
			} else
			{
				btn_buy.setEnabled(true);
				btn_cart.setEnabled(true);
			}

			JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
			// Gift names are joined with a newline plus five tabs, with no separator after the
			// last one. Two gifts A and B give prefix + "A\n\t\t\t\t\tB".
			if (giftJsonArray.length() > 0)
			{
				ll_gift.setVisibility(View.VISIBLE);
				StringBuilder giftString = new StringBuilder();
				giftString.append(getString(R.string.GoodsDetailActivity_gift));
				for (int i = 0; i < giftJsonArray.length(); i++)
				{
					giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
					if (i != giftJsonArray.length() - 1)
					{
						giftString.append("\n\t\t\t\t\t");
					}
				}
				tv_gift.setText(giftString.toString());
			} else
			{
				ll_gift.setVisibility(View.GONE);
			}
			
			/**
			 * 相关商品（热卖商品的相关推荐）
			 */
			handleGoodsRelated(jsonObject);
		}
	}
	/**
	 * 商品详情的相关商品
	 * @param jsonObject
	 * @throws JSONException 
	 */
	private void handleGoodsRelated(JSONObject jsonObject) throws JSONException
	{
		mGoodsRelated = jsonObject.getJSONArray("Relateds");
		
		Log.e("handleGoodsRelated", "GoodsRelated："+"   "+mGoodsRelated);
		int length = mGoodsRelated.length();
		
		Log.e("handleGoodsRelated", "length："+"   "+length);
		// Each inflated row holds two tiles. Rows are appended to ll_goods_related, and the title
		// and list are hidden when the array is empty.
		if(mGoodsRelated != null && length > 0)
		{
			View view_good_related = LayoutInflater.from(mContext).inflate(R.layout.view_gooddetail_related, null);
			
			RelativeLayout rv_good_related_left = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_left);
			ImageView iv_good_related_left = (ImageView) rv_good_related_left.findViewById(R.id.iv_good_related_left);
			TextView tv_good_related_left = (TextView) rv_good_related_left.findViewById(R.id.tv_good_related_left);
			
			RelativeLayout rv_good_related_right = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_right);
			ImageView iv_good_related_right = (ImageView) rv_good_related_right.findViewById(R.id.iv_good_related_right);
			TextView tv_good_related_right = (TextView) rv_good_related_right.findViewById(R.id.tv_good_related_right);
			
			DisplayImageOptions options = UILApplication.setOptions(0);
			ImageLoader imageLoader = ImageLoader.getInstance();
			String leftUrl = "";
			String rightUrl = "";
			String leftPrice = "";
			String leftId = "";
			String rightId = "";
			// With a single item, the right tile is made INVISIBLE rather than GONE, so it keeps
			// its space and the left tile keeps its half-width position.
			if(length == 1)
			{
				for(int i = 0; i< length; i++)
				{
					JSONObject joLeft = mGoodsRelated.getJSONObject(i);
					Log.e("handleGoodsRelated", "joLeft："+"   "+joLeft);
					if(joLeft != null)
					{
						leftUrl = joLeft.getString("ImageUrl");
						imageLoader.displayImage(leftUrl, iv_good_related_left, options);
						
						leftPrice = joLeft.getString("SellPrice");
						tv_good_related_left.setText(getString(R.string.common_money_unit)+leftPrice);
						
						leftId = joLeft.getString("Id");
						rv_good_related_left.setTag(leftId);
						
						rv_good_related_left.setVisibility(View.VISIBLE);
						rv_good_related_left.setOnClickListener(this);
					}
					rv_good_related_right.setVisibility(View.INVISIBLE);
				}
			}else{
				// 每次取相邻两个商品，右侧取 i+1，不能越界
				for(int i = 0; i< length; i += 2)
				{
					// From the second pair onward, the finished row is appended and a fresh row is
					// inflated, and the six view locals are rebound to it. For length 5: row one
					// holds items 0 and 1, row two holds items 2 and 3, and row three holds item 4
					// with an invisible right tile.
					if(i > 0)
					{
						ll_goods_related.addView(view_good_related);
						view_good_related = LayoutInflater.from(mContext).inflate(R.layout.view_gooddetail_related, null);
						rv_good_related_left = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_left);
						iv_good_related_left = (ImageView) rv_good_related_left.findViewById(R.id.iv_good_related_left);
						tv_good_related_left = (TextView) rv_good_related_left.findViewById(R.id.tv_good_related_left);
						rv_good_related_right = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_right);
						iv_good_related_right = (ImageView) rv_good_related_right.findViewById(R.id.iv_good_related_right);
						tv_good_related_right = (TextView) rv_good_related_right.findViewById(R.id.tv_good_related_right);
					}
					JSONObject joLeft = mGoodsRelated.getJSONObject(i);
					Log.e("handleGoodsRelated", "joLeft："+"   "+joLeft);
					if(joLeft != null)
					{
						leftUrl = joLeft.getString("ImageUrl");
						imageLoader.displayImage(leftUrl, iv_good_related_left, options);
						
						leftPrice = joLeft.getString("SellPrice");
						tv_good_related_left.setText(getString(R.string.common_money_unit)+leftPrice);
						
						leftId = joLeft.getString("Id");
						rv_good_related_left.setTag(leftId);
						
						rv_good_related_left.setVisibility(View.VISIBLE);
						rv_good_related_left.setOnClickListener(this);
					}
					// When an odd-length list reaches its last pair, i + 1 equals length, so
					// joRight is null and the else branch hides the right tile.
					JSONObject joRight = i + 1 < length ? mGoodsRelated.getJSONObject(i+1) : null;
					Log.e("handleGoodsRelated", "joRight："+"   "+joRight);
					if(joRight != null)
					{
						rightUrl = joRight.getString("ImageUrl");
						imageLoader.displayImage(rightUrl, iv_good_related_right, options);
						
						// leftPrice is reused here to hold the right item's price.
						leftPrice = joRight.getString("SellPrice");
						tv_good_related_right.setText(getString(R.string.common_money_unit)+leftPrice);
						
						rightId = joRight.getString("Id");
						rv_good_related_right.setTag(rightId);
						
						rv_good_related_right.setVisibility(View.VISIBLE);
						rv_good_related_right.setOnClickListener(this);
					}
					else
					{
						rv_good_related_right.setVisibility(View.INVISIBLE);
					}
				}
			}
			ll_goods_related_title.setVisibility(View.VISIBLE);
			ll_goods_related.setVisibility(View.VISIBLE);
			// Adds the last inflated row. The details task runs once per onCreate.
			ll_goods_related.addView(view_good_related);
		}else{
			ll_goods_related.setVisibility(View.GONE);
			ll_goods_related_title.setVisibility(View.GONE);
		}
	}

	private void handleAddProductFail(String result) throws JSONException
	{
		// The task field is cleared so the user can tap add again, and the server's Message is
		// shown as a toast.
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(result);
		Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 后台加入商品完成后的处理
	 */
	private void handleAddProductBackgroud()
	{
		// This marks the add as done and swaps add for share, but unlike handleAddProduct it sets
		// neither mIsAdded nor storeId.
		addProductsTask = null;
		mAddGoodSuccess = true;
		iv_share.setVisibility(View.VISIBLE);
		iv_add.setVisibility(View.GONE);
		// Sets the static refreshRecommend flag on UmakrFragment and calls ShopFragment's static
		// setter, so both are signalled from outside any instance.
		UmakrFragment.refreshRecommend = true;
		ShopFragment.setNeedRefreshMyGoods();
	}

	/**
	 * 在服务器加入商品完成后 完成父线程操作
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void handleAddProduct(String result) throws JSONException
	{
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(result);
		String resultCode = jsonObject.getString("ResultCode");
		// Only ResultCode "1000" is treated as success. Any other code just clears the task with
		// no feedback.
		if (resultCode.equals("1000"))
		{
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

	private void handleAddPraiseTask(String result) throws JSONException
	{
		addPraiseTask = null;
		JSONObject jsonObject = new JSONObject(result);
		if (handleHttpResult(jsonObject, true, true))
		{
			addPraiseSuc = true;
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			jsonObject = jsonObject.getJSONObject("Data");
			// The label is refreshed from the server's curCount; the checked state is left as the
			// click set it.
			ck_praise.setText(getString(R.string.GoodsDetailActivity_like) + jsonObject.getString("curCount"));
		}
	}

	/**
	 * 初始化界面
	 */
	private void initview()
	{
		iv_back = (ImageButton) findViewById(R.id.iv_good_back);
		iv_back.setOnClickListener(this);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		btn_cart = (Button) findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);

		ll_getmore = (LinearLayout) findViewById(R.id.ll_getmore);
		ll_getmore.setOnClickListener(this);
		
		ll_good_comment = (LinearLayout) findViewById(R.id.ll_good_comment);
		ll_good_comment.setOnClickListener(this);
		ll_preferential = (LinearLayout) findViewById(R.id.ll_preferential);
		ll_preferential.setOnClickListener(this);
		ll_good_experience = (LinearLayout) findViewById(R.id.ll_good_experience);
		ll_good_experience.setOnClickListener(this);

		ll_good_consulting = (LinearLayout) findViewById(R.id.ll_good_consulting);
		ll_good_consulting.setOnClickListener(this);
		ll_parameters = (LinearLayout) findViewById(R.id.ll_parameters);
		ll_parameters.setOnClickListener(this);

		ck_praise = (RadioButton) findViewById(R.id.ck_praise);
		ck_praise.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The guard drops taps while a praise request is in flight. The dialog is shown
				// only if one is not already visible, so overlapping progress dialogs are avoided.
				if (addPraiseTask == null)
				{
					if (!LoadingDialog.isShowing())
					{
						LoadingDialog.showProgressDialog(mContext, handler);
					}
					addPraiseTask = new AddPraiseTask(mContext, handler);
					String[] params = { mGoodID };
					addPraiseTask.execute(params);
				}
			}
		});

		tv_header_price = (TextView) findViewById(R.id.tv_header_price);

		tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);

		tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);

		tv_header_integral = (TextView) findViewById(R.id.tv_header_integral);

		tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);

		tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);

		tv_gift = (TextView) findViewById(R.id.tv_gift);

		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);

		tv_header_title = (TextView) findViewById(R.id.tv_header_title);

		tv_brand_tel = (TextView) findViewById(R.id.tv_brand_tel);

		tv_platform_tel = (TextView) findViewById(R.id.tv_platform_tel);
		tv_platform_tel.setOnClickListener(this);

		iv_share = (ImageButton) findViewById(R.id.iv_good_share);
		iv_share.setOnClickListener(this);

		iv_cart = (ImageButton) findViewById(R.id.iv_good_cart);
		iv_cart.setOnClickListener(this);

		iv_add = (ImageButton) findViewById(R.id.iv_good_add);
		iv_add.setOnClickListener(this);
		
		// This check works only because onCreate reads ACTIVITY_ID before calling initview.
		if(ACTIVITY_ID.length()>0){
			btn_cart.setVisibility(View.GONE);
			iv_add.setVisibility(View.GONE);
			iv_share.setVisibility(View.VISIBLE);
		}
		// A stored hide_profit flag hides the rebate line. handleGetProductInfo still sets its
		// text but does not change this visibility.
		boolean hide_profit = SharedPreferencesUtil.getInstance(mContext).getBooleanValue("hide_profit");
		if (hide_profit)
		{
			tv_header_rebate.setVisibility(View.GONE);
		}
		ll_goods_related = (LinearLayout) findViewById(R.id.ll_goods_related);
		ll_goods_related_title = (LinearLayout) findViewById(R.id.ll_goods_related_title);
	}

	@Override
	public void onBackPressed()
	{
		// When launched from the store and a praise succeeded, the flag is cleared and no result
		// is set. Otherwise RESULT_OK is returned, carrying add_goods_id only after an add during
		// this visit.
		if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc)
		{
			addPraiseSuc = false;
		} else if (mAddGoodSuccess)
		{
			Intent intent = new Intent();
			intent.putExtra("add_goods_id", mGoodID);
			setResult(RESULT_OK, intent);
		} else
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回
		case R.id.iv_good_back:
			// Unlike onBackPressed, this path sets no result when the product was already in the
			// store and was not added during this visit.
			if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc)
			{
				addPraiseSuc = false;
			} else
			{
				if (mIsAdded)
				{
					if (mAddGoodSuccess)
					{
						Intent intent = new Intent();
						intent.putExtra("add_goods_id", mGoodID);
						setResult(RESULT_OK, intent);
					}
				} else
				{
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
			}
			finishWithAnim();
			break;

		// 购物车
		case R.id.iv_good_cart:
			Intent buyIntent = new Intent(mContext, ShoppingCart.class);
			buyIntent.putExtra("isToCart", true);
			startActivity(buyIntent);
			break;

		case R.id.btn_cart:
		case R.id.btn_buy:
			// 弹出对话框选择商品型号/样式/规格等信息
			try
			{
				// Before the fetch completes, mJsonObject is null and the tap is silently ignored.
				// The sold-out toast appears only once data has loaded and Stock is "0".
				if(mJsonObject != null && !mJsonObject.getString("Stock").equals("0"))
				{
					String rebate = "0.0";
					// The rebate is passed only while the share icon is visible, which is in
					// auction mode or when the product is in the store; otherwise "0.0" is sent.
					if (iv_share.getVisibility() == View.VISIBLE)
					{
						rebate = mJsonObject.getString("Rebates");
					}
					// The last argument is true only for a product that was already in the store
					// when loaded and was not added during this visit.
					ChooseInfoDialog mDialog = new ChooseInfoDialog(
							mContext,
							handler,
							(String) ((TextView)v).getText(),
							storeId,
							mJsonObject.toString(),
							rebate,
							ACTIVITY_ID.length()>0,
							mIsAdded && !mAddGoodSuccess);
					mDialog.ACTIVITY_ID = ACTIVITY_ID;
					mDialog.ORDERSTYLE_ID = ORDERSTYLE_ID;
					Window window = mDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.ChooseInfoDialog);
					mDialog.show();
					// The width is applied after show() and set to the display width, so the
					// bottom-anchored dialog spans the whole screen.
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
					lp.width = display.getWidth();
					mDialog.getWindow().setAttributes(lp);
				}else{
					if(mJsonObject != null)
					{
						Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		// 分享
		case R.id.iv_good_share:
			onShareHot();
			break;

		// 将商品添加到我的店铺
		case R.id.iv_good_add:
			runAddProductsTask();
			break;
			
		case R.id.rv_good_related_left:
		case R.id.rv_good_related_right:
			// The related id comes from the tile's tag set in handleGoodsRelated. The new instance
			// gets only "id", so its storeId falls back to "0" and its auction ids stay empty.
			String id = (String) v.getTag();
			Intent intentGoodRelated = new Intent(mContext, GoodsDetailActivity.class);
			intentGoodRelated.putExtra("id", id);
			startActivity(intentGoodRelated);
			break;
			
		case R.id.ll_getmore:
			try{
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
				// If the data has not loaded or has no Url, the empty catch makes the tap do
				// nothing.
				webIntent.putExtra("url", mJsonObject.getString("Url"));
				startActivity(webIntent);
			}catch(Exception e){
				
			}
			break;
		case R.id.ll_good_comment:
			Intent intentComment = new Intent(mContext, GoodsCommentActivity.class);
			intentComment.putExtra("id", mGoodID);
			startActivity(intentComment);
			break;
		// 简介
		case R.id.ll_parameters:
			try
			{
				// The product page address is built from the loaded Id. Before the fetch finishes,
				// the exception is swallowed and nothing opens.
				String webUrl = "http://www.shop.example/productdetails.html?pid=" + mJsonObject.getString("Id");
				Intent strategyIntent = new Intent(mContext, WebActivity.class);
				strategyIntent.putExtra("title", mContext.getString(R.string.app_name));
				strategyIntent.putExtra("url", webUrl);
				mContext.startActivity(strategyIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e)
			{

			}
			break;
		// 促销
		case R.id.ll_preferential:
			try
			{
				String webUrl = "http://www.shop.example/productfavourable.html?pid=" + mJsonObject.getString("Id");
				Intent strategyIntent = new Intent(mContext, WebActivity.class);
				strategyIntent.putExtra("title", mContext.getString(R.string.app_name));
				strategyIntent.putExtra("url", webUrl);
				mContext.startActivity(strategyIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e)
			{

			}
			break;
			
		//咨询
		case R.id.ll_good_consulting:
			try
			{
				Intent intentExperience = new Intent(mContext, ActConsulting.class);
				// Both the id and the full product JSON are forwarded as strings. A missing Id, or
				// data not yet loaded, ends in the parse-error toast.
				intentExperience.putExtra("id", mJsonObject.getString("Id"));
				intentExperience.putExtra("preview", mJsonObject.toString());
				Log.e("intentExperience", "mJsonObject："+"   "+mJsonObject);
				startActivity(intentExperience);
			} catch (Exception e)
			{
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;
		// 体验
		case R.id.ll_good_experience:
			try
			{
				Intent intentExperience = new Intent(mContext, ActExperience.class);
				intentExperience.putExtra("id", mJsonObject.getString("Id"));
				intentExperience.putExtra("preview", mJsonObject.toString());
				Log.e("intentExperience", "mJsonObject："+"   "+mJsonObject);
				startActivity(intentExperience);
			} catch (Exception e)
			{
				UiUtils.ToastMessage(mContext, "ID解析错误！");
			}
			break;
		// 电话订购
		case R.id.tv_platform_tel:
			Intent platformTelIntent = new Intent();
			platformTelIntent.setAction(Intent.ACTION_DIAL);
			// The platform number comes from a string resource; ACTION_DIAL only opens the dialer
			// and does not place the call.
			platformTelIntent.setData(Uri.parse("tel:" + getString(R.string.customer_phone)));
			startActivity(platformTelIntent);
			break;
		// 电话订购
		case R.id.tv_brand_tel:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// This dials the raw business phone stored in the view's tag by handleGetProductInfo.
			intent.setData(Uri.parse("tel:" + v.getTag()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * 将商品添加到我的店铺
	 */
	private void runAddProductsTask()
	{
		// Repeated taps are ignored while an add request is running. Unlike the praise path, the
		// progress dialog is shown without checking whether one is already up.
		if (addProductsTask == null)
		{
			LoadingDialog.showProgressDialog(mContext, handler);
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { mGoodID };
			addProductsTask.execute(params);
		}
	}

	/**
	 * 分享
	 */
	private void onShareHot()
	{
		try
		{
			// The share uses the 300x300 image, the PreviewUrl, and a title made of the stored
			// store name, a label and the product name. Any missing key lands in the catch and
			// nothing is shown.
			String productImage = mJsonObject.getString("Image_300_300");
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener()
			{
				// The platform click callback is intentionally empty, so choosing a platform
				// triggers no extra work here.
				@Override
				public void onClick(int itembtn)
				{
					
				}
			};
			String url = mJsonObject.getString("PreviewUrl");
			String title = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName") + mContext.getString(R.string.myshop_goods_share_title) + mJsonObject.getString("ProductName");
			OnekeyShare oks = setShareParam(title, "", productImage, url, shareDialogOnClickListener, true, "", "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// Both the share parameters and the button visibility are handled by superclass
			// helpers; the four false flags are passed through to them.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取storeID
	 */
	@SuppressLint("NewApi")
	private void getStoreID()
	{
		// Falls back to "0" when the intent has no storeId extra, for example when this screen is
		// opened from a related-product tile.
		storeId = getIntent().getExtras().getString("storeId", "0");
	}
}
