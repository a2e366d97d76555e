/*
 * Shows the previous day's store sales ranking in a list. initValue sends yesterday's time to
 * GetSalesOrderAsyncTask, and the reply returns to handler. There, what 36 goes to reflashOrder,
 * which stores Data.countOrderList in jsonArray and attaches a fresh ListAdapter that reads that
 * array; the other handled codes just stop the task. Each row shows rank, store name, sales and
 * count, with the rank cell colored in bands of five places. Tapping a row opens
 * GoodsDetailMoreActivity on the store's storeurl.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetSalesOrderAsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.FontManager;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.MUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class SalesOrderActivity extends BaseActivity {
	private ListView listview;
	// Ranking rows; stays null until the first successful reply, and ListAdapter reads it
	// directly, so the adapter is only created after it is set.
	private JSONArray jsonArray;
	private ListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_sales_order, TypefaceHelper.FONT_NORMAL));
		setToolBar2(getString(R.string.n_sales_order));
		initView();
		initValue();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject object;
				try {
					// getItem returns null when the row cannot be read; the resulting exception is
					// caught and nothing opens.
					object = (JSONObject) mAdapter.getItem(position);
					Intent webIntent = new Intent();
					webIntent.setClass(SalesOrderActivity.this,
							GoodsDetailMoreActivity.class);
					webIntent.putExtra("url", object.getString("storeurl"));
					startActivity(webIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initValue() {
		// 24 * 60 * 60 * 1000 is 86,400,000 ms (which fits in an int), one day before now, so the
		// request covers yesterday.
		String day = MUtil.getStringTime(new Date().getTime() - 24 * 60 * 60 * 1000);
		LoadingDialog.showProgressDialog(this, handler);
		salesOrderAsyncTask = new GetSalesOrderAsyncTask(this, handler);
		salesOrderAsyncTask.execute(day);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			// Checked on every reply, so this toast appears whenever the device is not on Wi-Fi,
			// even when the data loaded.
			if (!HttpUtil.isWiFiActive(SalesOrderActivity.this)) {
				Toast.makeText(SalesOrderActivity.this, getString(R.string.Default_check_net_conact),
						Toast.LENGTH_SHORT).show();
			}
			// A missing obj becomes an empty string, which makes the JSON parse in reflashOrder
			// fail and fall into its catch.
			String info = (msg.obj == null ? "" : msg.obj.toString());
			switch (msg.what) {
			case 0:
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(SalesOrderActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			case 155:
				stopAllTask();
				break;
			case 36:
				reflashOrder(info);
				break;
			case 1036:
				stopAllTask();
				break;
			default:
				break;
			}
		};
	};

	private void reflashOrder(String json) {
		JSONObject j;
		try {
			j = new JSONObject(json);
			// Any ResultCode other than 1000 shows the server Message and leaves the current list
			// untouched.
			if (!j.getString("ResultCode").equals("1000")) {
				Toast.makeText(this, j.getString("Message"), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				jsonArray = j.getJSONObject("Data").getJSONArray(
						"countOrderList");
				// A new adapter is attached on each success; it reads the jsonArray just assigned.
				mAdapter= new ListAdapter(this);
				listview.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SalesOrderActivity.this,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still running once the activity is being destroyed.
		stopAllTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position instead.
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;
			// View holder: the layout is inflated and fonts are set only for new views; recycled
			// views reuse the ItemView stored in their tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater
						.inflate(R.layout.item_sales_order, null);
				itemView.tv_order = (TextView) convertView
						.findViewById(R.id.tv_order);
				FontManager.setFont(itemView.tv_order,
						SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				itemView.tv_sale_money = (TextView) convertView
						.findViewById(R.id.tv_sale_money);
				FontManager.setFont(itemView.tv_sale_money,
						SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_sales_num = (TextView) convertView
						.findViewById(R.id.tv_sales_num);
				FontManager.setFont(itemView.tv_sales_num,
						SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			JSONObject json;
			try {
				json = jsonArray.getJSONObject(position);
				
				// The rank cell color depends on position, with position 0 being the top entry.
				itemView.tv_order.setBackgroundColor(getResources().getColor(getColorByPosition(position)));
				itemView.tv_order.setText(" " + json.getString("salesorder"));
				itemView.tv_name.setText(" " + json.getString("storeName"));
				itemView.tv_name.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
				itemView.tv_name
						.setGravity(Gravity.LEFT);
				itemView.tv_sale_money.setText(" " + json.getString("sales"));
				String sales_num = json.getString("moneyCount");
				// Example: a moneyCount of 125.00 becomes 125, while other decimals such as 125.50
				// are left as they are.
				if (sales_num.contains(".00")) {// 捨棄小數點
					sales_num = sales_num.replace(".00", "");
				}
				itemView.tv_sales_num.setText(" " + sales_num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ItemView {
			TextView tv_order;
			TextView tv_name;
			TextView tv_sale_money;
			TextView tv_sales_num;
		}
		
		// 每五名换一种背景色
		private int getColorByPosition(int position){
			// Integer division groups ranks by five: positions 0 to 4 are red, 5 to 9 yellow, 10
			// to 14 green, 15 to 19 blue, and 20 onward fall to the default dark blue.
			int times=position/5;
			int resColor=R.color.bg_dkblue;;
			switch (times) {
			case 0:
				resColor=R.color.bg_red;
				break;
			case 1:
				resColor=R.color.bg_yellow;
				break;
			case 2:
				resColor=R.color.bg_green;
				break;
			case 3:
				resColor=R.color.bg_blue;
				break;
			default:
				break;
			}
			return resColor;
		}
	}

	// The running request, or null when there is none; stopAllTask cancels and clears it.
	private GetSalesOrderAsyncTask salesOrderAsyncTask = null;

	private void stopAllTask() {
		if (salesOrderAsyncTask != null) {
			salesOrderAsyncTask.cancel(true);
			salesOrderAsyncTask = null;
		}
	}
}
