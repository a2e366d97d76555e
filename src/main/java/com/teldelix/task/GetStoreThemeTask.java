/*
 * Retrieves the theme list and sorts the reply into three outcomes by its JSON ResultCode. "1000"
 * posts 45 with the body and any other code posts 46 with the body. A null, empty or unparsable
 * reply posts 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreThemeTask extends PublicAsyncTask {


    public GetStoreThemeTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/StoreServer/GetTheme/GainThemeList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Checking for a length below 1 treats "" like null, so an empty body never reaches the
        // JSON parser.
        if (result == null || result.length() < 1)
            sendMessage(0, null, 0, 0);
        else {
            try {
                final JSONObject json = new JSONObject(result);
                // A body that lacks ResultCode throws and falls to the catch, the same as
                // malformed JSON.
                final String ResultCode = json.getString("ResultCode");
                if (ResultCode.equals("1000")) {
                    sendMessage(45, result, 0, 0);
                } else {
                    sendMessage(46, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }

}
