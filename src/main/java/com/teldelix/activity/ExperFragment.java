/*
 * Shows a paged list of experience entries for one product, fetched in the background by
 * GetFaqListByArticleTask and delivered as JSON to the handler. runHttpData starts a request for
 * the current page. The handler parses the reply, appends the rows to ExperAdapter and clears the
 * task with stopAllTask so that later requests can run. Pulling the list changes pageIndex and
 * saves the previous page in temporaryIndex, which every failure path restores.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.teldelix.adapter.ExperAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetFaqListByArticleTask;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 经验</p>
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ExperFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private Context mContext;
	// 下拉刷新列表
	private PullToRefreshListView mPullListView;
	private TextView mEmptyView;

	// 记录当前页
	private int pageIndex = 1;
	// 防止在发数据异常时，页数减一之后影响到加载的正常显示；
	private int temporaryIndex = 1;
	private int pageSize = 10;
	// 作为listView的适配器使用
	private ExperAdapter adapter = null;
	// 用来设置当前Fragment需要请求的数据类型
	private int mOrderType = 1;
	private String mProductId;

	/**
	 * 向服务端请求经验列表数据的任务
	 * 
	 */
	private GetFaqListByArticleTask mListByArticleTask = null;

	// 在Fragment刚刚加载显示的时候，调用该方法来加载Fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_order_info, container,
				false);
		TypefaceHelper.getInstance().setTypeface((ViewGroup) mView,
				TypefaceHelper.FONT_NORMAL);
		mContext = getActivity();
		mPullListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list);
		mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
		mPullListView.getRefreshableView().setEmptyView(mEmptyView);
		adapter = new ExperAdapter(mContext);
		// In this library's PULL_FROM_END mode only the pull-up gesture is enabled, so
		// onPullUpToRefresh is the paging path used here.
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnRefreshListener(this);

		// The arguments must include "position" and "id", or this line throws. The position
		// doubles as the order type, and only position 0 loads right away; other positions wait
		// for an outside call to runHttpData.
		Bundle bundlePosition = this.getArguments();
		int position = bundlePosition.getInt("position");
		mProductId = bundlePosition.getString("id");
		mOrderType = position;
		if (position == 0) {
			runHttpData(mOrderType);
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopAllTask();
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param type
	 *            请求的数据类型
	 */
	public void runHttpData(int type) {
		mOrderType = type;
		// A non-null task works as a busy flag, so only one request runs at a time. While one is
		// running, a new call just closes the dialog and stops the refresh animation.
		if (mListByArticleTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			mListByArticleTask = new GetFaqListByArticleTask(getActivity(),
					handler);
			// Parameters are sent in the order product id, order type, page, page size; for
			// example, page 3 of type 1 sends {id, "1", "3", "10"}.
			String[] mArraryParams = { this.mProductId,
					String.valueOf(mOrderType), String.valueOf(pageIndex),
					String.valueOf(pageSize) };
			mListByArticleTask.execute(mArraryParams);
		} else {
			LoadingDialog.dismissProgressDialog();
			mPullListView.onRefreshComplete();
		}

	}

	/**
	 * 停止所有任务
	 */
	private void stopAllTask() {
		if (mListByArticleTask != null) {
			mListByArticleTask.cancel(true);
			mListByArticleTask = null;
		}
	}

	/**
	 * 处理请求结果消息
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject jsonObj = null;
				if (null != msg.obj) {
					try {
						jsonObj = new JSONObject(msg.obj.toString());
						// Any ResultCode other than "1000" rolls the page back. On page 1 with the
						// default size of 10 this shows a no-more-data toast; otherwise it shows
						// the server's Message. The return skips the switch, but both finally
						// blocks still run.
						if (!TextUtils.equals(jsonObj.getString("ResultCode"),
								"1000")) {
							// 恢复之前的页码
							pageIndex = temporaryIndex;
							if (pageIndex == 1 && pageSize == 10) {
								Toast.makeText(mContext, "已无更多数据！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext,
										jsonObj.getString("Message"),
										Toast.LENGTH_SHORT).show();
							}
							stopAllTask();
							return;
						}
					} catch (JSONException e) {
						// 恢复之前的页码
						pageIndex = temporaryIndex;
						// No return here, so the switch below still runs after a parse failure.
						Toast.makeText(mContext, "数据解析失败！" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					} finally {
						LoadingDialog.dismissProgressDialog();
						mPullListView.onRefreshComplete();
					}
				}
				// Code 2289 reads the "Data" array. If msg.obj was null, jsonObj stays null, and
				// the resulting exception goes to the outer catch, which shows the timeout toast.
				switch (msg.what) {
				case 2289:
					// 请求成功时，解析数据
					JSONArray jsonArray = jsonObj.getJSONArray("Data");
					onJsonProcessing(jsonArray);
					stopAllTask();
					break;
				// Codes 67 and 0 roll the page back and show the timeout toast, and 155 only
				// clears the task. The default case leaves the task reference set.
				case 67:
					// 恢复之前的页码
					pageIndex = temporaryIndex;
					adapter.notifyDataSetChanged();
					mPullListView.onRefreshComplete();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 0:
					// 恢复之前的页码
					pageIndex = temporaryIndex;
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				mPullListView.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}

		};

		/**
		 * 解析接收到的Json数据格式
		 * 
		 * @param array
		 */
		private void onJsonProcessing(JSONArray array) {
			// Each element is added to the adapter separately, so one bad element rolls the page
			// back while the rest are still added. An empty array also restores the page, so
			// pulling up past the last page requests that same page again.
			int len = array.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					try {
						JSONObject jsonObject = array.getJSONObject(i);
						adapter.addData(jsonObject);
					} catch (JSONException e) {
						pageIndex = temporaryIndex;
						Toast.makeText(mContext,
								"数据解析失败！" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					} finally {
						LoadingDialog.dismissProgressDialog();
						mPullListView.onRefreshComplete();
					}
				}
			} else {
				pageIndex = temporaryIndex;
				LoadingDialog.dismissProgressDialog();
				mPullListView.onRefreshComplete();
			}
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		temporaryIndex = pageIndex;
		pageIndex = 1;
		runHttpData(mOrderType);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, on page 2 a pull sets temporaryIndex to 2 and pageIndex to 3; a failed
		// reply puts pageIndex back to 2.
		temporaryIndex = pageIndex;
		pageIndex += 1;
		runHttpData(mOrderType);
	}

}
