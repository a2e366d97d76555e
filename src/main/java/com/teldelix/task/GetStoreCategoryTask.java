/*
 * Loads the categories of one store, with flags for its own and referenced categories, and builds
 * the handler Message itself instead of calling sendMessage. Message 270 means ResultCode "1000";
 * 271 covers no response, any other code and unparsable JSON. The raw result, possibly null, goes
 * along as obj in every case.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreCategoryTask extends PublicAsyncTask {

    public GetStoreCategoryTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;

        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Params are expected in the order storeid, showself, showref. Fewer than three throws
            // inside the try and ends as message 271.
            hashMap.put("storeid", params[0]);
            hashMap.put("showself", params[1]);
            hashMap.put("showref", params[2]);

            result = HttpUtil.getHttp("/ProductServer/Product/GetStoreCategory", hashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // obtainMessage takes a Message from the pool that is already targeted at mHandler.
        Message msg = mHandler.obtainMessage();
        if (result == null) {
            msg.what = 271;
        } else {
            try {
                final JSONObject json = new JSONObject(result);
                final String ResultCode = json.getString("ResultCode");
                if (ResultCode.equals("1000")) {
                    msg.what = 270;
                } else {
                    msg.what = 271;
                }
            } catch (Exception e) {
                msg.what = 271;
            }
        }
        // The body is attached even on failure, so a handler that receives 271 can still read the
        // server's reply text.
        msg.obj = result;
        msg.arg1 = 0;
        msg.arg2 = 0;
        // A zero delay queues the message at once, the same as a plain send.
        mHandler.sendMessageDelayed(msg, 0);
    }

}
