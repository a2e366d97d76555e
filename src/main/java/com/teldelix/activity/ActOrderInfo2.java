/*
 * Order detail screen: a pull-to-refresh list whose header shows status, number, times, consignee,
 * address and remark, whose footer shows totals, and whose rows show products. The data comes
 * either as JSON in the "order_info" extra or from an OrderInfoTask started with the "orderNo"
 * extra. The task replies through handler, which checks ResultCode and passes the reply to
 * jsonFormatting, which fills the header and footer through setData and the rows through the
 * adapter. Pull to refresh clears the product array and fetches again. Row buttons carry their
 * product JSONObject as a view tag, and onClick forwards it to the review, share or after-sales
 * screens.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.OrderInfoAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.OrderInfoTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单信息
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ActOrderInfo2 extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>{

    private OrderInfoAdapter mAdapter = null;

    // Views inside the inflated header and footer, filled by setData.
    private TextView /** 订单状态 */
    state,
    /** 订单单号 */
    orderNum,
    /** 订单时间 */
    time,
    /** 收货人 */
    recipients,
    /** 总价 */
    totalPrice,
    /** 购物卡支付 */
    cardPay,
    /** 地址 */
    address,
    /** 买家留言 */
    comm,
    /** 支付时间 */
    payTime;

    /** 订单号 */
    private String orderNo;

    private PullToRefreshListView mPullRefreshList;

    private OrderInfoTask mInfoTask;

    // Collects product objects across jsonFormatting calls; onRefresh replaces it with an empty
    // array so a refresh does not repeat rows.
    private JSONArray mJsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this,
                R.layout.layout_orderinfo,
                TypefaceHelper.FONT_NORMAL));
        initTitleBar();
        initValue();
    }

    private void initTitleBar() {
        setToolBar2(getString(R.string.layout_activityorderinfo_info));
        mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshList.setOnRefreshListener(this);
        LayoutInflater inflate = LayoutInflater.from(this);
        View header = inflate.inflate(R.layout.layout_info_header, null);
        state = (TextView) header.findViewById(R.id.pay_state);
        TypefaceHelper.getInstance().setTypeface(state,
                TypefaceHelper.FONT_NORMAL);
        orderNum = (TextView) header.findViewById(R.id.order_num);
        TypefaceHelper.getInstance().setTypeface(orderNum,
                TypefaceHelper.FONT_NORMAL);
        time = (TextView) header.findViewById(R.id.order_time);
        TypefaceHelper.getInstance().setTypeface(time,
                TypefaceHelper.FONT_NORMAL);
        recipients = (TextView) header.findViewById(R.id.recipients);
        TypefaceHelper.getInstance().setTypeface(recipients,
                TypefaceHelper.FONT_NORMAL);
        address = (TextView) header.findViewById(R.id.order_address);
        TypefaceHelper.getInstance().setTypeface(address,
                TypefaceHelper.FONT_NORMAL);
        comm = (TextView) header.findViewById(R.id.commet_txt);
        TypefaceHelper.getInstance().setTypeface(comm,
                TypefaceHelper.FONT_NORMAL);
        payTime = (TextView) header.findViewById(R.id.pay_time);
        TypefaceHelper.getInstance().setTypeface(payTime,
                TypefaceHelper.FONT_NORMAL);
        
        TextView commIcon = (TextView) header.findViewById(R.id.commet_icon);
        TypefaceHelper.getInstance().setTypeface(commIcon,
                TypefaceHelper.FONT_NORMAL);


        View footer = inflate.inflate(R.layout.layout_info_footer, null);
        totalPrice = (TextView) footer.findViewById(R.id.total_price);
        cardPay = (TextView) footer.findViewById(R.id.card_pays);
        TypefaceHelper.getInstance().setTypeface(totalPrice,
                TypefaceHelper.FONT_NORMAL);
        TypefaceHelper.getInstance().setTypeface(cardPay,
                TypefaceHelper.FONT_NORMAL);

        mAdapter = new OrderInfoAdapter(this);

        // Header and footer are added before setAdapter, which older ListView versions require.
        mPullRefreshList.getRefreshableView().addHeaderView(header);
        mPullRefreshList.getRefreshableView().addFooterView(footer);
        mPullRefreshList.setAdapter(mAdapter);
    }

    private void initValue() {
        try {
            Intent intent = getIntent();
            if (intent == null)
                UiUtils.ToastMessage(this,
                        "参数传递错误！");
            else {
                Bundle extras = intent.getExtras();
                // If there are no extras this throws, and the catch shows the same parameter-error
                // toast.
                String msg = extras.getString("order_info");
                // Embedded JSON is shown directly without a request; otherwise the order number
                // extra is fetched.
                if (msg != null) {
                    jsonFormatting(new JSONObject(msg));
                } else {
                    orderNo = intent.getStringExtra("orderNo");
                    runOrderInfoData();
                }
            }
        } catch (Exception e) {
            UiUtils.ToastMessage(this,
                    "参数传递错误！");
        }
    }

    /**
     * 订单详情
     */
    private void runOrderInfoData() {
        // A non-null mInfoTask means a request is still running, so repeated pulls do not start
        // parallel tasks; stopAllTask clears it.
        if (mInfoTask == null) {
            LoadingDialog.showProgressDialog(this, handler);
            mInfoTask = new OrderInfoTask(this, handler);
            String[] params = { orderNo };
            mInfoTask.execute(params);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                // Any ResultCode other than 1000 shows the server's Message and stops. If obj is
                // null, jsonObject stays null, and case 235 then fails inside jsonFormatting,
                // which shows the timeout toast.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getInt("ResultCode") != 1000) {
                        UiUtils.ToastMessage(ActOrderInfo2.this,
                                jsonObject.getString("Message"));
                        stopAllTask();
                        return;
                    }
                }

                // what 0 shows the timeout message, 235 renders the data, and 155 only stops.
                switch (msg.what) {
                case 0:
                    stopAllTask();
                    UiUtils.ToastMessage(ActOrderInfo2.this,
                            getString(R.string.common_network_timeout));
                    break;
                case 235:
                    jsonFormatting(jsonObject);
                    break;
                case 155:
                    stopAllTask();
                    break;
                }
            } catch (Exception e) {
                UiUtils.ToastMessage(ActOrderInfo2.this,
                        getString(R.string.common_network_timeout));
            } finally {
                // Runs on every path, so the dialog, the refresh spinner and the task are always
                // cleared after a reply.
                stopAllTask();
            }
        };
    };

    // Any missing key or non-object "Data" throws here and ends in the timeout toast instead of a
    // partial list update.
    private void jsonFormatting(JSONObject jsonObject) {
        try {
            if (mJsonArray == null)
                mJsonArray = new JSONArray();
            JSONObject data = jsonObject.getJSONObject("Data");
            setData(data);
            JSONArray temp = data.getJSONArray("productList");
            if (temp.length() > 0) {
                for (int i = 0; i < temp.length(); i++) {
                    mJsonArray.put(temp.getJSONObject(i));
                }
            }
            // Passes the whole accumulated array; after onRefresh it holds only the newly fetched
            // products.
            mAdapter.addJsonArray(mJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ActOrderInfo2.this,
                    getString(R.string.common_network_timeout),
                    Toast.LENGTH_SHORT).show();
        } finally {
            stopAllTask();
        }
    }

    // getString throws when a key is missing, so one absent field stops the rest of the display
    // and goes to jsonFormatting's catch.
    private void setData(JSONObject data) throws Exception {
        state.setText(data.getString("orderStatusName"));
        // Taken from the reply, so a later refresh can fetch this order even when the screen
        // opened from the "order_info" extra.
        orderNo = data.getString("orderNo");
        orderNum.setText(getString(R.string.layout_activityorderinfo_ordernumber)
                + data.getString("orderNo"));

        time.setText(getString(R.string.layout_activityorderinfo_ordertime)
                + data.getString("orderedTime"));
        String paytime = data.getString("paymentTime");
        // An empty payment time hides that row instead of showing a bare label.
        if (!TextUtils.isEmpty(paytime)) {
            payTime.setText(getString(R.string.layout_activityorderinfo_paytime)
                    + paytime);
            payTime.setVisibility(View.VISIBLE);
        } else
            payTime.setVisibility(View.GONE);

        String total = data.getString("totalPrice");
        String card = data.getString("card_purchase_amount");

        totalPrice.setText("实付款：¥" + total);
        // The card-payment row shows only when a card amount is present.
        if (TextUtils.isEmpty(card))
            cardPay.setVisibility(View.GONE);
        else {
            cardPay.setText("购物卡支付：¥" + card);
            cardPay.setVisibility(View.VISIBLE);
        }
        JSONObject customer = data.getJSONObject("customer");
        String commv = customer.getString("buyerRemark");
        if (TextUtils.isEmpty(commv)) {
            comm.setText("买家未留言");
        } else {
            comm.setText(commv);
        }
        recipients.setText(getString(R.string.layout_activityorderinfo_custom)
                + customer.getString("consignee"));
        address.setText(customer.getString("deliveryAddress"));
    }

    @Override
    public void onClick(View v) {
        // A missing or non-JSONObject tag throws, and the exception is only logged, so the click
        // does nothing.
        switch (v.getId()) {
        case R.id.sun_btn:
            try {
                onShai((JSONObject) v.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.appraise_btn:
            try {
                onAppraise((JSONObject) v.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.cancel_btn:
            try {
                onCancel((JSONObject) v.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.ll_back:
            finishWithAnim();
            break;
        default:
            break;
        }
    }

    /**
     * 评价
     */
    private void onAppraise(JSONObject msg) throws Exception {
        Intent intent = new Intent();
        intent.setClass(this, ActAppraise.class);
        intent.putExtra("weidain_xml", msg.toString());
        startActivity(intent);
    }

    /**
     * 晒一下
     */
    private void onShai(JSONObject msg) throws Exception {
        Intent intent = new Intent(ActOrderInfo2.this, AddWishSunActivity.class);
        intent.putExtra("productinfo", msg.toString());
        startActivity(intent);
    }

    /**
     * 申请售后
     */
    private void onCancel(JSONObject msg) throws Exception {
        Intent intent = new Intent();
        intent.setClass(this, ActRefund.class);
        intent.putExtra("weidain_xml", msg.toString());
        startActivity(intent);
    }

    // Safe to call repeatedly; cancel(true) may interrupt the running task, and clearing the field
    // lets runOrderInfoData start a new one.
    private void stopAllTask() {
        LoadingDialog.dismissProgressDialog();
        mPullRefreshList.onRefreshComplete();
        if (mInfoTask != null) {
            mInfoTask.cancel(true);
            mInfoTask = null;
        }
    }

    /**
     * 处理下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Starts from an empty product array so the reply replaces the list instead of appending
        // to it.
        mJsonArray = new JSONArray();
        runOrderInfoData();
    }
}
