/*
 * Loads the goods open for group buying once the fragment's view exists, and starts a group when
 * an entry is tapped. Both tasks report to one handler. Each has a field that blocks a second run
 * while set and is cleared when its reply arrives; a timeout clears both. A successful start calls
 * MyGroupInfoFragment through a static method and shows the server's message.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.GroupGoodsAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetGroupGoodsTask;
import com.teldelix.task.StartGroupGoodsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团广场: the goods one can start a group buy of. A tap starts a group of the goods; my group buys
 * then reload when their tab shows.
 */
@SuppressLint("HandlerLeak")
public class GroupGoodsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * The array the adapter shows; tap positions index into it, so it must be replaced together
	 * with the adapter's data.
	 */
	private JSONArray jsonArrayGroupGoods = new JSONArray();
	private GroupGoodsAdapter mAdapter;
	private GetGroupGoodsTask getGroupGoodsTask = null;
	private StartGroupGoodsTask startGroupGoodsTask = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
					getGroupGoodsTask = null;
					startGroupGoodsTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 240: // 拼团商品
					getGroupGoodsTask = null;
					// Replaced rather than appended to, so a reload shows the current list only.
					jsonArrayGroupGoods = new JSONObject(msg.obj.toString()).getJSONArray("Data");
					mAdapter.seeData(jsonArrayGroupGoods);
					mAdapter.notifyDataSetChanged();
					break;
				case 244: // 开团成功
					startGroupGoodsTask = null;
					MyGroupInfoFragment.setFreshMyGroupBuy();
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				// The other replies that carry a server Message; either one clears both task
				// slots.
				case 241:
				case 245:
					getGroupGoodsTask = null;
					startGroupGoodsTask = null;
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_goods, container, false);
		mContext = getActivity();
		ListView list = (ListView) v.findViewById(R.id.lv_group_goods);
		// Built on the current field, so a view rebuilt after loading shows the goods already
		// fetched.
		mAdapter = new GroupGoodsAdapter(jsonArrayGroupGoods, mContext);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// No second load starts while one is pending, for example when the view is rebuilt before
		// the reply arrives.
		if (getGroupGoodsTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getGroupGoodsTask = new GetGroupGoodsTask(mContext, handler);
			getGroupGoodsTask.execute();
		}
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (startGroupGoodsTask == null) {
			try {
				LoadingDialog.showProgressDialog(mContext, handler);
				startGroupGoodsTask = new StartGroupGoodsTask(mContext, handler);
				// The tapped row's id names the goods to start a group for.
				startGroupGoodsTask.execute(jsonArrayGroupGoods.getJSONObject(position).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Any task still held is passed to cancelTask before the fragment goes.
		cancelTask(getGroupGoodsTask);
		cancelTask(startGroupGoodsTask);
		super.onDestroy();
	}
}
