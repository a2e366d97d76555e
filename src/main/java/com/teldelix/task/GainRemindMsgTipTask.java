/*
 * Fetches reminder tips from the private-message service with no parameters and forwards the
 * reply. Any non-null text, even an empty string, is sent as 296, and null sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 提醒类信息Task
 *
 */

public class GainRemindMsgTipTask extends PublicAsyncTask{

    /**
     * The arguments are assigned through this; the parameter names differ in case from the fields,
     * so nothing is shadowed and the effect matches the other constructors.
     */
    public GainRemindMsgTipTask(Context mcontext,Handler mhandler){
        this.mContext = mcontext;
        this.mHandler = mhandler;
    }
    @Override
    protected String  doInBackground(String... strings) {
        String resultString = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            resultString = HttpUtil.getHttp("/PrivateMessage/RemindTip/GainRemindMsgTip", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
            if (result != null) {
                sendMessage(296, result, 0, 0);
            } else {
                sendMessage(0, null, 0, 0);
            }
    }
}
