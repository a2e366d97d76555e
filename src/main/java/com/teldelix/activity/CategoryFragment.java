/*
 * Two-pane category browser: the left list shows the top-level categories fetched by
 * GetCategoryTask, and the right grid shows the "Childs" of the selected one. Tapping a grid item
 * opens SearchResultActivity with that child's name and id. jsonArray caches the fetched data, so
 * later showings only rebind the adapters. index tracks the selected left entry and is shared by
 * onClick, runHttpTask and the left adapter. The handler dismisses the dialog, ignores replies
 * once the fragment is detached, and clears the task after each message.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.SearchLeftAdapter;
import com.teldelix.adapter.SearchRightAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCategoryTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CategoryFragment extends BaseFragment {
	private ListView mListView;
	private GridView mGridView;

	private SearchLeftAdapter mLeftAdapter;
	private SearchRightAdapter mRightAdapter;


	private GetCategoryTask getCategoryTask = null;

	private JSONArray jsonArray = null;
	
	private int index = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_visit_search, container, false);
		
		initView(v);
		initValue();
		
		return v;
	}


	private void initView(View v) {
		mListView = (ListView) v.findViewById(R.id.lv_left);
		mGridView = (GridView) v.findViewById(R.id.gv_right);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A child missing "Name" or "Id" throws a JSONException, which is printed, and no
				// screen opens.
				JSONObject item = (JSONObject) mRightAdapter.getItem(position);
				try {
					Intent intent = new Intent(getActivity(),SearchResultActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("keyWord", item.getString("Name"));
					intent.putExtra("categoryId", item.getInt("Id"));
					getActivity().startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mLeftAdapter = new SearchLeftAdapter(this,index);
		mListView.setAdapter(mLeftAdapter);
		mRightAdapter = new SearchRightAdapter(getActivity());
		mGridView.setAdapter(mRightAdapter);
	}

	private void initValue() {
		runHttpTask();
	}


	private void runHttpTask() {
		// With cached data, both adapters are rebound without a request; the grid shows the
		// children of the entry at index.
		if (jsonArray != null ){
			mLeftAdapter.addJsonArray(jsonArray);
			try {
				// If that entry has no "Childs", the exception is dropped and the grid keeps its
				// old items.
				mRightAdapter.addJsonArray(jsonArray.getJSONObject(index).getJSONArray("Childs"));
			} catch (JSONException e) {
			}
		} else {
			runGetCategoryTask();
		}
 	}

	// 获取搜索分类
	private void runGetCategoryTask() {
		LoadingDialog.showProgressDialog(getActivity(), handler);
		// If data is cached, the dialog is shown and then dismissed at once. If a task is already
		// running, no second task starts, and the dialog stays up until that task's reply.
		if (jsonArray == null) {
			if (getCategoryTask == null) {
				String[] categoryPar = { "1", "1" };
				getCategoryTask = new GetCategoryTask(getActivity(), handler);
				getCategoryTask.execute(categoryPar);
			}
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	private void reflashView(JSONObject obj) {
		try {
			// A false result shows the server's Message; the cache and views are left unchanged.
			boolean bol = handleHttpResult(obj, true, true);
			if (!bol) {
				Toast.makeText(getActivity(), obj.getString("Message"), Toast.LENGTH_SHORT).show();
			} else {
				jsonArray = obj.getJSONArray("Data");
				mLeftAdapter.addJsonArray(jsonArray);
				// After a fetch the grid shows entry 0's children; an empty "Data" array makes
				// getJSONObject(0) throw, which is dropped after the left list was already given
				// the empty array.
				mRightAdapter.addJsonArray(jsonArray.getJSONObject(0).getJSONArray("Childs"));
			}
		} catch (Exception e) {
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				// A reply that comes after the fragment has left its screen has nowhere to show.
				if (!isAdded()) {
					return;
				}
				switch (msg.what) {
				// 搜索详细分类列表
				case 72:
					// Parses the reply text and passes it to reflashView.
					JSONObject obj = new JSONObject(msg.obj.toString());
					reflashView(obj);
					break;
				case 73:
					JSONObject jo = new JSONObject(msg.obj.toString());
					Toast.makeText(getActivity(), jo.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				// Clearing getCategoryTask lets a later runGetCategoryTask start a new request if
				// nothing was cached.
				stopAllTask();
			}
		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_category:
				// The tag must be a JSONObject holding "index", or the exception is only printed.
				JSONObject jo = (JSONObject) v.getTag();
				int temp = jo.getInt("index");
				// Tapping the category that is already selected does nothing; any other tap moves
				// the highlight and reloads the grid from the cached array.
				if (temp != index) {
					index = temp;
					mLeftAdapter.positions = jo.getInt("index");
					mLeftAdapter.notifyDataSetChanged();
					mRightAdapter.addJsonArray(jsonArray.getJSONObject(index).getJSONArray("Childs"));
				} 
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Showing the fragment either re-binds cached data or starts the first fetch; hiding it
		// does neither.
		if (isVisibleToUser) {
			runHttpTask();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void stopAllTask() {
		LoadingDialog.dismissProgressDialog();
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}
}
