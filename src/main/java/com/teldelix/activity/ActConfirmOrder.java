/*
 * Runs the order confirmation screen: it reads the cart JSON passed in the intent, totals and
 * groups the items, and shows them with a delivery address header and a footer for payment
 * options, shopping cards, points and a message. Background tasks post their JSON replies to
 * mHandler under numeric codes: 188 and 189 for addresses, 2273 for points, 208 and 209 for the
 * order, 2283 for points payment. Tapping the pay button builds the order JSON from commitMessage
 * and submits it. The reply is stored in OrderJson, and runPay then starts Alipay, UnionPay, the
 * points task or cash on delivery, depending on the returned payment code. totalPrices,
 * mIntegral2Money, mUseIntegral and commitMessage are shared by the price display, the footer
 * listeners and the order builder.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.ConfirmListAdapter;
import com.teldelix.bean.CardMessage;
import com.teldelix.bean.CommitMessage;
import com.teldelix.bean.GoodMessage;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.PayDialog;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.PayType;
import com.teldelix.pay.ZTEPayFactory;
import com.teldelix.task.CommitOrderTask;
import com.teldelix.task.GainPayInfoTask;
import com.teldelix.task.GetAddressListTask;
import com.teldelix.task.GetTodayIntegralTask;
import com.teldelix.task.PayCallBackTask;
import com.teldelix.task.SetUserIntegralTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 获取商品列表和地址列表
* */
@SuppressLint({"NewApi", "HandlerLeak", "InflateParams", "SimpleDateFormat"})
public class ActConfirmOrder extends BaseActivity implements OnClickListener
{

	//常量---------------------------------------------------------------------------
	private static final int RESULT_ADD_ADDRESS 		= 1; //进入添加地址
	private static final int RESULT_MANAGE_ADDRESS 		= 2; //进入管理地址
	// Request code for the shopping card picker opened from the footer; its result adds the
	// returned card to commitMessage.cardArray.
	private static final int RESULT_CARD 				= 3;
	// Request code whose result carries a "pay_result" extra that onActivityResult hands to
	// runUnionPayCallBack.
	private static final int RESULT_UNIPAY 				= 10;

	//变量---------------------------------------------------------------------------
	private String TAG = ActConfirmOrder.class.getName();
	private PullToRefreshListView mPullListView = null;
	private ConfirmListAdapter mAdapter = null; //列表数据适配器
	private Button btn_pay_bill = null; //提交订单按扭
	private CheckBox chChoise = null; //分类选择CheckBox
	private CheckBox cb_common_card;
	private RadioGroup payGroup;
	private RadioButton payAlPay,payUnionPay,payHuoDaoPay;
	private TextView tvPrice = null; //合计
	// Held per activity instance. getTotalPrice adds to it rather than assigning, and onDestroy
	// resets it to 0.
	private float  totalPrices = 0;  //合计总金额
	// Set from the address list, from the add or select screens, and sent as "AddressId" when the
	// select screen is opened.
	private String defaultAddressId = null; //默认地址
	private TextView tv_receiver_title; //收货人信息title
	private TextView tv_receiver_info; //收货地址信息
	// Decides whether a header tap opens the add screen or the select screen, and the pay button
	// refuses to submit while it is false.
	private Boolean haveAddress = false; //收货人信息并不存在
	private EditText etMessage;	//留言

	// Appended unquoted into every product object; when empty, both activityid and orderStyleid
	// are sent as 0.
	private String ACTIVITY_ID = ""; //1.当是限时抢购的商品时的活动id
	private String ORDERSTYLE_ID = ""; //限时抢购的商品时的下单方式id

	// Set by processTodayIntegral as the point total divided by 100, and compared with totalPrices
	// to tell whether points cover the whole order.
	private float mIntegral2Money = 0.0f;  //积分可以抵消的金额
	private int mIntetralGain = 0; //商品获得的积分值
	private SetUserIntegralTask mSetUserIntegral;   //积分修改
	// Toggled by the card checkbox and by the card picker result; it decides whether an "integral"
	// field is sent and how setPriceTxt words the price line.
	private boolean mUseIntegral = false; //是否使用积分支付
	// Result of bigDecimal for the current checkbox state; the payment radio listener redisplays
	// it.
	private float changePrice;//使用积分抵消后的价格
	
	private String jsonString = null; //购物车列表的json数据
	// Defaults to true when the extra is missing; getPayJson uses it to match companion items by
	// goodsid instead of by cart id.
	private boolean isBuy = false; //是否是点击立即购买 价格拼接
	// Collects goods, cards, address, payer and message; buildCommitOrderString reads everything
	// from here.
	private CommitMessage commitMessage=new CommitMessage();//订单参数
	// Keyed by the parentid of companion (type "3") cart items; each value holds that parent's
	// companion objects in cart order.
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();//关联商品
	// Null until an order submit succeeds (code 208). Once set, the pay button asks for pay info
	// for the existing order instead of submitting again, except when cash on delivery is checked.
	private JSONObject OrderJson = null; //订单的返回json
	private JSONArray cartListjJsonArray = new JSONArray(); //购物车的json数组;
	// Holds only the type "1" cart entries, filled by getMainGoodList.
	private JSONArray mainListjJsonArray = new JSONArray(); //真正在通过json解析后展示的json数组;

	private GetAddressListTask getAddressListTask = null; //获取地址列表
	private GetTodayIntegralTask getTodayIntegralTask = null; //获取可用积分
	private CommitOrderTask commitOrderV4Task = null; // 提交订单
	private GainPayInfoTask gainPayInfoTask = null; //获取支付信息
	private PayCallBackTask payCallBackTask = null; //支付信息交互

	// The address, points and points-payment tasks run on this pool; the commit, pay info and
	// callback tasks use execute. onDestroy shuts the pool down.
	private ExecutorService threadPool = Executors.newFixedThreadPool(2); //线程池
	/*
	* CommitOrderTask 时的入参(付款人)
	* */
	private String pay_username = null;
	private String pay_usertel = null;

