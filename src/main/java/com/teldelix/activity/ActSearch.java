/*
 * Searches goods or shops by keyword and shows paged results in a pull-to-refresh grid. The
 * intent's "type" picks the mode. "2" searches shops with SearchShopTask; "1" runs a fixed-keyword
 * search at once with the edit box locked; any other value searches all goods with SearchAllTask.
 * onSearch resets or advances page and the accumulated jsonArray, and handler merges each returned
 * "Data" page into jsonArray before handing the whole array to the adapter. Pulling from the end
 * loads the next page, and tapping a result opens ActGoodsDetail with its id.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teldelix.R;
import com.teldelix.adapter.SearchAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.SearchAllTask;
import com.teldelix.task.SearchShopTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActSearch extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {

	private RadioGroup mSearchGroup;
	private PullToRefreshGridView mSearchGridView;
	private SearchAdapter mAdapter;
	private EditText mSearchEdit;
	private String searchType;// 搜索类型
	/**
	 * Sort flags sent as the fourth task parameter; both search methods send SEARCH_DESC.
	 */
	String SEARCH_ASC = "1";
	String SEARCH_DESC = "0";

	private SearchAllTask mSearchTask = null;
	private SearchShopTask mSearchStoresTask = null;

	/**
	 * All results loaded so far for the current keyword; replaced by a new array whenever paging
	 * resets to page 1.
	 */
	private JSONArray jsonArray = new JSONArray();
	/**
	 * 1-based page number. It is incremented before a pull-to-refresh load and stepped back when
	 * that load returns nothing or an error.
	 */
	private int page = 1;
	private int pageSize = 20;
	private String keyWord = "";

	/**
	 * 2277 and 2278 both carry a JSON reply, while 0 and 155 only end the request. The finally
	 * block always clears both tasks and the refresh and loading indicators, so the next search
	 * can start.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					stopAllTask();
					Toast.makeText(ActSearch.this,
							getString(R.string.common_network_timeout), 0)
							.show();
					break;
				case 2277:
					reflashView(msg.obj);
					break;
				case 2278:
					reflashView(msg.obj);
					break;
				case 155:
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(ActSearch.this,
						getString(R.string.common_network_timeout), 0)
						.show();
				e.printStackTrace();

			} finally {
				stopAllTask();
			}
		};

		// Only "1000" counts as success. If TotalCount is positive but Data is empty, the
		// requested page is past the end, so page steps back (e.g. 3 becomes 2, and the next pull
		// asks for 3 again). Non-empty pages are appended, and the full accumulated array goes to
		// the adapter.
		private void reflashView(Object obj) {
			try {
				JSONObject json = new JSONObject(obj.toString());
				String code = json.getString("ResultCode");
				int totalCount = json.getInt("TotalCount");
				if (TextUtils.equals(code, "1000")) {
					if (totalCount > 0) {
						JSONArray temp = json.getJSONArray("Data");
						if (temp != null && temp.length() <= 0) {
							// 分页超出总页数
							if (page > 1) {
								page--;
							}

						} else {
							for (int i = 0; i < temp.length(); i++) {
								jsonArray.put(temp.getJSONObject(i));
							}
							mAdapter.addJsonArray(jsonArray);
						}
					} else {
						// When the total is zero, the adapter gets the current, possibly empty,
						// array and the server's message is shown.
						mAdapter.addJsonArray(jsonArray);
						UiUtils.ToastMessage(ActSearch.this,
								json.getString("Message"));
					}
				} else {
					// On an error code the page advance is undone, the message shown and the
					// search box cleared.
					if (page > 1) {
						page--;
					}
					mSearchGridView.onRefreshComplete();
					UiUtils.ToastMessage(ActSearch.this,
							json.getString("Message"));
					mSearchEdit.setText("");
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(ActSearch.this, "数据解析异常");
				stopAllTask();
				e.printStackTrace();
			} finally {
				stopAllTask();
			}
		}

		// A null task field is what lets onSearchHttp or onSearchShop start a new request, so both
		// are cancelled and nulled here along with the indicators.
		private void stopAllTask() {
			mSearchGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
			if (mSearchTask != null) {
				mSearchTask.cancel(true);
				mSearchTask = null;
			}
			if (mSearchStoresTask != null) {
				mSearchStoresTask.cancel(true);
				mSearchStoresTask = null;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_search, TypefaceHelper.FONT_NORMAL));
		mSearchGridView = (PullToRefreshGridView) findViewById(R.id.gv_search_result);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		// For type "1", keyWord from the intent is the fixed search term shown in the disabled
		// box.
		searchType = getIntent().getStringExtra("type");
		keyWord = getIntent().getStringExtra("keyWord");
		if (TextUtils.equals(searchType, "2")) {
			mSearchEdit.setHint("搜索店铺商品");
		} else if (TextUtils.equals(searchType, "1")) {
			mSearchEdit.setText(keyWord);
			mSearchEdit.setEnabled(false);
			findViewById(R.id.search_btn).setVisibility(View.INVISIBLE);
			mSearchEdit.setTextColor(Color.WHITE);
			mSearchEdit.setTextSize(18);
			mSearchEdit.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mSearchEdit.setHint("搜索优码客商品");
		}
		mSearchGroup = (RadioGroup) findViewById(R.id.search_group);
		mSearchGroup.setOnCheckedChangeListener(this);
		mSearchGridView.setOnItemClickListener(this);
		// Any editor action, such as the keyboard's search key, runs a fresh search from page 1.
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				onSearch(false);
				return true;
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();

			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch(false);
			}
		});

		mAdapter = new SearchAdapter(this);
		// Only pulling from the end is enabled, so a refresh only ever loads more pages.
		mSearchGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mSearchGridView.getRefreshableView().setAdapter(mAdapter);
		mSearchGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// page is advanced before onSearch(true); onSearch steps it back if the box is
				// empty.
				page++;
				onSearch(true);
			}
		});

		// Type "1" searches immediately, since the user cannot edit the keyword.
		if (TextUtils.equals(searchType, "1")) {
			onSearch(false);
		}
	}

	/**
	 * 判断搜索的是商品还是商铺
	 */
	private void onSearch(boolean isBool) {

		// isBool is true for a pull-to-refresh page load. Type "1" always searches all goods with
		// the intent keyword. For other types, an empty box only shows a hint, and undoes the page
		// advance on a pull. A page load whose box text differs from the last keyword restarts at
		// page 1, so results for different keywords are never mixed.
		if (TextUtils.equals(searchType, "1")) {
			mSearchEdit.setHint(keyWord);
			if (isBool == false) {
				page = 1;
				jsonArray = new JSONArray();
			}
			onSearchHttp();
		} else {
			if (TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
				UiUtils.ToastMessage(this, getString(R.string.search_hit));
				if (isBool) {
					page--;
					mSearchGridView.onRefreshComplete();
				}
			} else {
				if (isBool) {
					// 分页查询
					if (!TextUtils.equals(keyWord, mSearchEdit.getText().toString().trim())) {
						page = 1;
						jsonArray = new JSONArray();
					}
					keyWord = mSearchEdit.getText().toString().trim();

				} else {
					keyWord = mSearchEdit.getText().toString().trim();
					// 重置分页
					page = 1;
					jsonArray = new JSONArray();
				}

				if (TextUtils.equals(searchType, "2")) {
					onSearchShop();

				} else {
					onSearchHttp();
				}

			}
		}

	}

	/**
	 * 搜索全部
	 */
	private void onSearchHttp() {
		LoadingDialog.showProgressDialog(this, handler);
		// Only one search of each kind runs at a time. While one is pending, a new request just
		// closes the indicators again.
		if (mSearchTask == null) {
			mSearchTask = new SearchAllTask(this, handler);
			String[] params = { keyWord, String.valueOf(page),
					String.valueOf(pageSize), SEARCH_DESC };
			mSearchTask.execute(params);
		} else {
			mSearchGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}

	}

	/**
	 * 搜索商铺
	 */
	private void onSearchShop() {
		LoadingDialog.showProgressDialog(this, handler);
		if (mSearchStoresTask == null) {
			mSearchStoresTask = new SearchShopTask(this, handler);
			String[] params = { keyWord, String.valueOf(page),
					String.valueOf(pageSize), SEARCH_DESC };
			mSearchStoresTask.execute(params);
		} else {
			mSearchGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}

	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choosing any of the three tabs clears the results and runs a fresh search from page 1.
		jsonArray = new JSONArray();
		switch (checkedId) {
		case R.id.radio_rebates:
			((RadioButton) findViewById(R.id.radio_rebates)).setChecked(true);
			page = 1;
			onSearch(false);
			break;
		case R.id.radio_sales:
			((RadioButton) findViewById(R.id.radio_sales)).setChecked(true);
			page = 1;
			onSearch(false);
			break;
		case R.id.radio_price:
			((RadioButton) findViewById(R.id.radio_price)).setChecked(true);
			page = 1;
			onSearch(false);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are JSONObjects. A missing "id" is only logged, and the detail screen still starts
		// without the extra.
		JSONObject item = (JSONObject) mAdapter.getItem(position);
		Intent intent = new Intent(this, ActGoodsDetail.class);
		try {
			intent.putExtra("id", item.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}
}
