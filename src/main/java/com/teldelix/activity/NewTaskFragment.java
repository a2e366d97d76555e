/*
 * Lists tasks that have not yet been received in a pull-to-refresh list. The list loads when the
 * view is created, again on either pull gesture, and on resume when the static refresh flag is
 * set. Each load replaces the adapter's whole array through mHandler, which also dismisses the
 * loading dialog and ends the refresh animation. Tapping a row opens TaskDetailActivity2 with that
 * task's "H5TaskUrl" and "Id". Only one fetch runs at a time, because the handler's finally block
 * clears the task field.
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
import com.teldelix.adapter.NewTaskAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainUnReceiveTaskListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 * 类描述：新任务Fragment
 ******************************************/
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class NewTaskFragment extends BaseFragment {
	private static final String TAG = "NewTaskFragment";
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private NewTaskAdapter mAdapter;
	private JSONArray mJsonArray = new JSONArray();
	// Static, so any screen can set it to make this fragment reload on its next onResume; it is
	// reset right after the reload starts.
	public static boolean refresh = false;
	private GainUnReceiveTaskListTask mGainUnReceiveTaskListTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_new_task, null);
		initView(view);
		initEvent();
		initValue();
		return view;
	}

	@Override
	public void onResume() {
		if (refresh) {
			runGainUnReceiveTaskListTask();
			refresh = false;
		}

		super.onResume();
	}

	private void initView(View view) {
		mPullView = (PullToRefreshListView) view.findViewById(R.id.ll_pullview);
		// BOTH allows pulling down and pulling up, and both run the same full fetch, with no
		// paging.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullView.getRefreshableView();
		mAdapter = new NewTaskAdapter(mContext, mJsonArray);
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveTaskListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveTaskListTask();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(mContext, TaskDetailActivity2.class);
					Bundle bundle = new Bundle();
					// position - 1 skips the pull-to-refresh header row
					JSONObject json = mJsonArray.getJSONObject(position - 1);
					bundle.putString("H5TaskUrl", json.getString("H5TaskUrl"));
					bundle.putString("taskId", json.getString("Id"));
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		});

	}

	private void initValue() {
		runGainUnReceiveTaskListTask();
	}

	private void runGainUnReceiveTaskListTask() {
		// A pull while a fetch is pending starts nothing; the pending reply still ends the refresh
		// animation in the handler.
		if (mGainUnReceiveTaskListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGainUnReceiveTaskListTask = new GainUnReceiveTaskListTask(mContext, mHandler);
			mGainUnReceiveTaskListTask.execute();
		}
	}

	protected void stopAllTask() {
		if (mGainUnReceiveTaskListTask != null) {
			mGainUnReceiveTaskListTask.cancel(true);
			mGainUnReceiveTaskListTask = null;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				// Ends the refresh spinner for every message, including timeouts and errors, so
				// the list never stays stuck refreshing.
				mPullView.onRefreshComplete();

				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 274:
					refreshUnReceiveTaskList(msg.obj);
					break;
				}

			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();

			} finally {
				// Clears the task field after each reply, which lets the next pull or resume start
				// a new fetch.
				stopAllTask();
			}
		}

		private void refreshUnReceiveTaskList(Object obj) throws Exception {
			if (obj != null) {
				JSONObject jo = new JSONObject(obj.toString());
				Log.i(TAG, "refreshUnReceiveTaskList:" + jo.toString());
				String resultCode = jo.getString("ResultCode");
				// The list is replaced only when ResultCode is "1000" and Data is neither the text
				// "null" nor empty; for example {"ResultCode":"1000","Data":"null"} shows the
				// Message toast and keeps the old rows.
				if (resultCode.equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
					mJsonArray = jo.getJSONArray("Data");
					mAdapter.setData(mJsonArray);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Cancels the fetch before the view is torn down, so a late reply does not touch views
		// that are gone.
		stopAllTask();
		super.onDestroyView();
	}
}