	/**
	 * 自定义回调方式
	 */
	@SuppressLint("NewApi")
	Handler pay_handler = new Handler() {
		public void handleMessage(Message msg) {
			try
			{
				//判断请求的标识码
				switch(msg.what){
					case 100: //支付宝支付结果
						runAliPayCallBack(msg);
						break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	//方法(Override,响应事件,其他)------------------------------------------------------------------

	//获取收货地址列表
	private void getAddressListSuccess(boolean isActivityResult, JSONObject retJsonObject) {
		try
		{

			if (isActivityResult) {
				tv_receiver_title.setText(retJsonObject.getString("receiveUserName")
						+ "     "
						+ retJsonObject.getString("receiveUserTel"));
				String provice = retJsonObject.getString("provice");
				String city = retJsonObject.getString("city");
				String deliveryArea = retJsonObject.getString("deliveryArea");
				String deliveryAddress = retJsonObject.getString("deliveryAddress");
				tv_receiver_info.setText(provice + city
						+ deliveryArea + deliveryAddress);
				defaultAddressId = retJsonObject.getString("consignee_id");

			} else {
				if (TextUtils.equals(retJsonObject.getString("ResultCode"), "1000")) {
					JSONArray addressJsonArray = retJsonObject.getJSONArray("Data");

					//确认购买的json参数赋值
					findDefaultAddress(addressJsonArray);
					if (addressJsonArray != null && addressJsonArray.length() > 0) {
						//有地址
						haveAddress = true;

						// If no entry is flagged as default, haveAddress is still true but the
						// header text is not changed, so onClick keeps refusing to submit while
						// the receiver text is empty.
						for (int i = 0; i < addressJsonArray.length(); i++) {
							JSONObject addressJSONObject = addressJsonArray.getJSONObject(i);
							if (addressJsonArray.getJSONObject(i).getInt("isdefult") == 1) {
								tv_receiver_title.setText(addressJSONObject.getString("receiveUserName")
										+ "     "
										+ addressJSONObject.getString("receiveUserTel"));
								String provice = addressJSONObject.getString("provice");
								String city = addressJSONObject.getString("city");
								String deliveryArea = addressJSONObject.getString("deliveryArea");
								String deliveryAddress = addressJSONObject.getString("deliveryAddress");
								tv_receiver_info.setText(provice + city
										+ deliveryArea + deliveryAddress);
								defaultAddressId = addressJSONObject.getString("consignee_id");
							}
						}
					} else {
						//无地址
						haveAddress = false;
					}
				} else {
					//获取数据失败
					haveAddress = false;
				}
			}
		} catch (JSONException e) {
			haveAddress = false;
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
			if (getAddressListTask != null) {
				getAddressListTask.cancel(true);
				getAddressListTask = null;
			}
			// The task field is nulled in every outcome because runGetAddressListTask only starts
			// a task when the field is null; otherwise no reload could ever run again.
			e.printStackTrace();} finally{//finally为了如确保执行成功与否都会执行此内容
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
			if (getAddressListTask != null) {
				getAddressListTask.cancel(true);
				getAddressListTask = null;
			}
		}
	}

	/**
	 * 执行积分抵消操作
	 */
	private void runSetUserIntegralTask(String orderNo){
		if (mSetUserIntegral == null) {
			mSetUserIntegral = new SetUserIntegralTask(ActConfirmOrder.this, mHandler);
			Log.e("runSetUserIntegralTask", "integral_use：   " + mIntegral2Money);
			Log.e("runSetUserIntegralTask", "intetral_gain：   " + mIntetralGain);
			Log.e("runSetUserIntegralTask","orderNo：   "+orderNo);
			Object[] params = {mIntegral2Money,mIntetralGain,orderNo};
			mSetUserIntegral.executeOnExecutor(threadPool,params);
		}
	}

	/*积分支付返回的json解析*/
	private void onUserIntetralJson(org.json.JSONObject mJSONObject) {
		try
		{
			String resultCode = mJSONObject.getString("ResultCode");
			String resultMsg = mJSONObject.getString("Message");
			if (TextUtils.equals(resultCode, "1000")) {
				Log.e("JSONObject", "积分支付成功：   " + mJSONObject);
				UiUtils.ToastMessage(ActConfirmOrder.this, resultMsg);
				ActConfirmOrder.this.finish();
			} else {
				//数据获取失败
				Log.e("JSONObject", "积分支付失败   " + mJSONObject);
				UiUtils.ToastMessage(ActConfirmOrder.this, resultMsg);
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, "数据解析异常。");
			e.printStackTrace();
		} finally{//finally为了如确保执行成功与否都会执行此内容
			LoadingDialog.dismissProgressDialog();
			if (mSetUserIntegral != null) {
				mSetUserIntegral.cancel(true);
				mSetUserIntegral = null;
			}
		}

	}
	//系统---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_confirm_order, TypefaceHelper.FONT_NORMAL));
		// initGetIntent ends by calling initView, so all view setup, totals and the first network
		// tasks happen during onCreate.
		initGetIntent();
	}

	// Needs the starting intent to carry extras, because getExtras returns null when there are
	// none; "data" must hold the cart JSON array that initView parses.
	private void initGetIntent() {
		//限时抢购的商品时的活动id
		ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
		//限时抢购的商品时的下单方式id
		ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");
		//商品获得的积分值
		mIntetralGain = getIntent().getExtras().getInt("IntetralGain",0);
		//购物车列表的json数据
		jsonString = getIntent().getStringExtra("data");
		//是否是立即购买
		isBuy = getIntent().getBooleanExtra("isBuy",true);
		Log.i("confirm", jsonString);

		mIntetralGain = getIntent().getExtras().getInt("IntetralGain", 0);
		Log.e("JSONObject", "===========商品积分值： " + mIntetralGain + " ===========");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		btn_pay_bill.setOnClickListener(ActConfirmOrder.this);
		switch (requestCode) {
			case RESULT_ADD_ADDRESS: //进入添加地址
				// For an added address, the "address" extra is the server reply and the address
				// itself sits under "Data". Without the extra, the whole list is reloaded from the
				// server.
				if (resultCode == RESULT_OK && data != null) {
					String addid = data.getStringExtra("address");
					Log.i("zzzz", "addid:" + addid);
					if (addid != null) {
						try {
							JSONObject retObject = new JSONObject(addid).getJSONObject("Data");
							if (retObject != null) {
								buildAddress(retObject);
								getAddressListSuccess(true, retObject);
								defaultAddressId = retObject.getString("consignee_id");
								haveAddress = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "JSONException:" + e.toString());
						}
					} else {
						runGetAddressListTask();
					}
				}
				break;
			// Unlike the add case, the select screen returns the address object itself, not
			// wrapped in "Data".
			case RESULT_MANAGE_ADDRESS: //进入管理地址
				if (resultCode == RESULT_OK && data != null) {
					String addid = data.getStringExtra("address");
					if (addid != null) {
						try {
							JSONObject retObject = new JSONObject(addid);
							buildAddress(retObject);
							if (retObject != null) {
								getAddressListSuccess(true, retObject);
								defaultAddressId = retObject.getString("consignee_id");
								haveAddress = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "e:" + e.toString());
						}
					} else {
						runGetAddressListTask();
					}
				}
				break;
			// Cards are keyed by cardid, so picking the same card again replaces it instead of
			// counting it twice. Balances and face values are then summed over all picked cards
			// and cut to at most two decimals by the "#" pattern. Example: balances 12.5 and 7.25
			// show as 19.75, while 10 and 5 show as 15, with no trailing zeros.
			case RESULT_CARD:
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(data.getStringExtra("card"));
						CardMessage cm = new CardMessage();
						cm.cardid = jo.getString("cardid");
						cm.balance = jo.getDouble("balance");
						cm.facevalue = jo.getDouble("facevalue");
						commitMessage.cardArray.put(cm.cardid, cm);
						Double sumBal = 0.00;
						Double sumFac = 0.00;
						int leng = commitMessage.cardArray.size();
						Iterator<?> iter = commitMessage.cardArray.values().iterator();
						while (iter.hasNext()) {
							CardMessage cm1 = (CardMessage) iter.next();
							sumBal += cm1.balance;
							sumFac += cm1.facevalue;
						}
						DecimalFormat df = new DecimalFormat("########.##");//格式化小数
						sumBal = Double.parseDouble(df.format(sumBal));//返回的是String类型
						sumFac = Double.parseDouble(df.format(sumFac));//返回的是String类型

						cb_common_card.setText(getString(R.string.card_add_tip1) + leng + getString(R.string.card_add_tip2) + df.format(sumBal) + getString(R.string.card_add_tip3));

						// A positive balance sets payment 110 and checks the box. If the box was
						// unchecked, this fires the checkbox listener, which recomputes the price
						// from mIntegral2Money, the points value, not the card balance.
						if (sumBal < 0.01) {
							mUseIntegral = false;
							cb_common_card.setEnabled(false);
							cb_common_card.setTextColor(getResources().getColor(R.color.gray));
						} else {
							mUseIntegral = true;
							commitMessage.payment = 110;//默认积分支付
							cb_common_card.setEnabled(true);
							cb_common_card.setChecked(true);
							cb_common_card.setTextColor(getResources().getColor(R.color.black));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With no result data the method returns here without reaching
					// super.onActivityResult.
					break;
				}
				return;
			// Expects "success", "fail" or "cancel" in "pay_result"; the result code itself is not
			// checked.
			case RESULT_UNIPAY: //unionpay callback
				Bundle bundle = data.getExtras();
				runUnionPayCallBack(bundle.getString("pay_result"));

				break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/////////////////////////////////////////////////////////////////////////////////////
	private void initView() {
		//标题
		setToolBar(getString(R.string.ConfirmOrderActivity_top_title));
		//下拉控件
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		//购物车列表初始化
		try {
			// getTotalPrice also fills commitMessage.goodArray through getMainGoodList and
			// getPayJson, so it must run before any order can be built.
			cartListjJsonArray = new JSONArray(jsonString);
			getTotalPrice();
		} catch (JSONException e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, "CartList 数据解析异常。");
			e.printStackTrace();
		}
		mAdapter = new ConfirmListAdapter(this);
		// The adapter receives the whole cart array, companion items included, not just
		// mainListjJsonArray.
		mAdapter.addJsonArray(cartListjJsonArray);

		//初始化收货地址 area
		View header = LayoutInflater.from(this).inflate(
				R.layout.layout_confirm_header, null);
		initHeaderView(header);
		TypefaceHelper.getInstance().setTypeface(ActConfirmOrder.this, R.layout.layout_confirm_header, TypefaceHelper.FONT_NORMAL);
		//初始化收货地址end
		//初始化参数区 area
		View footer = LayoutInflater.from(this).inflate(
				R.layout.layout_confirm_footer, null);

		payAlPay = (RadioButton) footer.findViewById(R.id.cb_select_alipay);
		payUnionPay = (RadioButton) footer.findViewById(R.id.cb_select_unionpay);
		payHuoDaoPay = (RadioButton) footer.findViewById(R.id.cb_select_huodao);

		payGroup = (RadioGroup) footer.findViewById(R.id.pay_groups);
		etMessage = (EditText) footer.findViewById(R.id.et_leave_message);
		cb_common_card=(CheckBox)footer.findViewById(R.id.cb_common_card);
		//购物卡: the cards already picked go along as "A_B_"
		footer.findViewById(R.id.ll_add_card).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no card has been picked yet, an empty string is sent to the card screen.
				String p = "";
				Iterator<CardMessage> iter = commitMessage.cardArray.values().iterator();
				while (iter.hasNext()) {
					p += iter.next().cardid + "_";
				}
				Intent intent = new Intent(ActConfirmOrder.this, CardActivity.class);
				intent.putExtra("card", p);
				startActivityForResult(intent, RESULT_CARD);
			}
		});
		// initFooterView runs before runGetTodayIntegralTask is started, so its first comparison
		// sees mIntegral2Money at 0. Points loaded later only affect the payment options through
		// the checkbox listener.
		initFooterView();
		TypefaceHelper.getInstance().setTypeface(ActConfirmOrder.this, R.layout.layout_confirm_footer, TypefaceHelper.FONT_NORMAL);
		//初始化参数区end
		mPullListView.getRefreshableView().addHeaderView(header);
		mPullListView.getRefreshableView().addFooterView(footer);
		//无下拉刷新动作
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		//加载数据
		mPullListView.getRefreshableView().setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();


		// Both tasks share the two-thread pool and report to mHandler: the address task as 188 or
		// 189, the points task as 2273.
		runGetAddressListTask();
		runGetTodayIntegralTask();

		initBottomMenu();
	}
	private void runGetAddressListTask()
	{
		//显示进度条
		LoadingDialog.showProgressDialog(ActConfirmOrder.this, mHandler);
		// Only one address request runs at a time; the loading dialog is shown even when a request
		// is already pending.
		if (getAddressListTask == null)
		{
			getAddressListTask = new GetAddressListTask(ActConfirmOrder.this, mHandler);
			String[] par = {""};
			getAddressListTask.executeOnExecutor(threadPool,par);
		}
	}

	//获取可用积分: Data "in|out|total", the total points are worth total/100
	private void runGetTodayIntegralTask() {
		if (getTodayIntegralTask == null) {
			getTodayIntegralTask = new GetTodayIntegralTask(ActConfirmOrder.this, mHandler);
			getTodayIntegralTask.executeOnExecutor(threadPool, new String[] { "" });
		}
	}

	// The field is cleared first so a later request can start even if parsing fails. Only the
	// third "|" token is used: Data "20|5|350" gives total "350", 3.5 yuan, and the label
	// "可用350积分，抵3.5元". Fewer than three tokens throws, and mHandler's catch swallows it.
	private void processTodayIntegral(JSONObject jsonObject) throws JSONException {
		getTodayIntegralTask = null;
		if (TextUtils.equals(jsonObject.getString("ResultCode"), "1000")) {
			StringTokenizer rs = new StringTokenizer(jsonObject.getString("Data"), "|");
			rs.nextToken();
			rs.nextToken();
			String total = rs.nextToken();
			mIntegral2Money = Float.parseFloat(total) / 100f;
			// The same checkbox label is also written by the card picker result, so whichever
			// arrives last is what the user sees.
			cb_common_card.setText("可用" + total + "积分，抵" + mIntegral2Money + "元");
		} else {
			UiUtils.ToastMessage(ActConfirmOrder.this, jsonObject.getString("Message"));
		}
	}

	/**
	 * initHeaderView
	 * 初始化收货地址
	 *
	 * @param header
	 */
	private void initHeaderView(View header) {
		//收货人信息标题
		tv_receiver_title = (TextView) header
				.findViewById(R.id.tv_receiver_title);
		//收货地址信息
		tv_receiver_info = (TextView) header.findViewById(R.id.tv_receiver_info);

		/**
		 * 收货地址设置监听
		 */
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//没有收货地址
				if (!haveAddress) {
					Intent addIntent = new Intent(ActConfirmOrder.this, AddAddressActivity.class);
					addIntent.putExtra("page_from", "CommitOrder");
					addIntent.putExtra("consignee_id", "");
					addIntent.putExtra("receiveUserName", "");
					addIntent.putExtra("receiveUserTel", "");
					addIntent.putExtra("provice", "");
					addIntent.putExtra("provicecode", "");
					addIntent.putExtra("city", "");
					addIntent.putExtra("citycode", "");
					addIntent.putExtra("deliveryArea", "");
					addIntent.putExtra("deliveryAreacode", "");
					addIntent.putExtra("deliveryAddress", "");
					addIntent.putExtra("deliveryZip", "");
					addIntent.putExtra("isEdit", false);
					addIntent.putExtra("pay_usertel", "");
					addIntent.putExtra("pay_username", "");
					addIntent.putExtra("isdefult", 1);

					startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
				} else { //有收货地址
					Intent intent = new Intent(ActConfirmOrder.this, SelectAddressActivity.class);
					intent.putExtra("AddressId", defaultAddressId);
					startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
				}
			}
		});
	}

	/**
	 * initFooterView
	 * 参数区的初始界面
	 */
	private void initFooterView() {
		// Checking the box subtracts the points value from the total. For example, total 50 with
		// points 3.5 gives 46.5. If the points exceed the total, every other payment option is
		// disabled. Unchecking restores the full total and re-enables all three options.
		cb_common_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//选择了积分支付
				if(isChecked) {
					mUseIntegral = true;
					changePrice = (float) bigDecimal(true,totalPrices,mIntegral2Money);
					setPriceTxt(changePrice);
					cb_common_card.setTextColor(getResources().getColor(R.color.black));
					//当积分足够支付时,选项置灰
					if(mIntegral2Money > totalPrices){
						cb_common_card.setChecked(true);

						payHuoDaoPay.setEnabled(false);
						payUnionPay.setEnabled(false);
						payAlPay.setEnabled(false);
						payHuoDaoPay.setTextColor(getResources().getColor(R.color.bg));
						payUnionPay.setTextColor(getResources().getColor(R.color.bg));
						payAlPay.setTextColor(getResources().getColor(R.color.bg));
						UiUtils.ToastMessage(ActConfirmOrder.this,"当积分足够支付商品总价时,不可选择[其它支付方式]");
					}else{
						// Points cannot be combined with cash on delivery, so this switches to
						// Alipay. Checking payAlPay fires payGroup's listener, when that listener
						// was registered, which sets payment 14.
						if (payHuoDaoPay.isChecked()){
							cb_common_card.setChecked(true);
							payAlPay.setChecked(true);
							payHuoDaoPay.setChecked(false);

							payHuoDaoPay.setTextColor(getResources().getColor(R.color.bg));
							payUnionPay.setTextColor(getResources().getColor(R.color.black));
							payAlPay.setTextColor(getResources().getColor(R.color.black));
							UiUtils.ToastMessage(ActConfirmOrder.this,"当积分不够支付商品总价时,可选择[到付]以外的[支付方式]合付");
						}
					}
				}else{
					mUseIntegral = false;
					// With isChange false, bigDecimal returns the total unchanged.
					changePrice = (float) bigDecimal(false,totalPrices,mIntegral2Money);
					setPriceTxt(changePrice);
					cb_common_card
							.setTextColor(getResources().getColor(R.color.bg));
					payHuoDaoPay.setEnabled(true);
					payUnionPay.setEnabled(true);
					payAlPay.setEnabled(true);

					payHuoDaoPay.setTextColor(getResources().getColor(R.color.black));
					payUnionPay.setTextColor(getResources().getColor(R.color.black));
					payAlPay.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		//积分足够支付，到付不可选
		if(mIntegral2Money > totalPrices){
			cb_common_card.setChecked(true);
			payGroup.setEnabled(false);
			payHuoDaoPay.setEnabled(false);
			payUnionPay.setEnabled(false);
			payAlPay.setEnabled(false);
			payHuoDaoPay.setTextColor(getResources().getColor(R.color.bg));
			payUnionPay.setTextColor(getResources().getColor(R.color.bg));
			payAlPay.setTextColor(getResources().getColor(R.color.bg));
		} else{//积分不足支付 可以选择其他付款方式
			payHuoDaoPay.setTextColor(getResources().getColor(R.color.black));
			payUnionPay.setTextColor(getResources().getColor(R.color.black));
			payAlPay.setTextColor(getResources().getColor(R.color.black));

			// The radio ids map to payment codes 14 and 97. Cash on delivery does not set
			// commitMessage.payment, because buildCommitOrderString writes 100 directly whenever
			// that button is checked. Choosing it while points are checked unchecks the box, and
			// the box's listener then re-enables the options.
			payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.cb_select_alipay:
							commitMessage.payment = 14;
							setPriceTxt(changePrice);
							break;
						case R.id.cb_select_unionpay:
							commitMessage.payment = 97;
							setPriceTxt(changePrice);
							break;
						case R.id.cb_select_huodao:
							setPriceTxt(changePrice);
							if (cb_common_card.isChecked()) {
								//选择了到付 替换为现金支付，不去使用积分支付
								cb_common_card.setChecked(false);
								cb_common_card
										.setTextColor(getResources()
												.getColor(R.color.bg));
								payHuoDaoPay.setChecked(true);
								UiUtils.ToastMessage(ActConfirmOrder.this,"现金支付和积分不可同时使用");
							}
							break;
					}
				}
			});
		}
		//商家留言
		if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
			etMessage.setText(commitMessage.leaveMessage);
		}
		if(OrderJson!=null)
		{
			etMessage.setEnabled(false);
		}else
		{
			etMessage.setEnabled(true);
		}
		// The whole text is copied on each change, so commitMessage.leaveMessage is always current
		// when the order is built.
		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				commitMessage.leaveMessage = etMessage.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int nSelStart;
				int nSelEnd;
				Boolean bOverMaxLength;
				nSelStart = etMessage.getSelectionStart();
				nSelEnd = etMessage.getSelectionEnd();
				if (s.length() > 400) {
					bOverMaxLength = true;
				} else {
					bOverMaxLength = false;
				}

				if (bOverMaxLength) {
					etMessage.setLongClickable(false);
					UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.AddWishActivity_character_count_overflow));
					s.delete(nSelStart - 1, nSelEnd);
					etMessage.setTextKeepState(s);
				}else if(s.length() == 400){
					etMessage.setLongClickable(false);
					UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.AddWishActivity_character_count_overflow));
				}else{
					etMessage.setLongClickable(true);
				}
			}
		});
	}

	/**
	 * initBottomMenu
	 * 底部区域初始布局
	 */
	private void initBottomMenu() {
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		setPriceTxt(totalPrices);
	}

	/**
	 * 设置提示文本的显示框  钱 或 积分
	 *
	 * @param price
	 */
	private void setPriceTxt(float price) {
		// The formatted string is only shown when points are used and do not cover the total.
		// Example: total 50, points 3.5 shows "积分抵消: 3.5,还需支付: 46.50".
		DecimalFormat df = new DecimalFormat("########0.00");  //使用设定好的转换格式

		String prices;
		if(price == 0){
			prices = "0.00";
		}else if (price < 1 && price >= 0){
			prices = df.format(price);
		}else if (price < 0 && price > -1){
			prices = "-0"+df.format(price).substring(1,df.format(price).length());
		}else{
			prices = df.format(price) ;
		}
		// The wording is chosen by points first, then cash on delivery. In the last branch the raw
		// float totalPrices is printed without the two-decimal format, so 46.5 shows as "46.5".
		if(mUseIntegral){
			if(mIntegral2Money > totalPrices){ //特殊情况
				tvPrice.setText("积分已全额抵消,无需进行[其它支付]");
			} else{ //正常
				tvPrice.setText("积分抵消: "+mIntegral2Money+",还需支付: "+prices);
			}
		}else{
			if(payHuoDaoPay.isChecked()){
				tvPrice.setText("已选择到付,无在线支付金额");
			} else {
				tvPrice.setText("总共需支付: " + totalPrices);
			}
		}
	}

	// Uses the same formatting as setPriceTxt but prefixes the yuan unit string; the payment
	// dialog uses it for the amount.
	private String decimalFormatPrice(float price) {
		DecimalFormat df = new DecimalFormat("########0.00");  //使用设定好的转换格式

		if(price == 0){
			return getString(R.string.SortSaleActivity_unit_yuan)+"0.00";
		}else if (price < 1 && price >= 0){
			return getString(R.string.SortSaleActivity_unit_yuan)+df.format(price);
		}else if (price < 0 && price > -1){
			return getString(R.string.SortSaleActivity_unit_yuan)+"-0"+df.format(price).substring(1,df.format(price).length());
		}else{
			return getString(R.string.SortSaleActivity_unit_yuan)+ df.format(price) ;
		}

	}


	// The float values become exact BigDecimals of their binary values before subtracting: 50f
	// minus 3.5f gives exactly 46.5. When the points equal or exceed the total, the total is
	// returned unchanged, and setPriceTxt shows fixed text for the full-cover case.
	private double bigDecimal(boolean isChange,float totalPrice,float price) {
		double prices = 0.00;
		if(isChange){
			if(totalPrice>price){//普通情况
				BigDecimal bd1 = new BigDecimal(totalPrice);
				BigDecimal bd2 = new BigDecimal(price);
				prices = bd1.subtract(bd2).doubleValue();
			}else{
				prices = totalPrice;
			}
		}else{//不使用积分时
			prices = totalPrice;
		}
		return prices;
	}

	// Time of the last accepted pay tap in elapsedRealtime milliseconds, used by onClick to ignore
	// repeats.
	private long mLastClickTime = 0;


	@Override
	public void onClick(View v) {
		// Needs a non-empty receiver text and haveAddress. Taps within 3000 ms of the last
		// accepted one are dropped: taps at 10.0 s and 11.5 s start one submit, and another tap at
		// 13.0 s starts the next.
		switch (v.getId()) {
			case R.id.btn_pay_bill:
				String receiverInfo = tv_receiver_info.getText().toString().trim();
				if (TextUtils.isEmpty(receiverInfo)) {
					UiUtils.ToastMessage(ActConfirmOrder.this, "您还未选择收货地址");
				} else {
					if (!haveAddress)
					{
						UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.ConfirmOrderActivity_noaddress_warning));
						return;
					}

					//防止快速多次点击
					if (SystemClock.elapsedRealtime() - mLastClickTime >= 3000) {
						mLastClickTime = SystemClock.elapsedRealtime();
						runCommitOrderTask();
					}
				}
				break;
		}
	}

	//执行订单提交操作
	private void runCommitOrderTask() {
		// There are three paths. Cash on delivery always submits a new order. Other methods submit
		// when no order exists yet, or else ask for pay info for the existing payOrdeNo with the
		// current payment code. On any exception both task fields are cleared so the next tap can
		// retry.
		try {
			if (payHuoDaoPay.isChecked()) {
				if (commitOrderV4Task == null)
				{
					LoadingDialog.showProgressDialog(ActConfirmOrder.this, mHandler);
					commitOrderV4Task = new CommitOrderTask(ActConfirmOrder.this, mHandler);
					String commitRequestString = buildCommitOrderString();
					String[] par = {commitRequestString};
					commitOrderV4Task.execute(par);
				}
			} else {
				if (OrderJson == null)
				{
					if (commitOrderV4Task == null)
					{
						LoadingDialog.showProgressDialog(ActConfirmOrder.this, mHandler);
						commitOrderV4Task = new CommitOrderTask(ActConfirmOrder.this, mHandler);
						String commitRequestString = buildCommitOrderString();
						String[] par = {commitRequestString};
						commitOrderV4Task.execute(par);
					}
				} else
				{
					if (gainPayInfoTask == null)
					{
						LoadingDialog.showProgressDialog(ActConfirmOrder.this, mHandler);
						JSONObject value = OrderJson.getJSONObject("Data");
						gainPayInfoTask = new GainPayInfoTask(ActConfirmOrder.this, mHandler);
						String[] par = {value.getString("payOrdeNo"), String.valueOf(commitMessage.payment)};
						gainPayInfoTask.execute(par);
					}
				}
			}
		} catch (Exception e) {
			commitOrderV4Task = null;
			gainPayInfoTask = null;
			LoadingDialog.dismissProgressDialog();
			Toast.makeText(ActConfirmOrder.this,
					R.string.Pay_None, Toast.LENGTH_SHORT).show();

			e.printStackTrace();
		}
	}

	//获得订单的JSON
	private String buildCommitOrderString() {
		// The payer is looked up first and then copied into commitMessage, so the contact fields
		// are current. Text values go through JSONObject.quote, and a null field is sent as the
		// text "null".
		StringBuilder json = new StringBuilder();
		getPayUserNameAndTel();
		getDataFromView();
		String orderProductString = buildOrderProductJsonArray();
		Log.e("buildCommitOrderString", "orderProductString：    " + orderProductString);
		String deliveryInfoString = buildDeliveryInfoJsonObject();
		json.append('{');
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		//picked shopping cards pay first
		if (commitMessage.cardArray.size() > 0) {
			json.append("\"payways\":[");
			Iterator<CardMessage> cards = commitMessage.cardArray.values().iterator();
			while (cards.hasNext()) {
				json.append("{\"cardno\":").append(JSONObject.quote(cards.next().cardid)).append(",\"paytype\":1}");
				json.append(cards.hasNext() ? "," : "],");
			}
		}
		json.append("\"payContactName\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactName))).append(',');
		json.append("\"payContactTel\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactTel))).append(',');
		//留言为用户输入,需转义
		json.append("\"leaveMessage\":").append(JSONObject.quote(String.valueOf(commitMessage.leaveMessage))).append(',');
		json.append("\"invoice\":").append(JSONObject.quote(String.valueOf(commitMessage.invoice))).append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		//支付方式为现金支付 到付
		if(payHuoDaoPay.isChecked()){
			Log.e("buildCommitOrderString", "====================现金支付");
			json.append("\"payment\":").append(100);
		}else{
			//判断积分的抵消：
			//1.积分足够支付全部
			if( mIntegral2Money > totalPrices){
				if(mUseIntegral){
					Log.e("buildCommitOrderString", "积分支付：：totalPrices：  " + totalPrices);
					Log.e("buildCommitOrderString", "积分支付：：mIntegral2Money：  " + mIntegral2Money);
					json.append("\"integral\":").append(mIntegral2Money).append(',');
					json.append("\"payment\":").append(110);
				}else if(payHuoDaoPay.isChecked()){
					Log.e("buildCommitOrderString", "====================积分支付中的，现金支付");
					json.append("\"payment\":").append(100);
				}else{
					Log.e("buildCommitOrderString", "====================积分支付中的，正常支付"+totalPrices);
					json.append("\"payment\":").append(commitMessage.payment);
				}
			}else {
				 Log.e("buildCommitOrderString", "====================正常支付"+totalPrices);
				if(mUseIntegral){
					json.append("\"integral\":").append(mIntegral2Money).append(',');
				}
				if(payUnionPay.isChecked()){
					json.append("\"payment\":").append(97);
				}else{
					json.append("\"payment\":").append(14);
				}
			}
		}

		json.append('}');
		return json.toString();
	}

	//获得订单的productJSON
	private String buildOrderProductJsonArray() {
		StringBuilder json = new StringBuilder();

		json.append('[');
		if (commitMessage.goodArray.size() > 0)
		{
			Iterator<?> iter = commitMessage.goodArray.keySet().iterator();
			while (iter.hasNext())
			{
				Object key = iter.next();
				GoodMessage val = commitMessage.goodArray.get(key);
				json.append('{');
				if(!TextUtils.isEmpty(ACTIVITY_ID)){
					json.append("\"activityid\":").append(ACTIVITY_ID).append(',');
					json.append("\"orderStyleid\":").append(ORDERSTYLE_ID).append(',');
				}else{
					json.append("\"activityid\":").append("0").append(',');
					json.append("\"orderStyleid\":").append("0").append(',');
				}
				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				json.append("\"unitprice\":").append(JSONObject.quote(String.valueOf(val.unitPrice))).append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);
				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1); //去掉数组的逗号,
		json.append(']');
		return json.toString();
	}

	//收货地址的json
	private String buildDeliveryInfoJsonObject() {
		// The server keys are capitalised and spelled as written, "Provice" included; every value
		// is quoted.
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append("\"ReceiveUserName\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserName))).append(',');
		json.append("\"ReceiveUserTel\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserTel))).append(',');
		json.append("\"Provice\":").append(JSONObject.quote(String.valueOf(commitMessage.province))).append(',');
		json.append("\"City\":").append(JSONObject.quote(String.valueOf(commitMessage.city))).append(',');
		json.append("\"DeliveryArea\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryArea))).append(',');
		json.append("\"DeliveryAddress\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryAddress))).append(',');
		json.append("\"DeliveryZip\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryZip)));
		json.append('}');
		return json.toString();
	}

	/**
	 *  getPayUserNameAndTel()
	 *  付款人信息设置
	 */
	private void getPayUserNameAndTel() {
		// When "myshop" is empty or fails to parse, the payer fields keep their earlier values,
		// which start as null. The phone number is read under the key " username" as written.
		SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(ActConfirmOrder.this);
		String storeinfo = helper.getStringValue("myshop");
		if (!TextUtils.isEmpty(storeinfo))
		{
			try
			{
				pay_username = new JSONObject(storeinfo).getString("storeName");
				pay_usertel = helper.getStringValue(" username");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	//付款人信息
	private void getDataFromView() {
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;
	}

	//遍历购物车的所有商品,计算价格 && 获得购物车的真正可下单的json数组
	private void getTotalPrice() {
		try {
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				//主要商品及伴侣商品
				if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3")) {
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					float totalPrice = Float.parseFloat(unitPriceString) * Integer.parseInt(amountString);
					totalPrices += totalPrice;
				}
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, "TotalPrice 数据解析异常。");
			e.printStackTrace();
		}
		getMainGoodList();
	}
	//获取带关联商品的真正购物车
	private void getMainGoodList() {
		try {
			for (int i = 0; i < cartListjJsonArray.length(); i++){
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				//购物车的主要商品
				if(jsonObject.getString("type").equals("1")) {
					mainListjJsonArray.put(jsonObject);
				} else if (jsonObject.getString("type").equals("3")) {//购物车的伴侣商品
					if (saleShoppingHm.containsKey(jsonObject.getString("parentid"))) {
						JSONArray saleJsonArray = saleShoppingHm.get(jsonObject.getString("parentid"));
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					} else {
						JSONArray saleJsonArray = new JSONArray();
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					}
				}
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, "GoodList 数据解析异常。");
			e.printStackTrace();
		}
		getPayJson();
	}


	//获得真正支付的productJSON
	private void getPayJson() {
		try{
			for (int payNum = 0; payNum < mainListjJsonArray.length() ; payNum++ ){
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(payNum);
				String productId = jsonObject.getString("goodsid");
				goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));//商品id
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));//商品数量
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));//skuid
				goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));//storeId
				goodMessage.unitPrice = jsonObject.getString("currentPrice");//价格
				//购物车主要商品的拼接
				commitMessage.goodArray.put(""+payNum, goodMessage);
				String id ="";
				String keyId = "";
				if(isBuy){ //直接购买 购物车id = 商品id
					keyId = productId;
				}else{
					id = jsonObject.getString("id");
					keyId = id;
				}
				if (saleShoppingHm.containsKey(keyId)) {
					JSONArray jsoncartArray = saleShoppingHm.get(keyId);
					try {
						for(int i = 0;i<jsoncartArray.length();i++) {
							if(jsoncartArray.getJSONObject(i).getString("parentid").equals(keyId)){
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(i).getString("goodsid"));
								saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("goodsnum"));
								saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("skuid"));
								saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(i).getString("currentPrice");//价格
								commitMessage.goodArray.put(payNum+"sale"+i, saleGoodMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, "PayJson 数据解析异常。");
			e.printStackTrace();
		}
	}

	//查找默认地址
	private JSONObject findDefaultAddress(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonArray.getJSONObject(i).getInt("isdefult") == 1) {

					buildAddress(jsonObject);

					return jsonObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void buildAddress(JSONObject jsonObject) {
		// Fields are copied in order; if a key is missing, the fields before it are already
		// updated and the later ones keep their old values.
		try {
			commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
			commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
			commitMessage.province = jsonObject.getString("provice");
			commitMessage.city = jsonObject.getString("city");
			commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
			commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
			commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
		} catch (Exception e) {
		}
	}

	//支付宝付款后返回结果处理
	private void runAliPayCallBack(Message msg) {
		// Only arg2 9000 counts as success (status "1"); every other value reports status "3".
		// OrderJson must already hold the submitted order.
		try {
			String status = "3";
			if (msg.arg2 == 9000) {
				status = "1";
			}
			JSONObject value = OrderJson.getJSONObject("Data");

			payCallBackTask = new PayCallBackTask();
			// The arguments are payOrdeNo, tn, payOrdeNo again, status, payAmount, payment, the
			// local time as "yyyy-MM-dd HH:mm:ss", an empty string and the message.
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg.obj.toString()};
			payCallBackTask.execute(par);
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//银联付款后返回结果处理
	private void runUnionPayCallBack(String data) {
		// A null result or "fail" gives the failure text, "success" gives status "1", and "cancel"
		// gives the cancel text. Any other value leaves the message empty with status "3".
		try {
			String msg = "";
			String status = "3";
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else {
				if (data.equalsIgnoreCase("success")) {
					msg = getString(R.string.Pay_Success);
					status = "1";
				} else if (data.equalsIgnoreCase("fail")) {
					msg = getString(R.string.Pay_Fail);
				} else if (data.equalsIgnoreCase("cancel")) {
					msg = getString(R.string.Pay_Cancel);
				}
			}
			JSONObject value = OrderJson.getJSONObject("Data");

			payCallBackTask = new PayCallBackTask();
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg};
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//显示付款后信息(包括联网失败后情况)
	private void showPayDialog(String status, String info) throws Exception {
		// Status "1" and "2" show a success dialog whose button closes the screen. Any other
		// status shows a failure dialog that only closes itself, so the user can tap pay again,
		// which with OrderJson set asks for pay info. The amount shown is totalPrices, not
		// payAmount.
		JSONObject value = OrderJson.getJSONObject("Data");

		final PayDialog mDialog = new PayDialog(this);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea + commitMessage.deliveryAddress);
		mDialog.setTvMoneyContent(decimalFormatPrice(totalPrices));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(getString(R.string.Pay_Success));
			if(info!=null && info.equals(getString(R.string.card_pay_success)))
			{
				mDialog.setSecondLineContent(info);
			}
			else
			{
				mDialog.setSecondLineContent(getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					ActConfirmOrder.this.finish();
				}
			});
		} else if (status.equals("2")) {
			mDialog.setFirstLineContent(getString(R.string.Pay_Success2));
			if(info!=null && info.equals(getString(R.string.card_integral_success)))
			{
				mDialog.setSecondLineContent(info);
			}
			else
			{
				mDialog.setSecondLineContent(getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					ActConfirmOrder.this.finish();
				}
			});
		} else {
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();

				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(getString(R.string.Pay_Fail));

			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	//Handler
	Handler mHandler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try
			{
				//判断请求的标识码
				if (msg.obj != null)
				{
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch(msg.what){
					case 0:
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(ActConfirmOrder.this,
								getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
					case 188: //获取地址成功
						LoadingDialog.dismissProgressDialog();
						getAddressListSuccess(false, jsonObject);
						break;
					case 189: //获取地址失败
						haveAddress = false;
						mPullListView.onRefreshComplete();
						LoadingDialog.dismissProgressDialog();
						if (getAddressListTask != null)
						{
							getAddressListTask.cancel(true);
							getAddressListTask = null;
						}
						break;
					case 208: //提交订单成功
						mPullListView.onRefreshComplete();
						LoadingDialog.dismissProgressDialog();
						if(commitOrderV4Task!=null)
						{
							commitOrderV4Task.cancel(true);
							commitOrderV4Task = null;
						}
						if(gainPayInfoTask!=null)
						{
							gainPayInfoTask.cancel(true);
							gainPayInfoTask = null;
						}
						// Storing the reply here switches later pay taps to the pay-info path in
						// runCommitOrderTask.
						OrderJson = jsonObject;
						runPay();
						break;
					case 209: //提交订单失败
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(ActConfirmOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						mPullListView.onRefreshComplete();
						LoadingDialog.dismissProgressDialog();
						if(commitOrderV4Task!=null)
						{
							commitOrderV4Task.cancel(true);
							commitOrderV4Task = null;
						}
						break;
					case 220: //重新提交订单
						runCommitOrderTask();
						break;
					case 2273: //可用积分
						processTodayIntegral(jsonObject);
						break;
					case 2283: //积分支付返回
						LoadingDialog.dismissProgressDialog();
						onUserIntetralJson(jsonObject);
						break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Turns the submit reply into the pay button state and a payment call. payAmount is
		// divided by 100, so 4650 becomes 46.5. Code 14 starts Alipay with a weak reference to
		// pay_handler, 97 starts UnionPay only with a non-empty tn, 110 starts the points task,
		// and 100 closes the screen for cash on delivery.
		private void runPay(){
			try{
				JSONObject value = OrderJson.getJSONObject("Data");
				Log.e("JSONObject", "runPay===  " + value);

				setToolBar(getString(R.string.Pay_Confirm));
				btn_pay_bill.setText(getString(R.string.Pay));
				btn_pay_bill.setOnClickListener(ActConfirmOrder.this);
				// Status "3003": the picked shopping cards paid the whole order.
				if (value.getString("status").equals("3003")) {
					showPayDialog("1", getString(R.string.card_pay_success));
					return;
				}
				String payId = value.getString("payOrdeNo");
				PayOrder orderInfo = new PayOrder(payId, value.getString("payTitle"), value
						.getDouble("payAmount") / 100, value.getString("payReamrk"), "",
						PayType.ALIPAY, value.getString("tn"), value
						.getString("backUrl"), value.getString("frontUrl"));
				int type = value.getInt("payment");
				if (type == 14) {//支付宝支付接口
					orderInfo.setPayType(PayType.ALIPAY);
					ZTEPayFactory.getPay(PayType.ALIPAY).pay(
							ActConfirmOrder.this,
							new WeakReference<Handler>(pay_handler), orderInfo, false);
				} else if (type == 97) {//银联支付接口
					if (value.getString("tn") != null
							&& value.getString("tn").length() > 0) {
						orderInfo.setPayType(PayType.UNIONPAY);
						String tn = value.getString("tn");
						// Keeps only the text after the first "tn=", so "a=1&tn=XYZ" gives "XYZ".
						// With no "tn=", the tn is passed on whole.
						orderInfo.setTn(tn.indexOf("tn=") >= 0 ? tn.substring(tn.indexOf("tn=") + 3) : tn);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(
								ActConfirmOrder.this, null, orderInfo, false);
					} else {
						UiUtils.ToastMessage(ActConfirmOrder.this, value
								.getString("payReamrk"));
					}
				} else if (type == 110) {//积分支付/卡支付
					runSetUserIntegralTask(payId);
				} else if (type == 100) {
					UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.Pay_HuoDaoFuKuan));
					finishWithAnim();
				} else {
					UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.Pay_None));
				}
			} catch (Exception e) {
				UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.Pay_None));
				e.printStackTrace();
			}
		}
	};

	//onDestroy---------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		// Shutting the pool down stops it from accepting new tasks; stopAllTask cancels the
		// address, commit, callback and pay-info tasks.
		super.onDestroy();
		// Clears this screen's total, which getTotalPrice accumulates into.
		totalPrices = 0;
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	}

	private void stopAllTask(){
		// Each task is cancelled and its field nulled, so the guarded run methods can start new
		// ones later.
		LoadingDialog.dismissProgressDialog();
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (commitOrderV4Task != null) {
			commitOrderV4Task.cancel(true);
			commitOrderV4Task = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
		if (gainPayInfoTask != null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
	}
	/* 回收页面对象 */
	private void destoryImageBackGround() {
		/**
		 * 如果页面中有背景图片，应保留该方法
		 * 重要提醒：不用的背景图片一定要回收，否则容易内存溢出！！！
		 */
		VpAux.destroyView(this);
	}

}
