/*
 * Posts bank binding data to Contents.URL_FINANCE plus the SetBindBank path off the UI thread,
 * then forwards the raw reply to the Handler as code 402, or code 0 when the reply is null or
 * empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SetBindBankTask extends PublicAsyncTask {

    private static final String TAG = "SetBindBankTask";

    /**
     * 绑定银行
     *
     * @param context
     * @param handler
     */
    public SetBindBankTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String jsonStr = null;
        try {
            HashMap<String, Object> uploadMap = new HashMap<String, Object>();
            uploadMap.put("binddata", arg0[0]);
            jsonStr = HttpUtil.getHttp(Contents.URL_FINANCE
                    + "/FinanceServer/Verify/SetBindBank", uploadMap);
        } catch (Exception e) {
            // Failures are logged under TAG and leave jsonStr null, so onPostExecute sends code 0.
            Log.e(TAG, e.toString());
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                // The reply is not parsed, so server-side error replies also reach the Handler as
                // 402.
                sendMessage(402, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
