/*
 * Builds the personal-center page: a toolbar whose action opens settings, menu rows that each
 * start a screen, and a real-name verification row whose label and clickability come from a server
 * call. gainRealNameStatus posts to the finance index endpoint, stores Data.isidentity in
 * auditStatus and maps that code to a label. Both onCreateView and onResume call it, so the label
 * is fetched again each time the fragment resumes. onClick is the single listener for all rows and
 * passes the stored code on to NameAuthActivity.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtilsAsync;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {
    TextView realNameStatus;//实名认证认证状态
    LinearLayout ll_realName;
    /**
     * Log tag taken from the class's simple name.
     */
    String tag = UserFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        TypefaceHelper.getInstance().supportSetTypeface(this, TypefaceHelper.FONT_NORMAL);
        initView(view);
        // The toolbar's action listener opens ActivitySettings from the hosting activity.
        setToolBarAction(view, "个人中心", "设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                activity.startActivity(new Intent(activity, ActivitySettings.class));
            }
        });
        // onResume also calls initValue, so the status request is sent from both places when the
        // page is first shown.
        initValue();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the label reflects the server's state after the user
        // returns from other screens such as NameAuthActivity.
        initValue();
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.ll_myinfo: {
                Intent intent = new Intent(activity, MyProfileActivity.class);
                intent.putExtra("type", "modify");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
            case R.id.btn_buy://我买的
                activity.startActivity(new Intent(activity, ActMyBuy.class));
                break;
            case R.id.btn_sell://我卖的
                activity.startActivity(new Intent(activity, ActMySell.class));
                break;
            case R.id.ll_AccountBinding:
                activity.startActivity(new Intent(activity, AccountBindingAct.class));
                break;
            case R.id.ll_realName: {
                Intent intent = new Intent(activity, NameAuthActivity.class);
                // Passes the last fetched code, or "0" if no successful response has set it yet.
                intent.putExtra("auditStatus", auditStatus);
                activity.startActivity(intent);
            }
            break;
            case R.id.ll_newhelp://使用帮助
                activity.startActivity(new Intent(activity, HelpActivity.class));
                break;
            case R.id.ll_inviteFriends://邀请
                activity.startActivity(new Intent(activity, ActInvite.class));
                break;
            case R.id.ll_msgManager:
                activity.startActivity(new Intent(activity, MessageActivity.class));
                break;
            case R.id.ll_about://关于我们
                activity.startActivity(new Intent(activity, AboutUsActivity.class));
                break;
            // 联系
            case R.id.ll_contact:
                activity.startActivity(new Intent(activity, ActFeedback.class));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void initView(View view) {
        view.findViewById(R.id.ll_myinfo).setOnClickListener(this);
        view.findViewById(R.id.btn_buy).setOnClickListener(this);
        view.findViewById(R.id.btn_sell).setOnClickListener(this);
        view.findViewById(R.id.ll_AccountBinding).setOnClickListener(this);
        ll_realName = (LinearLayout) view.findViewById(R.id.ll_realName);
        // The row starts disabled and not clickable; only an onSuccess response that passes
        // isSuccess turns it on.
        ll_realName.setEnabled(false);
        ll_realName.setClickable(false);
        ll_realName.setOnClickListener(this);
        view.findViewById(R.id.ll_newhelp).setOnClickListener(this);
        view.findViewById(R.id.ll_inviteFriends).setOnClickListener(this);
        view.findViewById(R.id.ll_msgManager).setOnClickListener(this);
        view.findViewById(R.id.ll_about).setOnClickListener(this);
        view.findViewById(R.id.ll_contact).setOnClickListener(this);
        realNameStatus = (TextView) view.findViewById(R.id.realNameStatus);
    }

    /**
     * Held as text. Its default "0" is what the label and NameAuthActivity see until a successful
     * response replaces it.
     */
    protected String auditStatus = "0";//0未提交 1已提交 2实名认证通过 3实名认证未通过

    public void initValue() {
        gainRealNameStatus();//获取实名认证的状态
    }

    /**
     * 获取实名认证的状态
     */
    private void gainRealNameStatus() {
        // A single request drives both the realName row's enabled state and its status label.
        HttpUtilsAsync.post(Contents.URL_FINANCE + "/FinanceServer/Finance/GainFinanceIndex", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.e(tag, response.toString());
                    // When isSuccess passes, Data.isidentity replaces auditStatus; otherwise the
                    // previous value stays and is shown again below.
                    if (HttpUtilsAsync.isSuccess(response)) {
                        JSONObject data = response.getJSONObject("Data");
                        ll_realName.setClickable(true);
                        ll_realName.setEnabled(true);
                        auditStatus = data.getString("isidentity");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed whether parsing succeeds or throws.
                    LoadingDialog.dismissProgressDialog();
                }
                // Runs after the try even when parsing failed, so the label shows the last known
                // code; for example, "1" gives 待验证. A code outside 0 to 3 leaves the label
                // unchanged.
                if (auditStatus.equals("0")) {
                    realNameStatus.setText("未绑定");
                } else if (auditStatus.equals("1")) {
                    realNameStatus.setText("待验证");
                } else if (auditStatus.equals("2")) {
                    realNameStatus.setText("已绑定");
                } else if (auditStatus.equals("3")) {
                    realNameStatus.setText("验证失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only delegates to the library; the label, auditStatus and the row's enabled
                // state are left as they were.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
