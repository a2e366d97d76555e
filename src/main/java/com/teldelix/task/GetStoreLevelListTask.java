/*
 * Fetches the list of store levels and classifies the response by its ResultCode. "1000" posts 250
 * with the body, any other code posts 251 with the body, and a missing or unparsable response
 * posts 0 with no payload. The body is logged at info level before it is classified.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreLevelListTask extends PublicAsyncTask {
    private static final String TAG = "GetStoreLevelListTask";
    public GetStoreLevelListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/StoreServer/StoreLevel/GainStoreLevelList", hashMap);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // The explicit null makes a thrown exception follow the same path as a missing body.
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The full response is written to the log on every outcome, including success.
        Log.i(TAG, "result = " + result);
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                final JSONObject json = new JSONObject(result);
                // A non-JSON body, or one without ResultCode, throws here and is treated the same
                // as no response.
                final String ResultCode = json.getString("ResultCode");
                if (ResultCode.equals("1000")) {
                    sendMessage(250, result, 0, 0);
                } else {
                    sendMessage(251, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
