/*
 * Shows a paged grid of one category's products, whose id and title come from the launching
 * intent, with three sort headers and a one/two column toggle. onCreate builds the views and
 * requests page 1 through runGetProductByListTask. A pull from the grid's end asks for the next
 * page, and a header click resets to page 1 with a new sort. GetProuctByListTask reports back
 * through handler, and handleGetProductByList merges the rows into allJsonArray for the adapter.
 * mPage, mSort, mSequence and getProuctByListTask are shared by all of these, and the task field
 * must be cleared by the result handler before another request can be sent.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.SortSaleAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetProuctByListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class SortSaleActivity extends BaseActivity {

	private LinearLayout ll_sort_default;
	private LinearLayout ll_sort_sales;
	private LinearLayout ll_sort_price;

	private ImageView iv_sort_sales;
	private ImageView iv_sort_price;
	private TextView tv_sort_default;
	private TextView tv_sort_sales;
	private TextView tv_sort_price;

	private PullToRefreshGridView mPullGridView;
	private SortSaleAdapter mGridAdapter;

	// Category id sent with every request; read from the "id" extra in initValue.
	private int mCategoryId = 0;
	private String mCategoryName = "";
	private int mPage = 1;
	// Holds one of the SortType values; mSequence holds a Sequence value.
	private int mSort = SortType.SORT_DEFAULT;
	private int mSequence = Sequence.DESC;
	// Id of the sort header clicked last; 0 at start, so the first click on any header counts as a
	// new header.
	private int mOnClicked = 0;

	private GetProuctByListTask getProuctByListTask = null;
	// Set when a page-1 request arrived while another request was still running.
	private boolean mNeedReload = false;

	// Products of all pages loaded so far; a page-1 result replaces it and later pages are
	// appended.
	private JSONArray allJsonArray = new JSONArray();
	// false means two grid columns with the groupa icon, true means one column with the groupb
	// icon.
	private boolean isChangeColumns = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_sale);

		mContext = this;
		// getExtras() must be non-null, so the launching intent has to carry extras.
		mCategoryName = getIntent().getExtras().getString("title", "");

		if (isChangeColumns) {
			setToolBar3(mCategoryName, R.drawable.groupb, this);
		} else {
			setToolBar3(mCategoryName, R.drawable.groupa, this);
		}

		initView();
		initValue();
	}

	private void initView() {
		ll_sort_default = (LinearLayout) findViewById(R.id.ll_sort_default);
		ll_sort_default.setOnClickListener(this);
		tv_sort_default = (TextView) findViewById(R.id.tv_sort_default);

		ll_sort_sales = (LinearLayout) findViewById(R.id.ll_sort_sales);
		ll_sort_sales.setOnClickListener(this);
		iv_sort_sales = (ImageView) findViewById(R.id.iv_sort_sales);
		tv_sort_sales = (TextView) findViewById(R.id.tv_sort_sales);

		ll_sort_price = (LinearLayout) findViewById(R.id.ll_sort_price);
		ll_sort_price.setOnClickListener(this);
		iv_sort_price = (ImageView) findViewById(R.id.iv_sort_price);
		tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);

		initPullToRefreshGridView();
	}

	private void initPullToRefreshGridView() {
		mPullGridView = (PullToRefreshGridView) findViewById(R.id.pg_pullview);
		mGridAdapter = new SortSaleAdapter(this);
		// Only pulling up from the end is enabled, so the grid pages forward but has no pull-down
		// refresh.
		mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullGridView.getRefreshableView().setAdapter(mGridAdapter);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is raised before the request; runGetProductByListTask or
				// handleGetProductByList lowers it again if the page is not actually loaded.
				mPage++;
				runGetProductByListTask();
			}
		});
	}

	@SuppressLint("NewApi")
	private void initValue() {
		mCategoryId = getIntent().getExtras().getInt("id", 0);
		runGetProductByListTask();
	}

	// At most one list request runs at a time. While getProuctByListTask is non-null, nothing is
	// sent: a pull is undone, and a page-1 request is sent once the running one returns. The
	// loading dialog is shown only for page 1.
	private void runGetProductByListTask() {
		if (mPage <= 1) {
			// The dialog appears for page 1 even when the request is only queued through
			// mNeedReload.
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		if (getProuctByListTask == null) {
			getProuctByListTask = new GetProuctByListTask(mContext, handler);
			// Parameter order is category id, an empty string, sort, page, sequence, all as
			// strings; category 7 sorted by sales, page 2, ascending gives {"7", "", "3", "2",
			// "1"}.
			String[] params = { (mCategoryId + ""), "", (mSort + ""),
					(mPage + ""), String.valueOf(mSequence) };
			getProuctByListTask.execute(params);
		} else if (mPage > 1) {
			mPage--;
		} else {
			mNeedReload = true;
		}
	}

	/**
	 * 停掉所有的Task任务
	 */
	private void stopAllTask() {

	}

	@Override
	public void onClick(View v) {
		// Each sort header first updates highlight and order, then sets the sort and restarts from
		// page 1.
		switch (v.getId()) {
		case R.id.ll_sort_default:
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_DEFAULT;
			mPage = 1;
			runGetProductByListTask();
			break;
		case R.id.ll_sort_sales:
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_SALES;
			mPage = 1;
			runGetProductByListTask();
			break;
		case R.id.ll_sort_price:
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_PRICE;
			mPage = 1;
			runGetProductByListTask();
			break;

		// The toolbar action button switches between two columns and one, and the adapter is told
		// the mode so its item layout matches.
		case R.id.action_btn:
			if (isChangeColumns) {
				setToolBarActionIcon(R.drawable.groupa);
				isChangeColumns = false;
				mPullGridView.getRefreshableView().setNumColumns(2);
			} else {
				setToolBarActionIcon(R.drawable.groupb);
				isChangeColumns = true;
				mPullGridView.getRefreshableView().setNumColumns(1);
			}
			mGridAdapter.setChangeColumns(isChangeColumns);
			break;
		}
	}

	/**
	 * 打开商品详情
	 */
	public void onPreview(JSONObject jo) {
		try {
			// Opens the detail screen with the product's "id" as a string; if the object has no
			// "id", the exception is printed and nothing opens.
			Intent intent = new Intent(mContext, ActGoodsDetail.class);
			intent.putExtra("id", jo.getString("id"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SortType {
		public static final int SORT_DEFAULT = 1;
		public static final int SORT_PRICE = 2;
		public static final int SORT_SALES = 3;
	}

	private class Sequence {
		public static final int DESC = 0;
		public static final int ASC = 1;
	}

	// Clicking the sales or price header again flips the order; choosing another header, or
	// default, resets it to descending. Example: sales gives DESC and a down arrow, sales again
	// gives ASC and an up arrow, then price gives DESC.
	private void setColorAndSequence(int id) {
		if ((id != R.id.ll_sort_default) && (mOnClicked == id)) {
			if (mSequence == 0) {
				mSequence = 1;
			} else {
				mSequence = 0;
			}
		} else {
			mOnClicked = id;
			mSequence = 0;
		}

		// The arrow is drawn only on the active sales or price header; default hides both arrows.
		int arrowID;
		if (mSequence == 1) {
			arrowID = R.drawable.ic_arrow_up;
		} else {
			arrowID = R.drawable.ic_arrow_down;
		}

		switch (id) {
		case R.id.ll_sort_default:
			tv_sort_default.setTextColor(getResources().getColor(R.color.red));
			tv_sort_sales
					.setTextColor(getResources().getColor(R.color.black));
			iv_sort_sales.setVisibility(View.GONE);
			tv_sort_price
					.setTextColor(getResources().getColor(R.color.black));
			iv_sort_price.setVisibility(View.GONE);
			break;
		case R.id.ll_sort_sales:
			tv_sort_default.setTextColor(getResources().getColor(R.color.black));
			tv_sort_sales.setTextColor(getResources().getColor(R.color.red));
			iv_sort_sales.setVisibility(View.VISIBLE);
			iv_sort_sales.setImageResource(arrowID);
			tv_sort_price
					.setTextColor(getResources().getColor(R.color.black));
			iv_sort_price.setVisibility(View.GONE);
			break;
		case R.id.ll_sort_price:
			tv_sort_default.setTextColor(getResources().getColor(R.color.black));
			tv_sort_sales
					.setTextColor(getResources().getColor(R.color.black));
			iv_sort_sales.setVisibility(View.GONE);
			tv_sort_price.setTextColor(getResources().getColor(R.color.red));
			iv_sort_price.setVisibility(View.VISIBLE);
			iv_sort_price.setImageResource(arrowID);
			break;
		}
	}

	/**
	 * 商品列表获取结果处理
	 * 
	 * @throws JSONException
	 */
	private void handleGetProductByList(String result) throws JSONException {
		// Clearing the task here is what lets the next runGetProductByListTask send a request.
		mPullGridView.onRefreshComplete();
		getProuctByListTask = null;
		// A page-1 request was queued while this one ran, so this result is dropped and the
		// request is sent with the current sort and order.
		if (mNeedReload) {
			mNeedReload = false;
			runGetProductByListTask();
			return;
		}
		JSONObject jo = new JSONObject(result);

		if (handleHttpResult(jo, true, true)) {
			JSONArray tmpja = jo.getJSONArray("Data");
			// Later pages are appended, so 20 rows on page 1 plus 20 on page 2 give 40 rows handed
			// to the adapter.
			if (mPage > 1) {
				if (tmpja.length() > 0) {
					for (int i = 0; i < tmpja.length(); i++) {
						allJsonArray.put(tmpja.getJSONObject(i));
					}
				}
			} else {
				allJsonArray = tmpja;
			}
			// The adapter always receives the whole accumulated array, not only the new page.
			mGridAdapter.addData(allJsonArray);
		} else {
			// When handleHttpResult rejects the response, the page number rolls back, so the next
			// pull asks for the same page again.
			if (mPage > 1) {
				mPage--;
			}
		}
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// JSON parse errors from the result are printed and ignored; the dialog has already
			// been dismissed by then.
			try {
				switch (msg.what) {
				case 139: // 商品列表结果
					LoadingDialog.dismissProgressDialog();
					handleGetProductByList(msg.obj.toString());
					break;
				case 155: // 请求失败
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
