/*
 * Reports a payment outcome to the pay server. PayTask builds a nine-value array in the order of
 * the keys below and runs this task with it. No context or Handler is set, and onPostExecute only
 * writes the same fixed log line whether or not a reply came back, so the server's answer is not
 * passed on.
 */
package com.teldelix.task;

import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class PayCallBackTask extends PublicAsyncTask
{
    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            // In both PayTask callbacks, index 2 (trade_no) gets the pay order number again and
            // index 7 gets an empty string.
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("payOrdeNo", params[0]);
            hm.put("tn", params[1]);
            hm.put("trade_no", params[2]);
            hm.put("trade_status", params[3]);
            hm.put("payAmount", params[4]);
            hm.put("payment", params[5]);
            hm.put("paymentDate", params[6]);
            hm.put("payBackRemark", params[7]);
            hm.put("appBackremark", params[8]);
            /** 请求payServer的支付回调接口 ***/
            result = HttpUtil.getHttp("/PayServer/Pay/PayCallBack", hm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        Log.e(PayCallBackTask.class.getName(),"========================================支付回调成功！");
    }
}
