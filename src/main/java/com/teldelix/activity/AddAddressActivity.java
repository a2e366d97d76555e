/*
 * Fills an address form from the caller's extras, checks the required fields and sends every value
 * to EditBookTask. Values the user cannot edit pass through unchanged from the extras, or as empty
 * strings when missing: the address id, the payer's name and phone, and the province, city and
 * area codes. The handler clears the task slot on every reply, so a failed save can be retried. On
 * success the raw reply goes back to the caller and the screen closes.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.EditBookTask;

import org.json.JSONObject;

/**
 * 新增/编辑收货地址: a form filled from the extras (empty for a new address, consignee_id "").
 * Saved through EditBookTask; the caller gets RESULT_OK with the reply as the extra "address".
 */
@SuppressLint("HandlerLeak")
public class AddAddressActivity extends BaseActivity {
	private EditText et_name, et_tel, et_province, et_city, et_area, et_address, et_zip;
	private CheckBox cb_default;
	private EditBookTask editBookTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		mContext = this;
		Intent intent = getIntent();
		setToolBar(getString(intent.getBooleanExtra("isEdit", false) ? R.string.address_edit : R.string.address_add));
		et_name = fill(R.id.et_receive_name, intent.getStringExtra("receiveUserName"));
		et_tel = fill(R.id.et_receive_tel, intent.getStringExtra("receiveUserTel"));
		et_province = fill(R.id.et_province, intent.getStringExtra("provice"));
		et_city = fill(R.id.et_city, intent.getStringExtra("city"));
		et_area = fill(R.id.et_area, intent.getStringExtra("deliveryArea"));
		et_address = fill(R.id.et_address, intent.getStringExtra("deliveryAddress"));
		et_zip = fill(R.id.et_zip, intent.getStringExtra("deliveryZip"));
		cb_default = (CheckBox) findViewById(R.id.cb_default);
		// isdefult 1 checks the box; any other value, or a missing extra, leaves it unchecked.
		cb_default.setChecked(intent.getIntExtra("isdefult", 0) == 1);
		findViewById(R.id.btn_save_address).setOnClickListener(this);
	}

	/**
	 * Finds the field and sets its text, returning the field so each assignment above fits on one
	 * line.
	 */
	private EditText fill(int id, String text) {
		EditText editText = (EditText) findViewById(id);
		editText.setText(text);
		return editText;
	}

	@Override
	public void onClick(android.view.View v) {
		// Ignores the tap while a save is pending, so a double tap sends one request.
		if (v.getId() != R.id.btn_save_address || editBookTask != null) {
			return;
		}
		// Name, phone, province, city and street are required; area and zip may stay empty.
		for (EditText required : new EditText[] {et_name, et_tel, et_province, et_city, et_address}) {
			// Fields are checked in form order, so with both name and city empty the focus goes to
			// the name.
			if (required.getText().toString().trim().length() == 0) {
				required.requestFocus();
				Toast.makeText(mContext, getString(R.string.address_fill_all), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Intent intent = getIntent();
		LoadingDialog.showProgressDialog(mContext, handler);
		editBookTask = new EditBookTask(mContext, handler);
		// The default flag is sent as "1" or "0", typed fields are sent trimmed, and each region
		// code follows its name.
		editBookTask.execute(extra(intent, "consignee_id"), extra(intent, "pay_username"),
				extra(intent, "pay_usertel"), cb_default.isChecked() ? "1" : "0", text(et_name), text(et_tel),
				text(et_province), extra(intent, "provicecode"), text(et_city), extra(intent, "citycode"),
				text(et_area), extra(intent, "deliveryAreacode"), text(et_address), text(et_zip));
	}

	/** An extra the caller may leave out (VisitConfirmOrderActivity sends only the address JSON), as "". */
	private static String extra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		return value == null ? "" : value;
	}

	private static String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			editBookTask = null;
			try {
				switch (msg.what) {
				case 192:// 保存成功
					Intent data = new Intent();
					// The whole reply text is returned to the caller, not a parsed field.
					data.putExtra("address", msg.obj.toString());
					setResult(RESULT_OK, data);
					finishWithAnim();
					break;
				case 193:// 保存失败
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A failure reply that cannot be parsed is only logged; by then the dialog is
				// closed and the task slot is free.
				e.printStackTrace();
			}
		}
	};
}
