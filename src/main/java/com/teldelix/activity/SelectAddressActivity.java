/*
 * Lists the user's saved addresses and returns the tapped one to the caller. onCreate binds the
 * inner adapter to the list and starts GetAddressListTask. The handler replaces addressJsonArray
 * with the response's Data and notifies the adapter. The adapter reads that outer field on every
 * call, so the new array shows at once. A tap puts the row's JSON text in the result intent and
 * finishes.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetAddressListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择收货地址: the saved addresses, the one of the extra "AddressId" marked. A tap returns
 * RESULT_OK with that address as JSON in the extra "address".
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class SelectAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	// Starts empty, so the list shows nothing until the response arrives; the handler replaces it
	// rather than appending.
	private JSONArray addressJsonArray = new JSONArray();
	private AddressAdapter adapter = new AddressAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		mContext = this;
		setToolBar(getString(R.string.address_select));
		ListView lv_address = (ListView) findViewById(R.id.lv_address);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(this);
		LoadingDialog.showProgressDialog(mContext, handler);
		// The task gets one argument, an empty string.
		new GetAddressListTask(mContext, handler).execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// toString() gives the address as JSON text; the caller has to parse it again.
		data.putExtra("address", adapter.getItem(position).toString());
		setResult(RESULT_OK, data);
		finishWithAnim();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				// 188 carries the address list, 189 an error message and 0 a timeout; any other
				// code only dismisses the dialog.
				if (msg.what == 188) {// 获取地址成功
					// A missing Data key throws JSONException and ends in the timeout toast.
					addressJsonArray = new JSONObject(msg.obj.toString()).getJSONArray("Data");
					adapter.notifyDataSetChanged();
				} else if (msg.what == 189) {
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressJsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// optJSONObject returns null for an index out of range or an entry that is not an
			// object.
			return addressJsonArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are safe to reuse because every field, including the marker, is set on
			// each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_address, null);
			}
			JSONObject json = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(json.optString("receiveUserName") + "  " + json.optString("receiveUserTel"));
			((TextView) convertView.findViewById(R.id.tv_address)).setText(json.optString("provice") + json.optString("city")
					+ json.optString("deliveryArea") + json.optString("deliveryAddress"));
			// optString never returns null, so when the "AddressId" extra is absent, equals(null)
			// is false and no row is marked.
			convertView.findViewById(R.id.tv_selected).setVisibility(
					json.optString("consignee_id").equals(getIntent().getStringExtra("AddressId")) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
