/*
 * Lets the user pick a bank card from a list fetched at start, or add one through a number and
 * password form, and returns the picked card as the "card" result extra. The screen swaps between
 * the list, empty and add views by changing the visibility of ll_card, ll_none, lv_card and
 * ll_add. onClick and onBackPressed make these swaps. GrainCardAsyncTask and BindCardAsyncTask
 * both post to handler, which dismisses the loading dialog, sends what 225 to refreshList and what
 * 224 to refreshAdd, and then cancels both tasks. The value array holds the cards and is shared
 * with the CardAdapter.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.CardAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.BindCardAsyncTask;
import com.teldelix.task.GrainCardAsyncTask;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardActivity extends BaseActivity {
	private LinearLayout ll_add;
	private LinearLayout ll_card;
	private LinearLayout ll_none;
	private LinearLayout ll_back;
	private LinearLayout ll_top;
	private TextView tv_title;

	private TextView tv_confirm;
	private TextView tv_nocard;
	private ImageView iv_nocard;
	private PullToRefreshListView lv_card;
	private ListView lv_list;

	private EditText et_number;
	private EditText et_pwd;

	private CardAdapter adapter;
	/**
	 * Null until a list or an added card arrives; refreshAdd builds it when it is null or empty.
	 */
	private JSONArray value = null;
	// 选中的卡
	private String CARD_USED = "";
	// 界面任务
	private BindCardAsyncTask bindCardAsyncTask = null;
	private GrainCardAsyncTask grainCardAsyncTask = null;

	/**
	 * Any exception while parsing a reply, such as a missing "ResultCode" key, ends in the timeout
	 * toast.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				// 1.添加银行卡绑定
				case 224:
					refreshAdd(msg.obj);
					break;
				// 2.获取银行卡绑定
				case 225:
					refreshList(msg.obj);
					break;

				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				// Both task fields are cancelled and nulled after every message, whichever task
				// sent it.
				stopAllTask();
			}
		};
	};

	public void onCreate(Bundle savdInstanceState) {
		super.onCreate(savdInstanceState);
		mContext = CardActivity.this;
		setContentView(R.layout.activity_card);
		initView();
		initValue();
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only while the add form is hidden; otherwise it leaves the form
		// for the list, or for the empty view when value holds no cards.
		if (ll_add.getVisibility() == View.GONE)
			super.onBackPressed();
		else {
			if (value != null && value.length() > 0) {
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			} else {
				ll_none.setVisibility(View.VISIBLE);
				lv_card.setVisibility(View.GONE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加银行卡绑定
		case R.id.tv_confirm:
			onAdd();
			break;
		// Tapping ll_card opens the add form and hides the list, the empty view and ll_card
		// itself.
		case R.id.ll_card:
			ll_none.setVisibility(View.GONE);
			lv_card.setVisibility(View.GONE);
			ll_add.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.card_add);
			ll_card.setVisibility(View.GONE);
			break;
		// The tapped view's tag must be a card JSONObject, because onUse casts it.
		case R.id.tv_use:
			onUse(v);
			break;
		case R.id.ll_back:
			// The title is reset before onBackPressed; if the form was already hidden, the
			// activity closes.
			tv_title.setText(R.string.card_title);
			onBackPressed();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so super.onDestroy always runs; for example, lv_list is still
		// null if no list was ever shown, and the loop's NullPointerException is caught.
		try {
			destroyView(findViewById(R.id.tv_nocard));
			destroyView(findViewById(R.id.iv_nocard));
			for (int i = 0; i < lv_list.getChildCount(); i++) {
				destroyView(lv_list.getChildAt(i).findViewById(R.id.iv_image));
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	private void initView() {
		ll_top = (LinearLayout) findViewById(R.id.view_top);
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.card_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		ll_card.setVisibility(View.VISIBLE);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_nocard = (TextView) findViewById(R.id.tv_nocard);
		iv_nocard = (ImageView) findViewById(R.id.iv_nocard);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		lv_card = (PullToRefreshListView) findViewById(R.id.lv_card);
		et_number = (EditText) findViewById(R.id.et_number);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		ll_back.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		FontUtil.changeFonts(ll_card, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_confirm, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(et_number, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_pwd, mContext, "fonts/xiyuan.ttf");
		// The list stays hidden until a reply brings cards.
		lv_card.setVisibility(View.GONE);
	}

	private void initValue() {
		// A missing extra becomes "", so CardAdapter never gets a null selected card.
		CARD_USED = getIntent().getStringExtra("card");
		if (CARD_USED == null) {
			CARD_USED = "";
		}
		LoadingDialog.showProgressDialog(mContext, handler);
		grainCardAsyncTask = new GrainCardAsyncTask(mContext, handler);
		String[] p = null;
		// The fetch takes no arguments, so a null parameter array is passed.
		grainCardAsyncTask.execute(p);

	}

	// 获取银行卡绑定列表
	private void refreshList(Object obj) throws Exception {
		ll_card.setVisibility(View.VISIBLE);
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// A Data value of JSON null is read by getString as the text "null", so
			// {"ResultCode":"1000","Data":null} goes to the Message toast branch instead of the
			// list.
			if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
				JSONArray temp = jo.getJSONArray("Data");
				// Copies the entries into a new array, so value never refers to the parsed temp
				// array.
				value = new JSONArray();
				for (int i = 0; i < temp.length(); i++) {
					jo = temp.getJSONObject(i);
					value.put(jo);
				}

				// value is never null here. For an empty "Data" of "[]", the string length is 2,
				// so the copy runs, value stays empty, and the empty view is shown.
				if (value != null && value.length() > 0) {
					ll_none.setVisibility(View.GONE);
					lv_card.setVisibility(View.VISIBLE);
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					registerForContextMenu(lv_list);
					adapter = new CardAdapter(this, value, CARD_USED);
					lv_card.setAdapter(adapter);
				} else {
					ll_none.setVisibility(View.VISIBLE);
					lv_card.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 添加银行卡绑定
	private void refreshAdd(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// The server's Message is shown whether the add succeeded or not.
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			if (jo.getString("ResultCode").equals("1000")) {
				et_number.setText("");
				et_pwd.setText("");
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
				// With cards already shown, the new card is added to the array the adapter holds;
				// otherwise the adapter is built for the first time, as in refreshList.
				if (value != null && value.length() > 0) {
					value.put(jo.getJSONObject("Data"));
					adapter.value = value;
					adapter.notifyDataSetChanged();
					lv_card.onRefreshComplete();
				} else {
					value = new JSONArray();
					value.put(jo.getJSONObject("Data"));
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					registerForContextMenu(lv_list);
					adapter = new CardAdapter(this, value, CARD_USED);
					lv_card.setAdapter(adapter);
				}
			}
		}

	}

	// 添加银行
	private void onAdd() {
		// Both the number and the password must be non-empty; otherwise only the card_add_error
		// toast is shown.
		if (!(TextUtils.isEmpty(et_number.getText().toString()) || TextUtils.isEmpty(et_pwd.getText().toString()))) {
			LoadingDialog.showProgressDialog(mContext, handler);
			bindCardAsyncTask = new BindCardAsyncTask(mContext, handler);
			String[] p = { et_number.getText().toString(), et_pwd.getText().toString() };
			bindCardAsyncTask.execute(p);
		} else {
			Toast.makeText(mContext, getString(R.string.card_add_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void onUse(View v) {
		JSONObject tag = (JSONObject) v.getTag();
		Intent intent = new Intent();
		// The result carries the tag's toString, which is the card's JSON text.
		intent.putExtra("card", v.getTag().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void stopAllTask() {
		if (bindCardAsyncTask != null) {
			bindCardAsyncTask.cancel(true);
			bindCardAsyncTask = null;
		}
		if (grainCardAsyncTask != null) {
			grainCardAsyncTask.cancel(true);
			grainCardAsyncTask = null;
		}
	}

}
