/*
 * A seller order list for one of four tabs, which pages through orders fetched by
 * GainBuyerOrderTask and shows them through an adapter chosen by the tab index. The index comes
 * from the fragment arguments. setUserVisibleHint starts the first load through initValue, and
 * pulling at the list's end asks for the next page. Every task reply reaches the handler, which
 * passes order data to onJsonProcessing, where rows pile up in mSellJsonArray. The handler's
 * finally block clears the task fields after each message, so runSellDataTask and onDelivery may
 * start new work. Row buttons reach onClick carrying their order JSON as the view tag.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.RefundFAdapter;
import com.teldelix.adapter.WaitDeliveryFAdapter;
import com.teldelix.adapter.WaitPayFAdapter;
import com.teldelix.adapter.WaitReceiptFAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.ExpediteTask;
import com.teldelix.task.GainBuyerOrderTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MySellFragment extends BaseFragment {
    public String TAG = MyBuyFragment.class.getName();

    private TextView mEmptyView;
    private PullToRefreshListView mPullRefreshList;

    private WaitPayFAdapter mPayAdapter = null;
    private WaitDeliveryFAdapter mDeliveryAdapter = null;
    private WaitReceiptFAdapter mReceiptAdapter = null;
    private RefundFAdapter mRefundAdapter = null;

    private GainBuyerOrderTask mGainBuyerTask;

    /**
     * pageindex is the page sent with the next request, and loadedPageindex is the last page whose
     * rows were added. loadedPageindex starts at 0, so the first pull asks for page 1.
     */
    private int pageindex = 1;
    private int pagesize = 10;
    private int loadedPageindex = 0;

    private ExpediteTask expediteTask = null;

    /**
     * Holds every row loaded so far, across pages. It stays null until a response passes the
     * ResultCode check, and setUserVisibleHint uses that null to decide whether to load.
     */
    private JSONArray mSellJsonArray = null;

    /**
     * Tab index 0 to 3, which picks the adapter and is sent as order type index + 1.
     */
    private int arg_position;

    /**
     * The system restores the tab with this one; the tab index comes back from the arguments and
     * the context from the screen.
     */
    public MySellFragment() {
    }

    /**
     * The index goes into the arguments so that a recreated fragment still has it. The context set
     * here is replaced by the activity in onCreateView.
     */
    public MySellFragment(int position, Context context) {
        this.arg_position = position;
        this.mContext = context;
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        arg_position = getArguments().getInt("position");
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_mybuy, container, false);
        TypefaceHelper.getInstance().setTypeface(view, TypefaceHelper.FONT_NORMAL);

        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

        mPullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);

        // Refresh is offered only when pulling at the bottom, so the list only pages forward.
        mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);

        mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page after the last one loaded is asked for; onJsonProcessing undoes this when
                // the page comes back empty or invalid.
                pageindex = loadedPageindex + 1;
                runSellDataTask(arg_position);
            }
        });

        // By this point mPullRefreshList is set, so the guard in setUserVisibleHint passes and tab
        // 0 loads straight away.
        if (arg_position == 0) {
            setUserVisibleHint(true);
        }

        return view;
    }


    /**
     * 1.初始化值
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A load starts only once the view exists and no data has arrived yet. A hint that comes
        // before onCreateView is skipped, and later visibility changes start nothing.
        if (isVisibleToUser && this.mSellJsonArray == null && mPullRefreshList != null) {
            initValue(arg_position);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        // A missing or wrong tag, or a missing key, throws inside the helpers and is swallowed
        // here, so that click does nothing.
        try {
            switch (v.getId()) {
                case R.id.tv_delivery:
                    onDelivery((JSONObject) v.getTag());
                    break;
                case R.id.tv_transport:
                    onTransport((JSONObject) v.getTag());
                    break;
                case R.id.tv_suredelivery:
                    onSureDelivery((JSONObject) v.getTag());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }


    private void initValue(int argPosition) {
        // The dialog is dismissed in the handler's finally block, or at once by runSellDataTask if
        // a load is already running.
        LoadingDialog.showProgressDialog(getActivity(), handler);
        // Positions outside 0 to 3 set no adapter and send no request. The refund adapter is given
        // the activity rather than the fragment.
        switch (argPosition) {
            case 0:
                mPayAdapter = new WaitPayFAdapter(MySellFragment.this);
                mPullRefreshList.setAdapter(mPayAdapter);
                runSellDataTask(argPosition);
                break;
            case 1:
                mDeliveryAdapter = new WaitDeliveryFAdapter(MySellFragment.this);
                mPullRefreshList.setAdapter(mDeliveryAdapter);
                runSellDataTask(argPosition);
                break;
            case 2:
                mReceiptAdapter = new WaitReceiptFAdapter(MySellFragment.this);
                mPullRefreshList.setAdapter(mReceiptAdapter);
                runSellDataTask(argPosition);
                break;
            case 3:
                mRefundAdapter = new RefundFAdapter(getActivity());
                mPullRefreshList.setAdapter(mRefundAdapter);
                runSellDataTask(argPosition);
                break;
            default:
                break;
        }
    }

    private void runSellDataTask(int type) {
        // Only one load runs at a time. The handler nulls mGainBuyerTask after each message, which
        // lets the next load through. While a load is in flight, the call only dismisses the
        // dialog.
        if (mGainBuyerTask == null) {
            mGainBuyerTask = new GainBuyerOrderTask(getActivity(), handler);
            // Example: tab 2 on page 3 sends "3", "10", "3".
            String[] params = {String.valueOf(pageindex),
                    String.valueOf(pagesize),
                    String.valueOf(type + 1)};
            mGainBuyerTask.execute(params);
        } else {
            LoadingDialog.dismissProgressDialog();
        }
    }

    private void onJsonProcessing(JSONObject jsonObject) {
        try {
            // Rows are read only when ResultCode is "1000" and the Data text is not "null" and is
            // longer than six characters. Any other reply toasts its Message and steps pageindex
            // back.
            if (jsonObject.getString("ResultCode").equals("1000") && !jsonObject.getString("Data").equalsIgnoreCase("null") && jsonObject.getString("Data").length() > 6) {
                try {
                    if (mSellJsonArray == null) {
                        mSellJsonArray = new JSONArray();
                    }
                    // loadedPageindex moves up only when the page brought rows.
                    JSONArray temp = jsonObject.getJSONArray("Data");
                    if (temp.length() > 0) {
                        for (int i = 0; i < temp.length(); i++) {
                            mSellJsonArray.put(temp.getJSONObject(i));
                        }
                        loadedPageindex = pageindex;
                    } else {
                        // An empty page rolls pageindex back. Example: with page 2 loaded, a pull
                        // asks for 3, gets nothing, and pageindex returns to 2, which matches
                        // loadedPageindex again.
                        if (pageindex > 1) {
                            pageindex--;
                        }
                    }
                } catch (Exception e) {
                    // A malformed Data array also rolls the page back. Rows already added before
                    // the failure stay in mSellJsonArray.
                    if (pageindex > 1) {
                        pageindex--;
                    }
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                }

                // The whole accumulated array is passed to the adapter on every reply, not only
                // the new page.
                switch (arg_position) {
                    case 0:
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
                        mRefundAdapter.addJsonArray(mSellJsonArray);
                        mRefundAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

            } else {
                Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                if (pageindex > 1) {
                    pageindex--;
                }
                mPullRefreshList.onRefreshComplete();
            }
        } catch (Exception e) {
        } finally {
            // Ends the pull animation on every path, including a JSON exception.
            mPullRefreshList.onRefreshComplete();
        }
    }

    // 催单
    private void onDelivery(JSONObject jo) throws Exception {
        // At most one expedite request at a time. The task answers with toasts only, so a
        // finished one no longer holds back the next.
        if (expediteTask == null || expediteTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The dialog is dismissed by the handler, but ExpediteTask is created without it.
            LoadingDialog.showProgressDialog(mContext, handler);
            String[] params = {jo.getString("orderNo")};
            expediteTask = new ExpediteTask(mContext);
            expediteTask.execute(params);
        }
    }

    // 1.物流动态
    private void onTransport(JSONObject jo) throws Exception {
        // Shows the order's orderStatusUrl, passed as the "url" extra to GoodsDetailMoreActivity.
        Intent webIntent = new Intent();
        webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
        webIntent.putExtra("url", jo.getString("orderStatusUrl"));
        startActivity(webIntent);
    }

    // 2.确认收货
    private void onSureDelivery(JSONObject jo) throws Exception {

    }

    /**
     * Process request data
     */
    Handler handler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 258 carries the response text in msg.obj, which is parsed here. A non-JSON
                    // reply drops to the catch and shows the timeout toast.
                    case 258:
                        onJsonProcessing(new JSONObject(msg.obj.toString()));
                        break;

                    case 259:
                        UiUtils.ToastMessage(mContext, getString(R.string.get_sell));
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 155:
                        // Cancels both tasks. The finally block below then clears the fields
                        // again.
                        stopAllTask();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // getString needs the fragment to be attached, so the toast is skipped once it is
                // detached.
                if (isAdded()) {
                    UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
                }
            } finally {
                // Runs for every message, whatever its code. It hides the dialog, ends the pull
                // animation and drops both task references, so the null checks in runSellDataTask
                // and onDelivery let new tasks start.
                LoadingDialog.dismissProgressDialog();

                mPullRefreshList.onRefreshComplete();
                mGainBuyerTask = null;
                expediteTask = null;
            }

        }
    };

    /**
     * Each running task is cancelled with interruption allowed. Its reference is then nulled, so
     * the guards no longer see it as busy.
     */
    private void stopAllTask() {
        if (mGainBuyerTask != null) {
            mGainBuyerTask.cancel(true);
            mGainBuyerTask = null;
        }

        if (expediteTask != null) {
            expediteTask.cancel(true);
            expediteTask = null;
        }
    }
}
