/*
 * Binds a bank account to the same endpoint, with the same six fields, as BandbankaccountTask. It
 * also closes the loading dialog and shows its own toasts for network and parse failures. Success
 * and server-side rejection are still reported through sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.text.TextUtils;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardTask extends PublicAsyncTask {
    /**
     * Set from the constructor and used to read toast strings; this class takes no handler.
     */
    private Context mContext;
    public BindBankCardTask(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try {
            HashMap<String, Object>  hm = new HashMap<String, Object>();
            // The argument order is real name, account, bank name, province, city, area.
            hm.put("realname", strings[0]);
            hm.put("bankaccount", strings[1]);
            hm.put("bankname", strings[2]);
            hm.put("province", strings[3]);
            hm.put("city", strings[4]);
            hm.put("area", strings[5]);
            result = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", hm);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    	// The dialog is dismissed first so that it closes on every outcome.
    	LoadingDialog.dismissProgressDialog();
        if (result == null) {
        	// A null reply shows the network-timeout string and sends no message.
        	UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String resultCode = json.getString("ResultCode");
            // "1000" gives 35 and any other code gives 1035, both carrying the raw JSON.
            if (TextUtils.equals("1000", resultCode)) {
                sendMessage(35, result, 0, 0);
            } else {
            	sendMessage(1035, result, 0, 0);
            }

        } catch (JSONException e) {
        	// A JSON error shows the exception message as a toast and sends no message.
        	UiUtils.ToastMessage(mContext, e.getMessage());
        }
    }
}
