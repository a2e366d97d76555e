/*
 * Shows product search results in a paged, pull-to-load-more grid with four sort tabs, a one- or
 * two-column toggle and a search box. The keyword and an optional category id come from the
 * launching Intent and are applied by initValue(true, ...) in onCreate. Each later tab tap, search
 * or pull changes page, orderBy, sortType or keyWord and calls initValue again, which cancels any
 * running SearchProductTask and starts a new one with six parameters. Replies reach handler as
 * what 280, and reflashView appends the returned "Data" array to value and gives it to the
 * adapter. reflashTextView clears value and highlights the active tab, so each new query starts
 * from an empty list.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.SearchResultAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.SearchProductTask;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchResultActivity extends BaseActivity {

	LinearLayout ll_default, ll_sale, ll_price, ll_new;
	ImageView iv_default, iv_sale, iv_price, iv_new, iv_menu;
	TextView tv_default, tv_sale, tv_price, tv_new;
	EditText et_search;
	PullToRefreshGridView gv_search_result;
	SearchResultAdapter adapter;

	/**
	 * 0 means no category; initValue then sends null as the first parameter. A new keyword search
	 * resets it to 0.
	 */
	int categoryId = 0;

	GridView actualGridView = null;

	String sortType = SEARCH_DESC;
	String orderBy = SEARCH_DEFAULT;
	String keyWord = "";
	JSONArray value = new JSONArray();
	/**
	 * Active sort tab: 0 default, 1 sales, 2 price, 3 new. Tapping the active tab flips sortType;
	 * tapping another tab selects it in descending order.
	 */
	int index = 0;
	int type = 1;
	// 0:两列 1：一列
	int sort = 0;

	/**
	 * One-based page number. It is raised before a pull-from-end load and lowered by reflashView
	 * when that load fails or returns nothing.
	 */
	int page = 1;
	int pageSize = 20;

	/**
	 * Values sent as-is for sortType (p[5]) and orderBy (p[4]); the "new" tab sorts by
	 * SEARCH_CATEGORY.
	 */
	static String SEARCH_ASC = "asc";
	static String SEARCH_DESC = "desc";
	static String SEARCH_DEFAULT = "rebates";
	static String SEARCH_SALE = "SellCount";
	static String SEARCH_PRICE = "sell_price";
	static String SEARCH_CATEGORY = "update_time";

	SearchProductTask searchProductTask = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Every reply closes the progress dialog, and stopAllTask in finally releases the
				// task reference even if reflashView throws.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 280:
					reflashView(msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			} finally {
				stopAllTask();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		mContext = this;

		initView();
		initValue(true, true);
	}

	/**
	 * Passes each visible item's iv_product view to destroyView. Exceptions are swallowed so that
	 * super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			for (int i = 0; i < actualGridView.getChildCount(); i++) {
				View view = actualGridView.getChildAt(i);
				View img = view.findViewById(R.id.iv_product);
				destroyView(img);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Example: on the default tab with desc, a tap switches to asc; a later tap on the
			// sales tab sets index 1 with desc. The page goes back to 1, and reflashTextView
			// clears the old results before the request.
			case R.id.ll_default:
				if (index == 0) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 0;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_DEFAULT;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_sale:
				if (index == 1) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 1;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_SALE;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_price:
				if (index == 2) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 2;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_PRICE;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.ll_new:
				if (index == 3) {
					if (sortType.equals(SEARCH_ASC)) {
						sortType = SEARCH_DESC;
					} else {
						sortType = SEARCH_ASC;
					}
				} else {
					index = 3;
					sortType = SEARCH_DESC;
				}
				page = 1;
				orderBy = SEARCH_CATEGORY;
				reflashTextView();
				initValue(false, true);
				break;
			case R.id.search_btn:
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit),
							Toast.LENGTH_SHORT).show();
				} else {
					// A typed search drops any category from the Intent and restarts at page 1 in
					// descending order with an empty list.
					categoryId = 0;
					keyWord = et_search.getText().toString().trim();
					page = 1;
					sortType = SEARCH_DESC;
					value = new JSONArray();
					reflashTextView();
					initValue(false, true);
				}
				break;
			case R.id.back_btn:
				finishWithAnim();
				break;
			// Switches between two columns and one column. A new adapter over the current value is
			// set, so the grid rebuilds its item views for the new layout.
			case R.id.ll_menu:
				if (sort == 0) {
					sort = 1;
					actualGridView.setNumColumns(1);
					iv_menu.setBackgroundResource(R.drawable.ic_search_sort1);
				} else {
					sort = 0;
					actualGridView.setNumColumns(2);
					iv_menu.setBackgroundResource(R.drawable.ic_search_sort2);
				}
				adapter = new SearchResultAdapter(this, value);
				actualGridView.setAdapter(adapter);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
		ll_default.setOnClickListener(this);
		ll_sale = (LinearLayout) findViewById(R.id.ll_sale);
		ll_sale.setOnClickListener(this);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_price.setOnClickListener(this);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);
		ll_new.setOnClickListener(this);

		iv_menu = (ImageView) findViewById(R.id.iv_menu);

		iv_default = (ImageView) findViewById(R.id.iv_default);
		iv_sale = (ImageView) findViewById(R.id.iv_sale);
		iv_price = (ImageView) findViewById(R.id.iv_price);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_sale = (TextView) findViewById(R.id.tv_sale);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_new = (TextView) findViewById(R.id.tv_new);
		et_search = (EditText) findViewById(R.id.search_edit);
		et_search.setVisibility(View.VISIBLE);

		LinearLayout ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
		// 字体
		FontUtil.changeFonts(ll_sort, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_search, this, "fonts/xiyuan.ttf");

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit),
							Toast.LENGTH_SHORT).show();
				} else {
					categoryId = 0;
					keyWord = et_search.getText().toString().trim();
					page = 1;
					sortType = SEARCH_DESC;
					value = new JSONArray();
					reflashTextView();
					initValue(false, true);
				}
				return true;
			}
		});

		gv_search_result = (PullToRefreshGridView) findViewById(R.id.gv_search_result);
		adapter = new SearchResultAdapter(this, value);
		gv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		actualGridView = gv_search_result.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(adapter);

		gv_search_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						page++;
						initValue(false, false);
					}
				});

		gv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the key "Id" from the item. If it is absent, the detail screen still
				// starts, without the extra.
				JSONObject object = (JSONObject) adapter.getItem(position);
				Intent intent = new Intent(mContext, ActGoodsDetail.class);
				try {
					intent.putExtra("id", object.getString("Id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * With init set, reads keyWord and categoryId (default 0) from the launching Intent and shows
	 * the keyword in the search box with the cursor at its end.
	 */
	private void initValue(boolean init, boolean show) {
		if (init) {
			keyWord = getIntent().getStringExtra("keyWord");
			categoryId = getIntent().getIntExtra("categoryId", 0);
			et_search.setText(keyWord);
			et_search.setSelection(keyWord.length());
		}

		// The dialog is shown before the keyword check; the else branch closes it again when
		// nothing is requested.
		if (show) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}

		if (!TextUtils.isEmpty(this.keyWord)) {
			// A pending task is cancelled and its queued messages dropped before a new one starts
			// and takes the reference.
			stopAllTask();
			handler.removeMessages(0);
			handler.removeMessages(280);
			searchProductTask = new SearchProductTask(mContext, handler);
			// Parameters in task order: category id string or null, keyword, page, page size,
			// orderBy, sortType.
			String[] p = new String[6];
			p[0] = categoryId == 0 ? null : String.valueOf(categoryId);
			p[1] = this.keyWord;
			p[2] = String.valueOf(page);
			p[3] = String.valueOf(pageSize);
			p[4] = this.orderBy;
			p[5] = this.sortType;
			searchProductTask.execute(p);
		} else {
			LoadingDialog.dismissProgressDialog();
		}

	}

	/**
	 * Clears value and re-reads the keyword from the box, so a tab tap searches whatever text is
	 * typed, even if search was never pressed. It then colours the active tab red, shows only its
	 * arrow (down for SEARCH_DESC, up otherwise) and hides the other three arrows.
	 */
	private void reflashTextView() {
		value = new JSONArray();
		keyWord = et_search.getText().toString().trim();
		if (index == 0) {
			tv_default.setTextColor(getResources().getColor(
					R.color.top_background_red));
			tv_sale.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(
					R.color.default_text_description));

			if (sortType == SEARCH_DESC) {
				iv_default.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_default.setBackgroundResource(R.drawable.ic_sort_up);
			}

			iv_default.setVisibility(View.VISIBLE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 1) {
			tv_default.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(
					R.color.top_background_red));
			tv_price.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(
					R.color.default_text_description));

			if (sortType == SEARCH_DESC) {
				iv_sale.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_sale.setBackgroundResource(R.drawable.ic_sort_up);
			}

			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.VISIBLE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 2) {
			tv_default.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(
					R.color.top_background_red));
			tv_new.setTextColor(getResources().getColor(
					R.color.default_text_description));

			if (sortType == SEARCH_DESC) {
				iv_price.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_price.setBackgroundResource(R.drawable.ic_sort_up);
			}

			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.VISIBLE);
			iv_new.setVisibility(View.GONE);
		} else if (index == 3) {
			tv_default.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_sale.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_price.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tv_new.setTextColor(getResources().getColor(
					R.color.top_background_red));

			if (sortType == SEARCH_DESC) {
				iv_new.setBackgroundResource(R.drawable.ic_sort_down);
			} else {
				iv_new.setBackgroundResource(R.drawable.ic_sort_up);
			}

			iv_default.setVisibility(View.GONE);
			iv_sale.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
			iv_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On a rejected or unparsable reply, the page increment is undone so the next pull retries
	 * that page. Otherwise the returned items are appended to value.
	 */
	private void reflashView(Object obj) {
		try {
			JSONObject jo = new JSONObject(obj.toString());
			if (!handleHttpResult(jo, true, true)) {
				if (page > 1)
					page--;
				gv_search_result.onRefreshComplete();
			} else {
				try {
					JSONArray temp = jo.getJSONArray("Data");
					if (temp.length() > 0) {
						for (int i = 0; i < temp.length(); i++) {
							value.put(temp.getJSONObject(i));
						}
					} else {
						// Example: a pull for page 3 that returns an empty array sets page back to
						// 2, so the next pull asks for page 3 again.
						if (page > 1) {
							page--;
						}
					}
				} catch (Exception e) {
					if (page > 1)
						page--;
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
				}
				// Needed because searches and tab taps replace value with a new array, while the
				// adapter would still hold the old one.
				adapter.mItems = value;
				adapter.notifyDataSetChanged();
				gv_search_result.onRefreshComplete();
			}
		} catch (Exception e) {
			if (page > 1)
				page--;
			e.printStackTrace();
			gv_search_result.onRefreshComplete();
			Toast.makeText(mContext,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels a running search and clears the reference, so a late result from an old query is not
	 * mixed with a new one.
	 */
	private void stopAllTask() {
		if (searchProductTask != null) {
			searchProductTask.cancel(true);
			searchProductTask = null;
		}
	}
}
