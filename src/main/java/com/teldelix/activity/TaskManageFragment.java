/*
 * Lists the tasks in progress in a pull-to-refresh list and opens SalesActivity for the task that
 * is tapped. onCreateView builds the list, wires the listeners and starts the first load. Every
 * pull calls runGainOngoingTaskListTask, which starts a GainOngoingTaskListTask only while the
 * task field is null. Results come back through mHandler, which closes the loading UI, sends code
 * 276 payloads to refreshOngoingTaskList and clears the task field in its finally block.
 * mJsonArray is read by the click lookups and handed to the adapter.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.TaskManageAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainOngoingTaskListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务管理
 */
@SuppressLint("InflateParams") public class TaskManageFragment extends BaseFragment {
    private static final String TAG = "TaskManageFragment";
    private PullToRefreshListView mPullView;//下拉
    private ListView mListView;//列表视图
    private TaskManageAdapter mAdapter;//Adapter
    /**
     * Belongs to the fragment instance, not the view, so a view rebuilt after onDestroyView starts
     * from the last loaded rows until the new request answers.
     */
    private JSONArray mJsonArray = new JSONArray();

    /**
     * Non-null only while a request is pending, which blocks new requests from starting.
     */
    private GainOngoingTaskListTask gainOngoingTaskListTask = null;//获取进行中的列表

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        // Inflated with a null parent, so layout attributes on the root element of
        // fragment_task_manage are not applied; the class-level suppression silences the lint
        // warning for this.
        View mView = inflater.inflate(R.layout.fragment_task_manage, null);
        initView(mView);
        initEvent();
        initValue();
        return mView;
    }

    private void initView(View mView) {
        mPullView = (PullToRefreshListView) mView.findViewById(R.id.ll_pullview);
        // Both pull directions run the same full reload; no paging is done.
        mPullView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        mListView = mPullView.getRefreshableView();

        mAdapter = new TaskManageAdapter(mContext, mJsonArray);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent() {
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGainOngoingTaskListTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGainOngoingTaskListTask();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(mContext, SalesActivity.class);
                    // Position 1 maps to JSON element 0, and that row's "Id" is passed as the
                    // "taskId" extra. A JSONException from a bad index or a missing key is only
                    // logged.
                    intent.putExtra("taskId", mJsonArray.getJSONObject(position - 1).getString("Id"));
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void initValue() {
        runGainOngoingTaskListTask();
    }

    /**
     * 获取进行中的任务列表
     */
    private void runGainOngoingTaskListTask() {
        // A pull made during a pending request starts nothing; the pending response closes that
        // pull's spinner.
        if (gainOngoingTaskListTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainOngoingTaskListTask = new GainOngoingTaskListTask(mContext, mHandler);
            gainOngoingTaskListTask.execute();
        }
    }

    protected void stopAllTask() {
        if (gainOngoingTaskListTask != null) {
            gainOngoingTaskListTask.cancel(true);
            gainOngoingTaskListTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Ties the request to the view's lifetime and clears the field, so the next onCreateView
        // can start a fresh load.
        stopAllTask();
        super.onDestroyView();
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                // Closed before the switch, so the spinner ends whatever the message code is.
                mPullView.onRefreshComplete();
                switch (msg.what) {
                    case 276:
                        refreshOngoingTaskList(msg.obj);
                        break;
                    // Code 0 shows the timeout toast; other unmatched codes only close the loading
                    // UI.
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Parse errors thrown by refreshOngoingTaskList end here with the timeout toast.
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                stopAllTask();
            }
        }
    };

    /**
     * Replaces the rows only for ResultCode "1000" with a Data that is neither JSON null (read as
     * "null" by getString) nor empty. For example, {"ResultCode":"1000","Data":[...]} swaps in the
     * new array, while any other ResultCode toasts Message and keeps the old rows. A Data that is
     * not an array throws to the handler.
     */
    private void refreshOngoingTaskList(Object obj) throws Exception {
        if (obj != null) {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshOngoingTaskList:" + jo.toString());
            if (jo.getString("ResultCode").equals("1000") && !(jo.getString("Data").equalsIgnoreCase("null") || jo.getString("Data").length() <= 0)) {
                mJsonArray = jo.getJSONArray("Data");
                mAdapter.setData(mJsonArray);
                mAdapter.notifyDataSetChanged();
            } else {//错误
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
