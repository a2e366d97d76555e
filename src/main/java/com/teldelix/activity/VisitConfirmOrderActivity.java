/*
 * Shows an order confirmation list built from a cart passed in as JSON, submits the order, then
 * drives payment and reports the outcome. The cart array from the "data" extra is split into main
 * goods (type "1") and attached sale items (type "3", grouped by parentid); both feed the
 * displayed total and the goodArray that buildCommitOrderString serialises. The pay button checks
 * the address and payment choice, then runCommitOrderTask posts the order; a 208 reply on mHandler
 * stores the response in ORDER, and runPay hands it to the Alipay or UnionPay client. Payment
 * results come back through pay_handler or onActivityResult, are reported to the server with
 * PayCallBackTask and shown in a PayDialog. Once ORDER is set, every list row rebinds with its
 * inputs locked.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.PayDialog;
import com.teldelix.dialog.VerifyCodeDialog;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.PayType;
import com.teldelix.pay.ZTEPayFactory;
import com.teldelix.task.CommitOrderV4Task;
import com.teldelix.task.GainPayInfoTask;
import com.teldelix.task.PayCallBackTask;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.VpAux;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold two kinds of state: order data that the rows write into (commitMessage, ORDER,
 * the cart arrays), and view holders for the list rows. The adapter reassigns each holder field
 * every time it binds that row, so rcvInfoView, payModeView, msgView, cardView and rcpOrderView
 * always point at the most recently bound row of their kind, and stay null until that row has been
 * shown once.
 */
public class VisitConfirmOrderActivity extends BaseActivity {

	/**
	 * Upper limit on the leave-message text; the watcher in addMessage removes input past this
	 * length and shows a warning both above and at it.
	 */
	private static final int MAX_CHARACTER_COUNT = 400;
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. The receiver row
	 * starts the address screen with RESULT_ADD_ADDRESS and the card row starts the card screen
	 * with RESULT_CARD.
	 */
	private static final int RESULT_ADD_ADDRESS = 1;
	private static final int RESULT_CARD = 3;
	private static final int RESULT_MANAGE_ADDRESS = 2;

	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private LinearLayout llBack = null;
	private ImageView ivTopBack = null;
	private TextView tvTopTitle = null;

	private ConfirmListAdapter adapter = null;
	private ListView actualListView = null;
	private JSONArray addressListJsonArray = new JSONArray();
	/**
	 * The full cart as parsed from the "data" extra; haveGift and getGiftFromList scan it again
	 * for parentid matches when goods rows are bound.
	 */
	private JSONArray cartListjJsonArray = new JSONArray();
	/**
	 * Only the type "1" cart entries, in cart order. Its length sets the number of goods rows, and
	 * addGoodInfo reads it with position - 2.
	 */
	private JSONArray mainListjJsonArray = new JSONArray();

	/**
	 * Non-null while an order commit is in flight; runCommitOrderTask starts no second commit
	 * until stopAllTask clears this field.
	 */
	private CommitOrderV4Task commitOrderV3Task = null;
	private GainPayInfoTask gainPayInfoTask = null;
	private PayCallBackTask payCallBackTask = null;
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private Intent mIntent = null;

	private LinearLayout viewBottom = null;
	private Button btn_pay_bill = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_free_shipping = null;
	/**
	 * The address last returned from an address screen. The receiver row displays it, and its JSON
	 * text is passed back to AddAddressActivity when that screen is opened again.
	 */
	private JSONObject defaultAddress = new JSONObject();
	/**
	 * Becomes true only when the RESULT_ADD_ADDRESS result yields an address; while false the pay
	 * button shows a warning and goes no further.
	 */
	private Boolean haveDefaultAddress = false;
	private Boolean haveAddress = false;
	private CommitMessage commitMessage = new CommitMessage();

	private ReceiverInfoView rcvInfoView = null;
	private PaymentModeView payModeView = null;
	private ReceiptOrderView rcpOrderView = null;
	private MessageView msgView = null;
	private CardView cardView = null;

	private String pay_username = null;
	private String pay_usertel = null;

	/**
	 * The server reply to the order commit or pay-info request, holding a "Data" object with
	 * payOrdeNo, tn, payAmount, payment and status. Null means the screen is still in editing
	 * mode; non-null switches the title and button text and makes every row disable its inputs.
	 */
	private JSONObject ORDER = null;

	/**
	 * Mirrors the common-receipt checkbox through its checked-change listener; getDataFromView
	 * sends the invoice text only while this is true.
	 */
	private boolean isCommonReceiptCheck = false;
	/**
	 * Taken from the "isBuy" extra, default true. It chooses which cart field links a main item to
	 * its sale items: goodsid when true, the cart entry's id when false.
	 */
	private boolean isBuy = false;
	private int billType = 0;
	/**
	 * Sale items (type "3") grouped under their parentid, each group kept in cart order.
	 */
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();
	/**
	 * Sum of currentPrice × goodsnum over main and sale items. Being static, it outlives the
	 * activity instance; onResume zeroes it after initBottom has already written it into the price
	 * label, so the next instance starts counting from zero.
	 */
	private static float totalPrice = 0;

