/*
 * Shows a list of customers loaded by a background task, lets the user search them by name, and
 * lets the user set each customer's level with a spinner on each row. Each of the three tasks
 * reports back through the shared handler. The handler dismisses the loading dialog, clears the
 * finished task's field and passes the response string to the matching handle method. Those
 * methods parse the JSON, swap the rows into MyListAdapter or toast the server message, and end
 * with stopAllTask. Binding a row installs a fresh spinner adapter and a listener that saves a
 * level only when the user changes the selection.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCustomerListTask;
import com.teldelix.task.SaveCustomerLevelTask;
import com.teldelix.task.SearchCustomerListTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CustomerActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	/**
	 * Each task field is non-null only while that task is pending. The run methods use it to
	 * refuse a second start, and the handler or stopAllTask sets it back to null.
	 */
	private GetCustomerListTask getCustomerListTask = null;
	private SearchCustomerListTask searchCustomer = null;
	private SaveCustomerLevelTask saveCustomerLevelTask = null;

	/**
	 * Rows from the last load or search. The spinner listener reads its length to spot the last
	 * row, while MyListAdapter keeps its own reference set through changeData.
	 */
	private JSONArray jsonArray;
	private MyListAdapter customerAdapter = null;

	private LinearLayout ll_null; 
	private TextView tv_none_tip;
	
	private SearchView sv_search;
	
	/**
	 * Maps spinner position to the level sent to the server: 0 sends 5, 1 sends 2 and 2 sends 1.
	 * getView applies the reverse mapping when binding.
	 */
	private int []level = {5,2,1};
	private String []mStringArray;
	private ArrayAdapter<String> mAdapter;
	/**
	 * True while rows are being bound after a load or search. The listener of the last row sets it
	 * to false.
	 */
	private boolean initial= true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		initTopView();
		initView();
		initValue();
	}
	@Override
	protected void initTopView() {
		setToolBar2(getString(R.string.fragment_mysales_customer));
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		jsonArray = new JSONArray();
		customerAdapter = new MyListAdapter(this, jsonArray);
		listview.setAdapter(customerAdapter);
		
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		tv_none_tip = (TextView) findViewById(R.id.tv_none_tip);
			
		sv_search = (SearchView) findViewById(R.id.sv_search);
		sv_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Typing only logs; no search runs until the query is submitted.
			@Override
			public boolean onQueryTextChange(String arg0) {
				Log.i("zy", "zy TextChange query content =" + arg0);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				Log.i("zy", "zy submit query content =" + arg0);
				CustomerActivity.this.runSearchCustomerListTask(arg0);
				return true;
			}
		});
		mStringArray = getResources().getStringArray(R.array.level_string_array);   
	}

	private void initValue() {
		// The dialog shown here is dismissed by the handler when the first message for this load
		// arrives.
		initial = true;
		LoadingDialog.showProgressDialog(this, handler);
		runGetCustomerListTask();
	}
	
	private void runGetCustomerListTask() {
		// The null check keeps at most one list load running. The handler sets the field back to
		// null before handling the result.
		if (getCustomerListTask == null) {
			getCustomerListTask = new GetCustomerListTask(this, handler);
			getCustomerListTask.execute("");
		}
	}
	/**
	 * Sends the customer id and level as two string parameters. While a save is pending no second
	 * save starts, though the dialog is still shown.
	 */
	private void runSaveCustomerLevelTask(int customerid, int level) {
		LoadingDialog.showProgressDialog(this,handler);
		if (saveCustomerLevelTask == null) {
			saveCustomerLevelTask = new SaveCustomerLevelTask(this, handler);
			String params[] = {String.valueOf(customerid), String.valueOf(level)};
			saveCustomerLevelTask.execute(params);
		}
	}

	private void runSearchCustomerListTask(String name){
		LoadingDialog.showProgressDialog(this,handler);
		// As with the other run methods, a submit made while a search is pending does not start a
		// new search.
		if (searchCustomer == null) {
				searchCustomer = new SearchCustomerListTask(this, handler);
				String params[] = {name};
				searchCustomer.execute(params);
			}
	}
	/**
	 * Dismisses the dialog, cancels every task still held and sets each field to null so the run
	 * methods can start again. Each handle method calls this in finally, so any result also
	 * cancels whatever other task is still running.
	 */
	private void stopAllTask() {
		LoadingDialog.dismissProgressDialog();
		if (getCustomerListTask != null) {
			getCustomerListTask.cancel(true);
			getCustomerListTask = null;
		}
		if (searchCustomer != null) {
			searchCustomer.cancel(true);
			searchCustomer = null;
		}
		if (saveCustomerLevelTask != null) {
			saveCustomerLevelTask.cancel(true);
			saveCustomerLevelTask = null;
		}
	}
	  
	  protected void handleSaveCustomLevel(String data) {
			try {
				JSONObject json = new JSONObject(data);
				// A missing ResultCode or Message key throws JSONException and leads to the
				// parse-error toast. Only the code 1000 counts as success.
				String ResultCode = json.getString("ResultCode");
				String message = json.getString("Message");
				if (TextUtils.equals(ResultCode, "1000")) {
					UiUtils.ToastMessage(this, "成功标记等级");
				} else {
					UiUtils.ToastMessage(this, message);
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(this, "数据解析异常。");
				e.printStackTrace();
			} finally {
				this.stopAllTask();
			}
		}



	protected void handleSearchCustomer(String data) {
		// Set here so the empty view reads as a search with no match rather than an empty customer
		// list.
		tv_none_tip.setText(getString(R.string.search_no_client));
		// New rows are about to be bound, so the initial flag is set again until the last row
		// reports.
		initial = true;
		try {
			if (TextUtils.isEmpty(data)) {
				ll_null.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				JSONObject json = new JSONObject(data);
				String ResultCode = json.getString("ResultCode");
				String message = json.getString("Message");
				if (TextUtils.equals(ResultCode, "1000")) {
					// Unlike handleGetCustomer, no TotalCount is read; only the Data length
					// decides between the list and the empty view.
					jsonArray = json.getJSONArray("Data");
					if(jsonArray.length() > 0){
						ll_null.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						customerAdapter.changeData(jsonArray);
						customerAdapter.notifyDataSetChanged();
					} else {
						ll_null.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}
				} else {
					ll_null.setVisibility(View.VISIBLE);  
					listview.setVisibility(View.GONE);
					UiUtils.ToastMessage(this, message);
				}
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(this, "数据解析异常。");
			e.printStackTrace();
		} finally {
			this.stopAllTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Binds each JSONObject of its own jsonArray reference to a row. Callers swap that reference
	 * with changeData and must then call notifyDataSetChanged.
	 */
	@SuppressLint("InflateParams")
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		JSONArray jsonArray;

		public MyListAdapter(Context context, JSONArray mjsonArray) {
			layoutInflater = LayoutInflater.from(context);
			jsonArray = mjsonArray;
		}

		public void changeData(JSONArray newdata) {
			jsonArray = newdata;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the element at position is missing or is not a JSON object.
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemView itemView;
			// Rows are recycled. A new view has its children looked up and given fonts once, then
			// kept in an ItemView tag; a recycled view reuses them.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_customer,
						null);
				itemView.tv_consignee = (TextView) convertView
						.findViewById(R.id.tv_consignee);
				itemView.tv_phoneNumber = (TextView) convertView
						.findViewById(R.id.tv_phoneNumber);
				itemView.tv_deliveryAddress = (TextView) convertView
						.findViewById(R.id.tv_deliveryAddress);
				itemView.mSpinner = (Spinner) convertView
						.findViewById(R.id.spinner);

				FontManager.setFont(itemView.tv_consignee, CustomerActivity.this, "fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_phoneNumber, CustomerActivity.this, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_deliveryAddress, CustomerActivity.this, "fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				JSONObject json = jsonArray.getJSONObject(position);
				// A missing key throws here, and the catch returns the view with whatever the
				// recycled row last showed.
				String level = json.getString("CustLevel");
				final int id = json.getInt("id");
				
				String consignee =json.getString("consignee");
				// org.json's getString turns a JSON null into the text "null", so that text is
				// treated like an empty name.
				if(TextUtils.isEmpty(consignee) || TextUtils.equals(consignee, "null")){
					itemView.tv_consignee.setText("无姓名");
				}else{
					itemView.tv_consignee.setText(consignee);
				}

				itemView.tv_phoneNumber.setText(""+ json.getString("phoneNumber"));
				itemView.tv_deliveryAddress.setText(""+json.getString("deliveryAddress"));
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CustomerActivity.this,CustomerInfoActivity.class);
						intent.putExtra("customerid", id);
						startActivity(intent);
					}
				});

				// The listener of the customer this row showed before must not hear the new
				// customer's selection.
				itemView.mSpinner.setOnItemSelectedListener(null);
				// A new adapter per row resets the spinner, so the selection below is applied to a
				// fresh adapter. The shared mAdapter field ends up holding the adapter of the last
				// row bound.
				mAdapter = new SpinnerArrayAdapter(CustomerActivity.this, mStringArray);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				itemView.mSpinner.setAdapter(mAdapter);
				
				// Example: CustLevel "2" selects position 1, and level[1] maps back to 2 when
				// saved.
				if(level.equals("2")){
					itemView.mSpinner.setSelection(1);
				}else if(level.equals("1")){
					itemView.mSpinner.setSelection(2);
				}else if(level.equals("5") || TextUtils.isEmpty(level) || TextUtils.equals(level, "null")){
					itemView.mSpinner.setSelection(0);
				}
				ItemSelectedListenerImpl listener = new ItemSelectedListenerImpl(id , position);
				// Recording the selection just set lets the listener ignore the callback the
				// spinner fires for it. Example: CustLevel "1" selects position 2, so boundposi is
				// 2, and only a later pick of 0 or 1 sends a save.
				listener.boundposi = itemView.mSpinner.getSelectedItemPosition();
				itemView.mSpinner.setOnItemSelectedListener(listener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ItemView {
			TextView tv_consignee;
			TextView tv_phoneNumber;
			TextView tv_deliveryAddress;
			Spinner mSpinner;
		}
	}
	
	private void handleGetCustomer(String data) {
		try {
			// An empty response shows the empty view without a toast.
			if (TextUtils.isEmpty(data)) {
				ll_null.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				JSONObject json = new JSONObject(data);
				String ResultCode = json.getString("ResultCode");
				String message = json.getString("Message");
				// TotalCount is required. When it is zero or less, the Data array is not read and
				// the empty view is shown.
				int TotalCount = json.getInt("TotalCount");
				if (TextUtils.equals(ResultCode, "1000")) {
					if(TotalCount > 0){
						jsonArray = json.getJSONArray("Data");
						if(jsonArray.length() > 0){
							ll_null.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							customerAdapter.changeData(jsonArray);
							customerAdapter.notifyDataSetChanged();
						} else {
							ll_null.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					}else {
						ll_null.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}
				} else {
					ll_null.setVisibility(View.VISIBLE);  
					listview.setVisibility(View.GONE);
					UiUtils.ToastMessage(this, message);
				}
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(this, "数据解析异常。");
			e.printStackTrace();
		} finally {
			this.stopAllTask();
		} 
	}
	

	@Override
	protected void onDestroy() {
		// The background is destroyed before super.onDestroy, and pending tasks are cancelled
		// after it.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();

	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
	
	Handler handler = new Handler() {
		// Every message first dismisses the loading dialog, whichever task sent it.
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(CustomerActivity.this, CustomerActivity.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			// The field is cleared before handling, so the stopAllTask call inside the handle
			// method does not cancel the finished task, and a new load can start.
			case 14:
				getCustomerListTask = null;
				String data = msg.obj.toString();
				handleGetCustomer(data);
				break;
			// Only cancels the tasks; no toast or list change.
			case 155:
				stopAllTask();
				break;
			case 1011:
				searchCustomer = null;
				handleSearchCustomer(msg.obj.toString());
				break;
			case 1012:
				saveCustomerLevelTask = null;
				handleSaveCustomLevel(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Builds the level spinner's views from the level strings at 16sp in the app color. The closed
	 * view also gets the blue border background.
	 */
	class SpinnerArrayAdapter extends ArrayAdapter<String> {  
        private Context mContext;  
        private String[] mStringArray;  
  
        public SpinnerArrayAdapter(Context context, String[] stringArray) {  
            super(context, android.R.layout.simple_spinner_item, stringArray);  
            mContext = context;  
            mStringArray = stringArray;  
        }  
  
        // Affects opened state of the spinner  
        @Override  
        public View getDropDownView(int position, View convertView, ViewGroup parent) {  
            if (convertView == null) {  
                LayoutInflater layoutInflator = LayoutInflater.from(mContext);  
                convertView = layoutInflator.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);  
            }  
  
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
            tv.setText(mStringArray[position]);  
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);  
            tv.setTextColor(CustomerActivity.this.getResources().getColor(R.color.teldelix));  
  
            return convertView;  
        }  
  
        // Affects default (closed) state of the spinner  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            if (convertView == null) {  
                LayoutInflater layoutInflator = LayoutInflater.from(mContext);  
                convertView = layoutInflator.inflate(android.R.layout.simple_spinner_item, parent, false);  
            }  
  
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
            tv.setText(mStringArray[position]);  
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);  
            tv.setBackgroundResource(R.drawable.blue_border);
            tv.setTextColor(CustomerActivity.this.getResources().getColor(R.color.teldelix));
            return convertView;  
        }  
	}  
	
	/**
	 * One instance per bound row, holding that row's customer id and its position in the list.
	 */
	private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {  
		private int customerid;
		private int dataposi;
		private int boundposi = -1;
		
		public ItemSelectedListenerImpl(int id, int position) {
			this.customerid = id;
			this.dataposi = position;
		}

		@Override  
        public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {  
			// Selecting an adapter fires this callback while rows are bound, so a save is sent
			// only when the selection differs from the one set when the row was bound.
			if(position != boundposi){
				// Example: picking position 1 saves level 2 for this customer. boundposi follows
				// the choice so the next comparison uses it.
				runSaveCustomerLevelTask(customerid, level[position]);
				boundposi = position;
			}
			// Runs when this listener belongs to the last row of the activity's jsonArray.
			// dataposi becomes -1 so this listener sets initial to false at most once.
			if(dataposi == (jsonArray.length()-1)){
				initial = false;
				dataposi = -1;
			}
			System.out.println("选中了:"+mStringArray[position]+" initial = "+initial);
        }  
  
        @Override  
        public void onNothingSelected(AdapterView<?> arg0) {  
  
        }  
    }  
}
