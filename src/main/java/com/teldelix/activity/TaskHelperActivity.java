/*
 * Shows a pull-to-refresh list of strategy entries for one task and opens a tapped entry's web
 * page. onCreate reads the taskId extra, builds the views and sends the first request. Every pull,
 * up or down, reruns that request through runGetGroupGoodsTask, which starts a
 * GainStrategyListTesk only when none is pending. The task reports back through mHandler, which
 * closes the loading dialog and the refresh spinner, passes the payload to refreshStrategyList,
 * and then clears the task field so the next pull can start a new request. mJsonArray is read by
 * the item click listener and handed to the adapter, so taps look up the same rows that are shown.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.TaskHelperAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainStrategyListTesk;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务帮助
 */
@SuppressLint("HandlerLeak")
public class TaskHelperActivity extends BaseActivity {

    private Context mContext;
    private static final String TAG = "TaskHelperActivity";
    private PullToRefreshListView ll_pullview;
    private ListView mListView;
    private TaskHelperAdapter mAdapter;

    private LinearLayout ll_back;//返回
    private TextView tv_top_title;//标题

    private GainStrategyListTesk gainStrategyListTesk;

    /**
     * Read once in onCreate from the "taskId" extra (null if the extra is absent) and sent as the
     * only argument of every strategy-list request.
     */
    private String taskId;//任务ID
    /**
     * Starts empty so the adapter has data before the first response arrives; each successful load
     * replaces it rather than appending to it.
     */
    private JSONArray mJsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_task_helper, TypefaceHelper.FONT_BOLD));
        mContext = this;

        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        initTopView();
        initView();
        initEvent();
        // Views and listeners are set up before the first request, so the response handler finds
        // ll_pullview and mAdapter in place.
        initValue();
    }

    /**
     * 初始化标题
     */
    public void initTopView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);

        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        tv_top_title.setText(R.string.task_help_title);
    }

    private void initView() {
        ll_pullview = (PullToRefreshListView) findViewById(R.id.ll_pullview);
        // BOTH enables pull-down and pull-up, and both run the same full reload, so pulling up
        // does not page in more rows.
        ll_pullview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        mListView = ll_pullview.getRefreshableView();

        mAdapter = new TaskHelperAdapter(mContext, mJsonArray);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent() {
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGetGroupGoodsTask();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGetGroupGoodsTask();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(mContext, TaskHelperDetailActivity.class);
                    // The code treats list position 1 as JSON element 0; for example, tapping
                    // position 3 opens element 2's H5StrategyUrl. A missing key or an out-of-range
                    // index throws JSONException, which is only logged, so the tap does nothing.
                    intent.putExtra("H5StrategyUrl", mJsonArray.getJSONObject(position - 1).getString("H5StrategyUrl"));
                    mContext.startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void initValue() {
        runGetGroupGoodsTask();
    }

    private void runGetGroupGoodsTask() {
        // A null field means no request is pending. A pull made while one is running starts
        // nothing, and its spinner is closed when the pending response arrives.
        if (gainStrategyListTesk == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainStrategyListTesk = new GainStrategyListTesk(mContext, mHandler);
            gainStrategyListTesk.execute(taskId);
        }
    }

    /**
     * Cancels any pending request and clears the field. It is called from onDestroy and after
     * every handled message, and that clearing is what lets runGetGroupGoodsTask start the next
     * request.
     */
    protected void stopAllTask() {
        if (gainStrategyListTesk != null) {
            gainStrategyListTesk.cancel(true);
            gainStrategyListTesk = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so the
     * task's messages are handled on that thread, where the UI calls below are allowed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The dialog and spinner are closed before the switch, so they close for every
                // message code, unknown ones included.
                LoadingDialog.dismissProgressDialog();
                ll_pullview.onRefreshComplete();
                switch (msg.what) {
                    // Code 272 carries the response body. Code 0 shows the timeout toast, and any
                    // other code only closes the loading UI.
                    case 272:
                        refreshStrategyList(msg.obj);
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure inside refreshStrategyList, such as a missing ResultCode or a Data
                // that is not an array, ends here with the same timeout toast.
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                stopAllTask();
            }
        }
    };

    /**
     * Replaces the list only when ResultCode is the text "1000" and Data is neither JSON null nor
     * empty text. org.json's getString turns a JSON null into "null", which is why the text is
     * compared. Otherwise the server's Message is toasted and the old rows stay. A null obj does
     * nothing.
     */
    private void refreshStrategyList(Object obj) throws Exception {
        if (obj != null) {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshStrategyList:" + jo.toString());
            if (jo.getString("ResultCode").equals("1000") && !(jo.getString("Data").equalsIgnoreCase("null") || jo.getString("Data").length() <= 0)) {
                // Reassigning the field keeps the click listener's lookups in step with the array
                // handed to the adapter by setData.
                mJsonArray = jo.getJSONArray("Data");
                Log.i(TAG, "mJsonArray:" + mJsonArray.toString());
                mAdapter.setData(mJsonArray);
                mAdapter.notifyDataSetChanged();
            } else {//错误
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
