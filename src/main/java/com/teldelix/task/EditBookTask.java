/*
 * Saves a delivery-address record. doInBackground maps fourteen positional execute arguments onto
 * server fields, and onPostExecute sends 192 for ResultCode "1000", 193 for other codes, and 0 for
 * no response or unreadable JSON.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EditBookTask extends PublicAsyncTask {
	public EditBookTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Arguments must come in this order: consignee id, payer name, payer phone, default flag,
	 * receiver name, receiver phone, province and its code, city and its code, area and its code,
	 * street address, zip. Fewer than fourteen, or a default flag that is not an integer, throws
	 * and leaves result null.
	 */
	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("consignee_id", param[0]);
			map.put("pay_username", param[1]);
			map.put("pay_usertel", param[2]);
			// Only this field is sent as a number. For example "1" becomes Integer 1, while "yes"
			// throws NumberFormatException.
			map.put("isdefult", Integer.parseInt(param[3]));
			map.put("receiveUserName", param[4]);
			map.put("receiveUserTel", param[5]);
			map.put("provice", param[6]);
			map.put("provicecode", param[7]);
			map.put("city", param[8]);
			map.put("citycode", param[9]);
			map.put("deliveryArea", param[10]);
			map.put("deliveryAreacode", param[11]);
			map.put("deliveryAddress", param[12]);
			map.put("deliveryZip", param[13]);
			result = HttpUtil.getHttp("/StoreServer/Store/EditBook", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("ResultCode").equals("1000")) {// 获取成功
					sendMessage(192, result, 0, 0);
				} else {
					sendMessage(193, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
