/*
 * Requests the sales order report for the date in params[0] and forwards the response as message
 * 36, or message 0 when the request produced no string.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetSalesOrderAsyncTask extends PublicAsyncTask {

    public GetSalesOrderAsyncTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The date string is passed through unchanged, so its format is whatever the caller
            // supplies.
            hashMap.put("countdate", params[0]);
            result = HttpUtil.getHttp("/ReportServer/Report/GainSalesOrder", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(36, result, 0, 0);

        }
    }
}
