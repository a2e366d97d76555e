/*
 * Shows an order confirmation screen and submits the order. Cart rows from the "data" extra are
 * split into main goods and gift rows, totalled, and listed by ConfirmListAdapter along with fixed
 * rows for receiver address, payment mode, message, points and invoice. On creation
 * GetAddressListTask fetches the address list, and its default entry fills commitMessage. The
 * bottom button drives a two-phase flow through runCommitOrderTask. While ORDER is null it posts
 * the JSON built by buildCommitOrderString; once mHandler stores a response in ORDER, runPay hands
 * a PayOrder to ZTEPayFactory. Payment results come back through pay_handler or onActivityResult,
 * are reported by PayCallBackTask and shown in a PayDialog, and all callbacks share commitMessage
 * and ORDER.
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
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.PayType;
import com.teldelix.pay.ZTEPayFactory;
import com.teldelix.task.CommitOrderTask;
import com.teldelix.task.GainPayInfoTask;
import com.teldelix.task.GetAddressListTask;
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

@SuppressLint("NewApi")
public class ConfirmOrderActivity2 extends BaseActivity {
    /**
     * Upper limit for the leave-message text, enforced in the message row's afterTextChanged.
     * Reaching it shows a toast and turns off long press; going past it also deletes the character
     * just typed.
     */
    private static final int MAX_CHARACTER_COUNT = 400;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to pick how
     * the returned Intent is read.
     */
    private static final int RESULT_ADD_ADDRESS = 1;
    private static final int RESULT_MANAGE_ADDRESS = 2;
    private static final int RESULT_CARD = 3;
    private static final int RESULT_UNIPAY = 10;
    private static final String TAG = "ConfirmOrderActivity";

    private PullToRefreshListView ll_pullview = null;
    private LinearLayout viewTop = null;
    private LinearLayout llBack = null;
    private ImageView ivTopBack = null;
    private ConfirmListAdapter adapter = null;
    private ListView actualListView = null;
    /**
     * Sum of price times quantity over main and gift rows, filled by getTotalPrice during
     * onCreate. Being static, it is shared by every instance of this activity. onResume sets it
     * back to zero after initBottom has already printed it, so the next instance starts its sum
     * from zero.
     */
    private static float totalPrice = 0;

    /**
     * Address array from the last successful address response, replaced wholesale on each reload.
     */
    private JSONArray addressListJsonArray = new JSONArray();
    /**
     * All cart rows parsed from the data extra: main goods with type 1 and gift rows with type 3.
     * They are kept whole so haveGift and getGiftFromList can scan gift rows by parentid.
     */
    private JSONArray cartListjJsonArray = new JSONArray();
    /**
     * Only the type 1 rows, in incoming order. Its length drives the adapter's row count, and a
     * good row at list position p reads index p minus 2.
     */
    private JSONArray mainListjJsonArray = new JSONArray();
    /**
     * The address, commit and pay-info task fields are non-null only while a request is pending.
     * The run methods start no new task while the field is set, and mHandler or stopAllTask clears
     * it.
     */
    private GetAddressListTask getAddressListTask = null;
    private CommitOrderTask commitOrderV4Task = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private PayCallBackTask payCallBackTask = null;
    /**
     * Two-thread pool used only by the address list task; the commit and pay-info tasks call
     * execute instead. It is shut down in onDestroy.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(2);
    private Intent mIntent = null;

    private LinearLayout viewBottom = null;
    private Button btn_pay_bill = null;
    private CheckBox chChoise = null;
    private TextView tvPrice = null;
    private TextView tv_free_shipping = null;
    /**
     * Display text of the chosen receiver, as name and phone on one line and province, city and
     * street on the next. The receiver row shows it.
     */
    private String defaultAddress = null;
    private String defaultAddressId = null;
    /**
     * haveDefaultAddress gates the confirm button. haveAddress decides whether tapping the
     * receiver row opens the add form or the address list.
     */
    private Boolean haveDefaultAddress = false;
    private Boolean haveAddress = false;

    /**
     * One order line as sent in orderProduct. Main goods and gifts both use it, with unitPrice
     * kept as the string from the cart row.
     */
    private class GoodMessage {
        long productId;
        int quantum;
        int skuId;
        int storeId;
        String unitPrice;
    }

    /**
     * One card chosen in the card screen and parsed in onActivityResult. Only cardid goes into the
     * request; balance and facevalue feed the totals shown in the card row.
     */
    private class CardMessage {
        Double balance;
        String cardid;
        String exptime;
        Double facevalue;
        String storemasterid;
        String valid;
    }

    /**
     * Everything the commit request needs, filled from the address, the payment and receipt rows
     * and the store preferences before buildCommitOrderString serialises it. payment stays 0 until
     * a payment box is clicked. receiptType is 0 for none, 1 for the common box and 2 for the
     * special box.
     */
    private class CommitMessage {
        String city;
        String deliveryAddress;
        String deliveryArea;
        String deliveryZip;
        String invoice;
        String leaveMessage;
        String payContactName;
        String payContactTel;
        String payReamrk;
        int payment;
        String province;
        int receiptType;
        String receiveUserName;
        String receiveUserTel;

        /**
         * Keys are the row index as text for main goods, and index plus "sale" plus gift index for
         * gifts. One main item with two gifts gives "0", "0sale0" and "0sale1". HashMap iteration,
         * not list order, decides the order of items in the request.
         */
        HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
        /**
         * Keyed by card id, so choosing the same card again keeps a single entry holding the
         * latest values.
         */
        HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>();
    }

    private CommitMessage commitMessage = new CommitMessage();
    /**
     * Holders for the most recently bound special rows. getView overwrites them on each bind, and
     * the submit code reads the edit texts through them. Each is null until its row has been shown
     * once.
     */
    private ReceiverInfoView rcvInfoView = null;
    private PaymentModeView payModeView = null;
    private ReceiptOrderView rcpOrderView = null;
    private MessageView msgView = null;
    private CardView cardView = null;
    private IntegralView integralView = null;

    private String pay_username = null;
    private String pay_usertel = null;

    /**
     * Null until mHandler stores a response here. Its Data object carries payOrdeNo, tn,
     * payAmount, payment and the other pay fields. Once it is non-null, the next submit requests
     * pay info instead of committing, and the rows disable most inputs.
     */
    private JSONObject ORDER = null;
    /**
     * Mirrors the common receipt checkbox. The invoice text is included in the request only when
     * this is true.
     */
    private boolean isCommonReceiptCheck = false;
    /**
     * Read from the isBuy extra and true when the extra is absent. When true, gifts are linked to
     * their main good by goodsid; otherwise by the cart row id.
     */
    private boolean isBuy = false;
    private int billType = 0;
    private String ACTIVITY_ID = "";
    private String ORDERSTYLE_ID = "";

    /**
     * elapsedRealtime value of the last accepted confirm click, used for the 3-second debounce in
     * mListener.
     */
    private long mLastClickTime = 0;

    // 赠品按父商品id分组
    private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();

    /**
     * The order matters. initView parses the cart and sets totalPrice before initBottom formats
     * it, and initValue starts the address request only after the adapter exists, because the
     * reply handler notifies that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        mContext = this;

        mIntent = getIntent();

        initView();
        initBottom();
        initValue();
    }

    /**
     * Parses the cart extra and builds the grouped lists before the adapter is attached. A parse
     * failure, such as a missing data extra, is swallowed and leaves the lists empty, so the list
     * then shows only the five fixed rows.
     */
    private void initView() {
        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
        setToolBar(getString(R.string.ConfirmOrderActivity_top_title));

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
        // Pull-to-refresh is turned off, and the control serves only as the list host.
        ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
        actualListView = ll_pullview.getRefreshableView();

        registerForContextMenu(actualListView);

        actualListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

	/**
	 * Adds currentPrice times goodsnum for type 1 and type 3 rows and skips other types. A main
	 * item at 9.90 times 2 plus a gift at 0 times 1 gives 19.8. A parse error ends the loop
	 * silently and keeps the sum reached so far. The static total is added to, not cleared first.
	 */
	private void getTotalPrice(){
		try {
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if(jsonObject.getString("type").equals("1")) {
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					totalPrice += Float.parseFloat(unitPriceString)*Integer.parseInt(amountString);
				}else if(jsonObject.getString("type").equals("3")){
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					totalPrice += Float.parseFloat(unitPriceString)*Integer.parseInt(amountString);
				}
			}
		}catch (Exception e){
		}
	}

    /**
     * Splits the cart: type 1 rows go to mainListjJsonArray in order, and type 3 rows are grouped
     * under their parentid in saleShoppingHm. getPayJson runs at the end because it reads both
     * structures.
     */
    private void getMainGoodList() {
        try {
            for (int i = 0; i < cartListjJsonArray.length(); i++) {
                JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
                if (jsonObject.getString("type").equals("1")) {
                    mainListjJsonArray.put(jsonObject);
                } else if (jsonObject.getString("type").equals("3")) {
                    if (saleShoppingHm.containsKey(jsonObject.getString("parentid"))) {
                        JSONArray saleJsonArray = saleShoppingHm.get(jsonObject.getString("parentid"));
                        // Putting at index length appends. The map already holds this same array,
                        // so the put below only stores the same reference again.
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

    /**
     * Turns the grouped rows into commitMessage.goodArray entries: one per main item, then one per
     * gift grouped under that item's key. A JSON or number error in a main row stops the outer
     * loop, keeping earlier entries. An error in a gift row ends only that item's gift loop.
     */
    private void getPayJson() {
        try {
            for (int payNum = 0; payNum < mainListjJsonArray.length(); payNum++) {
                GoodMessage goodMessage = new GoodMessage();
                JSONObject jsonObject = mainListjJsonArray.getJSONObject(payNum);
                String productId = jsonObject.getString("goodsid");
                goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
                goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
                goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
                goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));
                goodMessage.unitPrice = jsonObject.getString("currentPrice");
                commitMessage.goodArray.put("" + payNum, goodMessage);
                String id = "";
                String keyId = "";
                // The key looked up in saleShoppingHm is goodsid for a direct buy and the cart row
                // id otherwise. Gifts whose parentid matches neither are never added to the
                // request.
                if (isBuy) {
                    keyId = productId;
                } else {
                    id = jsonObject.getString("id");
                    keyId = id;
                }
                if (saleShoppingHm.containsKey(keyId)) {
                    JSONArray jsoncartArray = saleShoppingHm.get(keyId);
                    int i = 0;
                    try {
                        for (i = 0; i < jsoncartArray.length(); i++) {
                            if (jsoncartArray.getJSONObject(i).getString("parentid").equals(keyId)) {
                                GoodMessage saleGoodMessage = new GoodMessage();
                                saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(i).getString("goodsid"));
                                saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("goodsnum"));
                                saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("skuid"));
                                saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(i).getString("storeid"));
                                saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(i).getString("currentPrice");
                                // Gift keys combine the main row index and the gift index, so the
                                // second gift of the first main item is stored under "0sale1".
                                commitMessage.goodArray.put(payNum + "sale" + i, saleGoodMessage);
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
     * Binds the bottom bar: hides the select-all box, turns the button into a confirm button and
     * prints totalPrice. getTotalPrice must already have run during initView.
     */
    private void initBottom() {
        viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
        chChoise = (CheckBox) findViewById(R.id.chChoise);
        chChoise.setVisibility(View.GONE);

        btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
        btn_pay_bill.setText(getString(R.string.common_confirm));
        btn_pay_bill.setOnClickListener(mListener);

        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));

        tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		// The pattern always keeps at least one integer digit and exactly two decimals, so 19.8
		// prints as 19.80 and 0.5 as 0.50.
		DecimalFormat df = new DecimalFormat("########0.00");
		if (totalPrice == 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)+"0.00");
		} else if (totalPrice < 1 && totalPrice >= 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
		} else if (totalPrice < 0 && totalPrice > -1) {
			// Between -1 and 0 the formatted text keeps its minus sign, and substring(1) drops it
			// before "-" is added back. -0.5 formats as -0.50, is cut to 0.50 and printed as -0.50
			// after the unit.
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "-" + df.format(totalPrice).substring(1, df.format(totalPrice).length()));
		} else{
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
		}

        FontManager.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
        FontManager.setFont(tv_free_shipping, mContext, "fonts/xiyuan.ttf");
    }

    /**
     * Activity and order style ids default to empty. An empty ACTIVITY_ID makes the request send 0
     * for both ids and orderType 0. The address request starts last, once the ids are in place.
     */
    private void initValue() {
        ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
        ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");
        runGetAddressListTask();
    }

    /**
     * Runs on the thread that created the activity and receives task results by what code. Each
     * branch dismisses the progress dialog where needed and clears or cancels task fields so later
     * requests are not blocked by a stale non-null field.
     */
    Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            try {
                // A null obj leaves jsonObject null. A branch that reads it then throws into the
                // catch below, which stops all tasks.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 188:
                        // 地址列表数据返回
                        LoadingDialog.dismissProgressDialog();
                        // The field is cleared before parsing, so a later reload can start a new
                        // task even if parsing fails.
                        getAddressListTask = null;
                        getAddressListSuccess(jsonObject);
                        break;
                    case 189:
                        // 地址列表数据返回（错误）
                        LoadingDialog.dismissProgressDialog();
                        getAddressListTask = null;
                        break;
                    // Re-enters the two-phase submit. When ORDER is already set, this requests pay
                    // info for the stored order number.
                    case 220:
                        runCommitOrderTask();
                        break;
                    // Timeout: every task is cancelled and its field cleared, so the next confirm
                    // click can start afresh.
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;

                    // Stores the reply as ORDER before runPay, which reads ORDER's Data.
                    // stopAllTask clears the task fields so later requests are allowed.
                    case 208:
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        ORDER = jsonObject;
                        runPay();
                        break;
                    // Shows the server's Message text. ORDER is left as it was, so a retry goes
                    // through the same phase again.
                    case 209:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure, such as non-JSON obj text or a missing Message key, cancels all
                // tasks so no task field stays set.
                stopAllTask();
            }
        }
    };
    /**
     * Handles the back image and the confirm button; the button is the only entry point for
     * submitting.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_top_back_back:
                    onBackPressed();
                    break;
                // Confirm proceeds only with a default address and a chosen payment, and only when
                // the isNeedVerifyCode extra is false or absent. When that extra is true, a click
                // here does nothing.
                case R.id.btn_pay_bill:
                    // 没有默认地址，不可以下单
                    if (!haveDefaultAddress) {
                        Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_noaddress_warning),
                                Toast.LENGTH_SHORT).show();
                        // 没有选择支付方式，不可以下单
                    } else if (!isPaymentSelected()) {
                        Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning),
                                Toast.LENGTH_SHORT).show();
                    } else if (!getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
                        // Accepted clicks must be at least 3000 ms apart. A click at 10000 sets
                        // the mark, one at 12000 is ignored, and one at 13001 goes through and
                        // becomes the new mark. Ignored clicks do not move the mark.
                        final long currentClickTime = SystemClock
                                .elapsedRealtime();                                                       // 使用SystemClock方法可以不被系统时间的修改所影响
                        if (currentClickTime - mLastClickTime < 3000) {
                            return;
                        } else {
                            mLastClickTime = currentClickTime;
                        }
                        runCommitOrderTask();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 支付方式编码：14 支付宝，16 微信，97 银联，100 货到付款
    private Boolean isPaymentSelected() {
        // True only for the four codes the payment row can set. The initial value 0 fails, so the
        // user must tap a payment box first.
        if ((commitMessage.payment == 16 || commitMessage.payment == 14) ||
                (commitMessage.payment == 97 || commitMessage.payment == 100)) {
            return true;
        }
        return false;
    }

    /**
     * The progress dialog is shown even when a request is already pending. In that case no second
     * task starts, and the pending task's reply dismisses the dialog.
     */
    private void runGetAddressListTask() {
        LoadingDialog.showProgressDialog(mContext, mHandler);
        if (getAddressListTask == null) {
            getAddressListTask = new GetAddressListTask(mContext, mHandler);
            String[] par = { "" };
            // The single empty string is the task's only parameter, and the task runs on the
            // activity's own pool rather than the default executor.
            getAddressListTask.executeOnExecutor(threadPool, par);
        }
    }

    /**
     * Parses the address reply and sets both flags, then refreshes the list so the receiver row
     * redraws. A JSON error clears both flags, which keeps the confirm button blocked.
     */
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
            // An empty list clears both flags. This branch and the one above return before
            // onRefreshComplete is called.
            if (addressListJsonArray.length() <= 0) {
                haveAddress = false;
                haveDefaultAddress = false;
                adapter.notifyDataSetChanged();
                return;
            }

            haveAddress = true;
            // findDefaultAddress also copies the entry into commitMessage, so the request uses the
            // same receiver that the row shows.
            JSONObject dftObject = findDefaultAddress(addressListJsonArray);
            if (dftObject != null) {
                // The province, city and street values are joined without separators, on the line
                // after name and phone.
                defaultAddress = dftObject.getString("receiveUserName") + " " + dftObject.getString("receiveUserTel")
                        + "\n" + dftObject.getString("provice") + dftObject.getString("city")
                        + dftObject.getString("deliveryAddress");
                defaultAddressId = dftObject.getString("consignee_id");
                haveDefaultAddress = true;
            } else {
                haveDefaultAddress = false;
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            haveAddress = false;
            haveDefaultAddress = false;
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }

        // Reached after a default or non-default address list and after a JSON error, but not
        // after the two early returns.
        ll_pullview.onRefreshComplete();
    }

    /**
     * Returns the first entry whose isdefult is 1 and fills commitMessage from it. With no such
     * entry, or on any error, it returns null and commitMessage keeps its earlier receiver.
     */
    private JSONObject findDefaultAddress(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getInt accepts 1 given as a number or as numeric text; any other value,
                // including a missing key, does not mark the default.
                if (jsonArray.getJSONObject(i).getInt("isdefult") == 1) {
                    buildAddress(jsonObject); // 找到默认地址后,填充commitMessage中的收货人信息
                    return jsonObject;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Copies one address object into commitMessage. Keys are read in order, so if one is missing,
     * the fields before it are already overwritten and those after keep their earlier values. The
     * reply key provice fills province.
     */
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

    /**
     * First phase, while ORDER is null: build the request JSON and start CommitOrderTask. Second
     * phase: start GainPayInfoTask for the stored order. In either phase, a pending task makes the
     * call do nothing.
     */
    private void runCommitOrderTask() {
        try {
            if (ORDER == null) {
                if (commitOrderV4Task == null) {
                    LoadingDialog.showProgressDialog(mContext, mHandler);
                    // 状态表示订单还未提交，请求提交订单
                    commitOrderV4Task = new CommitOrderTask(mContext, mHandler);
                    String commitRequestString = buildCommitOrderString();
                    String[] par = { commitRequestString };
                    commitOrderV4Task.execute(par);
                }
            } else {
                if (gainPayInfoTask == null) {
                    LoadingDialog.showProgressDialog(mContext, mHandler);
                    // 状态表示订单已提交，请求支付信息
                    JSONObject value = ORDER.getJSONObject("Data");
                    gainPayInfoTask = new GainPayInfoTask(mContext, mHandler);
                    String[] par = { value.getString("payOrdeNo"), String.valueOf(commitMessage.payment)
                    };
                    gainPayInfoTask.execute(par);
                }
            }
        } catch (Exception e) {
            // Any failure clears both task fields and the dialog, so the next click can retry
            // either phase.
            Log.e(TAG, e.toString());
            commitOrderV4Task = null;
            gainPayInfoTask = null;
            LoadingDialog.dismissProgressDialog();
            Toast.makeText(mContext, R.string.Pay_None, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the screen into pay mode and then dispatches on the payment code found in ORDER's
     * Data. Errors show the Pay_None toast.
     */
    private void runPay() {
        try {
            JSONObject value = ORDER.getJSONObject("Data");
            Log.e("JSONObject", "runPay===  " + value);
            setToolBar(getString(R.string.Pay_Confirm));
            btn_pay_bill.setText(getString(R.string.Pay));
            adapter.notifyDataSetChanged();
            // The PayOrder starts as PayType.ALIPAY with an empty fifth argument, and payAmount is
            // divided by 100, so 1999 becomes 19.99.
            PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"),
                    value.getDouble("payAmount") / 100, value.getString("payReamrk"), "", PayType.ALIPAY,
                    value.getString("tn"), value.getString("backUrl"), value.getString("frontUrl"));
            // The code comes from the server's Data, not from commitMessage. Code 16, and any
            // other code without a branch, reaches the last branch with the Pay_None toast.
            int type = value.getInt("payment");
            if (type == 14) {// 支付宝
                orderInfo.setPayType(PayType.ALIPAY);
                // Only this path passes a handler, as a WeakReference to pay_handler. A reply
                // message with what 100 leads to runAliPayCallBack.
                ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), orderInfo, false);
            } else if (type == 97) {// 银联
                // A missing tn key throws into the catch, while an empty tn shows payReamrk
                // instead of paying.
                if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                    orderInfo.setPayType(PayType.UNIONPAY);
                    String tn = value.getString("tn");
                    // Only the text after "tn=" is kept. For example, "x?tn=123" gives "123". If
                    // "tn=" is absent, the tn is kept whole.
                    orderInfo.setTn(tn.indexOf("tn=") >= 0 ? tn.substring(tn.indexOf("tn=") + 3) : tn);

                    // Passed no handler, so pay_handler receives nothing from this path.
                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
                } else {
                    Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
                }
            } else if (type == 100) {// 货到付款
                // Code 100 needs no payment step: a toast is shown and the screen closes.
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
     * Receives payment results for the path given a handler. Only what 100 is handled, and errors
     * are only logged.
     */
    Handler pay_handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Maps the result to status "1" when arg2 is 9000 and "3" otherwise, reports it through
     * PayCallBackTask and then shows the dialog. msg.obj must be non-null, or toString throws into
     * the catch and nothing is reported or shown.
     */
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "3";
            if (msg.arg2 == 9000) {
                status = "1";
            }

            JSONObject value = ORDER.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // Parameters in order: order number, tn, order number again, status, payAmount as
            // text, payment code, local time as yyyy-MM-dd HH:mm:ss, an empty string and the raw
            // result text.
            String[] par = { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"),
                    status, value.getString("payAmount"), value.getString("payment"),
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()).toString(), "",
                    msg.obj.toString()
            };
            payCallBackTask.execute(par);
            // The dialog appears right after the report task is started, without waiting for it to
            // finish.
            showPayDialog(status, msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the returned text to a status and message: "success" in any case gives status "1",
     * while "fail", "cancel" and null give "3". Any other text gives "3" with an empty message.
     * The result is reported and shown the same way as runAliPayCallBack.
     */
    private void runUnionPayCallBack(String data) {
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

            JSONObject value = ORDER.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par = { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"),
                    status, value.getString("payAmount"), value.getString("payment"),
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()).toString(), "", msg
            };
            payCallBackTask.execute(par);
            showPayDialog(status, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the result dialog from commitMessage's receiver and ORDER's Data. It throws on a
     * missing ORDER or key, and both callers catch that. Status "1" or "2" gives one button that
     * closes the screen; any other status shows the failure image and info, with a button that
     * only closes the dialog.
     */
    private void showPayDialog(String status, String info) throws Exception {
        JSONObject value = ORDER.getJSONObject("Data");
        // Reading payOrdeNo first makes a missing order number throw before any dialog is built.
        value.getString("payOrdeNo");

        final PayDialog mDialog = new PayDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setTvNameContent(commitMessage.receiveUserName);
        mDialog.setTvTelContent(commitMessage.receiveUserTel);
        mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea
                + commitMessage.deliveryAddress);
        // The amount is shown as the currency unit plus payAmount divided by 100 through
        // String.valueOf, so 1990 prints as 19.9.
        mDialog.setTvMoneyContent(
                mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble("payAmount") / 100));
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));

        if (status.equals("1")) {
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            // The caller's info replaces the default second line only when it equals the card
            // success string; otherwise the generic success text is used.
            if (info != null && info.equals(mContext.getString(R.string.card_pay_success))) {
                mDialog.setSecondLineContent(info);
            } else {
                mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            }
            mDialog.setButtonNum(1);
            mDialog.setPositiveBtnListener(new View.OnClickListener() {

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
            mDialog.setPositiveBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                    finish();
                }
            });
        } else {
            // The failure dialog keeps the screen open, so the user can still return to this page
            // after closing it.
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

    /**
     * Serialises goodArray by hand into a JSON array of objects with activityid, orderStyleid,
     * productid, skuid, unitprice, quantum and storeid.
     */
    private String buildOrderProductJsonArray() {
        StringBuilder json = new StringBuilder();
        json.append('[');

        if (commitMessage.goodArray.size() > 0) {
            Iterator<String> iter = commitMessage.goodArray.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                GoodMessage val = commitMessage.goodArray.get(key);
                json.append('{');
                // ACTIVITY_ID and ORDERSTYLE_ID are written as bare values without quotes. Without
                // an activity, both are 0.
                if (ACTIVITY_ID.length() > 0) {
                    json.append("\"activityid\":").append(ACTIVITY_ID).append(',');
                    json.append("\"orderStyleid\":").append(ORDERSTYLE_ID).append(',');
                } else {
                    json.append("\"activityid\":").append("0").append(',');
                    json.append("\"orderStyleid\":").append("0").append(',');
                }
                json.append("\"productid\":").append(val.productId).append(',');
                json.append("\"skuid\":").append(val.skuId).append(',');
                // unitprice goes out as a quoted string, while the other line fields go out as
                // numbers.
                json.append("\"unitprice\":").append(jsonString(val.unitPrice)).append(',');
                json.append("\"quantum\":").append(val.quantum).append(',');
                json.append("\"storeid\":").append(val.storeId);
                json.append('}').append(',');
            }
        }
        // Removes the comma after the last object before closing, so two goods give [{...},{...}].
        json.deleteCharAt(json.length() - 1);
        json.append(']');
        return json.toString();
    }

    /**
     * Wraps the receiver fields from commitMessage in one object. Each value goes through
     * jsonString, so a field never filled is sent as the quoted text null.
     */
    private String buildDeliveryInfoJsonObject() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append("\"ReceiveUserName\":").append(jsonString(commitMessage.receiveUserName)).append(',');
        json.append("\"ReceiveUserTel\":").append(jsonString(commitMessage.receiveUserTel)).append(',');
        json.append("\"Provice\":").append(jsonString(commitMessage.province)).append(',');
        json.append("\"City\":").append(jsonString(commitMessage.city)).append(',');
        json.append("\"DeliveryArea\":").append(jsonString(commitMessage.deliveryArea)).append(',');
        json.append("\"DeliveryAddress\":").append(jsonString(commitMessage.deliveryAddress)).append(',');
        json.append("\"DeliveryZip\":").append(jsonString(commitMessage.deliveryZip));
        json.append('}');
        return json.toString();
    }

    // build card string
    private String buildOrderCardJsonArray() {
        // Returns null unless the card row exists and its box is checked, and the caller then
        // leaves out payways. Each chosen card becomes an object with its cardno and paytype 1.
        if (cardView != null && cardView.cb_common_card.isChecked()) {
            StringBuilder json = new StringBuilder();
            json.append('[');

            if (commitMessage.cardArray.size() > 0) {
                Iterator<String> iter = commitMessage.cardArray.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    CardMessage val = commitMessage.cardArray.get(key);
                    json.append('{');
                    json.append("\"cardno\":").append(jsonString(val.cardid)).append(',');
                    json.append("\"paytype\":").append(1);
                    json.append('}').append(',');
                }
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            return json.toString();
        } else {
            return null;
        }

    }

    /**
     * Gathers the payer name and phone first, then copies the view text into commitMessage, and
     * only then serialises. getDataFromView reads the pay_username and pay_usertel values just
     * set. The result has orderProduct, optional payways, orderType, contact fields, leaveMessage,
     * invoice, deliveryInfo and payment.
     */
    private String buildCommitOrderString() {
        StringBuilder json = new StringBuilder();
        getPayUserNameAndTel();
        getDataFromView();
        String orderProductString = buildOrderProductJsonArray();
        String deliveryInfoString = buildDeliveryInfoJsonObject();
        String carInfoString = buildOrderCardJsonArray();// 支付时支付信息

        json.append('{');
        json.append("\"orderProduct\":").append(orderProductString).append(',');
        // payways is written only when cards are applied.
        if (carInfoString != null) {
            json.append("\"payways\":").append(carInfoString).append(',');
        }
        if (ACTIVITY_ID.length() > 0) {
            json.append("\"orderType\":").append("5").append(','); // 0是普通购买，5是活动购买
        } else {
            json.append("\"orderType\":").append("0").append(',');
        }
        json.append("\"payContactName\":").append(jsonString(commitMessage.payContactName)).append(',');
        json.append("\"payContactTel\":").append(jsonString(commitMessage.payContactTel)).append(',');
        json.append("\"leaveMessage\":").append(jsonString(commitMessage.leaveMessage)).append(',');
        json.append("\"invoice\":").append(jsonString(commitMessage.invoice)).append(',');
        json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
        json.append("\"payment\":").append(commitMessage.payment);
        json.append('}');
        return json.toString();
    }

    /**
     * Quotes and escapes a value for direct insertion into hand-built JSON. String.valueOf first
     * turns null into the text null.
     */
    private static String jsonString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Copies the payer values and the current row texts into commitMessage just before
     * serialising. Message and invoice become empty when their rows were never shown, and the
     * invoice is also empty unless the common receipt box is checked.
     */
    private void getDataFromView() {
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

    /**
     * Called before leaving for an address screen so that typed message and invoice text survive.
     * Unlike getDataFromView, it saves the invoice whether or not the common box is checked.
     */
    private void saveChoice() {
        if (msgView != null) {
            commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
        }

        if (rcpOrderView != null) {
            commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
        }
    }

    /**
     * Run from onResume to put saved message and invoice text back into their fields when the rows
     * exist and a value is held.
     */
    private void recoveryChoice() {
        if (msgView != null) {
            if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
                msgView.messageEditText.setText(commitMessage.leaveMessage);
            }
        }
        if (rcpOrderView != null) {
            if (commitMessage.invoice != null && commitMessage.invoice != "") {
                rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
            }
        }
    }

    /**
     * Takes the payer name from storeName in the JSON stored under myshop, and the payer phone
     * from a separate preference. When myshop is empty or not valid JSON, the earlier values stay.
     */
    private void getPayUserNameAndTel() {
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
        String storeinfo = helper.getStringValue("myshop");
        if (!"".equals(storeinfo)) {
            try {
                pay_username = new JSONObject(storeinfo).getString("storeName");
                pay_usertel = helper.getStringValue(" username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles returns from the address, card and payment screens. The shown cases, other than a
     * card return without data, end with the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        // 添加地址时
            case RESULT_ADD_ADDRESS:
                // A new address from the add form becomes the chosen receiver and sets both flags,
                // so confirm is allowed without reloading the list.
                if (resultCode == RESULT_OK && data != null) {

                    String addid = data.getStringExtra("address"); // 拿到新加的地址
                    Log.i("zzzz", "addid:" + addid);
                    if (addid != null) {
                        try {
                            // This result wraps the address in a Data object, unlike the manage
                            // case below where the extra is the address itself.
                            JSONObject retObject = new JSONObject(addid).getJSONObject("Data");
                            if (retObject != null) {
                                buildAddress(retObject); // 填充commitMessage中的收货人信息
                                defaultAddress = retObject.getString("receiveUserName") + " "
                                        + retObject.getString("receiveUserTel") + "\n" + retObject.getString("provice")
                                        + retObject.getString("city") + retObject.getString("deliveryAddress");
                                defaultAddressId = retObject.getString("consignee_id");
                                haveDefaultAddress = true;
                                haveAddress = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("zzzz", "JSONException:" + e.toString());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // No address extra: the whole list is reloaded from the server.
                        runGetAddressListTask();
                    }
                }
                break;
            // 修改收货地址时
            case RESULT_MANAGE_ADDRESS:
                if (resultCode == RESULT_OK && data != null) {
                    String addid = data.getStringExtra("address"); // 拿到修改后的收货地址
                    if (addid != null) {
                        try {
                            // The extra is parsed as the address object directly and copied into
                            // commitMessage before the display text is rebuilt. haveAddress is
                            // left as it was.
                            JSONObject retObject = new JSONObject(addid);
                            buildAddress(retObject); // 填充commitMessage中的收货人信息
                            if (retObject != null) {
                                defaultAddress = retObject.getString("receiveUserName") + " "
                                        + retObject.getString("receiveUserTel") + "\n" + retObject.getString("provice")
                                        + retObject.getString("city") + retObject.getString("deliveryAddress");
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
                break;
            case RESULT_CARD:
                if (data != null) {
                    try {
                        // The card JSON must carry all six keys; a missing one throws before the
                        // card is stored.
                        JSONObject jo = new JSONObject(data.getStringExtra("card"));
                        CardMessage cm = new CardMessage();
                        cm.storemasterid = jo.getString("storemasterid");
                        cm.cardid = jo.getString("cardid");
                        cm.balance = jo.getDouble("balance");
                        cm.exptime = jo.getString("exptime");
                        cm.valid = jo.getString("valid");
                        cm.facevalue = jo.getDouble("facevalue");
                        // Cards are then totalled over the whole map, so the count shown includes
                        // earlier choices.
                        commitMessage.cardArray.put(cm.cardid, cm);

                        cardView.tv_common_tip.setVisibility(View.VISIBLE);
                        cardView.tv_common_card.setVisibility(View.VISIBLE);
                        Double sumBal = 0d;
                        Double sumFac = 0d;
                        int leng = commitMessage.cardArray.size();
                        Iterator<CardMessage> iter = commitMessage.cardArray.values().iterator();
                        while (iter.hasNext()) {
                            CardMessage cm1 = iter.next();
                            sumBal = sumBal + cm1.balance;
                            sumFac = sumFac + cm1.facevalue;
                        }
                        // Totals are rounded to at most two decimals and printed without trailing
                        // zeros, so balances of 10 and 5.5 show as 15.5 with a count of 2.
                        DecimalFormat df = new DecimalFormat("########.##");
                        sumBal = Double.parseDouble(df.format(sumBal));
                        sumFac = Double.parseDouble(df.format(sumFac));

                        cardView.tv_common_card.setText(getString(R.string.card_add_tip1) + leng
                                + getString(R.string.card_add_tip2) + df.format(sumBal) + getString(R.string.card_add_tip3));
                        // A total balance under 0.01 disables the apply box. Otherwise the box is
                        // enabled and checked, so the cards go into payways.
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
                    // A card return without data exits here and skips the super call.
                    return;
                }
                break;
            case RESULT_UNIPAY:
                // The payment outcome arrives as the pay_result extra and goes to
                // runUnionPayCallBack.
                runUnionPayCallBack(data.getExtras().getString("pay_result"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lays out one list of mixed rows: fixed rows before and after the goods. Each builder reuses
     * a recycled view only when its tag type matches, and it refreshes the matching activity
     * holder field.
     */
    private class ConfirmListAdapter extends BaseAdapter {
        /**
         * Row count from the latest getCount; getView uses it to place the trailing rows.
         */
        private int count = 0;
        /**
         * Position of the edit field last released under a touch, so a rebound message or invoice
         * row can take the focus back. -1 means none.
         */
        private int index = -1;

        @Override
        public int getCount() {
            // Main goods plus five fixed rows: receiver, payment, message, points and invoice.
            // Three goods give 8 rows: 0 receiver, 1 payment, 2 to 4 goods, 5 message, 6 points
            // and 7 invoice.
            count = mainListjJsonArray.length() + 5;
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

        /**
         * Picks the row builder by position using the count field set by getCount. With no goods,
         * count is 5 and positions 2, 3 and 4 go to message, points and invoice.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("confirmorder", "**********************");
            // 设置收货信息
            if (position == 0) {
                convertView = addSetReceiverInfo(convertView);
            }
            // 选择支付方式
            else if (position == 1) {
                convertView = addSetPaymentMode(convertView);
            }
            // 商品信息
            else if (position > 1 && position < count - 3) {
                // Good rows read mainListjJsonArray at position minus 2.
                convertView = addGoodInfo(convertView, position);
            }

            // 留言信息
            else if(position == count - 3) {
                convertView = addMessage(convertView, position);
            }

            // 积分抵用
            else if(position == count - 2){
                convertView = addIntegral(convertView, position);
            }

            // 发票信息
            else if(position == count - 1){
                convertView = addReceiptOrder(convertView, position);
            }

            return convertView;
        }

        /**
         * Binds the receiver row from the flags and defaultAddress. The row is disabled once ORDER
         * is set, so the address cannot change after commit.
         */
        private View addSetReceiverInfo(View convertView) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                rcvInfoView = tag.rcvItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order_receiver, null);
                rcvInfoView = new ReceiverInfoView();

                rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_receiver_info);
                rcvInfoView.receiverInfoImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_info);
                rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
                rcvInfoView.receiverSetAddressImageView = (ImageView) convertView
                        .findViewById(R.id.iv_receiver_set_address);

                FontManager.setFont(rcvInfoView.receiverInfoTextView, mContext, "fonts/xiyuan.ttf");

                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECEIVERINFO;
                tag.rcvItem = rcvInfoView;

                convertView.setTag(tag);
            }

            if (haveDefaultAddress) {
                rcvInfoView.receiverInfoTextView.setText(defaultAddress);
            } else {
                rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
            }

            if (ORDER != null) {
                rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
            } else {
                rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
            }
            // saveChoice stores typed text before leaving. With no address at all, the add form
            // opens with empty fields and isdefult 1; otherwise the address list opens with the
            // current address id.
            rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					saveChoice();// 将当前焦点的输入点信息存储
					if (!haveAddress) {
						Intent intent = new Intent(mContext, AddAddressActivity.class);
						intent.putExtra("page_from", "CommitOrder");
						intent.putExtra("consignee_id", "");
						intent.putExtra("receiveUserName", "");
						intent.putExtra("receiveUserTel", "");
						intent.putExtra("provice", "");
						intent.putExtra("provicecode", "");
						intent.putExtra("city", "");
						intent.putExtra("citycode", "");
						intent.putExtra("deliveryArea", "");
						intent.putExtra("deliveryAreacode", "");
						intent.putExtra("deliveryAddress", "");
						intent.putExtra("deliveryZip", "");
						intent.putExtra("isEdit", false);
						intent.putExtra("pay_usertel", "");
						intent.putExtra("pay_username", "");
						intent.putExtra("isdefult", 1);
						((Activity) mContext).startActivityForResult(intent, RESULT_ADD_ADDRESS);
					} else {
						Intent intent = new Intent(mContext, SelectAddressActivity.class);
						intent.putExtra("AddressId", defaultAddressId); // 将选中的地址id带到地址列表页面
						((Activity) mContext).startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
					}
                }
            });
            return convertView;
        }

        /**
         * Binds the four payment boxes and makes them behave as a single choice that writes
         * commitMessage.payment.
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

            // Once ORDER is set, only two of the four boxes are disabled.
            if (ORDER != null) {
                payModeView.weixinModeCheckBox.setEnabled(false);
                payModeView.unionpayModeCheckBox.setEnabled(false);
            } else {
                payModeView.weixinModeCheckBox.setEnabled(true);
                payModeView.unionpayModeCheckBox.setEnabled(true);
            }

            // Rebinding re-checks the box for the stored code; the boxes for other codes are not
            // unchecked here.
            if (commitMessage.payment == 16) {
                payModeView.weixinModeCheckBox.setChecked(true);
            } else if (commitMessage.payment == 14) {
                payModeView.alipayModeCheckBox.setChecked(true);
            } else if (commitMessage.payment == 97) {
                payModeView.unionpayModeCheckBox.setChecked(true);
            } else if (commitMessage.payment == 100) {
                payModeView.huodaoModeCheckBox.setChecked(true);
            }

            // Each box click unchecks the other three and stores its own code: 100 here, then 16,
            // 14 and 97 for the three listeners below.
            payModeView.huodaoModeCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(false);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    payModeView.huodaoModeCheckBox.setChecked(true);
                    commitMessage.payment = 100;
                }
            });

            payModeView.weixinModeCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(true);
                    payModeView.alipayModeCheckBox.setChecked(false);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    payModeView.huodaoModeCheckBox.setChecked(false);
                    commitMessage.payment = 16;
                }
            });

            payModeView.alipayModeCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(true);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    payModeView.huodaoModeCheckBox.setChecked(false);
                    commitMessage.payment = 14;
                }
            });

            payModeView.unionpayModeCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(false);
                    payModeView.unionpayModeCheckBox.setChecked(true);
                    payModeView.huodaoModeCheckBox.setChecked(false);
                    commitMessage.payment = 97;
                }
            });
            return convertView;
        }

        /**
         * Binds one main good: image, title, optional unit, color and package lines, price, amount
         * and gift line. Any missing key stops binding at that point and shows a toast, leaving
         * the rest of the row as it was.
         */
        private View addGoodInfo(View convertView, int position) {
            GoodInfoView gdInfoView = null;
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

                gdInfoView.goodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift); // 有无礼品
                gdInfoView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
                gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_good_dynamic_info);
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
                JSONObject jsonObject = mainListjJsonArray.getJSONObject(position - 2);
                String imgUrlString = jsonObject.getString("img_url");
                String zhaiyaoString = jsonObject.getString("title");
                // These values are read but not used, so a row missing any of these keys fails
                // here.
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

                // The image is tagged with its url before loading, and DownloadImageFile is set up
                // for 640 by 320 with both flags on.
                gdInfoView.goodInfoImageView.setTag(imgUrlString);
                DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
                downloadImageFile.reflash_tag = true;
                downloadImageFile.storelogo_tag = true;
                downloadImageFile.loadimage(gdInfoView.goodInfoImageView, imgUrlString, null, true);

                gdInfoView.goodInfoTextView.setText(zhaiyaoString);

                // A unit, color or package line is hidden when its id is "0". Otherwise it shows
                // the base title with a colon in black, then the value in red; a blank base title
                // gets no colon.
                if(unit_id.equals("0")){
                    gdInfoView.goodSizeTextView.setVisibility(View.GONE);
                }else{
                    gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);
                    if(unit_basetitle.length() > 0){
                        unit_basetitle = unit_basetitle + getString(R.string.good_colon);
                    }
                    gdInfoView.goodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle +
                            "</font> " + "<font color=#ff0000>" + unit_title + "</font>"));
                }

                if(color_id.equals("0")){
                    gdInfoView.goodColortTextView.setVisibility(View.GONE);
                }else{
                    gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
                    if(color_basetitle.length() > 0){
                        color_basetitle = color_basetitle + getString(R.string.good_colon);
                    }
                    gdInfoView.goodColortTextView.setText(Html.fromHtml("<font color=#000000>" + color_basetitle +
                            "</font> " + "<font color=#ff0000>" + color_title + "</font>"));

                }

                if(package_id.equals("0")){
                    gdInfoView.tvGoodPackage.setVisibility(View.GONE);
                }else{
                    gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);
                    if(package_basetitle.length() > 0){
                        package_basetitle = package_basetitle + getString(R.string.good_colon);
                    }
                    gdInfoView.tvGoodPackage.setText(Html.fromHtml("<font color=#000000>" + package_basetitle +
                            "</font> " + "<font color=#ff0000>" + package_title + "</font>"));
                }
                
                // Price and amount use the same black label and red value layout, with the cart
                // strings shown unchanged.
                gdInfoView.goodPriceTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_prices) +
                        "</font> " + "<font color=#ff0000>" + priceString + "</font>"));

                gdInfoView.goodAmountTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_amount) +
                        "</font> " + "<font color=#ff0000>" + amountString + "</font>"));
                // The gift line lists gift titles under the same key that getPayJson uses: goodsid
                // for a direct buy, the row id otherwise.
                if (haveGift(jsonObject)) {
                    // Only the prefix text is coloured red; the gift titles appended after it keep
                    // the default colour.
                    SpannableStringBuilder giftString = new SpannableStringBuilder(getString(R.string.ConfirmOrderActivity_have_gift));
                    giftString.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),
                            0, getString(R.string.ConfirmOrderActivity_have_gift).length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isBuy) {
                        giftString.append(getGiftFromList(jsonObject.getString("goodsid")));
                    } else {
                        giftString.append(getGiftFromList(jsonObject.getString("id")));
                    }
                    gdInfoView.goodGiftTextView.setText(giftString);
                    gdInfoView.goodGiftTextView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row height the same whether or not a
                    // gift exists.
                    gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                Toast.makeText(mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }

        /**
         * Binds the message row: restores saved text, locks it after commit, and attaches a
         * watcher that keeps commitMessage.leaveMessage current and enforces the length limit.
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

            if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
                msgView.messageEditText.setText(commitMessage.leaveMessage);
            }

            FontManager.setFont(msgView.messageEditText, mContext, "fonts/xiyuan.ttf");

            if (index == position) {
                msgView.messageEditText.requestFocus();
            }
            // A touch release records this row's position so the next bind gives the field focus
            // again.
            msgView.messageEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });
            if (ORDER != null) {
                msgView.messageEditText.setEnabled(false);
            } else {
                msgView.messageEditText.setEnabled(true);
            }

            // The previous watcher is removed first. On a recycled row, a second watcher would
            // otherwise keep acting on the same field.
            if (msgView.textWatcher != null) {
                msgView.messageEditText.removeTextChangedListener(msgView.textWatcher);
            }
            msgView.messageEditText.addTextChangedListener(msgView.textWatcher = new TextWatcher() {
                // One toast per watcher, created on first use and reused, so repeated over-limit
                // input shows the same toast again.
                Toast mToast = null;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit copies the full text into commitMessage.leaveMessage.
                    commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int nSelStart = msgView.messageEditText.getSelectionStart();
                    int nSelEnd = msgView.messageEditText.getSelectionEnd();
                    boolean nOverMaxLength = (s.length() > MAX_CHARACTER_COUNT);

                    if (nOverMaxLength) {
                        msgView.messageEditText.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
                                    Toast.LENGTH_SHORT);
                        }
                        mToast.show();

                        // 超出上限时删掉刚输入的字符
                        s.delete(nSelStart - 1, nSelEnd);
                        // The delete above removes from one before the cursor to the selection
                        // end, so with 401 characters and the cursor at the end, the character at
                        // index 400 goes. setTextKeepState writes the result back and keeps the
                        // cursor.
                        msgView.messageEditText.setTextKeepState(s);
                    } else if (s.length() == MAX_CHARACTER_COUNT) {
                        // At exactly the limit the toast shows and long press is turned off, but
                        // nothing is removed.
                        msgView.messageEditText.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
                                    Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                    } else {
                        // Below the limit, long press is turned back on.
                        msgView.messageEditText.setLongClickable(true);
                    }
                }
            });
            return convertView;
        }

        /**
         * Binds the invoice row: two receipt boxes driven by commitMessage.receiptType, a
         * common-invoice field whose visibility follows the common box, and a link that opens the
         * dialer.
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
                FontManager.setFont((TextView) convertView.findViewById(R.id.tv_common_tip), mContext,
                        "fonts/xiyuan.ttf");

                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECEIPTORDER;
                tag.rcpItem = rcpOrderView;
                convertView.setTag(tag);
            }
			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType="+commitMessage.receiptType);
            // The boxes are set from receiptType before the listeners below are reattached, so on
            // a recycled row these calls can still reach the previous bind's checked-change
            // listener.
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

            // This only ever shows the field; hiding it is left to the checked-change listener and
            // the post-commit block below.
            if (isCommonReceiptCheck) {
                rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
            }

            if (commitMessage.invoice != null && commitMessage.invoice != "") {
                rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
            }

            if (rcpOrderView.textWatcher != null) {
                rcpOrderView.et_common_receipt.removeTextChangedListener(rcpOrderView.textWatcher);
            }
            rcpOrderView.et_common_receipt.addTextChangedListener(rcpOrderView.textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Invoice text is saved after each edit, whichever receipt box is checked.
                    commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
                }
            });

            // Tapping the common box toggles it: from 1 back to 0 with both boxes unchecked,
            // otherwise to 1 with the special box unchecked. The special box below does the same
            // with 2.
            rcpOrderView.commonReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (commitMessage.receiptType == 1) {
                        rcpOrderView.commonReceiptCheckBox.setChecked(false);
                        rcpOrderView.specialReceiptCheckBox.setChecked(false);
                        commitMessage.receiptType = 0;
                    } else {
                        rcpOrderView.commonReceiptCheckBox.setChecked(true);
                        rcpOrderView.specialReceiptCheckBox.setChecked(false);
                        commitMessage.receiptType = 1;
                    }
					Log.i("confirmorder", "#####commitMessage.receiptType="+commitMessage.receiptType);
                }
            });

            rcpOrderView.tv_contact_service.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the dialer with the number text from a string resource rather than
                    // placing the call.
                    Intent callIntent = new Intent("android.intent.action.DIAL", Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
                    startActivity(callIntent);
                }

            });

            if (index == position) {
                rcpOrderView.et_common_receipt.requestFocus();
            }
            rcpOrderView.et_common_receipt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = position;
                    }
                    return false;
                }
            });

            rcpOrderView.specialReceiptCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (commitMessage.receiptType == 2) {
                        rcpOrderView.commonReceiptCheckBox.setChecked(false);
                        rcpOrderView.specialReceiptCheckBox.setChecked(false);
                        commitMessage.receiptType = 0;
                    } else {
                        rcpOrderView.commonReceiptCheckBox.setChecked(false);
                        rcpOrderView.specialReceiptCheckBox.setChecked(true);
                        commitMessage.receiptType = 2;
                    }
					Log.i("confirmorder", "#####commitMessage.receiptType="+commitMessage.receiptType);
                }
            });

            // With ORDER set, the invoice field stays visible only if the common box was checked,
            // and the boxes and title field are disabled.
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

            // This listener sets isCommonReceiptCheck, which getDataFromView uses to send or drop
            // the invoice text.
            rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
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

        /**
         * Binds the points row. Its box is enabled only before commit and while at least one card
         * has been chosen, and its change listener does nothing.
         */
        private View addIntegral(View convertView, int position) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_INTEGRAL)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                integralView = tag.integralItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_integral, null);
                integralView = new IntegralView();
                integralView.cb_common_card = (CheckBox) convertView.findViewById(R
                        .id.cb_common_card);
                integralView.tv_common_card = (TextView) convertView.findViewById(R.id
                        .tv_integral);
                // 字体设置

                FontManager.setFont(integralView.tv_common_card, mContext, "fonts/xiyuan.ttf");
                FontManager.setFont(integralView.cb_common_card, mContext, "fonts/xiyuan.ttf");
                FontManager.setFont((TextView) convertView.findViewById(R.id.tv_card), mContext,
                        "fonts/xiyuan.ttf");

                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_INTEGRAL;
                tag.integralItem = integralView;
                convertView.setTag(tag);

            }
            if (ORDER != null) {
                integralView.cb_common_card.setEnabled(false);
            } else if (commitMessage.cardArray.size() <= 0) {
                integralView.cb_common_card.setEnabled(false);
            } else {
                integralView.cb_common_card.setEnabled(true);
            }
            integralView.cb_common_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                }
            });
            return convertView;
        }
        /**
         * Binds the card row. Before commit, the add area stays enabled and the apply box is
         * enabled only once a card exists; after commit, both are disabled.
         */
        private View addCard(View convertView, int position) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_CARD)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                cardView = tag.cardItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_card, null);
                cardView = new CardView();
                cardView.ll_add_card = (LinearLayout) convertView.findViewById(R
                        .id.ll_add_card);
                cardView.cb_common_card = (CheckBox) convertView.findViewById(R.id
                        .cb_common_card);
                cardView.tv_common_tip = (TextView) convertView.findViewById(R.id
                        .tv_common_tip);
                cardView.tv_common_card = (TextView) convertView.findViewById(R.id
                        .tv_common_card);
                // 字体设置

                FontManager.setFont(cardView.tv_common_card, mContext, "fonts/xiyuan.ttf");
                FontManager.setFont(cardView.cb_common_card, mContext, "fonts/xiyuan.ttf");
                FontManager.setFont((TextView) convertView.findViewById(R.id.tv_card), mContext,
                        "fonts/xiyuan.ttf");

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

            cardView.ll_add_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Iterator<CardMessage> iter = commitMessage.cardArray.values().iterator();
                    String p = "";
                    while (iter.hasNext()) {
                        CardMessage cm = iter.next();
                        // Chosen card ids are joined with an underscore after each, so two cards
                        // c1 and c2 give c1_c2_, in HashMap order.
                        p += cm.cardid + "_";
                    }
                    Intent intent = new Intent(mContext, CardActivity.class);
                    intent.putExtra("card", p);
                    // The result returns under RESULT_CARD, where the chosen card is added to
                    // cardArray.
                    startActivityForResult(intent, RESULT_CARD);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
            return convertView;
        }

        /**
         * True when any cart row's parentid equals this good's goodsid for a direct buy, or its
         * row id otherwise. getString throws on a row without parentid, which ends the scan with
         * false even if a later row would match.
         */
        private Boolean haveGift(JSONObject jsonObject) {
            try {
                for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (isBuy) {
						if(cartListjJsonArray.getJSONObject(i).getString("parentid").
								equals(jsonObject.getString("goodsid"))){
							return true;
						}
                    } else {
						if(cartListjJsonArray.getJSONObject(i).getString("parentid").
								equals(jsonObject.getString("id"))){
							return true;
						}
                    }
                }
                return false;
            } catch (Exception e) {
				return false;
			}
        }

        /**
         * Joins the titles of all cart rows whose parentid matches, in cart order. A JSON error
         * anywhere makes the result null.
         */
        private String getGiftFromList(String parentId) {
            String str = "";
            try {
                int gNum = 0;
                for (int i = 0; i < cartListjJsonArray.length(); i++) {
                    if (cartListjJsonArray.getJSONObject(i).getString("parentid")
                            .equals(parentId)) {
                        if (gNum == 0) {
                            str = str + cartListjJsonArray.getJSONObject(i).getString("title");
                        } else {
                            // Titles after the first start on a new line indented by five tabs, so
                            // they line up under the first.
                            str = str + "\n\t\t\t\t\t" + cartListjJsonArray.getJSONObject(i).getString("title");
                        }
                        gNum++;
                    }
                }
            } catch (Exception e) {
                str = null;
            }
            return str;
        }

        /**
         * True only when the recycled view carries an ItemTag of the wanted type; a null view or
         * tag gives false, which makes the caller inflate a new row.
         */
        private boolean isTypeCorrect(View convertView, int type) {
            if (convertView != null && convertView.getTag() != null) {
                ItemTag tag = (ItemTag) convertView.getTag();
                if (tag.type == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tag values stored in ItemTag.type so isTypeCorrect can tell recycled row views apart.
     */
    private class ItemType {
        public static final int TYPE_BLANK = 0; // blank line type
        public static final int TYPE_RECEIVERINFO = 1; // set receiver info
        // type
        public static final int TYPE_PAYMENTMODE = 2; // select payment mode
        // type
        public static final int TYPE_GOODINFO = 3; // good type
        public static final int TYPE_RECEIPTORDER = 4; // receipt order type
        public static final int TYPE_MESSAGE = 5; // message type
        public static final int TYPE_CARD = 6;
        public static final int TYPE_INTEGRAL = 7;
    }

    /**
     * View holder kept as a row's tag. Each builder fills only the field matching the type it
     * sets.
     */
    private class ItemTag {
        ReceiverInfoView rcvItem;
        PaymentModeView payItem;
        GoodInfoView gdItem;
        ReceiptOrderView rcpItem;
        MessageView msgItem;
        CardView cardItem;
        IntegralView integralItem;
        int type;
    }

    private class OrderItemView {

    }

    /**
     * Widgets of the receiver row, looked up once when the row is inflated.
     */
    public class ReceiverInfoView {
        LinearLayout receiverInfolLinearLayout;
        ImageView receiverInfoImageView;
        TextView receiverInfoTextView;
        ImageView receiverSetAddressImageView;
    }

    /**
     * Widgets of the payment row. The four check boxes hold the single payment choice.
     */
    public class PaymentModeView {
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

    /**
     * Widgets of one good row. Several are hidden when the row is inflated and are not shown again
     * by addGoodInfo.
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
        LinearLayout giftLinearLayout; //有礼品
        LinearLayout setGoodAmountLinearLayout;
        TextView giftInfoTextView;
        TextView dividerTextView; //分割线
        TextView giftTextView;
        TextView totalPriceTextView;
    }

    /**
     * The message field and the watcher currently attached to it, kept so a rebind can remove the
     * old watcher.
     */
    public class MessageView {
        EditText messageEditText;
        TextWatcher textWatcher;
    }

    /**
     * Widgets of the card row. buildOrderCardJsonArray and the card result read cb_common_card and
     * the two text views through the cardView field.
     */
    public class CardView {
        CheckBox cb_common_card;
        TextView tv_common_card;
        LinearLayout ll_add_card;
        TextView tv_common_tip;
    }
    /**
     * Widgets of the points row. Its box is enabled from the cardArray size.
     */
    public class IntegralView {
        CheckBox cb_common_card;
        TextView tv_common_card;
    }
    /**
     * Widgets of the invoice row. textWatcher keeps the currently attached watcher so a rebind can
     * remove it before adding a new one.
     */
    public class ReceiptOrderView {
        CheckBox commonReceiptCheckBox;
        CheckBox specialReceiptCheckBox;
        EditText receiptTitleEditText;
        EditText et_common_receipt;
        TextView tv_special_receipt;
        TextView tv_contact_service;
        TextView contactServiceTextView;
        TextWatcher textWatcher;
    }

    /**
     * Calls finish before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Clears the shared static total before the default resume work, then restores saved text into
     * any bound rows.
     */
    @Override
    protected void onResume() {
        totalPrice = 0;
        super.onResume();
        recoveryChoice();
    }

    /**
     * Cancels pending tasks before shutting the pool, so no task result reaches the handler after
     * teardown. The activity's views are then released through VpAux.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllTask();
        threadPool.shutdown();
        destoryImageBackGround();
    }

    /**
     * Cancels each pending task with interruption and nulls its field. The run methods check these
     * fields for null, so they can start fresh tasks afterwards.
     */
    private void stopAllTask() {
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

    /**
     * Hands the activity to VpAux.destroyView during onDestroy.
     */
    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    }
}
