/*
 * Shows the user's Alipay binding and lets them enter or change it. The "isalipay" extra decides
 * whether the form is editable or locked. The current binding is then fetched from the finance
 * server and copied into the two fields. Confirm checks that both fields are filled, then passes
 * them and the flag on to AlipayActivityConfirm and finishes. The confirm screen returns here by
 * starting a new instance.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtilsAsync;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivity extends BaseActivity {

    EditText alipayAccount;
    EditText userName;
    TextView btnConfirm;
    LinearLayout ll_bottom;

    private String alipayCode,alipayName;
    private String status;
    private String isalipay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipay);
        this.mContext = this;
        setToolBar2(getString(R.string.aliapyBinding));

        initView();

        initValue();
    }

    private void initView()
	{
        alipayAccount = (EditText)findViewById(R.id.alipayAccount);
        userName = (EditText)findViewById(R.id.userName);
        btnConfirm = (TextView)findViewById(R.id.btnConfirm);
        // The button starts disabled and is only enabled by enable(true, …) in initValue.
        btnConfirm.setClickable(false);
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(this);
    }

    private void initValue() {
        isalipay = getIntent().getStringExtra("isalipay");
        // Only the exact string "1" counts as bound. Null, empty or any other value leaves the
        // form editable.
        if(!TextUtils.isEmpty(isalipay) && isalipay.equals("1"))
        {
            // enable also replaces the toolbar title set in onCreate with the binding state.
            enable(false,"已绑定");
        }
        else
        {
            enable(true,"未绑定");
        }
        // The dialog is shown before the request and dismissed on every callback path, including
        // JSON errors, through the finally block.
        LoadingDialog.showProgressDialog(mContext);
        HttpUtilsAsync.post(Contents.URL_FINANCE + "/FinanceServer/Verify/GainBankalipayList", new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    LoadingDialog.dismissProgressDialog();
                }
            };

            public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadingDialog.dismissProgressDialog();
            }

            public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LoadingDialog.dismissProgressDialog();
            }
        });

    }

    private String tag = "AlipayActivity";

    protected void handleResponse(JSONObject response) throws JSONException {
        if (HttpUtilsAsync.isSuccess(response)) {
            // Uses the first element of the "Data" array. An empty or missing array throws
            // JSONException, which the caller catches, leaving the fields blank.
            JSONObject data = response.getJSONArray("Data").getJSONObject(0);
            alipayCode = data.getString("AlipayCode");
            alipayName = data.getString("AlipayName");

            userName.setText(alipayName);
            alipayAccount.setText(alipayCode);

        } else {
            // When the server reports failure, its "Message" text is shown.
            Log.i(tag,response.toString());
            Toast.makeText(mContext, response.getString("Message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One flag toggles both inputs and the button together, then applies the matching enabled or
     * gray style.
     */
    private void enable(boolean b, String title)
	{
        alipayAccount.setEnabled(b);
        userName.setEnabled(b);
        btnConfirm.setEnabled(b);
        btnConfirm.setClickable(b);

        setToolBar2(title);

        if(b)
		{
            btnConfirm.setBackgroundResource(R.drawable.default_button);
            btnConfirm.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            btnConfirm.setBackgroundResource(R.drawable.bg_btn_gray);
            btnConfirm.setTextColor(getResources().getColor(R.color.gray));
        }

    }

    @Override
    public void onClick(View v)
	{
        switch(v.getId())
		{
            case R.id.btnConfirm:
            {
                String alipay = alipayAccount.getText().toString();
                String name = userName.getText().toString();

                // The account is checked before the name, so only the first missing field is
                // reported.
                if(TextUtils.isEmpty(alipay))
				{
                    Toast.makeText(mContext,"支付宝账号必填。",Toast.LENGTH_SHORT).show();
                }
                else if(TextUtils.isEmpty(name))
                {
                    Toast.makeText(mContext,"收款人姓名必填。",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent intent = new Intent(mContext, AlipayActivityConfirm.class);
                    intent.putExtra("alipay",alipay).putExtra("name",name).putExtra("isalipay",isalipay);
                    mContext.startActivity(intent);
                    // Finishing keeps this screen out of the back stack. The confirm screen's back
                    // action starts a new instance instead.
                    finish();
                }
            }
                break;


        }

    }
}
