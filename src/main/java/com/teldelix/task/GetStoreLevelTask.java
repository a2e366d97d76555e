/*
 * Looks up the level of the store given in params[0]. It posts 2284 with the body, or 1015 with no
 * payload when the body is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetStoreLevelTask extends PublicAsyncTask {

    /**
     * The argument order is handler and then context, the reverse of most sibling tasks.
     */
    public GetStoreLevelTask(Handler mhandler, Context mcontext) {
        this.mContext = mcontext;
        this.mHandler = mhandler;

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("storeid", params[0]);
            result = HttpUtil.getHttp("/StoreServer/Store/GetStoreLevel", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty(result)) {
            sendMessage(2284, result, 0, 0);
        } else {
            sendMessage(1015, null, 0, 0);
        }
    }

}
