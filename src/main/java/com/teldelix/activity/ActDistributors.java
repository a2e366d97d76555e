/*
 * Loads the current store's resellers and shows them in an animated expandable list of four
 * reward-tier groups, under a header with the store name, logo and totals. onCreate builds the
 * list and header, then runResellerTask shows a loading dialog and starts a background task that
 * reports back through the handler. On message 2275 the handler parses the JSON in msg.obj, fills
 * the adapter with groups and children, fills the header, and then cancels and clears the task.
 * The handler reads the header, adapter and asyncTask fields that the activity owns.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.DistributorsAdapter;
import com.teldelix.bean.ChildItem;
import com.teldelix.bean.GroupItem;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetResellerAsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.AnimatedExpandableListView;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @msg 分销商的界面
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ActDistributors extends BaseActivity {

	// Inflated in onCreate and added above the list; onTitleData later looks up its child views to
	// show the summary figures.
	private View header;
	private DistributorsAdapter mAdapter;
	private List<GroupItem> mGroupData;
	private Map<String, List<ChildItem>> mChildData;
	private AnimatedExpandableListView mExListView;
	// Non-null while a fetch is pending; runResellerTask starts no second task while it is set,
	// and stopAllTask cancels and nulls it so a later call can fetch again.
	private GetResellerAsyncTask asyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_distributors, TypefaceHelper.FONT_NORMAL));
		setToolBar2("我的分销商");

		mExListView = (AnimatedExpandableListView) findViewById(R.id.exlistview);
		// A null indicator removes the default group arrow.
		mExListView.setGroupIndicator(null);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = inflater.inflate(R.layout.layout_distributors_header, null);
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		mExListView.addHeaderView(header);

		mAdapter = new DistributorsAdapter(this);
		mExListView.setAdapter(mAdapter);
		mExListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so the list's own expand/collapse
						// does not also run on top of the animated one.
						if (mExListView.isGroupExpanded(groupPosition))
							mExListView.collapseGroupWithAnimation(groupPosition);
						else
							mExListView.expandGroupWithAnimation(groupPosition);
						return true;
					}

				});

		// The fetch starts only after the adapter and header exist, because the handler writes
		// into both.
		runResellerTask();
	}

	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			// Every message dismisses the dialog first, so the later dismiss calls only repeat it.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 2275:
					// A null msg.obj throws here; the catch below turns it into the timeout toast.
					String jsonStr = msg.obj.toString();
					onJsonProcessing(jsonStr);

					break;
				case 155:
					LoadingDialog.dismissProgressDialog();
					break;
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(ActDistributors.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any runtime failure while handling a message, such as a wrong cast or missing
				// view, ends with the same timeout toast.
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(ActDistributors.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		private void onJsonProcessing(String json) {
			if (!TextUtils.isEmpty(json)) {

				JSONObject root = null;
				try {
					root = new JSONObject(json);
					String Result = root.getString("ResultCode");
					// Only ResultCode "1000" fills the screen; any other code leaves the views as
					// they were, though the finally block still stops the task.
					if (TextUtils.equals(Result, "1000")) {
						JSONObject data = root.getJSONObject("Data");
						// Each of the two calls catches its own JSONException, so a bad reseller
						// list does not stop the header from being filled.
						onDistributors2(data);
						onTitleData(data);
					}
				} catch (JSONException e) {
					UiUtils.ToastMessage(ActDistributors.this, "分销数据解析失败。");
					e.printStackTrace();
				} finally {
					stopAllTask();
				}
			} else {
				UiUtils.ToastMessage(ActDistributors.this, "JsonStr is Null");
			}
		}

		// Sorts resellers by RewardLevel into four lists; values other than "1" to "4" are
		// dropped. For example, levels "4","2","2","7" give counts 1, 0, 2, 0. A missing field in
		// any entry aborts the whole method before the adapter is updated, so the adapter keeps
		// its previous data.
		private void onDistributors2(JSONObject data) {
			try {
				JSONArray dataList = data.getJSONArray("ResellerList");
				int length = dataList.length();
				String rewardLevel, heade, name, phone, rebate, sales, saleAmount;
				JSONObject obj;

				// New collections on each call, so a repeated response replaces the data instead
				// of appending to it.
				mGroupData = new ArrayList<GroupItem>();

				List<ChildItem> childList1 = new ArrayList<ChildItem>();
				List<ChildItem> childList2 = new ArrayList<ChildItem>();
				List<ChildItem> childList3 = new ArrayList<ChildItem>();
				List<ChildItem> childList4 = new ArrayList<ChildItem>();

				mChildData = new HashMap<String, List<ChildItem>>();

				for (int i = 0; i < length; i++) {
					obj = dataList.getJSONObject(i);

					rewardLevel = obj.getString("RewardLevel");
					heade = obj.getString("StoreLogo");
					name = obj.getString("StoreName");
					rebate = obj.getString("RebateAmount");
					phone = obj.getString("Phone");
					sales = obj.getString("Sales");
					saleAmount = obj.getString("SalesAmount");

					ChildItem item = new ChildItem();
					item.setName(name);
					item.setLevels(rewardLevel);
					item.setPhone(phone);
					item.setRebates(rebate);
					item.setHeader(heade);
					item.setSales(sales);
					item.setSaleAmount(saleAmount);

					// reward level 4 is the top tier and goes to group "1"
					if (rewardLevel.equals("4")) {
						childList1.add(item);
					} else if (rewardLevel.equals("3")) {
						childList2.add(item);
					} else if (rewardLevel.equals("2")) {
						childList3.add(item);
					} else if (rewardLevel.equals("1")) {
						childList4.add(item);
					}
				}

				// Keys run opposite to reward levels: key "1" holds the level "4" items, matching
				// the group whose level is set to "1" below.
				mChildData.put("1", childList1);
				mChildData.put("2", childList2);
				mChildData.put("3", childList3);
				mChildData.put("4", childList4);
				mAdapter.setChildItem(mChildData);

				int personCount1 = childList1.size();
				int personCount2 = childList2.size();
				int personCount3 = childList3.size();
				int personCount4 = childList4.size();

				GroupItem grop1 = new GroupItem();
				grop1.setTitle("总代");
				grop1.setLevel("1");
				// The count is the number followed by 人; three resellers give "3人".
				grop1.setCount(personCount1 + "人");
				grop1.setLevelColor(R.drawable.blue);
				mGroupData.add(grop1);

				GroupItem grop2 = new GroupItem();
				grop2.setTitle("一级代理");
				grop2.setLevel("2");
				grop2.setCount(personCount2 + "人");
				grop2.setLevelColor(R.drawable.green);
				mGroupData.add(grop2);

				GroupItem grop3 = new GroupItem();
				grop3.setTitle("二级代理");
				grop3.setLevel("3");
				grop3.setCount(personCount3 + "人");
				grop3.setLevelColor(R.drawable.red);
				mGroupData.add(grop3);

				GroupItem grop4 = new GroupItem();
				grop4.setTitle("初级代理");
				grop4.setLevel("4");
				grop4.setCount(personCount4 + "人");
				grop4.setLevelColor(R.drawable.yellow);
				mGroupData.add(grop4);

				mAdapter.setGroupItem(mGroupData);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Each figure is built as a label, a newline, then the value, and the range from 0 to just
		// past the newline is passed to SpannableText. For "今日新增\n5", indexOf("\n") is 4, so the
		// range is 0 to 5, which covers the label and newline only. A missing field stops filling
		// the remaining views.
		private void onTitleData(JSONObject json) {
			TextView new_add1 = (TextView) header.findViewById(R.id.new_add1);
			TextView new_add2 = (TextView) header.findViewById(R.id.new_add2);
			TextView amount = (TextView) header.findViewById(R.id.amount);
			TextView rebates = (TextView) header.findViewById(R.id.rebates);
			TextView name = (TextView) header.findViewById(R.id.name);

			String NewAddResellerCount, ResellerCount, TotalAmount, TotalRebateAmount, shareName, shareLogo;
			try {
				shareName = json.getString("StoreName");
				name.setText(shareName);

				shareLogo = json.getString("StoreLogo");
				CustomShapeImageView headers = (CustomShapeImageView) header.findViewById(R.id.headers);
				mImageLoader.displayImage(shareLogo, headers, mOptions);

				NewAddResellerCount = "今日新增\n" + json.getString("NewAddResellerCount");
				int newAddIndex = NewAddResellerCount.indexOf("\n") + 1;
				UiUtils.SpannableText(new_add1, NewAddResellerCount, 0, newAddIndex);

				ResellerCount = "分销商总数\n" + json.getString("ResellerCount");
				int oldAddIndex = ResellerCount.indexOf("\n") + 1;
				UiUtils.SpannableText(new_add2, ResellerCount, 0, oldAddIndex);

				TotalAmount = "分销商销售金额(元)\n¥ " + json.getString("TotalAmount");
				int amountIndex = TotalAmount.indexOf("\n") + 1;
				UiUtils.SpannableText(amount, TotalAmount, 0, amountIndex);

				TotalRebateAmount = "分销商返利金额(元)\n¥ " + json.getString("TotalRebateAmount");
				int rebatesIndex = TotalRebateAmount.indexOf("\n") + 1;
				UiUtils.SpannableText(rebates, TotalRebateAmount, 0, rebatesIndex);

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// This runs after onJsonProcessing has already called stopAllTask once; by then
				// asyncTask is null, so only the dismiss repeats.
				stopAllTask();
			}

		}

		// Dismisses the loading dialog, cancels any running task and clears the field, so
		// runResellerTask can start a new one.
		private void stopAllTask() {
			LoadingDialog.dismissProgressDialog();
			if (asyncTask != null) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
		}

	};

	private void runResellerTask() {
		// The dialog is shown only if it is not already open, so repeated calls do not stack
		// dialogs.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(this, handler);
		}
		if (asyncTask == null) {
			asyncTask = new GetResellerAsyncTask(this, handler);
			asyncTask.execute();
		}
	}

}
