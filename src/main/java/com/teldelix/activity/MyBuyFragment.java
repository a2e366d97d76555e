/*
 * Shows one tab of the buyer's order list, chosen by a position from 0 to 4, loading orders page
 * by page into a pull-to-refresh list and running per-order actions: pay, expedite, view
 * logistics, confirm receipt and close. Background tasks post replies to handler, whose message
 * codes route to JSON parsing, the start of payment or removal of a row; every message ends by
 * clearing all task references. Payment takes two steps: a pay-info reply is stored in ORDER_PAY
 * and passed to runPay, which hands a PayOrder to the pay factory. Results return through
 * pay_handler or runUnionPayCallBack, are reported by PayCallBackTask, and are shown in a
 * PayDialog built from ORDER_INFO and ORDER_PAY.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.RefundAdapter;
import com.teldelix.adapter.WaitAppraiseAdapter;
import com.teldelix.adapter.WaitDeliveryAdapter;
import com.teldelix.adapter.WaitPayAdapter;
import com.teldelix.adapter.WaitReceiptAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.PayDialog;
import com.teldelix.dialog.PayTypeDialog;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.PayType;
import com.teldelix.pay.ZTEPayFactory;
import com.teldelix.task.DeleteWaitPayTask;
import com.teldelix.task.ConfirmReceiptTask;
import com.teldelix.task.ExpediteTask;
import com.teldelix.task.GainMyOrderTask;
import com.teldelix.task.GainPayInfoTask;
import com.teldelix.task.PayCallBackTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "ValidFragment","SimpleDateFormat"})
public class MyBuyFragment extends BaseFragment {
    public String TAG = MyBuyFragment.class.getName();

    private TextView mEmptyView;
    private PullToRefreshListView mPullRefreshList;
    // Row index read from the tag of the last clicked action view; the close paths and the
    // pay-success dialog remove this row from mPayAdapter.
    int position;

    // initValue creates only the adapter that matches arg_position and the others stay null;
    // onJsonProcessing likewise touches only the adapter for arg_position.
    private WaitPayAdapter mPayAdapter = null;
    private WaitDeliveryAdapter mDeliveryAdapter = null;
    private WaitReceiptAdapter mReceiptAdapter = null;
    private WaitAppraiseAdapter mAppraiseAdapter = null;
    private RefundAdapter mRefundAdapter = null;
    // Holds every order received across all loaded pages; after each load the whole array, not
    // just the new page, is passed to the adapter.
    private JSONArray mSellJsonArray = null;
    // Tab index from 0 to 4; it is sent to the server as a status value one higher.
    public int arg_position;

    // pageindex is the page being requested; pagesize stays at 10 and is sent with every request.
    private int pageindex = 1, pagesize = 10;
    // Last page that returned data. A pull computes the next request from it, e.g. after pages 1
    // and 2 have loaded, a pull asks for page 3.
    private int loadedPageindex = 0;
    // ORDER_INFO is the tag JSON of the order whose pay button was tapped and supplies orderNo,
    // consignee, phone and address; ORDER_PAY is the whole pay-info reply, whose Data object feeds
    // runPay, both callbacks and the result dialog.
    private JSONObject ORDER_INFO = null, ORDER_PAY = null;
    // A non-null task field serves as a busy flag for its action; releaseAllTask and stopAllTask
    // reset them.
    private GainMyOrderTask mMyOrderTask = null;
    private DeleteWaitPayTask closeOrderTask = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private PayCallBackTask payCallBackTask = null;
    private ExpediteTask expediteTask = null;//催发货
    private ConfirmReceiptTask confirmReceiptTask = null;


    /**
     * The system restores the tab with this one; the tab index comes back from the arguments and
     * the context from the screen.
     */
    public MyBuyFragment() {
    }

    // Puts the tab index in the arguments as well as the field, so that onCreateView can read it
    // back after the system recreates the fragment through the empty constructor.
    public MyBuyFragment(int position, Context context) {
        this.arg_position = position;
        this.mContext = context;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the tab index from the arguments rather than the field, and takes the context from
        // the host activity.
        arg_position = getArguments().getInt("position");
        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_mybuy, container, false);
        TypefaceHelper.getInstance().setTypeface(v, TypefaceHelper.FONT_NORMAL);

        mEmptyView = (TextView) v.findViewById(R.id.empty_view);
        mPullRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_scrollview);
        // Only pulling from the end is enabled, so the gesture loads the next page instead of
        // reloading the first.
        mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);

        mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one that held data rather than pageindex plus
                // one, so a page that came back empty is asked for again on the next pull.
                pageindex = loadedPageindex + 1;
                runSellDataTask(arg_position);
            }
        });
        // Tab 0 starts its first load directly here; the other tabs load only from
        // setUserVisibleHint once mPullRefreshList exists.
        if (arg_position == 0) {
            setUserVisibleHint(true);
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // mSellJsonArray is set only after a reply with ResultCode "1000". Until then, each time
        // the tab becomes visible with its view created, initValue runs again with a fresh adapter.
        if (isVisibleToUser && mSellJsonArray == null && mPullRefreshList != null) {
            initValue(arg_position);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        try {
            // Each action view carries its order as a JSON string in its tag, including the row
            // index under "position"; a missing tag or field throws, the exception is swallowed,
            // and the click does nothing.
            JSONObject object = new JSONObject(v.getTag().toString());
            position = object.getInt("position");
            switch (v.getId()) {
                case R.id.tv_pay://支付
                    // Kept for showPayDialog and the later result dialog, which read orderNo,
                    // consignee, phoneNumber and deliveryAddress from it.
                    ORDER_INFO = object;
                    showPayDialog();
                    break;
                case R.id.tv_delivery://发货
                    onDelivery(object);
                    break;
                case R.id.tv_transport://查看物流
                    onTransport(object);
                    break;
                case R.id.tv_suredelivery://确认收货
                    onSureDelivery(object);
                    break;
                case R.id.tv_close://取消订单
                    showDelDialog(object.getString("orderNo"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    // Shows the loading dialog, creates and attaches a fresh adapter for this tab, then requests
    // the current pageindex; an index outside 0 to 4 matches no case, so no adapter is set and no
    // request starts.
    private void initValue(int currentPosition) {
        LoadingDialog.showProgressDialog(mContext, handler);
        switch (currentPosition) {
            case 0: // 待付款
                mPayAdapter = new WaitPayAdapter(this);
                mPullRefreshList.setAdapter(mPayAdapter);
                runSellDataTask(currentPosition);
                break;
            case 1: // 待发货
                mDeliveryAdapter = new WaitDeliveryAdapter(this);
                mPullRefreshList.setAdapter(mDeliveryAdapter);
                runSellDataTask(currentPosition);
                break;
            case 2: // 待收货
                mReceiptAdapter = new WaitReceiptAdapter(this);
                mPullRefreshList.setAdapter(mReceiptAdapter);
                runSellDataTask(currentPosition);
                break;
            case 3: // 待评价
                // The appraise adapter is built from the activity, while the other four get the
                // fragment itself.
                mAppraiseAdapter = new WaitAppraiseAdapter(getActivity());
                mPullRefreshList.setAdapter(mAppraiseAdapter);
                runSellDataTask(currentPosition);
                break;
            case 4: // 退款/售后
                mRefundAdapter = new RefundAdapter(this);
                mPullRefreshList.setAdapter(mRefundAdapter);
                runSellDataTask(currentPosition);
                break;
        }
    }

    // 卖出数据
    private void runSellDataTask(int currentPosition) {
        // Only one order-list request runs at a time: while mMyOrderTask is set, a call just ends
        // the pull animation and hides the loading dialog.
        if (mMyOrderTask == null) {
            mMyOrderTask = new GainMyOrderTask(mContext, handler);
            // The parameters are page number, page size and the status one above the tab index,
            // e.g. tab 2 on its first load sends "1", "10", "3".
            String[] params = new String[]{String.valueOf(pageindex), String.valueOf(pagesize), String.valueOf(currentPosition + 1)};
            mMyOrderTask.execute(params);
        } else {
            mPullRefreshList.onRefreshComplete();
            LoadingDialog.dismissProgressDialog();
        }
    }

    // Appends the new page to mSellJsonArray and hands the whole array to this tab's adapter; an
    // empty page after the first steps pageindex back and shows the server Message as a toast.
    private void onJsonProcessing(JSONObject jsonObject) {
        try {
            // Any ResultCode other than "1000" skips all of this, and only the finally block runs.
            if (TextUtils.equals(jsonObject.getString("ResultCode"), "1000")) {
                String message = jsonObject.getString("Message");
                if (mSellJsonArray == null) {
                    mSellJsonArray = new JSONArray();
                }

                JSONArray temp = jsonObject.getJSONArray("Data");
                if (temp.length() > 0) {
                    for (int i = 0; i < temp.length(); i++) {
                        mSellJsonArray.put(temp.getJSONObject(i));
                    }
                    // The page is recorded only when it held data, so the next onRefresh request
                    // moves past it.
                    loadedPageindex = pageindex;

                    // 刷新页面
                    switch (arg_position) {
                        case 0:
                            // addJsonArray gets the full accumulated array each time, not just
                            // temp.
                            mPayAdapter.addJsonArray(mSellJsonArray);
                            mPayAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            mDeliveryAdapter.addJsonArray(mSellJsonArray);
                            mDeliveryAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            mReceiptAdapter.addJsonArray(mSellJsonArray);
                            mReceiptAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            mAppraiseAdapter.addJsonArray(mSellJsonArray);
                            mAppraiseAdapter.notifyDataSetChanged();
                            break;
                        case 4:
                            mRefundAdapter.addJsonArray(mSellJsonArray);
                            mRefundAdapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    // An empty first page leaves pageindex at 1 and the adapter with no rows, so
                    // the list shows mEmptyView.
                    if (pageindex > 1) {
                        // E.g. a pull for page 3 that finds nothing sets pageindex back to 2 while
                        // loadedPageindex stays 2, so the next pull asks for page 3 again.
                        pageindex--;
                        mPullRefreshList.onRefreshComplete();
                        LoadingDialog.dismissProgressDialog();
                        UiUtils.ToastMessage(getActivity(), message);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            UiUtils.ToastMessage(getActivity(), "数据解析失败");
            mPullRefreshList.onRefreshComplete();
            LoadingDialog.dismissProgressDialog();
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the early return, so this method always ends the
            // pull animation and the loading dialog.
            mPullRefreshList.onRefreshComplete();
            LoadingDialog.dismissProgressDialog();
        }
    }

    // Every message ends in the finally block, which calls releaseAllTask. That sets every task
    // reference to null without cancelling any task (only a back-key cancel of the loading dialog,
    // 155, cancels them), so the null guards in
    // runSellDataTask, showPayDialog, onDelivery and onSureDelivery open again after any reply.
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what selects the kind of reply, and msg.obj carries the reply body as text,
                // which is parsed as JSON here.
                switch (msg.what) {
                    case 2279://解析--卖出--我的订单
                        onJsonProcessing(new JSONObject(msg.obj.toString()));
                        break;
                    case 208:// 解析订单支付信息
                        // Task references are cleared before runPay, so gainPayInfoTask no longer
                        // blocks a later pay attempt.
                        releaseAllTask();
                        ORDER_PAY = new JSONObject(msg.obj.toString());
                        runPay();
                        break;
                    case 276:// 关闭订单成功
                    case 44:// 取消订单成功（购买）
                        UiUtils.ToastMessage(getActivity(), "关闭订单成功");
                        // Removes the row whose index the last onClick stored in position.
                        mPayAdapter.remove(position);
                        break;
                    case 209:
                        // Shows the Message from the reply and, unlike case 279, leaves the row in
                        // place.
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        releaseAllTask();
                        break;
                    case 279:
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        mPayAdapter.remove(position);
                        break;
                    case 0:// 网络超时请重试！
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 155:
                        stopAllTask();
                        break;
                }
            } catch (Exception e) {
                // isAdded guards getString, which needs the fragment attached to an activity.
                if(isAdded()) {
                    UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
                }
            } finally {
                LoadingDialog.dismissProgressDialog();
                mPullRefreshList.onRefreshComplete();
                releaseAllTask();
            }
        }
    };

    // Used after every handler message and before runPay; stopAllTask is the variant that also
    // cancels the tasks.
    private void releaseAllTask() {
        mMyOrderTask = null;
        gainPayInfoTask = null;
        closeOrderTask = null;
        payCallBackTask = null;
        expediteTask = null;
        confirmReceiptTask = null;
    }

    // Cancels each running task with interruption allowed and clears its reference; reached from
    // message 155.
    private void stopAllTask() {
        if (mMyOrderTask != null) {
            mMyOrderTask.cancel(true);
            mMyOrderTask = null;
        }
        if (gainPayInfoTask != null) {//我要付款
            gainPayInfoTask.cancel(true);
            gainPayInfoTask = null;
        }
        if (closeOrderTask != null) {//取消订单
            closeOrderTask.cancel(true);
            closeOrderTask = null;
        }
        if (payCallBackTask != null) {//支付回调
            payCallBackTask.cancel(true);
            payCallBackTask = null;
        }
        if (expediteTask != null) {//催发货
            expediteTask.cancel(true);
            expediteTask = null;
        }
        if (confirmReceiptTask != null) {//确认收货
            confirmReceiptTask.cancel(true);
            confirmReceiptTask = null;
        }
    }

    /**
     * 取消订单前的提示
     */
    private void showDelDialog(final String order_No) {
        // Confirmation dialog with one content line and no header; only the positive button starts
        // the close request.
        final CommonDialog mDialog = new CommonDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));

        mDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    runCloseOrderTask(order_No);
                }
            }
        });

        mDialog.show();
    }


    // 取消订单（购买）
    private void runCloseOrderTask(String order_No) {
        LoadingDialog.showProgressDialog(mContext, handler);
        // Each confirmation starts a new DeleteWaitPayTask and stores it in closeOrderTask so that
        // stopAllTask can cancel it; its reply comes back to handler.
        closeOrderTask = new DeleteWaitPayTask(mContext, handler);
        String[] params = new String[]{order_No};
        closeOrderTask.execute(params);
    }

    /**
     * 显示支付方式选择对话框
     */
    public void showPayDialog() {
        try {
            final PayTypeDialog mDialog = new PayTypeDialog(mContext);
            // Reads the order number first; if ORDER_INFO lacks it, the JSONException lands in the
            // catch and no dialog opens.
            final String Order_No = ORDER_INFO.getString("orderNo");

            mDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A payment value of 0 starts nothing, and a running gainPayInfoTask blocks a
                    // second request; in every case the dialog closes.
                    if (mDialog.payment != 0 && gainPayInfoTask == null) {
                        LoadingDialog.showProgressDialog(mContext, handler);
                        gainPayInfoTask = new GainPayInfoTask(mContext, handler);
                        // Sends the order number and the chosen payment code; the reply reaches
                        // handler, which stores it in ORDER_PAY.
                        String[] par = new String[]{Order_No, String.valueOf(mDialog.payment)};
                        gainPayInfoTask.execute(par);
                    }
                    mDialog.cancel();
                }
            });
            mDialog.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });

            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始支付
     */
    private void runPay() {
        try {
            // Reads the Data object of the stored pay-info reply; any missing field throws and
            // ends in the Pay_None toast.
            JSONObject value = ORDER_PAY.getJSONObject("Data");

            // 状态3003表示已支付成功
            if (value.getString("status").equals("3003")) {
                // Skips payment and goes straight to the success dialog, passing card_pay_success
                // so that this text becomes its second line.
                showPayDialog("1", getString(R.string.card_pay_success));
            } else {
                // payAmount is divided by 100 for the order, e.g. 2550 becomes 25.5; the pay type
                // starts as ALIPAY and is set again below.
                PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle")
                        , value.getDouble("payAmount") / 100, value.getString("payReamrk")
                        , "", PayType.ALIPAY
                        , value.getString("tn"), value.getString("backUrl"), value.getString("frontUrl"));

                int type = value.getInt("payment");
                if (type == 14) {// 如果是支付宝
                    orderInfo.setPayType(PayType.ALIPAY);
                    // pay_handler is passed inside a WeakReference, and its case 100 handles the
                    // result.
                    ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(), new WeakReference<Handler>(pay_handler), orderInfo, false);
                } else if (type == 97) {// 银联支付
                    if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                        orderInfo.setPayType(PayType.UNIONPAY);
                        String tn = value.getString("tn");
                        // Keeps only the text after "tn=" when it is present, e.g. "a&tn=123"
                        // gives "123"; otherwise the value is used as is.
                        orderInfo.setTn(tn.indexOf("tn=") >= 0 ? tn.substring(tn.indexOf("tn=") + "tn=".length()) : tn);
                        // No handler is passed here; the result path for it in this class is the
                        // public runUnionPayCallBack.
                        ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
                    } else {
                        Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        }
    }

    // Handles only what 100; any other message is ignored.
    Handler pay_handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:// 支付宝 支付接口返回
                        runAliPayCallBack(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付宝支付-callback
     */
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "2";
            // arg2 9000 sets status "1"; every other value reports "2".
            if (msg.arg2 == 9000) {
                status = "1";
            }

            JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // Parameters in order: pay number, tn, pay number again, status, raw payAmount (not
            // divided by 100), payment, current local time, an empty string and the raw result
            // text.
            String[] par = new String[]{value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo")
                    , status, value.getString("payAmount"), value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg.obj.toString()};
            payCallBackTask.execute(par);
            // The result dialog opens without waiting for the callback task, which is built
            // without a handler.
            showPayDialog(status, msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银联支付结果回调
     *
     * @param data 银联支付控件返回的结果："success"、"fail" 或 "cancel"
     */
    public void runUnionPayCallBack(String data) {
        try {
            String msg = "";
            // Status defaults to "2"; only "success", matched ignoring case, sets "1", and any
            // other unknown value leaves msg empty.
            String status = "2";

            if (data == null) {  //空为失败
                msg = mContext.getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("success")) {  //成功
                msg = getString(R.string.Pay_Success);
                status = "1";
            } else if (data.equalsIgnoreCase("fail")) {  //支付失败
                msg = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("cancel")) {  //支付取消
                msg = getString(R.string.Pay_Cancel);
            }
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // Same parameter layout as the other callback, with the localized message as the last
            // item.
            String[] par = new String[]{value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo")
                    , status, value.getString("payAmount"), value.getString("payment"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg};
            payCallBackTask.execute(par);
            showPayDialog(status, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示支付结果
     */
    private void showPayDialog(String status, String info) throws Exception {
        // Needs both ORDER_PAY and ORDER_INFO to be set; any missing field throws to the caller's
        // catch, so no dialog appears.
        JSONObject value = ORDER_PAY.getJSONObject("Data");
        final String payId = value.getString("payOrdeNo");

        final PayDialog mDialog = new PayDialog(mContext);
        // Not cancelable, so the user leaves only through its buttons.
        mDialog.setCancelable(false);

        mDialog.setTvNameContent(ORDER_INFO.getString("consignee"));
        mDialog.setTvTelContent(ORDER_INFO.getString("phoneNumber"));
        mDialog.setTvAddressContent(ORDER_INFO.getString("deliveryAddress"));
        // Shows the amount divided by 100 after the currency unit, e.g. 1999 shows as 19.99.
        mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble("payAmount") / 100));
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));

        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        if (status.equals("1")) {
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            // The card_pay_success text comes only from runPay's already-paid branch; other
            // successful payments show Pay_Success_Des.
            if (info != null && info.equals(mContext.getString(R.string.card_pay_success))) {
                mDialog.setSecondLineContent(info);
            } else {
                mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            }
            mDialog.setButtonNum(2);
            mDialog.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到订单详情页
                    Intent intent = new Intent(mContext, ActOrderInfo2.class);
                    // Passes the pay number payOrdeNo as the orderNo extra, not the orderNo from
                    // ORDER_INFO.
                    intent.putExtra("orderNo", payId);
                    startActivity(intent);
                    mDialog.cancel();
                }
            });
            // Removes the paid row at the position stored by the last onClick.
            mPayAdapter.remove(position);
        } else {
            mDialog.setImageBackground(R.drawable.pay_fail);
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
            mDialog.setSecondLineContent(info);
            mDialog.setButtonNum(1);
        }
        mDialog.show();
    }

    /**
     * 催发货
     *
     * @param jo
     * @throws Exception
     */
    private void onDelivery(JSONObject jo) throws Exception {
        // ExpediteTask gets no handler. Its reference is cleared only when releaseAllTask runs after
        // some other message reaches handler.
        if (expediteTask == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            String[] params = new String[]{jo.getString("orderNo")};
            expediteTask = new ExpediteTask(mContext);
            expediteTask.execute(params);
        }
    }

    /**
     * 查看物流
     *
     * @param jo
     * @throws Exception
     */
    private void onTransport(JSONObject jo) throws Exception {
        Intent webIntent = new Intent();
        webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
        // The row's orderStatusUrl is passed under the "url" extra.
        webIntent.putExtra("url", jo.getString("orderStatusUrl"));
        startActivity(webIntent);
    }

    /**
     * 确认收货
     *
     * @param jo
     * @throws Exception
     */
    private void onSureDelivery(JSONObject jo) throws Exception {
        // The task reference stays set until a handler message runs releaseAllTask, so repeated taps
        // send only one request.
        if (confirmReceiptTask == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            String[] params = new String[]{jo.getString("orderNo")};
            confirmReceiptTask = new ConfirmReceiptTask(mContext, handler);
            confirmReceiptTask.execute(params);
        }
    }
}
