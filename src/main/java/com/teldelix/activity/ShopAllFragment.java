/*
 * Shows a list of physical stores fetched by GetPhysicalStoreListTask, which reports back through
 * the fragment's Handler. onActivityCreated builds the adapter and starts the first load. The
 * handler parses the reply, adds its Data rows to the accumulated mJsonArray, then closes the
 * loading dialog, ends the list refresh and clears mTask. mTask is the shared guard: while it is
 * non-null no new request starts, so the reply paths that finish a load clear it and let a later
 * refresh run.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.ShopAllAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetPhysicalStoreListTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ShopAllFragment extends BaseFragment {
    private ShopAllAdapter mAdapter;
    private PullToRefreshListView mPullRefreshList;
    private GetPhysicalStoreListTask mTask;
    private JSONArray mJsonArray = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mybuy, container, false);
        TypefaceHelper.getInstance().setTypeface(view, TypefaceHelper.FONT_NORMAL);
        mPullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);
        // With the mode DISABLED the user cannot pull to refresh; the listener below only fires
        // once some other mode is set.
        mPullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                runHttpDataTask();
            }
        });
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	mAdapter = new ShopAllAdapter(getActivity());
        // Cleared together with the new adapter, so rows gathered for an earlier view are not
        // carried into the fresh one.
        mJsonArray = null;
        mPullRefreshList.setAdapter(mAdapter);
        runHttpDataTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the task and dropping queued messages keeps a late reply from reaching
        // handleMessage, which would call onRefreshComplete on the list of a view that is gone.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts at most one request at a time; a call made while mTask is still set starts nothing
     * and only closes the loading dialog.
     */
    private void runHttpDataTask() {
        if (mTask == null) {
            mTask = new GetPhysicalStoreListTask(getActivity(), handler);
            mTask.execute();
        } else {
            LoadingDialog.dismissProgressDialog();
        }

    }


    Handler handler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 155 ends a load without data: the dialog and refresh indicator close and
                // mTask is cleared, so the next call can start a task.
                case 155:
                    LoadingDialog.dismissProgressDialog();
                    mPullRefreshList.onRefreshComplete();
                    stopAllTask();
                    break;
                // A timeout only shows a toast; mTask stays set, so later refresh calls start no
                // task until another message clears it.
                case 0:
                    Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                case 2282:
                    try {
                        // msg.obj holds the reply text; a parse failure takes the catch path,
                        // which does the same cleanup as code 155.
                        JSONObject object = new JSONObject(msg.obj.toString());
                        onJsonProcessing(object);
                    } catch (JSONException e) {
                        UiUtils.ToastMessage(getActivity(), "数据解析失败");
                        e.printStackTrace();
                        LoadingDialog.dismissProgressDialog();
                        mPullRefreshList.onRefreshComplete();
                        stopAllTask();
                    }
                    break;
                default:
                    break;
            }
        }

        private void stopAllTask() {
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
        }

        private void onJsonProcessing(JSONObject json) {
            try {
                // ResultCode is compared as text; getString returns a numeric 1000 in its string
                // form, so it matches too. Any other code adds no rows but still reaches the
                // finally cleanup.
                if (TextUtils.equals(json.getString("ResultCode"), "1000")) {
                    // Reset only when a new adapter is created, so each successful load is appended
                    // to earlier rows. The whole accumulated array is handed to the adapter each time.
                    if (mJsonArray == null) {
                        mJsonArray = new JSONArray();
                    }
                    JSONArray temp = json.getJSONArray("Data");
                    String message = json.getString("Message");
                    // Example: a first reply with 3 rows and a second with 2 leave 5 rows in
                    // mJsonArray. An empty Data array instead shows the server's Message.
                    if (temp.length() > 0) {
                        for (int i = 0; i < temp.length(); i++) {
                            mJsonArray.put(temp.getJSONObject(i));
                        }
                        mAdapter.addJsonArray(mJsonArray);
                    }else{
                        UiUtils.ToastMessage(getActivity(), message);
                    }
                }
            } catch (JSONException e) {
                UiUtils.ToastMessage(getActivity(), "数据解析失败！");
                e.printStackTrace();
            } finally {
                mPullRefreshList.onRefreshComplete();
                LoadingDialog.dismissProgressDialog();
                stopAllTask();
            }

        }

    };
}
