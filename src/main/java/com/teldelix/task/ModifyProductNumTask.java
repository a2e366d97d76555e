/*
 * Changes a product's quantity in the shopping cart, taking product id, change type and SKU as
 * params 0, 1 and 2. A ResultCode of "1000" posts 186 and any other code posts 187, both with the
 * raw reply. A failed request, or a reply that is not JSON with that key, posts 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProductNumTask extends PublicAsyncTask {

	public ModifyProductNumTask(Context context, Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// 上传参数
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("productId", params[0]);
			hm.put("type", params[1]);
			hm.put("skuid", params[2]);

			// 访问ProductServer的修改商品数量接口
			result = HttpUtil.getHttp("/ProductServer/ShopCart/ModifyPrpductNum", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The base onPostExecute has an empty body, so this call does not change the result path.
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("ResultCode").equals("1000")) { // 成功
					sendMessage(186, result, 0,
							0);
				} else { // 失败
					sendMessage(187, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
