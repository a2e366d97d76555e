/*
 * Deletes the private messages tied to a given store id and reports the outcome. A parsed reply
 * posts 2268 when ResultCode is "1000" and 2269 otherwise, carrying the raw JSON. A null or
 * unparsable reply does not message the Handler: it only shows the network-timeout toast, so the
 * caller gets no message in that case.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageDeleteTask extends PublicAsyncTask
{
    public MessageDeleteTask(Context context, Handler mHandler)
    {
        this.mContext = context;
        this.mHandler = mHandler;
    }
    
    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            // 上传参数
            HashMap<String, Object> hm = new HashMap<String, Object>();
            hm.put("fromStoreId", params[0]);
            // 访问私信删除接口
            result = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/MessageDelete",
                    hm);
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
        // The loading dialog is closed before any branch runs, so it goes away on every outcome,
        // including the toast-only paths.
        LoadingDialog.dismissProgressDialog();

        if (result == null)
        {
            UiUtils.ToastMessage(mContext,
                    mContext.getString(R.string.common_network_timeout));
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject(result);
                // A reply without a ResultCode key throws JSONException here and ends in the toast
                // below.
                if (json.getString("ResultCode").equals("1000"))
                { // 删除成功
                    sendMessage(2268, result, 0, 0);
                }
                else
                { // 删除失败
                    sendMessage(2269, result, 0, 0);
                }
            }
            catch (Exception ex)
            {
                UiUtils.ToastMessage(mContext,
                        mContext.getString(R.string.common_network_timeout));
            }
        }
    }
}
