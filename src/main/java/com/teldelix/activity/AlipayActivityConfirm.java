/*
 * Shows the Alipay account and payee name passed from AlipayActivity and sends them to the finance
 * server's SetBindalipay endpoint. The values are packed as JSON into one form field. Both the
 * system back key and the back button reopen AlipayActivity with the same extras and close this
 * screen. When the server answers, its message is shown and the screen closes, whatever the reply
 * says.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teldelix.R;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtilsAsync;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivityConfirm extends BaseActivity {

    String alipay;
    String userName;
    TextView account;
    TextView name;
    private String isalipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipay_confirm);
        this.mContext = this;
        setToolBar2(getString(R.string.aliapyBinding));

        initView();
        initValue();
    }

    private void initValue() {
        Intent intent = getIntent();
        alipay = intent.getStringExtra("alipay");
        userName = intent.getStringExtra("name");
        isalipay = intent.getStringExtra("isalipay");

        account.setText("支付宝账户    "+alipay);
        name.setText("收款人姓名     "+userName);

    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(mContext, AlipayActivity.class);
        // isalipay is passed back so the reopened screen restores the same locked or editable
        // state.
        intent.putExtra("alipay",alipay).putExtra("name",userName).putExtra("isalipay",isalipay);
        startActivity(intent);
        finish();
    }

    private String tag = "AlipayActivityConfirm";

    @Override
    public void onClick(View v) {
        switch(v.getId())
		{
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_commit:
            {
                RequestParams params = new RequestParams();
                JSONObject json = new JSONObject();
                try {
                    json.put("alipayCode", alipay);
                    json.put("alipayName", userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole JSON object is sent as a string in the single form field "binddata".
                params.add("binddata", json.toString());

                HttpUtilsAsync.post(Contents.URL_FINANCE + "/FinanceServer/Verify/SetBindalipay", params, new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
                        try {
                            Log.i(tag, response.toString());
                            Toast.makeText(mContext, response.getString("Message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
        }
        // The base class's onClick still runs for every click, after the local handling.
        super.onClick(v);
    }

    private void initView() {
        account = (TextView)findViewById(R.id.account);
        name = (TextView)findViewById(R.id.name);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

}
