/*
 * Shows whether an Alipay account and a bank card are bound, and opens the matching screen for
 * each. Both entry rows start disabled. initValue runs in onCreate and again in every onResume; it
 * posts to the finance index endpoint behind a progress dialog. On a successful response it
 * enables the rows, stores the isbank and isalipay codes and writes their status text. onClick
 * passes the stored code to AlipayActivity or BindcardListActivity as an extra.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtilsAsync;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindingAct extends BaseActivity {

    private String tag = "AccountBindingAct";
    /**
     * Raw bank status code from the server; stays "0" until a successful response and is passed on
     * as the "bankStatus" extra.
     */
    protected String isbank = "0";
    /**
     * Raw Alipay code; only "1" is shown as bound.
     */
    protected String isalipay = "0";
    private LinearLayout btn_aliPay;
    private LinearLayout btn_bank;
    TextView aliPayStatus;
    TextView bankStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_binding);
        mContext = this;
        setToolBar2(getString(R.string.accountBinding));
        initView();
        initValue();
    }

    private void initView() {
        btn_aliPay = (LinearLayout) findViewById(R.id.btn_aliPay);
        btn_bank = (LinearLayout) findViewById(R.id.btn_bank);
        btn_aliPay.setOnClickListener(this);
        btn_bank.setOnClickListener(this);
        // Rows stay disabled until a successful response arrives, so onClick cannot open a screen
        // with the default codes.
        btn_aliPay.setClickable(false);
        btn_aliPay.setEnabled(false);
        btn_bank.setClickable(false);
        btn_bank.setEnabled(false);
        aliPayStatus = (TextView)findViewById(R.id.aliPayStatus);
        bankStatus = (TextView)findViewById(R.id.bankStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start both onCreate and onResume call initValue, so two requests are sent;
        // later resumes refresh the statuses after a binding screen returns.
        initValue();
    }

    private void initValue() {
        LoadingDialog.showProgressDialog(mContext);
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(AccountBindingAct.this.tag, response.toString());
                    if (HttpUtilsAsync.isSuccess(response)) {
                        btn_aliPay.setClickable(true);
                        btn_aliPay.setEnabled(true);
                        btn_bank.setClickable(true);
                        btn_bank.setEnabled(true);

                        // If "Data" or either string is missing, the JSONException skips the
                        // status text, but the rows have already been enabled above.
                        JSONObject dataObj = response.getJSONObject("Data");
                        isbank = dataObj.getString("isbank");
                        isalipay = dataObj.getString("isalipay");
                        // Codes 0 to 4 map to not bound, pending review, pending verification,
                        // review failed and verified; any other value leaves the previous text.
                        if (isbank.equals("0")) {
                            bankStatus.setText("未绑定");
                        } else if (isbank.equals("1")) {
                            bankStatus.setText("待审核");
                        } else if (isbank.equals("2")) {
                            bankStatus.setText("待验证");
                        } else if (isbank.equals("3")) {
                            bankStatus.setText("审核失败");
                        } else if (isbank.equals("4")) {
                            bankStatus.setText("已验证");
                        }
                        if (isalipay.equals("1")) {
                            aliPayStatus.setText("已绑定");
                        } else {
                            aliPayStatus.setText("未绑定");
                        }
                    } else {
                        // Only clickability is reset here; the enabled state keeps whatever an
                        // earlier load set.
                        btn_aliPay.setClickable(false);
                        btn_bank.setClickable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses the dialog even when parsing throws.
                    LoadingDialog.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads only log and dismiss the dialog, so the rows keep their
                // previous state.
                Log.i(Contents.URL_FINANCE + "/FinanceServer/Finance/GainFinanceIndex", "接口不存在");
                LoadingDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(Contents.URL_FINANCE + "/FinanceServer/Finance/GainFinanceIndex", "接口不存在");
                LoadingDialog.dismissProgressDialog();
            }
        };
        // The request is sent with no parameters; the URL is the same one the failure logs print.
        HttpUtilsAsync.post(Contents.URL_FINANCE + "/FinanceServer/Finance/GainFinanceIndex", handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_aliPay:
                Intent intentAliPay = new Intent(mContext, AlipayActivity.class);
                // Passes the current code under "isalipay", as received from the last successful
                // response.
                intentAliPay.putExtra("isalipay", isalipay);
                mContext.startActivity(intentAliPay);
                break;
            case R.id.btn_bank:
                Intent intentBank = new Intent(mContext, BindcardListActivity.class);
                intentBank.putExtra("bankStatus",isbank);
                mContext.startActivity(intentBank);
                break;
            default:
                // Any other view id is handed to BaseActivity.onClick.
                super.onClick(v);
        }
    }
}