	/**
	 * Receives task and dialog results on the main thread. When msg.obj is present it is parsed as
	 * a JSONObject before the switch, so a payload that is not JSON text throws and lands in the
	 * catch, which cancels tasks but leaves the loading dialog showing.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				// Codes handled: 0 a network timeout, 188 and 189 only close the progress dialog,
				// 208 a success carrying the order reply, 209 a failure carrying a "Message" text,
				// 220 a request to run the commit.
				switch (msg.what) {
				case 0:// 超时
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(VisitConfirmOrderActivity.this.mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 188:
					LoadingDialog.dismissProgressDialog();
					break;
				case 189:
					LoadingDialog.dismissProgressDialog();
					break;
				case 208:
					LoadingDialog.dismissProgressDialog();
					// Clearing the task fields here lets the next pay-button press start
					// GainPayInfoTask, because runCommitOrderTask only starts a task when its
					// field is null.
					stopAllTask();
					// A later 208 reply from GainPayInfoTask replaces this value, so runPay always
					// works from the newest Data object.
					ORDER = jsonObject;
					runPay();
					break;
				case 209:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(VisitConfirmOrderActivity.this.mContext,
							jsonObject.getString("Message"), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				case 220:
					runCommitOrderTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Also reached when a 209 reply has no "Message" key, in which case the toast is
				// never shown.
				stopAllTask();
			}
		}
	};

	// =================================START_支付模块================================
	private static final int RESULT_UNIPAY = 10;

	// 支付宝回调
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what 100 is acted on; runAliPayCallBack reads arg2 as the result code and
				// obj as the result text, and any failure inside it is only logged.
				switch (msg.what) {
				case 100:
					runAliPayCallBack(msg);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 支付宝回调结果处理
	private void runAliPayCallBack(Message msg) {
		try {
			// Status is "1" only when arg2 is 9000; every other value is reported as "2".
			String status = "2";
			if (msg.arg2 == 9000)
				status = "1";
			// Reads the reply stored by the 208 case; a null ORDER or a missing key throws here
			// and the exception is only logged, so no callback or dialog follows.
			JSONObject value = ORDER.getJSONObject("Data");
			// 向服务器回调支付状态
			payCallBackTask = new PayCallBackTask();
			// Positional arguments: payOrdeNo, tn, payOrdeNo again, the status, then payAmount and
			// payment from the reply, the local time formatted as yyyy-MM-dd HH:mm:ss, an empty
			// field, and the client's raw result text.
			String[] par = new String[] {
					value.getString("payOrdeNo"),
					value.getString("tn"),
					value.getString("payOrdeNo"),
					status,
					value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
							new Date()).toString(),
					"",
					msg.obj.toString()
			};
			payCallBackTask.execute(par);
			// The callback task is started before the dialog, so the server is notified even if
			// building the dialog throws.
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理银联支付
	private void runUnionPayCallBack(String data) {
		try {
			// msg stays empty for a result string other than success, fail or cancel; such a
			// result is still reported with status "2".
			String msg = "";
			String status = "2";
			// A null result is reported as a failure with the Pay_Fail text.
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}
			JSONObject value = ORDER.getJSONObject("Data");
			// 向服务器回调支付状态
			payCallBackTask = new PayCallBackTask();
			// Same argument layout as the Alipay callback, except that the last slot carries the
			// localized result message instead of raw client text.
			String[] par = new String[] {
					value.getString("payOrdeNo"),
					value.getString("tn"),
					value.getString("payOrdeNo"),
					status,
					value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
							new Date()).toString(),
					"",
					msg
			};
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a non-cancelable PayDialog from the delivery fields in commitMessage and the amount
	 * and order number in ORDER's Data. payAmount is divided by 100 before display, so 1990 shows
	 * as 19.9 after the currency unit. Status "1" shows success, and its button closes the dialog
	 * and finishes the activity; any other status shows the failure image with info as the second
	 * line, and its button only closes the dialog, leaving the screen open. Throws when Data lacks
	 * payOrdeNo or payAmount.
	 */
	private void showPayDialog(String status, final String info)
			throws Exception {
		JSONObject value = ORDER.getJSONObject("Data");
		value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		// The address is shown as province, city, area and street joined with no separators.
		mDialog.setTvAddressContent(commitMessage.province + commitMessage.city
				+ commitMessage.deliveryArea + commitMessage.deliveryAddress);
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)
				+ String.valueOf(value.getDouble("payAmount") / 100));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			// Only the card_pay_success text, which runPay passes for a status "3003" reply, is
			// shown as given; any other info on success is replaced by the generic success
			// description.
			if (info != null
					&& info.equals(mContext
							.getString(R.string.card_pay_success)))
				mDialog.setSecondLineContent(info);
			else
				mDialog.setSecondLineContent(mContext
						.getString(R.string.Pay_Success_Des));
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}
			});
		} else {
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	// 运行支付
	private void runPay() {
		System.out.println("ORDER=" + ORDER);
		try {
			// Switches the screen into pay mode first: the title and button text change, and
			// notifyDataSetChanged makes every row rebind with ORDER set, which disables its
			// inputs.
			JSONObject value = ORDER.getJSONObject("Data");
			tvTopTitle.setText(getString(R.string.Pay_Confirm));
			btn_pay_bill.setText(getString(R.string.Pay));
			adapter.notifyDataSetChanged();
			// A reply whose status is "3003" skips the payment clients and goes straight to the
			// card-payment success dialog.
			if (value.getString("status").equals("3003"))
				showPayDialog("1", getString(R.string.card_pay_success));
			else {
				// 调用统一支付
				PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"),
						value.getString("payTitle"),
						value.getDouble("payAmount") / 100,
						value.getString("payReamrk"), "", PayType.ALIPAY,
						value.getString("tn"), value.getString("backUrl"),
						value.getString("frontUrl"));
				// Code 14 goes to Alipay with pay_handler wrapped in a WeakReference; code 97 goes
				// to UnionPay with no handler, and the RESULT_UNIPAY case of onActivityResult
				// handles its result. Any other code, or an exception while reading Data, ends in
				// the Pay_None toast.
				int type = value.getInt("payment");
				if (type == 14) {
					// 支付宝
					orderInfo.setPayType(PayType.ALIPAY);
					ZTEPayFactory.getPay(PayType.ALIPAY).pay(this,
							new WeakReference<Handler>(pay_handler), orderInfo,
							false);
				} else if (type == 97) {
					// 银联
					if (value.getString("tn") != null
							&& value.getString("tn").length() > 0) {
						orderInfo.setPayType(PayType.UNIONPAY);
						// 这里是tn码
						String tn = value.getString("tn");
						// 找到tn的位置
						orderInfo.setTn(tn.indexOf("tn=") >= 0 ? tn.substring(tn.indexOf("tn=") + 3) : tn);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null,
								orderInfo, false);
					} else
						Toast.makeText(mContext, value.getString("payReamrk"),
								Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(mContext, getString(R.string.Pay_None),
							Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None),
					Toast.LENGTH_SHORT).show();
		}
	}

	// =================================END_支付模块================================

	// 支付按钮
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back arrow in the top bar and the pay button share this listener.
			switch (v.getId()) {
			case R.id.img_top_back_back:
				onBackPressed();
				break;
			case R.id.btn_pay_bill:
				// The checks run in order: an address must have come back from the address screen,
				// then a payment code of 14, 16 or 97 must be chosen, then either the verify-code
				// dialog opens (when the "isNeedVerifyCode" extra is true) or the commit runs at
				// once. After a 208 reply the same button goes through this path again and fetches
				// pay info, because ORDER is then non-null.
				if (!haveDefaultAddress)
					Toast.makeText(
							mContext,
							getString(R.string.ConfirmOrderActivity_noaddress_warning),
							Toast.LENGTH_SHORT).show();
				else if (!isPaymentSelected())
					Toast.makeText(
							mContext,
							getString(R.string.ConfirmOrderActivity_nopayment_warning),
							Toast.LENGTH_SHORT).show();
				else if (getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
					// The dialog is given mHandler; a 220 message arriving there runs
					// runCommitOrderTask.
					VerifyCodeDialog mDialog = new VerifyCodeDialog(mContext,
							mHandler);
					mDialog.setCancelable(false);
					mDialog.show();
				} else
					runCommitOrderTask();
				break;
			default:
				break;
			}
		}
	};

	// 运行提交订单
	private void runCommitOrderTask() {
		try {
			// Two stages share this method. With no ORDER it posts the body from
			// buildCommitOrderString; after a 208 reply it requests pay info for payOrdeNo and the
			// chosen payment code. In each stage a non-null task field means a request is in
			// flight, so repeated presses do nothing until stopAllTask clears it.
			if (ORDER == null) {
				if (commitOrderV3Task == null) {
					// The progress dialog is given mHandler as well.
					LoadingDialog.showProgressDialog(mContext, mHandler);
					commitOrderV3Task = new CommitOrderV4Task(mContext, mHandler);
					String commitRequestString = buildCommitOrderString();
					String[] par = new String[] { commitRequestString };
					commitOrderV3Task.execute(par);
				}
			} else {
				if (gainPayInfoTask == null) {
					LoadingDialog.showProgressDialog(mContext, mHandler);
					JSONObject value = ORDER.getJSONObject("Data");
					gainPayInfoTask = new GainPayInfoTask(mContext, mHandler);
					String[] par = new String[] {
							value.getString("payOrdeNo"),
							String.valueOf(commitMessage.payment) };
					gainPayInfoTask.execute(par);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断支付方式是否被选择
	private Boolean isPaymentSelected() {
		// payment starts at 0, so no method counts as chosen until one of the payment checkboxes
		// is clicked.
		if ((commitMessage.payment == 14) || (commitMessage.payment == 16)
				|| (commitMessage.payment == 97)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		mContext = VisitConfirmOrderActivity.this;
		mIntent = getIntent();
		// initView must run before initBottom: it parses the cart and fills totalPrice, which
		// initBottom formats into the price label.
		initView();
		initBottom();
		initValue();
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		ivTopBack = (ImageView) findViewById(R.id.img_top_back_back);
		ivTopBack.setOnClickListener(mListener);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle
				.setText(getString(R.string.ConfirmOrderActivity_top_title));

		// Any parse failure in the "data" extra is swallowed and leaves the lists empty; the
		// adapter then shows only its five fixed rows.
		try {
			String jsonString = mIntent.getStringExtra("data");
			isBuy = mIntent.getBooleanExtra("isBuy", true);
			Log.i("confirm", "=========jsonarray=========");
			Log.i("confirm", jsonString);
			cartListjJsonArray = new JSONArray(jsonString);
			getTotalPrice();
			getMainGoodList();
		} catch (Exception e) {
		}
		adapter = new ConfirmListAdapter();
		// Pull-to-refresh is turned off; the widget is used only for its inner ListView.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void getTotalPrice() {
		try {
			// Adds price × quantity for types "1" and "3"; currentPrice "12.5" with goodsnum "2"
			// adds 25.0. An entry with a missing or non-numeric field ends the loop, keeping the
			// sum reached so far.
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1")
						|| jsonObject.getString("type").equals("3")) {
					String unitPriceString = jsonObject
							.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					totalPrice += Float.parseFloat(unitPriceString)
							* Integer.parseInt(amountString);
				}
			}
		} catch (Exception e) {
		}
	}

	private void getMainGoodList() {
		try {
			// Type "1" entries are appended to the main list; type "3" entries are appended to the
			// array for their parentid; other types are skipped. A malformed entry ends the split
			// early.
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1")) {
					mainListjJsonArray.put(jsonObject);
				} else if (jsonObject.getString("type").equals("3")) {
					if (saleShoppingHm
							.containsKey(jsonObject.getString("parentid"))) {
						JSONArray saleJsonArray = saleShoppingHm
								.get(jsonObject.getString("parentid"));
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"),
								saleJsonArray);
					} else {
						JSONArray saleJsonArray = new JSONArray();
						saleJsonArray.put(saleJsonArray.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"),
								saleJsonArray);
					}
				}
			}
		} catch (Exception e) {
		}
		// Runs even after a failure above, building goodArray from whatever was split before it.
		getPayJson();
	}

	private void getPayJson() {
		try {
			// Flattens the main items and their sale items into commitMessage.goodArray. Main item
			// i is stored under the key "i" and its sale item j under "i" + "sale" + j, e.g. "0"
			// and "0sale1", so keys never collide between items. An item whose fields fail to
			// parse ends the outer loop.
			for (int i = 0; i < mainListjJsonArray.length(); i++) {
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(i);
				String productId = jsonObject.getString("goodsid");
				goodMessage.productId = Long.parseLong(jsonObject
						.getString("goodsid"));
				goodMessage.quantum = Integer.parseInt(jsonObject
						.getString("goodsnum"));
				goodMessage.skuId = Integer.parseInt(jsonObject
						.getString("skuid"));
				goodMessage.storeId = Integer.parseInt(jsonObject
						.getString("storeid"));
				goodMessage.unitPrice = jsonObject.getString("currentPrice");
				commitMessage.goodArray.put(i + "", goodMessage);
				String id = "";
				String keyId;
				// Sale items are looked up by goodsid when isBuy is true and by the cart entry id
				// otherwise, the same key that haveGift and addGoodInfo use for gifts.
				if (isBuy) {
					keyId = productId;
				} else {
					id = jsonObject.getString("id");
					keyId = id;
				}
				if (saleShoppingHm.containsKey(keyId)) {
					JSONArray jsoncartArray = saleShoppingHm.get(keyId);
					try {
						for (int j = 0; j < jsoncartArray.length(); j++) {

							if (jsoncartArray.getJSONObject(j)
									.getString("parentid").equals(keyId)) {
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long
										.parseLong(jsoncartArray
												.getJSONObject(j).getString(
														"goodsid"));
								saleGoodMessage.quantum = Integer
										.parseInt(jsoncartArray.getJSONObject(j)
												.getString("goodsnum"));
								saleGoodMessage.skuId = Integer
										.parseInt(jsoncartArray.getJSONObject(j)
												.getString("skuid"));
								saleGoodMessage.storeId = Integer
										.parseInt(jsoncartArray.getJSONObject(j)
												.getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray
										.getJSONObject(j).getString(
												"currentPrice");
								commitMessage.goodArray.put(i + "sale" + j,
										saleGoodMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initBottom() {
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		// The select-all checkbox is hidden here.
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill
				.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		// Every branch gives the same result: at least one integer digit and exactly two decimals,
		// e.g. 0.5 shows as 0.50 and 25 as 25.00, after the yuan unit text.
		DecimalFormat df = new DecimalFormat("########0.00");
		if (totalPrice == 0)
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
					+ "0.00");
		else if (totalPrice < 1)
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
					+ df.format(totalPrice));
		else
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
					+ df.format(totalPrice));

		FontManager.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_free_shipping, mContext, "fonts/xiyuan.ttf");
	}

	private void initValue() {
	}

	/**
	 * 从地址集合中找到默认地址
	 * 
	 * @param addressListJsonArray
	 *            地址集合
	 * @return 默认地址
	 */
	private JSONObject findDefaultAddress(JSONArray addressListJsonArray) {
		try {
			// Returns the first entry whose isdefult is 1, after copying it into commitMessage;
			// returns null when none matches or when an entry cannot be read.
			for (int i = 0; i < addressListJsonArray.length(); i++) {
				JSONObject tempJsonObject = addressListJsonArray
						.getJSONObject(i);
				if (addressListJsonArray.getJSONObject(i).getInt("isdefult") == 1) {
					buildAddress(tempJsonObject);
					return tempJsonObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void buildAddress(JSONObject defaultAddress) {
		// Copies the receiver fields into commitMessage, reading the province from the key
		// "provice". A missing key stops the copy there, so later fields keep their previous
		// values.
		try {
			commitMessage.receiveUserName = defaultAddress
					.getString("receiveUserName");
			commitMessage.receiveUserTel = defaultAddress
					.getString("receiveUserTel");
			commitMessage.province = defaultAddress.getString("provice");
			commitMessage.city = defaultAddress.getString("city");
			commitMessage.deliveryArea = defaultAddress
					.getString("deliveryArea");
			commitMessage.deliveryAddress = defaultAddress
					.getString("deliveryAddress");
			commitMessage.deliveryZip = defaultAddress.getString("deliveryZip");
		} catch (Exception e) {
		}
	}

	private String buildOrderProductJsonArray() {
		// Serialises goodArray as a JSON array of objects with productid, skuid, quantum and
		// storeid as numbers and unitprice as a quoted string. Items come out in HashMap key
		// order, not cart order. Each object is followed by a comma; with at least one good, the
		// last character is that comma and deleteCharAt removes it.
		StringBuilder json = new StringBuilder();
		json.append('[');
		if (commitMessage.goodArray.size() > 0) {
			for (Iterator iter = commitMessage.goodArray.keySet().iterator(); iter
					.hasNext();) {
				Object key = iter.next();
				GoodMessage val = (GoodMessage) commitMessage.goodArray.get(key);

				json.append('{');

				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				json.append("\"unitprice\":")
						.append(JSONObject.quote(String.valueOf(val.unitPrice)))
						.append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);

				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1);
		json.append(']');

		return json.toString();
	}

	private String buildDeliveryInfoJsonObject() {
		// Writes the delivery fields filled by buildAddress as a JSON object. Each value passes
		// through JSONObject.quote, which escapes quotes and backslashes; a null field becomes the
		// quoted text "null" through String.valueOf.
		StringBuilder json = new StringBuilder();

		json.append('{');

		json.append("\"ReceiveUserName\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.receiveUserName)))
				.append(',');
		json.append("\"ReceiveUserTel\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.receiveUserTel)))
				.append(',');
		json.append("\"Provice\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.province)))
				.append(',');
		json.append("\"City\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.city)))
				.append(',');
		json.append("\"DeliveryArea\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.deliveryArea)))
				.append(',');
		json.append("\"DeliveryAddress\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.deliveryAddress)))
				.append(',');
		json.append("\"DeliveryZip\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.deliveryZip)));

		json.append('}');

		return json.toString();
	}

	private String buildOrderCardJsonArray() {
		// Cards are sent only while the card checkbox is checked. A null return makes
		// buildCommitOrderString leave out "payways" entirely. cardView is assigned only in
		// addCard; while the card row has never been bound, no cards are sent.
		if (cardView == null || !cardView.cb_common_card.isChecked()) {
			return null;
		}
		StringBuilder json = new StringBuilder();
		json.append('[');
		// Each card becomes an object with its cardno and a fixed paytype of 1; with at least one
		// card, the trailing comma is dropped after the loop.
		if (commitMessage.cardArray.size() > 0) {
			for (Iterator iter = commitMessage.cardArray.keySet().iterator(); iter
					.hasNext();) {
				Object key = iter.next();
				CardMessage val = (CardMessage) commitMessage.cardArray.get(key);
				json.append('{');
				json.append("\"cardno\":")
						.append(JSONObject.quote(String.valueOf(val.cardid)))
						.append(',');
				json.append("\"paytype\":").append(1);
				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1);
		json.append(']');
		return json.toString();
	}

	private String buildCommitOrderString() {
		StringBuilder json = new StringBuilder();
		// These two must run first: they fill the pay contact, message and invoice fields that the
		// body below reads.
		getPayUserNameAndTel();
		getDataFromView();
		String orderProductString = buildOrderProductJsonArray();
		String deliveryInfoString = buildDeliveryInfoJsonObject();
		String carInfoString = buildOrderCardJsonArray();
		json.append('{');
		// Resulting shape: an object with orderProduct (array), payways (array, only when cards
		// are in use), payContactName, payContactTel, leaveMessage, invoice, deliveryInfo (object)
		// and payment as a bare number.
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		if (carInfoString != null) {
			json.append("\"payways\":").append(carInfoString).append(',');
		}
		json.append("\"payContactName\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.payContactName)))
				.append(',');
		json.append("\"payContactTel\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.payContactTel)))
				.append(',');
		// 用户输入的文本需转义后再拼入JSON
		json.append("\"leaveMessage\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.leaveMessage)))
				.append(',');
		json.append("\"invoice\":")
				.append(JSONObject.quote(String.valueOf(commitMessage.invoice)))
				.append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		json.append("\"payment\":").append(commitMessage.payment);
		json.append('}');

		return json.toString();
	}

	private void getDataFromView() {

		// Copies screen state into commitMessage right before it is serialised. A row never bound
		// gives an empty string; invoice text is sent only while the common receipt is checked,
		// and is cleared otherwise even if text was typed.
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;
		if (msgView == null) {
			commitMessage.leaveMessage = "";
		} else {
			commitMessage.leaveMessage = msgView.messageEditText.getText()
					.toString();
		}
		if (rcpOrderView == null) {
			commitMessage.invoice = "";
		} else {
			if (isCommonReceiptCheck) {
				commitMessage.invoice = rcpOrderView.et_common_receipt.getText()
						.toString();
			} else {
				commitMessage.invoice = "";
			}
		}
	}

	private void saveChoice() {
		// Stores typed text before the address screen opens; unlike getDataFromView it copies the
		// invoice text whether or not the common receipt is checked. recoveryChoice writes it back
		// on resume.
		if (msgView != null) {
			commitMessage.leaveMessage = msgView.messageEditText.getText()
					.toString();
		}
		if (rcpOrderView != null) {
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText()
					.toString();
		}
	}

	private void recoveryChoice() {
		// Called from onResume; refills the message and invoice fields from commitMessage when
		// they hold text, and leaves them alone otherwise.
		if (msgView != null) {
			if (commitMessage.leaveMessage != null
					&& commitMessage.leaveMessage != "") {
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}
		}
		if (rcpOrderView != null) {
			if (commitMessage.invoice != null && commitMessage.invoice != "") {
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}
		}
	}

	private void getPayUserNameAndTel() {
		// Takes the payer name from the storeName of the JSON stored under "myshop" and the phone
		// from a second stored value. When that entry is empty or not valid JSON, both fields keep
		// their previous values, which start as null.
		SharedPreferencesUtil helper = SharedPreferencesUtil
				.getInstance(mContext);
		String storeinfo = helper.getStringValue("myshop");
		if (!"".equals(storeinfo)) {
			try {
				JSONObject jsonObject = new JSONObject(storeinfo);
				pay_username = jsonObject.getString("storeName");
				pay_usertel = helper.getStringValue(" username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_ADDRESS:
			// The add-address screen returns JSON text whose "Data" object is the address. This is
			// the only branch that sets haveDefaultAddress, which the pay button requires.
			if (resultCode == RESULT_OK && data != null) {
				try {
					defaultAddress = new JSONObject(data
							.getStringExtra("address")).getJSONObject("Data");
					if (defaultAddress != null) {
						buildAddress(defaultAddress);
						haveDefaultAddress = true;
						haveAddress = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("zzzz", "JSONException:" + e.toString());
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case RESULT_MANAGE_ADDRESS:
			// The manage-address result is the address object itself, not wrapped in Data; it
			// updates commitMessage and the row but leaves haveDefaultAddress as it was.
			if (resultCode == RESULT_OK && data != null) {
				String addid = data.getStringExtra("address");
				if (addid != null)
					try {
						defaultAddress = new JSONObject(addid);
						buildAddress(defaultAddress);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("zzzz", "e:" + e.toString());
					}
			}
			break;
		case RESULT_CARD:
			// Cards are keyed by cardid, so returning the same card again replaces its entry
			// instead of adding a second one. The label then shows how many cards are held and
			// their summed balance. cardView is assigned when the card row is bound, and that row
			// is where the card screen is opened from.
			if (data != null) {
				try {
					JSONObject jo = new JSONObject(data.getStringExtra("card"));
					CardMessage cm = new CardMessage();
					cm.storemasterid = jo.getString("storemasterid");
					cm.cardid = jo.getString("cardid");
					cm.balance = jo.getDouble("balance");
					cm.exptime = jo.getString("exptime");
					cm.valid = jo.getString("valid");
					cm.facevalue = jo.getDouble("facevalue");
					commitMessage.cardArray.put(cm.cardid, cm);
					cardView.tv_common_tip.setVisibility(View.VISIBLE);
					cardView.tv_common_card.setVisibility(View.VISIBLE);
					Double sumBal = 0.0, sumFac = 0.0;
					int leng = commitMessage.cardArray.size();
					Iterator<CardMessage> iter = commitMessage.cardArray
							.values().iterator();
					while (iter.hasNext()) {
						CardMessage cm1 = iter.next();
						sumBal += cm1.balance;
						sumFac += cm1.facevalue;
					}
					// Both sums are rounded to at most two decimals before display; balances 12.3
					// and 7.456 sum to 19.756, shown as 19.76.
					DecimalFormat df = new DecimalFormat("########.##");
					sumBal = Double.parseDouble(df.format(sumBal));
					sumFac = Double.parseDouble(df.format(sumFac));
					cardView.tv_common_card.setText(getString(R.string.card_add_tip1)
							+ leng
							+ getString(R.string.card_add_tip2)
							+ df.format(sumBal)
							+ getString(R.string.card_add_tip3));
					// A total balance below 0.01 disables the use-card checkbox; otherwise it is
					// enabled and checked, so buildOrderCardJsonArray will include the cards.
					if (sumBal < 0.01) {
						cardView.cb_common_card.setEnabled(false);
					} else {
						cardView.cb_common_card.setEnabled(true);
						cardView.cb_common_card.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null result returns here, before super.onActivityResult is called.
				return;
			}
			break;
		case RESULT_UNIPAY:
			// 处理返回数据
			runUnionPayCallBack(data.getExtras().getString("pay_result"));
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The label was already formatted by initBottom during onCreate, so zeroing the static
		// total here leaves the display unchanged.
		totalPrice = 0;
		super.onResume();
		// Puts back text that saveChoice stored before the address screen opened.
		recoveryChoice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any task still held, then shuts down the pool and releases views through VpAux.
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	}

	private void stopAllTask() {
		// Cancels each held task and nulls its field; those null fields are what let
		// runCommitOrderTask start a new request.
		if (commitOrderV3Task != null) {
			commitOrderV3Task.cancel(true);
			commitOrderV3Task = null;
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

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * Lays out one list with fixed rows around the goods: position 0 the receiver, 1 the payment
	 * mode, 2 through count - 4 one row per main item, then message, card and receipt. With two
	 * main items count is 7: goods at 2 and 3, message at 4, card at 5, receipt at 6. No view
	 * types are declared, so a recycled view may come from any row kind; each add method checks
	 * its ItemTag and inflates a fresh view when the kind differs.
	 */
	private class ConfirmListAdapter extends BaseAdapter {

		/**
		 * Set in getCount; getView uses it to place the last three rows, so it must be current
		 * before getView runs.
		 */
		private int count = 0;
		/**
		 * Position of the edit field touched last; that row requests focus again when rebound, so
		 * focus stays with the field across list refreshes.
		 */
		private int index = -1;

		@Override
		public int getCount() {
			count = 5 + mainListjJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mainListjJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.i("confirmorder", "**********************");
			if (position == 0) {
				convertView = addSetReceiverInfo(convertView);
			} else if (position == 1) {
				convertView = addSetPaymentMode(convertView);
			} else if (position > 1 && position < count - 3) {
				convertView = addGoodInfo(convertView, position);
			} else if (position == count - 3) {
				convertView = addMessage(convertView, position);
			} else if (position == count - 2) {
				convertView = addCard(convertView, position);
			} else if (position == count - 1) {
				convertView = addReceiptOrder(convertView, position);
			}
			return convertView;
		}

		private boolean isTypeCorrect(View convertView, int type) {
			// True only when the recycled view carries an ItemTag whose type equals the requested
			// kind.
			boolean result = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type)
					result = true;
			}
			return result;
		}

		private View addSetReceiverInfo(View convertView) {
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				// The holder comes from the tag, and the activity field is updated in both
				// branches so other methods reach the current row.
				rcvInfoView = tag.rcvItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_confirm_order_receiver, null);
				rcvInfoView = new ReceiverInfoView();

				rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_receiver_info);
				rcvInfoView.receiverInfoImageView = (ImageView) convertView
						.findViewById(R.id.iv_receiver_info);
				rcvInfoView.receiverInfoTextView = (TextView) convertView
						.findViewById(R.id.tv_receiver_info);
				rcvInfoView.receiverSetAddressImageView = (ImageView) convertView
						.findViewById(R.id.iv_receiver_set_address);

				FontManager.setFont(rcvInfoView.receiverInfoTextView, mContext,
						"fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIVERINFO;
				tag.rcvItem = rcvInfoView;
				convertView.setTag(tag);
			}

			try {
				// Shows name, phone and address once an address has come back, otherwise a prompt;
				// a missing key leaves the recycled text unchanged.
				if (haveDefaultAddress) {
					rcvInfoView.receiverInfoTextView.setText(defaultAddress
							.getString("receiveUserName")
							+ " "
							+ defaultAddress.getString("receiveUserTel")
							+ "\n"
							+ defaultAddress.getString("provice")
							+ defaultAddress.getString("city")
							+ defaultAddress.getString("deliveryAddress"));
				} else {
					rcvInfoView.receiverInfoTextView
							.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
				}
			} catch (Exception e) {

			}

			// Once the order exists the row is disabled, so the address can no longer change.
			if (ORDER != null)
				rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
			else
				rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
			rcvInfoView.receiverInfolLinearLayout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Typed message and invoice text are saved first so onResume can
							// restore them when the address screen returns.
							saveChoice();
							Intent addIntent = new Intent(mContext,
									AddAddressActivity.class);
							addIntent.putExtra("page_from", "CommitOrder");
							addIntent.putExtra("address",
									defaultAddress.toString());
							addIntent.putExtra("isEdit", false);
							((Activity) mContext).startActivityForResult(
									addIntent, RESULT_ADD_ADDRESS);
						}
					});
			return convertView;
		}

		private View addSetPaymentMode(View convertView) {
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				payModeView = tag.payItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_set_payment_mode, null);
				payModeView = new PaymentModeView();

				payModeView.paymentModeTextView = (TextView) convertView
						.findViewById(R.id.tv_payment_mode);

				payModeView.weixinModeImageView = (ImageView) convertView
						.findViewById(R.id.iv_weixin_paymode);
				payModeView.weixinModeTextView = (TextView) convertView
						.findViewById(R.id.tv_weixin_paymode);
				payModeView.weixinModeCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_select_weixin);

				payModeView.alipayModeImageView = (ImageView) convertView
						.findViewById(R.id.iv_alipay_paymode);
				payModeView.alipayModeTextView = (TextView) convertView
						.findViewById(R.id.tv_alipay_paymode);
				payModeView.alipayModeCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_select_alipay);

				payModeView.unionpayModeImageView = (ImageView) convertView
						.findViewById(R.id.iv_unionpay_paymode);
				payModeView.unionpayModeTextView = (TextView) convertView
						.findViewById(R.id.tv_unionpay_paymode);
				payModeView.unionpayModeCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_select_unionpay);

				FontManager.setFont(payModeView.paymentModeTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.weixinModeTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.alipayModeTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.unionpayModeTextView, mContext,
						"fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PAYMENTMODE;
				tag.payItem = payModeView;
				convertView.setTag(tag);
			}

			// Only the weixin and unionpay boxes are locked once ORDER exists; the alipay box's
			// enabled state is not touched.
			if (ORDER != null) {
				payModeView.weixinModeCheckBox.setEnabled(false);
				payModeView.unionpayModeCheckBox.setEnabled(false);
			} else {
				payModeView.weixinModeCheckBox.setEnabled(true);
				payModeView.unionpayModeCheckBox.setEnabled(true);
			}

			// Checks the box for the chosen code; with payment still 0 none is checked here.
			if (commitMessage.payment == 16) {
				payModeView.weixinModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 14) {
				payModeView.alipayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 97) {
				payModeView.unionpayModeCheckBox.setChecked(true);
			}

			// The three click listeners make the boxes act as a single choice and store its code:
			// 16 for weixin, 14 for alipay, 97 for unionpay.
			payModeView.weixinModeCheckBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							payModeView.weixinModeCheckBox.setChecked(true);
							payModeView.alipayModeCheckBox.setChecked(false);
							payModeView.unionpayModeCheckBox.setChecked(false);
							commitMessage.payment = 16;
						}
					});

			payModeView.alipayModeCheckBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							payModeView.weixinModeCheckBox.setChecked(false);
							payModeView.alipayModeCheckBox.setChecked(true);
							payModeView.unionpayModeCheckBox.setChecked(false);
							commitMessage.payment = 14;
						}
					});

			payModeView.unionpayModeCheckBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							payModeView.weixinModeCheckBox.setChecked(false);
							payModeView.alipayModeCheckBox.setChecked(false);
							payModeView.unionpayModeCheckBox.setChecked(true);
							commitMessage.payment = 97;
						}
					});

			return convertView;
		}

		private View addGoodInfo(View convertView, int position) {
			GoodInfoView gdInfoView = null;
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_GOODINFO)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				gdInfoView = tag.gdItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_good_order_info, null);
				gdInfoView = new GoodInfoView();
				gdInfoView.goodInfoCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				gdInfoView.goodInfoCheckBox.setVisibility(View.GONE);
				gdInfoView.goodInfoImageView = (ImageView) convertView
						.findViewById(R.id.iv_good_info);
				gdInfoView.goodInfoTextView = (TextView) convertView
						.findViewById(R.id.tv_good_info);
				gdInfoView.goodSizeTextView = (TextView) convertView
						.findViewById(R.id.tv_good_size);
				gdInfoView.goodColortTextView = (TextView) convertView
						.findViewById(R.id.tv_good_color);
				gdInfoView.goodPriceTextView = (TextView) convertView
						.findViewById(R.id.tv_good_prices);
				gdInfoView.goodAmountTextView = (TextView) convertView
						.findViewById(R.id.tv_good_amount);
				gdInfoView.goodGiftTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift);
				gdInfoView.tvGoodPackage = (TextView) convertView
						.findViewById(R.id.tv_good_package);

				gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_dynamic_info);
				gdInfoView.setGoodAmountLinearLayout.setVisibility(View.GONE);
				gdInfoView.giftInfoTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift_text);
				gdInfoView.giftInfoTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_order_gift);
				gdInfoView.dividerTextView = (TextView) convertView
						.findViewById(R.id.tv_divider);
				gdInfoView.giftTextView = (TextView) convertView
						.findViewById(R.id.tv_order_gift);
				gdInfoView.totalPriceTextView = (TextView) convertView
						.findViewById(R.id.tv_total_price);
				gdInfoView.totalPriceTextView.setVisibility(View.GONE);

				gdInfoView.dividerTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout.setVisibility(View.GONE);

				FontManager.setFont(gdInfoView.goodInfoTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodSizeTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodColortTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodPriceTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodAmountTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodGiftTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.tvGoodPackage, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftInfoTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftTextView, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.totalPriceTextView, mContext,
						"fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_GOODINFO;
				tag.gdItem = gdInfoView;
				convertView.setTag(tag);
			}
			// Goods rows start at position 2, so position 2 shows main item 0. Every key read here
			// must be present; a missing one stops binding and shows a toast, leaving the recycled
			// row's old content in place.
			try {
				JSONObject jsonObject = mainListjJsonArray
						.getJSONObject(position - 2);
				String imgUrlString = jsonObject.getString("img_url");
				String zhaiyaoString = jsonObject.getString("title");
				jsonObject.getString("goodsid");
				jsonObject.getString("color_title");
				jsonObject.getString("unit_title");
				String priceString = jsonObject.getString("currentPrice");
				String amountString = jsonObject.getString("goodsnum");
				String unit_id = jsonObject.getString("unit_id");
				String unit_basetitle = jsonObject.getString("unit_basetitle");
				String unit_title = jsonObject.getString("unit_title");
				String color_id = jsonObject.getString("color_id");
				String color_title = jsonObject.getString("color_title");
				String color_basetitle = jsonObject.getString("color_basetitle");
				String package_id = jsonObject.getString("package_id");
				String package_title = jsonObject.getString("package_title");
				String package_basetitle = jsonObject
						.getString("package_basetitle");
				gdInfoView.goodInfoImageView.setTag(imgUrlString);
				DownloadImageFile downloadImageFile = new DownloadImageFile(640,
						320);
				downloadImageFile.reflash_tag = true;
				downloadImageFile.storelogo_tag = true;
				downloadImageFile.loadimage(gdInfoView.goodInfoImageView,
						imgUrlString, null, true);
				gdInfoView.goodInfoTextView.setText(zhaiyaoString);
				// A unit_id of "0" hides the size line; otherwise the base title, with the
				// good_colon text appended when it is non-empty, is shown black followed by the
				// value in red. The color and package lines below work the same way.
				if (unit_id.equals("0")) {
					gdInfoView.goodSizeTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						unit_basetitle += getString(R.string.good_colon);
					}
					String goodSizeString = "<font color=#000000>"
							+ unit_basetitle + "</font> "
							+ "<font color=#ff0000>" + unit_title + "</font>";
					gdInfoView.goodSizeTextView.setText(Html
							.fromHtml(goodSizeString));
				}
				if (color_id.equals("0")) {
					gdInfoView.goodColortTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle += getString(R.string.good_colon);
					}
					String goodColorString = "<font color=#000000>"
							+ color_basetitle + "</font> "
							+ "<font color=#ff0000>" + color_title + "</font>";
					gdInfoView.goodColortTextView.setText(Html
							.fromHtml(goodColorString));
				}
				if (package_id.equals("0")) {
					gdInfoView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle += getString(R.string.good_colon);
					}
					String packageString = "<font color=#000000>"
							+ package_basetitle + "</font> "
							+ "<font color=#ff0000>" + package_title + "</font>";
					gdInfoView.tvGoodPackage.setText(Html.fromHtml(packageString));
				}
				String goodPriceString = "<font color=#000000>"
						+ getString(R.string.good_prices)
						+ "</font> "
						+ "<font color=#ff0000>"
						+ priceString
						+ "</font>";
				gdInfoView.goodPriceTextView.setText(Html
						.fromHtml(goodPriceString));
				String goodAmountString = "<font color=#000000>"
						+ getString(R.string.good_amount) + "</font> "
						+ "<font color=#ff0000>" + amountString + "</font>";
				gdInfoView.goodAmountTextView.setText(Html
						.fromHtml(goodAmountString));

				// The gift label is red prefix text followed by the titles of every cart entry
				// whose parentid matches this item's key, goodsid or id as isBuy chooses.
				if (haveGift(jsonObject)) {
					SpannableStringBuilder giftString = new SpannableStringBuilder(
							getString(R.string.ConfirmOrderActivity_have_gift));
					Resources res = mContext.getResources();
					giftString
							.setSpan(
									new ForegroundColorSpan(res
											.getColor(R.color.red)),
									0,
									getString(
											R.string.ConfirmOrderActivity_have_gift)
											.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (isBuy) {
						giftString.append(getGiftFromList(jsonObject
								.getString("goodsid")));
					} else {
						giftString.append(getGiftFromList(jsonObject
								.getString("id")));
					}
					gdInfoView.goodGiftTextView.setText(giftString);
					gdInfoView.goodGiftTextView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the line's space in the layout when there is no gift.
					gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(VisitConfirmOrderActivity.this.mContext,
						"Get goodinfo error", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}

		private View addCard(View convertView, int position) {
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_CARD)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				cardView = tag.cardItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_card, null);
				cardView = new CardView();
				cardView.ll_add_card = (LinearLayout) convertView
						.findViewById(R.id.ll_add_card);
				cardView.cb_common_card = (CheckBox) convertView
						.findViewById(R.id.cb_common_card);
				cardView.tv_common_tip = (TextView) convertView
						.findViewById(R.id.tv_common_tip);
				cardView.tv_common_card = (TextView) convertView
						.findViewById(R.id.tv_common_card);
				FontManager.setFont(cardView.tv_common_card, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(cardView.cb_common_card, mContext,
						"fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_CARD;
				tag.cardItem = cardView;
				convertView.setTag(tag);
			}

			// After the commit both controls are disabled; before it the use-card checkbox is
			// enabled only once at least one card has been added.
			if (ORDER != null) {
				cardView.ll_add_card.setEnabled(false);
				cardView.cb_common_card.setEnabled(false);
			} else {
				if (commitMessage.cardArray.size() <= 0) {
					cardView.ll_add_card.setEnabled(true);
					cardView.cb_common_card.setEnabled(false);
				} else {
					cardView.ll_add_card.setEnabled(true);
					cardView.cb_common_card.setEnabled(true);
				}
			}
			cardView.ll_add_card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The card screen receives the ids already chosen, each followed by an
					// underscore, e.g. "C1_C2_".
					Iterator<CardMessage> iter = commitMessage.cardArray
							.values().iterator();
					String p = "";
					while (iter.hasNext()) {
						CardMessage cm = iter.next();
						p += cm.cardid + "_";
					}
					Intent intent = new Intent(mContext, CardActivity.class);
					intent.putExtra("card", p);
					startActivityForResult(intent, RESULT_CARD);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			});
			return convertView;
		}

		private View addReceiptOrder(View convertView, final int position) {
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER)) {
				Log.i("confirmorder", "hi nice to meeting you");
				ItemTag tag = (ItemTag) convertView.getTag();
				rcpOrderView = tag.rcpItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_receipt, null);
				rcpOrderView = new ReceiptOrderView();
				rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_common_receipt);
				rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView
						.findViewById(R.id.cb_special_receipt);
				rcpOrderView.receiptTitleEditText = (EditText) convertView
						.findViewById(R.id.et_receipt_title);
				rcpOrderView.et_common_receipt = (EditText) convertView
						.findViewById(R.id.et_common_receipt);
				rcpOrderView.tv_special_receipt = (TextView) convertView
						.findViewById(R.id.tv_special_receipt);
				rcpOrderView.tv_contact_service = (TextView) convertView
						.findViewById(R.id.tv_contact_service);

				FontManager.setFont(rcpOrderView.receiptTitleEditText,
						mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.et_common_receipt, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.commonReceiptCheckBox,
						mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.specialReceiptCheckBox,
						mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_special_receipt, mContext,
						"fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_contact_service, mContext,
						"fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIPTORDER;
				tag.rcpItem = rcpOrderView;
				convertView.setTag(tag);
			}

			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType="
					+ commitMessage.receiptType);
			// receiptType 1 checks the common box, 2 the special box, and any other value neither.
			if (commitMessage.receiptType == 1) {
				Log.i("confirmorder", "**commitMessage.receiptType == 1**");
				rcpOrderView.commonReceiptCheckBox.setChecked(true);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			} else if (commitMessage.receiptType == 2) {
				Log.i("confirmorder", "**commitMessage.receiptType == 2**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(true);
			} else {
				Log.i("confirmorder", "**null**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			}
			// Only shows the field here; it is hidden by the checked-change listener, or after the
			// commit by the ORDER branch below.
			if (isCommonReceiptCheck) {
				rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
			}
			if (commitMessage.invoice != null && commitMessage.invoice != "") {
				rcpOrderView.et_common_receipt
						.setText(commitMessage.invoice);
			}

			// The previous watcher is removed before a new one is added, so a reused view does not
			// end up with several watchers writing invoice.
			if (rcpOrderView.watcher != null) {
				rcpOrderView.et_common_receipt.removeTextChangedListener(rcpOrderView.watcher);
			}
			rcpOrderView.et_common_receipt
					.addTextChangedListener(rcpOrderView.watcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							commitMessage.invoice = rcpOrderView.et_common_receipt
									.getText().toString();
						}
					});

			// Clicking the box that is already chosen clears both (receiptType 0); clicking the
			// other one selects it and clears its partner. The setChecked calls fire the
			// checked-change listener, which keeps isCommonReceiptCheck and the field's visibility
			// in step.
			rcpOrderView.commonReceiptCheckBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (commitMessage.receiptType == 1) {
								rcpOrderView.commonReceiptCheckBox
										.setChecked(false);
								rcpOrderView.specialReceiptCheckBox
										.setChecked(false);
								commitMessage.receiptType = 0;
							} else {
								rcpOrderView.commonReceiptCheckBox
										.setChecked(true);
								rcpOrderView.specialReceiptCheckBox
										.setChecked(false);
								commitMessage.receiptType = 1;
							}
							Log.i("confirmorder", "#####commitMessage.receiptType="
									+ commitMessage.receiptType);
						}
					});

			rcpOrderView.tv_contact_service
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent callIntent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
							startActivity(callIntent);
						}
					});

			// Gives focus back to this field when it was the last one touched.
			if (index == position) {
				rcpOrderView.et_common_receipt.requestFocus();
			}

			rcpOrderView.et_common_receipt
					.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// Returns false so the touch still reaches the EditText for normal
							// editing.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								index = position;
							}
							return false;
						}
					});

			rcpOrderView.specialReceiptCheckBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (commitMessage.receiptType == 2) {
								rcpOrderView.commonReceiptCheckBox
										.setChecked(false);
								rcpOrderView.specialReceiptCheckBox
										.setChecked(false);
								commitMessage.receiptType = 0;
							} else {
								rcpOrderView.commonReceiptCheckBox
										.setChecked(false);
								rcpOrderView.specialReceiptCheckBox
										.setChecked(true);
								commitMessage.receiptType = 2;
							}
							Log.i("confirmorder", "#####commitMessage.receiptType="
									+ commitMessage.receiptType);
						}
					});

			// After the commit the receipt choices are locked and the common field shows only if
			// it was checked.
			if (ORDER != null) {
				if (isCommonReceiptCheck)
					rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
				else
					rcpOrderView.et_common_receipt.setVisibility(View.GONE);
				rcpOrderView.commonReceiptCheckBox.setEnabled(false);
				rcpOrderView.specialReceiptCheckBox.setEnabled(false);
				rcpOrderView.receiptTitleEditText.setEnabled(false);
			} else {
				rcpOrderView.commonReceiptCheckBox.setEnabled(true);
				rcpOrderView.specialReceiptCheckBox.setEnabled(true);
				rcpOrderView.receiptTitleEditText.setEnabled(true);
			}

			// isCommonReceiptCheck is set only here, so it follows the box through both user
			// clicks and the setChecked calls above.
			rcpOrderView.commonReceiptCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isCheck) {
							if (isCheck) {
								rcpOrderView.et_common_receipt
										.setVisibility(View.VISIBLE);
							} else {
								rcpOrderView.et_common_receipt
										.setVisibility(View.GONE);
							}
							isCommonReceiptCheck = isCheck;
						}
					});
			return convertView;
		}

		private View addMessage(View convertView, final int position) {
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				msgView = tag.msgItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_message, null);
				msgView = new MessageView();
				msgView.messageEditText = (EditText) convertView
						.findViewById(R.id.et_leave_message);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MESSAGE;
				tag.msgItem = msgView;
				convertView.setTag(tag);
			}
			if (commitMessage.leaveMessage != null
					&& commitMessage.leaveMessage != "") {
				msgView.messageEditText
						.setText(commitMessage.leaveMessage);
			}
			FontManager.setFont(msgView.messageEditText, mContext,
					"fonts/xiyuan.ttf");
			if (index == position) {
				msgView.messageEditText.requestFocus();
			}
			msgView.messageEditText
					.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								index = position;
							}
							return false;
						}
					});

			// The message is locked once the order has been committed.
			if (ORDER != null)
				msgView.messageEditText.setEnabled(false);
			else
				msgView.messageEditText.setEnabled(true);
			// As for the receipt field, the old watcher is removed so only one is attached to a
			// reused view.
			if (msgView.watcher != null) {
				msgView.messageEditText.removeTextChangedListener(msgView.watcher);
			}
			msgView.messageEditText.addTextChangedListener(msgView.watcher = new TextWatcher() {
				// One Toast per watcher is created lazily and reused, so repeated warnings replace
				// each other rather than queuing new ones.
				Toast mToast = null;

				@Override
				public void afterTextChanged(Editable s) {
					int nSelStart = msgView.messageEditText
							.getSelectionStart();
					int nSelEnd = msgView.messageEditText.getSelectionEnd();

					boolean nOverMaxLength = false;
					// Above the limit the character before the cursor is deleted and the warning
					// shows; typing a 401st character at the end gives selection 401..401, so
					// delete(400, 401) removes it. At exactly 400 only the warning shows.
					// Long-click is turned off at or above the limit and back on below it.
					if (s.length() > MAX_CHARACTER_COUNT) {
						nOverMaxLength = true;
					} else {
						nOverMaxLength = false;
					}
					if (nOverMaxLength) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast
									.makeText(
											mContext,
											getResources()
													.getText(
															R.string.AddWishActivity_character_count_overflow)
													.toString(),
											Toast.LENGTH_SHORT);
						}
						mToast.show();
						s.delete(nSelStart - 1, nSelEnd);
						msgView.messageEditText.setTextKeepState(s);
					} else if (s.length() == MAX_CHARACTER_COUNT) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast
									.makeText(
											mContext,
											getResources()
													.getText(
															R.string.AddWishActivity_character_count_overflow)
													.toString(),
											Toast.LENGTH_SHORT);
						}
						mToast.show();
					} else {
						msgView.messageEditText.setLongClickable(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each edit is copied into leaveMessage at once, so commitMessage stays
					// current even after the row is recycled.
					commitMessage.leaveMessage = msgView.messageEditText
							.getText().toString();
				}
			});
			return convertView;
		}

		/**
		 * Returns true as soon as any cart entry's parentid equals the item's goodsid (isBuy) or
		 * id; a read error ends the scan with false.
		 */
		private Boolean haveGift(JSONObject jsonObject) {
			try {
				for (int j = 0; j < cartListjJsonArray.length(); j++) {
					if (isBuy) {
						if (cartListjJsonArray.getJSONObject(j)
								.getString("parentid")
								.equals(jsonObject.getString("goodsid"))) {
							return true;
						}
					} else {
						if (cartListjJsonArray.getJSONObject(j)
								.getString("parentid")
								.equals(jsonObject.getString("id"))) {
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Joins the titles of matching cart entries, each after the first on a new line indented
		 * by five tabs, e.g. "A\n\t\t\t\t\tB". On a read error it returns null.
		 */
		private String getGiftFromList(String parentId) {
			String str = "";
			try {
				int gNum = 0;
				for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (cartListjJsonArray.getJSONObject(i)
							.getString("parentid").equals(parentId)) {
						if (gNum == 0) {
							str += cartListjJsonArray.getJSONObject(i)
									.getString("title");
						} else {
							str += "\n\t\t\t\t\t"
									+ cartListjJsonArray.getJSONObject(i)
											.getString("title");
						}
						gNum++;
					}
				}
			} catch (Exception e) {
				str = null;
			}
			return str;
		}
	}

	/**
	 * 子项的类型,用于复用,不同类型子项某些控件是不能复用的
	 */
	private class ItemType {
		/** 填写地址项 */
		public static final int TYPE_RECEIVERINFO = 1;
		/** 选择支付方式项 */
		public static final int TYPE_PAYMENTMODE = 2;
		/** 商品信息项 */
		public static final int TYPE_GOODINFO = 3;
		/** 发票信息项 */
		public static final int TYPE_RECEIPTORDER = 4;
		/** 留言信息项 */
		public static final int TYPE_MESSAGE = 5;
		/** 使用卡项 */
		public static final int TYPE_CARD = 6;
		/** 空白项 */
		public static final int TYPE_BLANK = 0;
	}

	/**
	 * ListView子项
	 */
	private class OrderItemView {
	}

	/**
	 * ListView子项的类型
	 */
	private class ItemTag {
		/**
		 * One of the ItemType codes; only the holder field for that kind is set on a given tag.
		 */
		public int type;
		public CardView cardItem;
		public GoodInfoView gdItem;
		public MessageView msgItem;
		public PaymentModeView payItem;
		public ReceiptOrderView rcpItem;
		public ReceiverInfoView rcvItem;
	}

	/**
	 * Holder for the receiver row; its LinearLayout is the click target that opens the address
	 * screen.
	 */
	public class ReceiverInfoView {
		ImageView receiverInfoImageView;
		TextView receiverInfoTextView;
		ImageView receiverSetAddressImageView;
		LinearLayout receiverInfolLinearLayout;
	}

	/**
	 * Holder for the payment row; its three checkboxes behave as one choice through the listeners
	 * in addSetPaymentMode.
	 */
	public class PaymentModeView {
		TextView paymentModeTextView;
		ImageView weixinModeImageView;
		TextView weixinModeTextView;
		ImageView alipayModeImageView;
		TextView alipayModeTextView;
		ImageView unionpayModeImageView;
		TextView unionpayModeTextView;
		TextView alipayRecommendTextView;
		TextView weixinRecommendTextView;
		TextView unionpayRecommendTextView;
		CheckBox weixinModeCheckBox;
		CheckBox alipayModeCheckBox;
		CheckBox unionpayModeCheckBox;
	}

	/**
	 * Holder for a goods row; several of its views are hidden when the row is inflated and never
	 * shown again.
	 */
	public class GoodInfoView {

		TextView goodInfoTextView;
		TextView goodSizeTextView;
		ImageView goodInfoImageView;
		TextView goodColortTextView;
		TextView goodPriceTextView;
		TextView goodAmountTextView;
		TextView goodGiftTextView;
		TextView dividerTextView;
		TextView tvGoodPackage;
		TextView giftTextView;
		TextView totalPriceTextView;
		CheckBox goodInfoCheckBox;
		LinearLayout setGoodAmountLinearLayout;
		LinearLayout giftLinearLayout;
		TextView giftInfoTextView;
	}

	public class ReceiptOrderView {
		TextView tv_special_receipt;
		TextView tv_contact_service;
		TextView contactServiceTextView;
		EditText receiptTitleEditText;
		EditText et_common_receipt;
		CheckBox commonReceiptCheckBox;
		CheckBox specialReceiptCheckBox;
		/**
		 * The watcher currently attached to et_common_receipt, kept so the next bind can remove
		 * it.
		 */
		TextWatcher watcher;
	}

	public class MessageView {
		EditText messageEditText;
		/**
		 * The watcher currently attached to messageEditText, kept so the next bind can remove it.
		 */
		TextWatcher watcher;
	}

	public class CardView {
		/**
		 * Its checked state decides whether buildOrderCardJsonArray sends the cards at all.
		 */
		CheckBox cb_common_card;
		TextView tv_common_tip;
		TextView tv_common_card;
		LinearLayout ll_add_card;
	}

	/**
	 * One order line for the commit body; unitPrice keeps the cart's text as is and is sent
	 * quoted.
	 */
	private class GoodMessage {
		long productId;
		int skuId;
		String unitPrice;
		int quantum;
		int storeId;
	}

	/**
	 * A card returned by the card screen; balance and facevalue are summed across all cards when
	 * the label is built.
	 */
	private class CardMessage {
		String cardid;
		String exptime;
		String valid;
		String storemasterid;
		Double facevalue;
		Double balance;
	}

	/**
	 * Order state collected from the rows and serialised by buildCommitOrderString.
	 */
	private class CommitMessage {
		/**
		 * Keys follow getPayJson: "i" for main item i and "isalej" for its sale item j.
		 */
		HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
		/**
		 * Keyed by cardid, so each card appears at most once.
		 */
		HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>();
		String payContactName;
		String payContactTel;
		String receiveUserName;
		String receiveUserTel;
		String province;
		String city;
		String deliveryArea;
		String deliveryAddress;
		String deliveryZip;
		String leaveMessage;
		String payReamrk;
		String invoice;
		/**
		 * Payment code 14, 16 or 97, and 0 until a payment box is clicked.
		 */
		int payment;
		/**
		 * 0 no receipt, 1 common receipt, 2 special receipt, set by the receipt checkboxes.
		 */
		int receiptType;
	}
}
