/*
 * Shows a checkout screen built from cart JSON passed in the launching intent, gathers the
 * delivery address, payment choice, message and invoice, submits the order and then starts
 * payment. onCreate splits the cart into main goods, a map of attached type "3" items and the
 * GoodMessage entries that are later serialized, while two background tasks fetch the address list
 * and today's points and report back through mHandler. ConfirmListAdapter draws a receiver row,
 * one row per main good, then payment, points, message and invoice rows, and writes the user's
 * choices into the shared commitMessage. The bottom button first posts the order; once mHandler
 * stores the reply in ORDER, runPay hands it to the ALIPAY or UNIONPAY pay type, and the pay
 * result is sent on through PayCallBackTask and shown in a PayDialog.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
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
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import java.lang.ref.WeakReference;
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

/**
 * 确认订单
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ConfirmOrderActivity extends BaseActivity {

	private static final String TAG = "ConfirmOrderActivity";

	// Request codes matched in onActivityResult: address add and address select come from the
	// receiver row, RESULT_CARD from the card row, and RESULT_UNIPAY results are read from a
	// pay_result extra and forwarded to runUnionPayCallBack.
	private static final int RESULT_ADD_ADDRESS = 1;
	private static final int RESULT_MANAGE_ADDRESS = 2;
	private static final int RESULT_CARD = 3;
	private static final int RESULT_UNIPAY = 10;

	/**
	 * 指定显示积分抵扣信息的自定义View
	 */
	public class IntegralView {
		/**
		 * Each holder below is created once per inflated row, stored in that row's ItemTag, and
		 * picked up again when ListView hands the same view back, so findViewById and
		 * FontManager.setFont run only on inflation.
		 */
		TextView tv_integral;
		CheckBox cb_common_card;
	}

	// Filled by addCard; onActivityResult for RESULT_CARD writes into these views, and
	// buildOrderCardJsonArray treats a null cardView or an unchecked cb_common_card as "no card
	// payment".
	public class CardView {
		LinearLayout ll_add_card;
		CheckBox cb_common_card;
		TextView tv_common_tip;
		TextView tv_common_card;

	}

	/**
	 * 指定显示订单留言信息的自定义View
	 */
	public class MessageView {
		EditText messageEditText;
		/**
		 * Kept so the next bind can remove it before adding a fresh one; otherwise every rebind of
		 * a recycled row would stack another listener on the same EditText.
		 */
		TextWatcher watcher;
	}

	/**
	 * 指定显示发票信息的自定义View
	 */
	public class ReceiptOrderView {
		TextView tv_special_receipt;
		TextView tv_contact_service;
		CheckBox commonReceiptCheckBox;
		CheckBox specialReceiptCheckBox;
		EditText receiptTitleEditText;
		EditText et_common_receipt;
		TextView contactServiceTextView;
		/**
		 * Same role as MessageView.watcher, for et_common_receipt; removed and replaced on every
		 * bind of the invoice row.
		 */
		TextWatcher watcher;
	}

	/**
	 * 指定显示商品信息的自定义View
	 */
	public class GoodInfoView {
		CheckBox goodInfoCheckBox;
		ImageView goodInfoImageView;
		TextView goodInfoTextView;
		TextView goodSizeTextView;
		TextView goodColortTextView;
		TextView goodPriceTextView;
		TextView goodAmountTextView;
		TextView goodGiftTextView;
		TextView tvGoodPackage;
		LinearLayout setGoodAmountLinearLayout;
		LinearLayout giftLinearLayout;
		TextView dividerTextView;
		TextView giftTextView;
		TextView totalPriceTextView;
		TextView giftInfoTextView;
	}

	/**
	 * 指定显示收货人信息设置的自定义View
	 */
	public class ReceiverInfoView {
		LinearLayout receiverInfolLinearLayout;
		ImageView receiverInfoImageView;
		TextView receiverInfoTextView;
		ImageView receiverSetAddressImageView;
	}

	/**
	 * 指定显示支付方式的自定义View
	 */
	public class PaymentModeView {
		/**
		 * The four checkboxes act as one radio group: each click listener in addSetPaymentMode
		 * unchecks the other three and stores its own code in commitMessage.payment (16 for
		 * weixin, 14 for alipay, 97 for unionpay, 100 for huodao).
		 */
		TextView paymentModeTextView;
		ImageView weixinModeImageView;
		TextView weixinModeTextView;
		TextView weixinRecommendTextView;
		CheckBox weixinModeCheckBox;
		ImageView alipayModeImageView;
		TextView alipayModeTextView;
		TextView alipayRecommendTextView;
		CheckBox alipayModeCheckBox;
		ImageView unionpayModeImageView;
		TextView unionpayModeTextView;
		TextView unionpayRecommendTextView;
		CheckBox unionpayModeCheckBox;
		ImageView huodaoModeImageView;
		TextView huodaoModeTextView;
		CheckBox huodaoModeCheckBox;
	}

	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private LinearLayout llBack = null;
	private ImageView ivTopBack = null;

	private ConfirmListAdapter adapter = null;
	private ListView actualListView = null;

	// Replaced by each successful address list reply; findDefaultAddress scans it for the entry
	// with isdefult equal to 1.
	private JSONArray addressListJsonArray = new JSONArray();
	// Every item from the intent's "data" extra, including type "3" entries; haveGift and
	// getGiftFromList look up gifts here by parentid.
	private JSONArray cartListjJsonArray = new JSONArray();
	// Only type "1" items, in cart order; its length sets the number of goods rows and
	// ConfirmListAdapter.getCount.
	private JSONArray mainListjJsonArray = new JSONArray();

	// A task field is non-null while that task is pending; the run methods skip starting a second
	// one, and mHandler or stopAllTask set it back to null.
	private GetAddressListTask getAddressListTask = null;
	private GetTodayIntegralTask getTodayIntegralTask = null;
	private CommitOrderTask commitOrderV4Task = null;
	private GainPayInfoTask gainPayInfoTask = null;
	private PayCallBackTask payCallBackTask = null;
	// Two threads shared by the address list and points tasks; commit and pay-info tasks are
	// started with their own execute instead. Shut down in onDestroy.
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private Intent mIntent = null;

	private LinearLayout viewBottom = null;
	private Button btn_pay_bill = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_free_shipping = null;

	// Two-line text shown in the receiver row: name and phone on the first line, province, city
	// and street on the second.
	private String defaultAddress = null;
	private String defaultAddressId = null;
	// haveAddress means the user owns at least one address and picks between add and select
	// screens; haveDefaultAddress means commitMessage already holds a delivery address, and the
	// bottom button refuses to submit without it.
	private Boolean haveDefaultAddress = false;
	private Boolean haveAddress = false;

	private class ItemType {
		/**
		 * Row kinds stored in ItemTag.type so isTypeCorrect can tell whether a recycled view was
		 * inflated for the kind of row now being bound.
		 */
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_RECEIVERINFO = 1;
		public static final int TYPE_PAYMENTMODE = 2;
		public static final int TYPE_GOODINFO = 3;
		public static final int TYPE_RECEIPTORDER = 4;
		public static final int TYPE_MESSAGE = 5;
		public static final int TYPE_CARD = 6;
		public static final int TYPE_INTEGRAL = 7;
	}

	private class CardMessage {
		/**
		 * One voucher card returned by CardActivity as JSON; stored in commitMessage.cardArray
		 * under its cardid, so choosing the same card again replaces the earlier entry.
		 */
		String storemasterid;
		String cardid;
		Double balance;
		String exptime;
		String valid;
		Double facevalue;
	}

	/**
	 * orderProduct的对象定义，用于组装App提交给服务器的订单数据
	 */
	private class GoodMessage {
		/**
		 * Parsed from the cart JSON strings in getPayJson; unitPrice stays a string and is quoted
		 * unchanged into the orderProduct array.
		 */
		long productId;
		int quantum;
		int storeId;
		int skuId;
		String unitPrice;
	}

	/**
	 * 提交订单数据的定义，用于组装App提交给服务器的订单数据
	 */
	private class CommitMessage {
		String receiveUserName;
		String receiveUserTel;
		String province;
		String city;
		String deliveryArea;
		String deliveryAddress;
		String deliveryZip;
		/**
		 * 0 means no invoice, 1 common invoice, 2 special invoice, as toggled by the two receipt
		 * checkboxes.
		 */
		int receiptType;
		String payReamrk;
		String payContactName;
		String payContactTel;
		String leaveMessage;
		String invoice;
		/**
		 * Holds the code of the chosen payment checkbox; isPaymentSelected accepts only 14, 16, 97
		 * or 100, and 0 from field default means nothing chosen yet.
		 */
		int payment;
		/**
		 * Keys are the main good's index ("0", "1" ...) or index plus "sale" plus the attached
		 * item's index ("0sale0"), so attached items stay grouped with their main good.
		 */
		HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
		HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>();

	}

	private ReceiverInfoView rcvInfoView = null;
	private PaymentModeView payModeView = null;
	private ReceiptOrderView rcpOrderView = null;
	private MessageView msgView = null;
	private CardView cardView = null;
	private IntegralView integralView = null;
	private String pay_username = null;
	private String pay_usertel = null;
	// Static, so the value is shared by every instance of this activity; getTotalPrice adds to it
	// and onResume sets it back to 0.
	private static float totalPrice = 0;
	// Null until the order is accepted; afterwards the adapter disables editing in the receiver,
	// payment, message and invoice rows, and the bottom button asks GainPayInfoTask for pay data
	// instead of submitting again.
	private JSONObject ORDER = null;
	private CommitMessage commitMessage = new CommitMessage();
	// Mirrors the common-invoice checkbox; decides whether et_common_receipt is visible and
	// whether getDataFromView copies its text into the order.
	private boolean isCommonReceiptCheck = false;
	// True when the cart items are linked to their gifts and attached items by goodsid, false when
	// linked by id.
	private boolean isBuy = false;
	private int billType = 0;
	// When ACTIVITY_ID is non-empty it and ORDERSTYLE_ID are written into every orderProduct entry
	// and orderType becomes 5.
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";
	// Points text from the third "|"-separated field of the points reply, and its money value at
	// 100 points per unit.
	private String mTotalIntegral = "0";
	private float mIntegral2Money = 0;
	private boolean mUseIntegral = false;

	// Maps a parentid to the type "3" cart items carrying it, in cart order; getPayJson turns each
	// list into extra GoodMessage entries.
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();

	// Upper bound for the order message; the message watcher warns at this length and trims input
	// beyond it.
	private static final int MAX_CHARACTER_COUNT = 400;

	// elapsedRealtime of the last accepted submit tap; taps within 3000 ms of it are dropped.
	private long mLastClickTime = 0;

	/*
	 * 处理添加地址、选择地址、代金卡及银联支付的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Address results refresh both the display text and commitMessage; when the returned
		// intent lacks an "address" extra the whole list is fetched again instead.
		switch (requestCode) {
		case RESULT_ADD_ADDRESS:
			if (resultCode == Activity.RESULT_OK) {
				if (null != data) {
					String addid = data.getStringExtra("address"); // 获得返回信息
					Log.i("zzzz", "addid:" + addid);
					if (addid != null) {
						JSONObject retObject;
						try {
							// The add-address screen returns its server reply, so the address
							// itself sits under "Data".
							retObject = new JSONObject(addid);
							retObject = retObject.getJSONObject("Data");
							if (retObject != null) {
								// Copies the delivery fields into commitMessage before the display
								// text is built, so a JSONException in the text step still leaves
								// the order address updated.
								buildAddress(retObject);
								defaultAddress = retObject.getString("receiveUserName") + " " + retObject.getString("receiveUserTel") + "\n"
										+ retObject.getString("provice") + retObject.getString("city")
										+ retObject.getString("deliveryAddress");
								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;
								haveAddress = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "JSONException:" + e.toString());
						}
						// Runs even after a parse failure so the receiver row repaints with
						// whatever state is set.
						adapter.notifyDataSetChanged();
					} else {
						runGetAddressListTask();
					}
				}
			}
			break;
		// The select-address screen returns the address object itself, not wrapped in "Data";
		// haveAddress is left as it was because choosing implies one exists.
		case RESULT_MANAGE_ADDRESS:
			if (resultCode == Activity.RESULT_OK) {
				if (null != data) {
					String addid = data.getStringExtra("address"); // 获得返回信息
					if (addid != null) {
						JSONObject retObject;
						try {
							retObject = new JSONObject(addid);
							buildAddress(retObject);
							if (retObject != null) {
								defaultAddress = retObject.getString("receiveUserName") + " " + retObject.getString("receiveUserTel") + "\n"
										+ retObject.getString("provice") + retObject.getString("city")
										+ retObject.getString("deliveryAddress");
								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("zzzz", "e:" + e.toString());
						}
					} else {
						runGetAddressListTask();
					}
				}
			}
			break;

		case RESULT_CARD:
			// Handled without checking resultCode: any returned intent with a "card" extra adds or
			// replaces a card, and a missing one just returns.
			if (null != data) {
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
					Double sumBal = 0.0;
					Double sumFac = 0.0;
					// Sums all selected cards, not only the new one; for balances 12.3 and 7.25
					// the label reads two cards and 19.55.
					int leng = commitMessage.cardArray.size();
					Iterator<?> iter = commitMessage.cardArray.values().iterator();
					while (iter.hasNext()) {
						CardMessage cm1 = (CardMessage) iter.next();

						sumBal += cm1.balance;
						sumFac += cm1.facevalue;

					}

					// "########.##" rounds to at most two decimals and drops trailing zeros, so
					// 19.5 prints as 19.5, not 19.50; the parse back keeps the sums rounded too.
					DecimalFormat df = new DecimalFormat("########.##");
					sumBal = Double.parseDouble(df.format(sumBal));
					sumFac = Double.parseDouble(df.format(sumFac));
					cardView.tv_common_card.setText(getString(R.string.card_add_tip1) + leng + getString(R.string.card_add_tip2) + df.format(sumBal)
							+ getString(R.string.card_add_tip3));
					// A combined balance under 0.01 leaves nothing to deduct, so the card checkbox
					// is disabled; otherwise it is enabled and checked so the cards go into
					// payways.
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
				return;
			}
			break;
		case RESULT_UNIPAY:
			// Reads the pay_result extra and lets runUnionPayCallBack map it to a status and
			// message.
			Bundle bundle = data.getExtras();
			String str = bundle.getString("pay_result");
			runUnionPayCallBack(str);
			break;
		}

		// Called after the switch, also for request codes this method does not handle; the
		// RESULT_CARD branch with a null intent returns before reaching it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ConfirmListAdapter为提交订单数据显示时的Adapter类
	 * 该类的数据为“用户信息”，“商品信息”和“订单信息”的有机结合
	 * 同时，该类的数据为显示数据和App构造待提交给服务器订单数据出处
	 */
	private class ConfirmListAdapter extends BaseAdapter {
		// 为ListView所指定的行数
		private int count = 0;

		/* 最后一次触摸的输入框所在行，刷新后让其重新获取焦点 */
		private int index = -1;

		public int getCount() {
			// Adds the receiver row and the four rows below the goods; getView reads the stored
			// count, so getCount must run before getView, which ListView does.
			count = mainListjJsonArray.length() + 5;
			return count;
		}

		/**
		 * Indexes mainListjJsonArray directly by position; a position past its end raises
		 * JSONException, which is caught and yields null.
		 */
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mainListjJsonArray.getJSONObject(position);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return jsonObject;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row layout for n goods with count = n + 5: position 0 receiver, 1 to n goods, then
		 * payment, points, message, invoice. For n = 2, count is 7: goods at 1 and 2, payment 3,
		 * points 4, message 5, invoice 6.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.i("confirmorder", "**********************");
			if (position == 0) { // 创建“用户信息”行时的View
				convertView = addSetReceiverInfo(convertView);
			} else if (position < count - 4) { // 创建商品信息
				convertView = addGoodInfo(convertView, position);
			} else if (position == count - 4) { // 创建用户支付信息设置行时的View
				convertView = addSetPaymentMode(convertView);
			} else if (position == (count - 3)) {
				convertView = addIntegral(convertView, position);
			} else if (position == (count - 2)) { // 创建订单提交消息时的View
				convertView = addMessage(convertView, position);
			} else if (position == (count - 1)) { // 创建订单发票申请时的View
				convertView = addReceiptOrder(convertView, position);
			}
			return convertView;

		}

		/**
		 * 创建用户信息行View的函数
		 * 
		 * @param convertView
		 * @return
		 */
		private View addSetReceiverInfo(View convertView) {

			// The adapter does not report several view types, so a recycled view may come from any
			// row; the tag type check decides whether it can be reused or a new layout must be
			// inflated.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				// Each bind overwrites the activity-level holder field, so other methods always
				// reach the holder of the row bound most recently.
				rcvInfoView = tag.rcvItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order_receiver, null);
				rcvInfoView = new ReceiverInfoView();
				rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_info);
				rcvInfoView.receiverInfoImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_info);
				rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
				rcvInfoView.receiverSetAddressImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_set_address);
				FontManager.setFont(rcvInfoView.receiverInfoTextView, mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIVERINFO;
				tag.rcvItem = rcvInfoView;
				convertView.setTag(tag);
			}
			if (ConfirmOrderActivity.this.haveDefaultAddress) {
				rcvInfoView.receiverInfoTextView.setText(ConfirmOrderActivity.this.defaultAddress);
			} else {
				rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
			}
			// Once an order exists the address can no longer be changed; tapping the disabled
			// layout does nothing.
			if (ORDER != null) {
				rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
			} else {
				rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
			}
			rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the message and invoice text into commitMessage before leaving, so
					// recoveryChoice can put them back in onResume.
					saveChoice();
					// With no address yet the add screen opens with every field blank and isdefult
					// 1; otherwise the select screen opens marked with the current default id.
					if (!haveAddress) {
						Intent addIntent = new Intent(mContext, AddAddressActivity.class);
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
						((Activity) mContext).startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
					} else {
						Intent intent = new Intent(mContext, SelectAddressActivity.class);
						intent.putExtra("AddressId", ConfirmOrderActivity.this.defaultAddressId);
						((Activity) mContext).startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
					}
				}
			});

			return convertView;
		}

		/**
		 * 创建支付方式view
		 * 
		 * @param convertView
		 * @return
		 */
		private View addSetPaymentMode(View convertView) {

			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				payModeView = tag.payItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_set_payment_mode, null);
				payModeView = new PaymentModeView();
				payModeView.paymentModeTextView = (TextView) convertView.findViewById(R.id.tv_payment_mode);
				payModeView.weixinModeImageView = (ImageView) convertView.findViewById(R.id.iv_weixin_paymode);
				payModeView.weixinModeTextView = (TextView) convertView.findViewById(R.id.tv_weixin_paymode);
				payModeView.weixinModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_weixin);
				payModeView.alipayModeImageView = (ImageView) convertView.findViewById(R.id.iv_alipay_paymode);
				payModeView.alipayModeTextView = (TextView) convertView.findViewById(R.id.tv_alipay_paymode);
				payModeView.alipayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_alipay);
				payModeView.unionpayModeImageView = (ImageView) convertView.findViewById(R.id.iv_unionpay_paymode);
				payModeView.unionpayModeTextView = (TextView) convertView.findViewById(R.id.tv_unionpay_paymode);
				payModeView.unionpayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_unionpay);
				payModeView.huodaoModeImageView = (ImageView) convertView.findViewById(R.id.iv_huodao_paymode);
				payModeView.huodaoModeTextView = (TextView) convertView.findViewById(R.id.tv_huodao_paymode);
				payModeView.huodaoModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_huodao);
				FontManager.setFont(payModeView.paymentModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.weixinModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.alipayModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.unionpayModeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(payModeView.huodaoModeTextView, mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PAYMENTMODE;
				tag.payItem = payModeView;
				convertView.setTag(tag);
			}

			// Only the weixin and unionpay checkboxes are disabled after an order exists; alipay
			// and huodao stay as they are.
			if (ORDER != null) {
				payModeView.weixinModeCheckBox.setEnabled(false);
				payModeView.unionpayModeCheckBox.setEnabled(false);
			} else {
				payModeView.weixinModeCheckBox.setEnabled(true);
				payModeView.unionpayModeCheckBox.setEnabled(true);
			}
			// Restores the checked state from commitMessage.payment on every bind; the branches
			// only set one box to true and rely on the click listeners to clear the others.
			if (commitMessage.payment == 16) {
				payModeView.weixinModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 14) {
				payModeView.alipayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 97) {
				payModeView.unionpayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 100) {
				payModeView.huodaoModeCheckBox.setChecked(true);
			}
			// Listeners are reassigned on each bind; setOnClickListener replaces the previous one,
			// so they do not accumulate.
			payModeView.huodaoModeCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.huodaoModeCheckBox.setChecked(true);
					commitMessage.payment = 100;
				}
			});
			payModeView.weixinModeCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payModeView.weixinModeCheckBox.setChecked(true);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.huodaoModeCheckBox.setChecked(false);
					commitMessage.payment = 16;

				}
			});
			payModeView.alipayModeCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(true);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.huodaoModeCheckBox.setChecked(false);
					commitMessage.payment = 14;

				}
			});
			payModeView.unionpayModeCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(true);
					payModeView.huodaoModeCheckBox.setChecked(false);
					commitMessage.payment = 97;

				}
			});

			return convertView;

		}

		/*
		 * 创建商品具体信息View
		 */

		private View addGoodInfo(View convertView, int position) {
			GoodInfoView gdInfoView;

			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_GOODINFO)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				gdInfoView = tag.gdItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_order_info, null);
				gdInfoView = new GoodInfoView();
				gdInfoView.goodInfoCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				gdInfoView.goodInfoCheckBox.setVisibility(View.GONE);
				gdInfoView.goodInfoImageView = (ImageView) convertView.findViewById(R.id.iv_good_info);
				gdInfoView.goodInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_info);
				gdInfoView.goodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				gdInfoView.goodColortTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				gdInfoView.goodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				gdInfoView.goodAmountTextView = (TextView) convertView.findViewById(R.id.tv_good_amount);
				gdInfoView.goodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift);
				gdInfoView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
				gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				gdInfoView.setGoodAmountLinearLayout.setVisibility(View.GONE);
				gdInfoView.giftInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				gdInfoView.giftInfoTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_gift);
				gdInfoView.dividerTextView = (TextView) convertView.findViewById(R.id.tv_divider);
				gdInfoView.giftTextView = (TextView) convertView.findViewById(R.id.tv_order_gift);
				gdInfoView.totalPriceTextView = (TextView) convertView.findViewById(R.id.tv_total_price);
				gdInfoView.totalPriceTextView.setVisibility(View.GONE);
				gdInfoView.dividerTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout.setVisibility(View.GONE);
				FontManager.setFont(gdInfoView.goodInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodSizeTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodColortTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodPriceTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodAmountTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.goodGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.tvGoodPackage, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.giftTextView, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(gdInfoView.totalPriceTextView, mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_GOODINFO;
				tag.gdItem = gdInfoView;
				convertView.setTag(tag);
			}
			try {

				// Goods rows start at position 1 because row 0 is the receiver, hence the shift by
				// one.
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(position - 1);
				String imgUrlString = jsonObject.getString("img_url");
				String zhaiyaoString = jsonObject.getString("title");
				// Values are discarded, but getString still throws when a key is missing, which
				// sends the row to the error toast below.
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
				String package_basetitle = jsonObject.getString("package_basetitle");

				// The image URL is stored as the view tag before loading, which lets the loader
				// match a finished download to the view.
				gdInfoView.goodInfoImageView.setTag(imgUrlString);
				DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
				downloadImageFile.reflash_tag = true;
				downloadImageFile.storelogo_tag = true;
				downloadImageFile.loadimage(gdInfoView.goodInfoImageView, imgUrlString, null, true);
				gdInfoView.goodInfoTextView.setText(zhaiyaoString);

				// An id of "0" means the good has no size, colour or package choice, so that line
				// is hidden; otherwise label in black, value in red.
				if (unit_id.equals("0")) {
					gdInfoView.goodSizeTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);
					// A colon is appended only to a non-empty label, so an empty label shows just
					// the red value.
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle + getString(R.string.good_colon);
					}
					gdInfoView.goodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle + "</font> " + "<font color=#ff0000>"
							+ unit_title + "</font>"));
				}
				if (color_id.equals("0")) {
					gdInfoView.goodColortTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle + getString(R.string.good_colon);
					}
					gdInfoView.goodColortTextView.setText(Html.fromHtml("<font color=#000000>" + color_basetitle + "</font> " + "<font color=#ff0000>"
							+ color_title + "</font>"));
				}
				if (package_id.equals("0")) {
					gdInfoView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle + getString(R.string.good_colon);
					}
					gdInfoView.tvGoodPackage.setText(Html.fromHtml("<font color=#000000>" + package_basetitle + "</font> " + "<font color=#ff0000>"
							+ package_title + "</font>"));
				}
				gdInfoView.goodPriceTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_prices) + "</font> "
						+ "<font color=#ff0000>" + priceString + "</font>"));
				gdInfoView.goodAmountTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_amount) + "</font> "
						+ "<font color=#ff0000>" + amountString + "</font>"));
				// Gift text starts with a red "has gift" label, then the titles of all cart items
				// whose parentid equals this good's goodsid (isBuy) or id.
				if (haveGift(jsonObject)) {
					SpannableStringBuilder giftString = new SpannableStringBuilder(getString(R.string.ConfirmOrderActivity_have_gift));
					giftString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 0,
							getString(R.string.ConfirmOrderActivity_have_gift).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (isBuy) {
						giftString.append(getGiftFromList(jsonObject.getString("goodsid")));

					} else {
						giftString.append(getGiftFromList(jsonObject.getString("id")));
					}
					gdInfoView.goodGiftTextView.setText(giftString);
					gdInfoView.goodGiftTextView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the row height the same whether or not a
					// gift is shown.
					gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				// Any failure while reading or drawing this good ends in a short toast; the view
				// returns as far as it was filled.
				Toast.makeText(ConfirmOrderActivity.this.mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();
			}

			return convertView;

		}

		private View addIntegral(View convertView, int position) {
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_INTEGRAL)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				integralView = tag.integralItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_integral, null);

				integralView = new IntegralView();
				integralView.cb_common_card = (CheckBox) convertView.findViewById(R.id.cb_common_card);
				integralView.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);

				FontManager.setFont(integralView.tv_integral, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(integralView.cb_common_card, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont((TextView) convertView.findViewById(R.id.tv_card), mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_INTEGRAL;
				tag.integralItem = integralView;

				convertView.setTag(tag);
			}

			// The flag mirrors the checkbox; OnCheckedChangeListener also fires when setChecked
			// changes the state from code.
			integralView.cb_common_card.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mUseIntegral = true;
					} else {
						mUseIntegral = false;
					}
					Log.i("", "=========mUseIntegral: " + mUseIntegral);
				}
			});

			// Before processTodayIntegral has parsed a value, or when the user has no points, the
			// money value is 0 and the checkbox is disabled.
			if (mIntegral2Money == 0) {
				integralView.cb_common_card.setEnabled(false);
			}

			// Text reads the current points and their money value, e.g. 250 points shown with 2.5.
			integralView.tv_integral.setText("可用" + mTotalIntegral + "积分，抵" + mIntegral2Money + "元");

			return convertView;
		}

		/*
		 * 创建代金卡View
		 */
		private View addCard(View convertView, int position) {
			// Binds the voucher card row the same way as the other rows; with an order present
			// both controls are locked, otherwise the checkbox is enabled only when at least one
			// card is held.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_CARD)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				cardView = tag.cardItem;

			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_card, null);

				cardView = new CardView();
				cardView.ll_add_card = (LinearLayout) convertView.findViewById(R.id.ll_add_card);
				cardView.cb_common_card = (CheckBox) convertView.findViewById(R.id.cb_common_card);
				cardView.tv_common_tip = (TextView) convertView.findViewById(R.id.tv_common_tip);
				cardView.tv_common_card = (TextView) convertView.findViewById(R.id.tv_common_card);

				FontManager.setFont(cardView.tv_common_card, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(cardView.cb_common_card, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont((TextView) convertView.findViewById(R.id.tv_card), mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_CARD;
				tag.cardItem = cardView;
				convertView.setTag(tag);
			}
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
				public void onClick(View v) {

					// Passes the held card ids to CardActivity joined with trailing underscores,
					// e.g. cards A1 and B2 give "A1_B2_" in map order.
					Iterator iter = commitMessage.cardArray.values().iterator();
					String p = "";
					while (iter.hasNext()) {
						CardMessage cm = (CardMessage) iter.next();
						p = p + cm.cardid + "_";
					}
					Intent intent = new Intent(mContext, CardActivity.class);
					intent.putExtra("card", p);
					startActivityForResult(intent, RESULT_CARD);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});

			return convertView;
		}

		/*
		 * 创建订单发票申请时的View
		 */
		private View addReceiptOrder(View convertView, int position) {
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER)) {
				Log.i("confirmorder", "hi nice to meeting you");
				ItemTag tag = (ItemTag) convertView.getTag();
				rcpOrderView = tag.rcpItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_receipt, null);
				rcpOrderView = new ReceiptOrderView();
				rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_common_receipt);
				rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_special_receipt);
				rcpOrderView.receiptTitleEditText = (EditText) convertView.findViewById(R.id.et_receipt_title);
				rcpOrderView.et_common_receipt = (EditText) convertView.findViewById(R.id.et_common_receipt);
				rcpOrderView.tv_special_receipt = (TextView) convertView.findViewById(R.id.tv_special_receipt);
				rcpOrderView.tv_contact_service = (TextView) convertView.findViewById(R.id.tv_contact_service);

				FontManager.setFont(rcpOrderView.receiptTitleEditText, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.et_common_receipt, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.commonReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.specialReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_special_receipt, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(rcpOrderView.tv_contact_service, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont((TextView) convertView.findViewById(R.id.tv_common_tip), mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIPTORDER;
				tag.rcpItem = rcpOrderView;
				convertView.setTag(tag);
			}

			// receiptType is the source of truth; the checkboxes are redrawn from it on every
			// bind.
			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType=" + commitMessage.receiptType);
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
			// Only makes the field visible; hiding it is left to the checked-change listener and
			// the ORDER branch below.
			if (isCommonReceiptCheck) {
				rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
			}
			if (commitMessage.invoice != null && commitMessage.invoice != "") {
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}
			// The old watcher is removed first so that restoring the invoice text does not fire a
			// stale listener that writes into commitMessage.
			if (rcpOrderView.watcher != null) {
				rcpOrderView.et_common_receipt.removeTextChangedListener(rcpOrderView.watcher);
			}
			rcpOrderView.et_common_receipt.addTextChangedListener(rcpOrderView.watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
				}

			});

			rcpOrderView.commonReceiptCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the checked box clears both boxes and sets type 0; clicking the
					// other sets type 1 and unchecks special. So 0 then click common gives 1,
					// click common again gives 0.
					if (commitMessage.receiptType == 1) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(true);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 1;
					}

					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});

			rcpOrderView.tv_contact_service.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the dialer with the service number from resources; ACTION_DIAL only
					// fills in the number and needs no call permission.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
					startActivity(callIntent);
				}
			});

			// index holds the position of the last text field touched, so after
			// notifyDataSetChanged rebuilds rows the same field takes focus again.
			if (index == position) {
				rcpOrderView.et_common_receipt.requestFocus();
			}
			rcpOrderView.et_common_receipt.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Returning false lets the EditText handle the touch normally; the listener
					// only records the row.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});

			rcpOrderView.specialReceiptCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirror of the common box toggle, using type 2.
					if (commitMessage.receiptType == 2) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(true);
						commitMessage.receiptType = 2;
					}

					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});
			// After an order exists the invoice field follows isCommonReceiptCheck and both
			// checkboxes and the title field are locked.
			if (ORDER != null) {
				if (isCommonReceiptCheck) {
					rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
				} else {
					rcpOrderView.et_common_receipt.setVisibility(View.GONE);
				}
				rcpOrderView.commonReceiptCheckBox.setEnabled(false);
				rcpOrderView.specialReceiptCheckBox.setEnabled(false);
				rcpOrderView.receiptTitleEditText.setEnabled(false);
			} else {
				rcpOrderView.commonReceiptCheckBox.setEnabled(true);
				rcpOrderView.specialReceiptCheckBox.setEnabled(true);
				rcpOrderView.receiptTitleEditText.setEnabled(true);
			}
			// Keeps the invoice field's visibility and isCommonReceiptCheck in step with the
			// common checkbox, whether it changes by a click or by setChecked in a later bind.
			rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
					if (isCheck) {
						rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
					} else {
						rcpOrderView.et_common_receipt.setVisibility(View.GONE);
					}
					isCommonReceiptCheck = isCheck;
				}
			});

			return convertView;
		}

		/*
		 * 创建订单提交消息时的View
		 */
		private View addMessage(View convertView, int position) {
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				msgView = tag.msgItem;
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_message, null);
				msgView = new MessageView();
				msgView.messageEditText = (EditText) convertView.findViewById(R.id.et_leave_message);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MESSAGE;
				tag.msgItem = msgView;
				convertView.setTag(tag);

			}
			// Restores the message typed before the row was rebuilt or before leaving the screen.
			if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}
			FontManager.setFont(msgView.messageEditText, mContext, "fonts/xiyuan.ttf");
			if (index == position) {
				msgView.messageEditText.requestFocus();
			}
			msgView.messageEditText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});
			// Messages cannot be edited once the order exists.
			if (ORDER != null) {
				msgView.messageEditText.setEnabled(false);
			} else {
				msgView.messageEditText.setEnabled(true);
			}
			if (msgView.watcher != null) {
				msgView.messageEditText.removeTextChangedListener(msgView.watcher);
			}
			msgView.messageEditText.addTextChangedListener(msgView.watcher = new TextWatcher() {
				// One toast per watcher, created lazily and reused, so repeated overflows replace
				// the message instead of queueing new toasts.
				Toast mToast = null;

				public void afterTextChanged(Editable s) {

					boolean nOverMaxLength = false;

					int nSelStart = msgView.messageEditText.getSelectionStart();
					int nSelEnd = msgView.messageEditText.getSelectionEnd();

					// Past the limit the character before the cursor is removed: typing a 401st
					// character with the cursor at 401 deletes the range 400 to 401, leaving 400.
					if (s.length() > MAX_CHARACTER_COUNT) {
						nOverMaxLength = true;
					}

					if (nOverMaxLength) {
						// Long click is turned off at and past the limit so the paste menu cannot
						// push more text in; it is turned back on below the limit.
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT);
						}
						mToast.show();
						s.delete(nSelStart - 1, nSelEnd);
						// setTextKeepState writes the trimmed text back while keeping the cursor
						// position.
						msgView.messageEditText.setTextKeepState(s);
					} else if (s.length() == MAX_CHARACTER_COUNT) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT);
						}
						mToast.show();
					} else {
						msgView.messageEditText.setLongClickable(true);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Copies the text on every change, so commitMessage.leaveMessage follows the field
				// even before getDataFromView reads it at submit time.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
				}
			});

			return convertView;
		}

		/**
		 * 检查当前商品是否有赠品包含关系
		 * 
		 * @param jo
		 * @return
		 */
		private Boolean haveGift(JSONObject jo) {
			// True as soon as any cart item names this good as parent; the key compared is goodsid
			// when isBuy, id otherwise. A missing key ends the loop with whatever was found so
			// far.
			Boolean hasGift = false;
			try {
				for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (isBuy) {
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jo.getString("goodsid"))) {
							hasGift = true;
							break;
						}
					} else {
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jo.getString("id"))) {
							hasGift = true;
							break;
						}
					}
				}
			} catch (Exception e) {

			}
			return hasGift;
		}

		/**
		 * Joins the titles of all cart items with this parentid; titles after the first go on a
		 * new line indented with tabs so they line up under the gift label. Any JSON error yields
		 * null.
		 */
		private String getGiftFromList(String id) {
			int i = 0;
			String gifts = "";
			int gNum = 0;
			try {
				for (; i < cartListjJsonArray.length(); i++) {
					if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(id)) {
						if (gNum == 0) {
							gifts = gifts + cartListjJsonArray.getJSONObject(i).getString("title");
						} else {
							gifts = gifts + "\n\t\t\t\t\t" + cartListjJsonArray.getJSONObject(i).getString("title");
						}
						gNum++;
					}
				}
			} catch (Exception e) {
				gifts = null;
			}
			return gifts;
		}

		/**
		 * False for a null view or one without a tag, which makes the caller inflate a new layout.
		 */
		private boolean isTypeCorrect(View ch, int type) {
			boolean isType = false;
			if (ch == null || ch.getTag() == null) {
				return isType;
			}
			ItemTag tag = (ItemTag) ch.getTag();
			if (tag.type == type) {
				isType = true;
			}
			return isType;
		}

		/**
		 * Stored as the view tag of every row; type tells which of the holder fields is set.
		 */
		private class ItemTag {
			int type;
			ReceiverInfoView rcvItem;
			PaymentModeView payItem;
			GoodInfoView gdItem;
			ReceiptOrderView rcpItem;
			MessageView msgItem;
			CardView cardItem;
			IntegralView integralItem;
		}

		private class OrderItemView {

		}
	}

	// Reads today's points from a "|"-separated Data string and repaints the points row; the task
	// field is cleared in finally so the task can be started again.
	private void processTodayIntegral(JSONObject jsonObject) {
		try {
			String resultCodeString = jsonObject.getString("ResultCode");
			String messageString = jsonObject.getString("Message");

			// Only ResultCode "1000" carries points; any other code shows the server's Message.
			if (TextUtils.equals(resultCodeString, "1000")) {
				String data = jsonObject.getString("Data");
				StringTokenizer rs = new StringTokenizer(data, "|");
				// 跳过前两个字段，第三个字段为可用积分
				rs.nextToken();
				rs.nextToken();
				mTotalIntegral = rs.nextToken();
				// At 100 points per unit, Data "x|y|250" gives mTotalIntegral "250" and
				// mIntegral2Money 2.5.
				mIntegral2Money = Float.parseFloat(mTotalIntegral) / 100f;

				integralView.tv_integral.setText("可用" + mTotalIntegral + "积分，抵" + mIntegral2Money + "元");
				adapter.notifyDataSetChanged();
			} else {
				UiUtils.ToastMessage(mContext, messageString);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			UiUtils.ToastMessage(mContext, "数据解析失败");
		} finally {
			getTodayIntegralTask = null;
		}
	}

	// Receives pay results posted by the ALIPAY pay call through a WeakReference; message 100
	// carries the result code in arg2 and the text in obj.
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					runAliPayCallBack(msg);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	// Results of the background tasks arrive here on the main thread; obj, when present, is parsed
	// as a JSON reply before the switch.
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());

				switch (msg.what) {
				// Message 0 ends every pending task and shows the network timeout text.
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 188 hands the address reply to getAddressListSuccess; 189 only ends the loading
				// state without changing address data.
				case 188:
					LoadingDialog.dismissProgressDialog();
					getAddressListTask = null;
					getAddressListSuccess(jsonObject);
					break;
				case 189:
					LoadingDialog.dismissProgressDialog();
					getAddressListTask = null;
					break;

				case 208: // CommitOrder Success
					LoadingDialog.dismissProgressDialog();
					// Stopping tasks first clears commitOrderV4Task; with ORDER then set, a later
					// runCommitOrderTask goes to the pay-info branch instead of posting again.
					stopAllTask();
					ORDER = jsonObject;
					runPay();
					break;

				case 209: // CommitOrder Fail
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;

				// 220 re-enters runCommitOrderTask; with ORDER set that fetches pay data for the
				// existing order.
				case 220:
					runCommitOrderTask();
					break;

				case 2273:// getTodayIntegralTask success
					processTodayIntegral(jsonObject);
					break;
				}
			} catch (Exception e) {
				// Any failure, such as an unparsable obj, cancels all tasks so none is left marked
				// as running.
				stopAllTask();
			}
		}
	};

	/**
	 * 点击监听事件
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_top_back_back: // 点击返回
				ConfirmOrderActivity.this.onBackPressed();
				break;
			case R.id.btn_pay_bill: // 点击提交订单或去支付
				// Submission needs a delivery address and a payment choice, checked in that order,
				// each with its own warning.
				if (!haveDefaultAddress) {
					Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_noaddress_warning), Toast.LENGTH_SHORT).show();
				} else if (!isPaymentSelected()) {
					Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
				} else {
					// When the intent asks for a verify code this button submits nothing.
					if (!getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
						// Drops taps that come less than 3000 ms after the last accepted one: a
						// tap at 10000 after one at 8000 is ignored, one at 11500 goes through.
						if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
							return;
						}
						mLastClickTime = SystemClock.elapsedRealtime();
						runCommitOrderTask();
					}
				}

			}

		}

	};

	// Accepts only the four codes the payment checkboxes set.
	private Boolean isPaymentSelected() {
		if (commitMessage.payment == 14 || commitMessage.payment == 16 || commitMessage.payment == 97 || commitMessage.payment == 100)
			return true;
		return false;
	}

	/**
	 * 重写onCreate函数 衹要进入该类，就会调用该函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is set before initView and initBottom because both pass it to FontManager and
		// the adapter; initValue then starts the network tasks.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		mContext = this;
		mIntent = getIntent();
		initView();
		initBottom();
		initValue();

	}

	/**
	 * 初始化View的内容 把View中的每个控件和一些变量连接起来等
	 */
	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);

		setToolBar(getString(R.string.ConfirmOrderActivity_top_title));

		try {
			String strListDataJson = mIntent.getStringExtra("data");
			// isBuy defaults to true when the intent lacks the extra.
			isBuy = mIntent.getBooleanExtra("isBuy", true);
			Log.i("confirm", "=========jsonarray=========");
			Log.i("confirm", strListDataJson);
			// 根据所传的参数，获取商品
			cartListjJsonArray = new JSONArray(strListDataJson);
			// The total is summed before the main list is split out; any parse failure skips the
			// remaining steps but the adapter is still attached below.
			getTotalPrice();
			getMainGoodList();
		} catch (Exception e) {

		}

		adapter = new ConfirmListAdapter();
		// Pull-to-refresh is switched off; the widget is used only as a list container.
		ll_pullview.setMode(Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	// Adds currentPrice times goodsnum for every type "1" and type "3" item into the static
	// totalPrice, e.g. 12.5 times 2 adds 25. A bad number stops the loop where it fails.
	private void getTotalPrice() {
		// 遍历采购消息，取总和价格
		try {
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				// 只处理正常的采购消息
				if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3")) {
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					totalPrice += Float.parseFloat(unitPriceString) * Integer.parseInt(amountString);
				}
			}
		} catch (Exception e) {
		}
	}

	// Type "1" items become goods rows; type "3" items are grouped under their parentid; other
	// types are left out of both. getPayJson runs afterwards even if the loop failed.
	private void getMainGoodList() {
		try {

			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1")) {
					mainListjJsonArray.put(jsonObject);
				} else if (jsonObject.getString("type").equals("3")) {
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

		} catch (Exception e) {
		}
		getPayJson();
	}

	// Builds one GoodMessage per main good and one per attached item. For a main good at index 0
	// with goodsid 55, isBuy true and two type "3" items with parentid 55, the keys are "0",
	// "0sale0" and "0sale1".
	private void getPayJson() {
		try {
			for (int i = 0; i < mainListjJsonArray.length(); i++) {
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(i);
				String productId = jsonObject.getString("goodsid");
				String id = "";
				// skuid and storeid must parse as int and goodsid as long; a bad value throws
				// NumberFormatException, which is not caught here.
				goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
				goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));
				goodMessage.unitPrice = jsonObject.getString("currentPrice");
				commitMessage.goodArray.put("" + i, goodMessage);
				String keyId = "";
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
							// The parentid check repeats the map key test, so every item in the
							// list is kept.
							if (jsoncartArray.getJSONObject(j).getString("parentid").equals(keyId)) {
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(j).getString("goodsid"));
								saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("goodsnum"));
								saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("skuid"));
								saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(j).getString("currentPrice");
								commitMessage.goodArray.put(i + "sale" + j, saleGoodMessage);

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

	/**
	 * 获取底部按钮的信息，有关底部按钮的所有信息都在该函数里初始化
	 */
	private void initBottom() {

		// The bottom bar shows the total formatted once here; onResume later zeroes totalPrice
		// without redrawing this text.
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);

		chChoise = (CheckBox) findViewById(R.id.chChoise); // 对钩
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill); // 创建订单按钮或支付按钮
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tvPrice); // 总价
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		DecimalFormat df = new DecimalFormat("########0.00");
		// "########0.00" gives two decimals and a leading zero, so 0.5 shows 0.50. For values
		// between -1 and 0 the sign is dropped from the formatted string and put back in front,
		// e.g. -0.5 gives "-0.50".
		if (totalPrice == 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		} else if (totalPrice < 1 && totalPrice >= 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
		} else if (totalPrice < 0 && totalPrice > -1) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "-" + df.format(totalPrice).substring(1, df.format(totalPrice).length()));
		} else {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
		}
		FontManager.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_free_shipping, mContext, "fonts/xiyuan.ttf");
	}

	private void initValue() {
		// Both ids default to an empty string when absent, which selects the non-activity branch
		// when the order is built.
		ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
		ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");
		runGetAddressListTask();
		runGetTodayIntegralTask();
	}

	private void runGetTodayIntegralTask() {
		// Only one points task runs at a time; processTodayIntegral clears the field when the
		// reply arrives.
		if (getTodayIntegralTask == null) {
			getTodayIntegralTask = new GetTodayIntegralTask(mContext, mHandler);
			getTodayIntegralTask.executeOnExecutor(threadPool, new String[] { "" });
		}
	}

	private void runGetAddressListTask() {
		// The loading dialog is shown before the null check, so it appears on every call; mHandler
		// dismisses it on 188, 189 or 0.
		LoadingDialog.showProgressDialog(mContext, mHandler);
		if (getAddressListTask == null) {
			getAddressListTask = new GetAddressListTask(mContext, mHandler);
			String[] par = { "" };
			getAddressListTask.executeOnExecutor(threadPool, par);
		}

	}

	// Sets haveAddress and haveDefaultAddress from the address reply and repaints; a Data string
	// that is not a JSON array lands in the catch and clears both flags.
	private void getAddressListSuccess(JSONObject jsonObject) {
		try {
			String json = jsonObject.getString("Data");
			if (json == null) {
				haveAddress = false;
				haveDefaultAddress = false;
				adapter.notifyDataSetChanged();
				return;
			}
			addressListJsonArray = new JSONArray(json);
			// With addresses but none marked default, haveAddress is true while haveDefaultAddress
			// is false, so the receiver row opens the select screen and submit stays blocked.
			if (addressListJsonArray.length() > 0) {
				haveAddress = true;
				JSONObject dftObject = findDefaultAddress(addressListJsonArray);
				if (dftObject != null) {
					defaultAddress = dftObject.getString("receiveUserName") + " " + dftObject.getString("receiveUserTel") + "\n"
							+ dftObject.getString("provice") + dftObject.getString("city") + dftObject.getString("deliveryAddress");
					defaultAddressId = dftObject.getString("consignee_id");
					haveDefaultAddress = true;
				} else {
					haveDefaultAddress = false;
				}
				adapter.notifyDataSetChanged();
			} else {
				haveAddress = false;
				haveDefaultAddress = false;
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			haveAddress = false;
			haveDefaultAddress = false;
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
		// Reached on every path except the early return above.
		ll_pullview.onRefreshComplete();
	}

	// Returns the first entry with isdefult equal to 1 after copying it into commitMessage; null
	// if none matches or an entry fails to parse.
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

	// Copies the seven delivery fields into commitMessage; a missing key stops the copy there,
	// leaving the earlier fields set and the later ones unchanged.
	private void buildAddress(JSONObject jsonObject) {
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

	// Before an order exists this posts the order JSON; afterwards it asks for pay data using the
	// order's payOrdeNo and the chosen payment code. Each branch starts its task only when none is
	// pending.
	private void runCommitOrderTask() {
		try {
			if (ORDER == null) {
				if (commitOrderV4Task == null) {
					LoadingDialog.showProgressDialog(mContext, mHandler);
					commitOrderV4Task = new CommitOrderTask(mContext, mHandler);
					String commitRequestString = buildCommitOrderString();
					String[] par = { commitRequestString };
					commitOrderV4Task.execute(par);
				}
			} else {
				if (gainPayInfoTask == null) {
					LoadingDialog.showProgressDialog(mContext, mHandler);
					JSONObject value = ORDER.getJSONObject("Data");
					gainPayInfoTask = new GainPayInfoTask(mContext, mHandler);
					String[] par = { value.getString("payOrdeNo"), String.valueOf(commitMessage.payment) };
					gainPayInfoTask.execute(par);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			commitOrderV4Task = null;
			gainPayInfoTask = null;
			LoadingDialog.dismissProgressDialog();
			Toast.makeText(mContext, R.string.Pay_None, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 根据订单的支付方式发起支付
	 */
	private void runPay() {
		// Switches the screen to pay mode, builds a PayOrder from the order reply and dispatches
		// on the server's payment code: 14 to ALIPAY, 97 to UNIONPAY, 100 shows a message and
		// closes.
		try {
			JSONObject value = ORDER.getJSONObject("Data");
			Log.e("JSONObject", "runPay===  " + value);
			setToolBar(getString(R.string.Pay_Confirm));
			btn_pay_bill.setText(getString(R.string.Pay));
			adapter.notifyDataSetChanged();
			// payAmount comes in hundredths, so 1999 becomes 19.99.
			PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"),
					Double.valueOf(value.getDouble("payAmount")) / 100.00, value.getString("payReamrk"), "", PayType.ALIPAY, value.getString("tn"),
					value.getString("backUrl"), value.getString("frontUrl"));
			int type = value.getInt("payment");
			if (type == 14) {
				orderInfo.setPayType(PayType.ALIPAY);
				// 调用支付宝支付
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(ConfirmOrderActivity.this, new WeakReference<Handler>(pay_handler), orderInfo, false);
			} else if (type == 97) {
				if (value.getString("tn") != null && value.getString("tn").length() > 0) {
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString("tn");
					// A tn containing "tn=" is cut to the text after it: "a&tn=123" becomes "123";
					// a tn without it is used as is.
					orderInfo.setTn(tn.indexOf("tn=") >= 0 ? tn.substring(tn.indexOf("tn=") + 3) : tn);
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
				} else {
					// An empty tn means UNIONPAY cannot start; the server's payReamrk text is
					// shown instead.
					Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
				}
			} else if (type == 100) {
				Toast.makeText(mContext, getString(R.string.Pay_HuoDaoFuKuan), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ali支付结果回调服务器
	 * 
	 * @param msg
	 */

	private void runAliPayCallBack(Message msg) {
		try {
			String status = "3";
			// Result code 9000 maps to status "1"; any other value is sent as status "3", and the
			// dialog shows the failure layout.
			if (msg.arg2 == 9000) {
				status = "1";
			}
			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Arguments in order: payOrdeNo, tn, payOrdeNo again, status, payAmount, payment,
			// local time as yyyy-MM-dd HH:mm:ss, an empty field, and the result text.
			String[] par = { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg.obj.toString() };
			payCallBackTask.execute(par);
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * UnionPay支付结果回调服务器
	 * 
	 * @param msg
	 */
	private void runUnionPayCallBack(String msg) {
		try {
			String status = "3";
			String message = "";
			// "success" maps to status "1"; null, "fail", "cancel" and any other text keep status
			// "3", with an empty message for unknown text.
			if (msg == null) {
				message = getString(R.string.Pay_Fail);
			} else if (msg.equalsIgnoreCase("success")) {
				message = getString(R.string.Pay_Success);
				status = "1";
			} else if (msg.equalsIgnoreCase("fail")) {
				message = getString(R.string.Pay_Fail);
			} else if (msg.equalsIgnoreCase("cancel")) {
				message = getString(R.string.Pay_Cancel);
			}

			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", message };
			payCallBackTask.execute(par);
			showPayDialog(status, message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Fills the dialog with the delivery data from commitMessage and the order amount; status "1"
	// or "2" closes the activity when the button is pressed, any other status only closes the
	// dialog so the user can pay again.
	private void showPayDialog(String status, String info) throws Exception {
		JSONObject value = ORDER.getJSONObject("Data");
		value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea + commitMessage.deliveryAddress);
		// payAmount is in hundredths; 1999 is shown as 19.99 after the currency unit.
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble("payAmount") / 100.00));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			// The card success text is shown as given; any other info is replaced by the standard
			// success description.
			if (info != null && info.equals(mContext.getString(R.string.card_pay_success))) {
				mDialog.setSecondLineContent(info);
			} else {
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}
			});
		} else if (status.equals("2")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success2));
			if (info != null && info.equals(mContext.getString(R.string.card_integral_success))) {
				mDialog.setSecondLineContent(info);
			} else {
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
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
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	/**
	 * 构造提交订单中，orderProduct的对象数组，将这些对象组装成JSON数组
	 * 
	 * @return
	 */
	private String buildOrderProductJsonArray() {
		// Builds the orderProduct array by hand; each entry ends with a comma and the last one is
		// removed before the closing bracket.
		StringBuilder json = new StringBuilder();
		GoodMessage val;
		String key;

		json.append('[');
		if (commitMessage.goodArray.size() > 0) {
			// Entries follow HashMap iteration order, not the cart order or the key names.
			for (Iterator<String> iter = commitMessage.goodArray.keySet().iterator(); iter.hasNext();) {
				key = iter.next();
				val = commitMessage.goodArray.get(key);
				json.append('{');
				// The ids are appended without quotes, so they go out as JSON numbers.
				if (ACTIVITY_ID.length() > 0) {
					json.append("\"activityid\":").append(ACTIVITY_ID).append(',');
					json.append("\"orderStyleid\":").append(ORDERSTYLE_ID).append(',');
				} else {
					json.append("\"activityid\":").append("0").append(',');
					json.append("\"orderStyleid\":").append("0").append(',');
				}
				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				// unitprice is quoted, so it travels as a string while the other fields are
				// numbers.
				json.append("\"unitprice\":").append(JSONObject.quote(String.valueOf(val.unitPrice))).append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);
				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1);
		json.append(']');
		return json.toString();
	}

	/**
	 * 构造deliveryInfo的对象，它是一个JSON对象
	 * 
	 * @return
	 */
	private String buildDeliveryInfoJsonObject() {
		// String.valueOf turns a field that was never set into the text "null", which is then
		// quoted like any other value.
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
	 * 构造提交订单中，payways的对象数组，将这些对象组装成JSON数组
	 * 
	 * @return
	 */
	private String buildOrderCardJsonArray() {
		// Returns null when no card row exists or its checkbox is off; the caller then leaves
		// "payways" out of the order.
		if (cardView == null || cardView.cb_common_card.isChecked() == false) {
			return null;
		}
		StringBuilder json = new StringBuilder();
		CardMessage val;
		String key;
		json.append('[');

		if (commitMessage.cardArray.size() > 0) {

			for (Iterator<String> iter = commitMessage.cardArray.keySet().iterator(); iter.hasNext();) {
				key = iter.next();
				val = commitMessage.cardArray.get(key);
				json.append('{');
				json.append("\"cardno\":").append(JSONObject.quote(String.valueOf(val.cardid))).append(',');
				// Every selected card is sent with paytype 1.
				json.append("\"paytype\":").append(1);
				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1);
		json.append(']');

		return json.toString();
	}

	/**
	 * 构造提交的订单服务，它是一个JSON串
	 * 
	 * @return
	 */
	private String buildCommitOrderString() {
		StringBuilder json = new StringBuilder();
		String orderProductString = null;
		String deliveryInfoString = null;
		String carInfoString = null;

		// getPayUserNameAndTel must run before getDataFromView, which copies pay_username and
		// pay_usertel into commitMessage.
		getPayUserNameAndTel();
		orderProductString = buildOrderProductJsonArray(); // 构造订单商品JSON数组
		getDataFromView(); // 从View中更新付款联系人、留言和发票信息
		deliveryInfoString = buildDeliveryInfoJsonObject(); // 构造配送信息JSON数组
		carInfoString = buildOrderCardJsonArray(); // 构造代金券JSON数组
		json.append('{');
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		if (carInfoString != null) {
			json.append("\"payways\":").append(carInfoString).append(',');
		}
		// orderType is 5 for activity orders, marked by a non-empty ACTIVITY_ID, and 0 otherwise.
		if (ACTIVITY_ID.length() > 0) {
			json.append("\"orderType\":").append("5").append(',');
		} else {
			json.append("\"orderType\":").append("0").append(',');
		}
		json.append("\"payContactName\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactName))).append(',');
		json.append("\"payContactTel\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactTel))).append(',');
		// 用户输入的文本需转义，避免破坏JSON结构
		json.append("\"leaveMessage\":").append(JSONObject.quote(commitMessage.leaveMessage)).append(',');
		// getDataFromView has just set leaveMessage and invoice to non-null strings, so quote
		// always receives text here.
		json.append("\"invoice\":").append(JSONObject.quote(commitMessage.invoice)).append(',');

		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		// The payment code is written as a bare number.
		json.append("\"payment\":").append(commitMessage.payment);
		json.append('}');
		return json.toString();
	}

	/**
	 * 从View中更新付款联系人、订单留言、发票信息到全局变量commitMessage中
	 */
	private void getDataFromView() {
		// The message comes from the EditText when the row exists; the invoice is sent only while
		// the common invoice box is checked, otherwise it is empty even if text was typed.
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;
		if (msgView == null) {
			commitMessage.leaveMessage = "";
		} else {
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}

		if (rcpOrderView == null) {
			commitMessage.invoice = "";
		} else if (isCommonReceiptCheck) {
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		} else {
			commitMessage.invoice = "";
		}
	}

	// Used before opening the address screens; unlike getDataFromView it copies the invoice text
	// whether or not the common box is checked.
	private void saveChoice() {
		if (msgView != null) {
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		if (rcpOrderView != null) {
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		}
	}

	// Writes saved text back into the fields after returning; the message and invoice watchers
	// then copy it into commitMessage again.
	private void recoveryChoice() {
		if (msgView != null && commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {

			msgView.messageEditText.setText(commitMessage.leaveMessage);
		}
		if (rcpOrderView != null && commitMessage.invoice != null && commitMessage.invoice != "") {

			rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
		}

	}

	/**
	 * 获取sharepreferences里存储的店铺名和用户名
	 */
	private void getPayUserNameAndTel() {
		// Pay contact name is the storeName field of the JSON stored under "myshop"; when that
		// value is empty both pay fields stay as they were.
		SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
		String storeinfo = helper.getStringValue("myshop");
		if (!"".equals(storeinfo)) {
			try {
				pay_username = (new JSONObject(storeinfo)).getString("storeName");
				pay_usertel = helper.getStringValue(" username");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 重写onBackPressed函数 该函数内容为按实体物理返回按钮之后该Activity实现的功能内容
	 */
	@Override
	public void onBackPressed() {
		// finish is called before super.onBackPressed, which would also finish the activity.
		finish();
		super.onBackPressed();
	}

	/**
	 * 重写onResume函数 每次重新进入该Activity就会运行该函数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the static total so the next getTotalPrice starts from zero; the bottom price
		// text set in initBottom is not redrawn.
		totalPrice = 0;
		recoveryChoice();
	}

	/**
	 * 重写onDestroy函数 衹要该Activity已经被完全关闭，就会运行该函数中的内容
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending tasks before the pool shuts down, and shutdown lets already running work
		// finish.
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	}

	// Cancels and clears all five task fields so none keeps a stale reference and each run method
	// can start a fresh task.
	private void stopAllTask() {
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (getTodayIntegralTask != null) {
			getTodayIntegralTask.cancel(true);
			getTodayIntegralTask = null;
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

	/**
	 * 销毁该Activity中的视图资源
	 */
	private void destoryImageBackGround() {
		// Hands the activity to VpAux.destroyView after tasks and the pool are stopped.
		VpAux.destroyView(ConfirmOrderActivity.this);
	}
}
