/*
 * Collects a phone number and an SMS code before a visit order. Tapping the code area checks the
 * number and runs VerifyPhoneNumberTask, and when its reply reaches the handler a 60-second
 * countdown starts. The countdown ticks through the same handler and keeps the code area
 * unclickable until it reaches zero. Confirming checks both fields and passes them to
 * VisitOrderActivity as the "phone" and "code" extras. The register and login links open those
 * screens and finish the host activity, and the timer and the handler queue are cleared when the
 * view is destroyed.
 */
package com.teldelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.VerifyPhoneNumberTask;
import com.teldelix.util.FontUtil;
import com.teldelix.util.ZteUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VisitServiceFragment extends BaseFragment {

    /*init*/
    private TextView tv_register;
    private TextView tv_login;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_confirm;
    private TextView tv_title;
    private TextView tv_tip;
    private LinearLayout ll_tip;
    private TextView tv_sms_time_warning;
    private TextView tv_sms_time_warning1;
    private LinearLayout ll_code;

    /*value*/
    private VerifyPhoneNumberTask verifyPhoneNumberTask = null;//发短信
    /**
     * Countdown length in seconds: one tick per second gives 60 ticks before the resend text comes
     * back.
     */
    private static final int VERIFYCODE_VILID_TIME = 60;
    /**
     * Only one Timer is kept; startTimer cancels the previous one before scheduling a new one.
     */
    private Timer time;
    /**
     * Seconds left in the countdown, where 0 means no countdown is running. It is read and
     * decremented only on the main thread, driven by the Timer's ticks.
     */
    private int timenum = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visit_service, container, false);
        mContext = getActivity();
        initView(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {//加载初始数
            initValue();
        } else {//销毁网络请求
            destroyValue();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                onOrder();
                break;
            case R.id.tv_register:
                // mContext is cast to Activity, so the fragment must be attached to an Activity
                // for these links to work.
                startActivity(new Intent(mContext, RegisterActivity.class));
                ((Activity) mContext).finish();
                break;
            case R.id.tv_login:
                startActivity(new Intent(mContext, LoginActivity.class));
                ((Activity) mContext).finish();
                break;
            case R.id.ll_code:
                onCode();
                break;
        }
    }

    private void initView(View v) {
        ll_tip = (LinearLayout) v.findViewById(R.id.ll_tip);
        ll_code = (LinearLayout) v.findViewById(R.id.ll_code);
        tv_tip = (TextView) v.findViewById(R.id.tv_tip);
        tv_register = (TextView) v.findViewById(R.id.tv_register);
        tv_login = (TextView) v.findViewById(R.id.tv_login);
        tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        tv_sms_time_warning = (TextView) v.findViewById(R.id.tv_sms_time_warning);
        tv_sms_time_warning1 = (TextView) v.findViewById(R.id.tv_sms_time_warning1);
        et_phone = (EditText) v.findViewById(R.id.et_phone);
        et_code = (EditText) v.findViewById(R.id.et_code);

        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        et_code.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        ll_code.setOnClickListener(this);

        FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");//准圆
        FontUtil.setFont(tv_register, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_login, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_confirm, mContext, "fonts/zhunyuan.ttf");

        FontUtil.setFont(tv_tip, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_phone, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_code, mContext, "fonts/xiyuan.ttf");
        FontUtil.changeFonts(ll_code, (Activity) mContext, "fonts/xiyuan.ttf");
    }

    private void initValue() {

    }

    /**
     * Uses the same two phone checks as onOrder; only a non-empty, valid number shows the dialog
     * and sends the request with "5" and the number.
     */
    private void onCode() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (!ZteUtil.isPhoneNumberValid(et_phone.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
        } else {
            LoadingDialog.showProgressDialog(mContext, handler);
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            String[] params = {"5", et_phone.getText().toString()};
            verifyPhoneNumberTask.execute(params);
        }
    }

    /**
     * The checks run in a fixed order (empty phone, invalid phone, empty code), so only the first
     * failure is shown. The code itself is not checked here; it is passed on to VisitOrderActivity
     * unchanged.
     */
    private void onOrder() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (!ZteUtil.isPhoneNumberValid(et_phone.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, VisitOrderActivity.class);
            intent.putExtra("phone", et_phone.getText().toString());
            intent.putExtra("code", et_code.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Message 5 carries the SMS reply and starts the countdown, 229 is the per-second tick posted
     * by startTimer's TimerTask, and 0 shows the timeout toast. Every message, each tick included,
     * dismisses the loading dialog and cancels the verify task in finally.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 5:
                        reflashView(msg.obj);
                        break;
                    case 229:
                        // Example: setTimer sets timenum to 60 and the first tick fires at once,
                        // so the label shows 59. The sixtieth tick reaches 0, which stops the
                        // timer and makes ll_code clickable again. The guard keeps a tick that
                        // arrives after stopping from going below zero.
                        if (timenum > 0) {
                            --timenum;
                        }
                        if (timenum == 0) {
                            stopTimer();
                            tv_sms_time_warning1.setText("");
                            tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
                            ll_code.setClickable(true);
                        } else {
                            tv_sms_time_warning1.setText("" + timenum);
                            tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
                        }
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                cancelTask(verifyPhoneNumberTask);
            }
        }
    };

    /**
     * obj is not read; reaching this method is enough to start the countdown.
     */
    private void reflashView(Object obj) {
        try {
            setTimer();
        } catch (Exception e) {
        }
    }

    /**
     * Shows 60 at once and blocks ll_code. If a countdown is already running (timenum above 0),
     * the label jumps back to 60 but the count carries on from its current value, with no new
     * Timer.
     */
    public void setTimer() {
        et_code.requestFocus();
        tv_sms_time_warning1.setVisibility(View.VISIBLE);//显示秒数 [秒后再发]
        tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
        tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
        ll_code.setClickable(false);
        if (timenum == 0) {
            timenum = VERIFYCODE_VILID_TIME;
            startTimer();
        }
    }

    private void startTimer() {
        // stopTimer zeroes timenum only when a Timer exists. On setTimer's path time is already
        // null, so the 60 just set survives this call.
        stopTimer();
        time = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's background thread, so it only posts 229 and leaves
                // all field and view work to the main-thread handler.
                handler.sendEmptyMessage(229);
            }
        };
        // The first tick comes after 0 ms and then every 1000 ms.
        time.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (null != time) {
            time.cancel();
            time = null;
            // Zeroing timenum here lets setTimer's timenum == 0 check start a fresh countdown next
            // time.
            timenum = 0;
        }
    }

    private void destroyValue() {
        cancelTask(verifyPhoneNumberTask);
    }

    @Override
    public void onDestroyView() {
        // 登录 and 注册 finish the screen while the countdown may run; no tick may reach the
        // detached fragment.
        stopTimer();
        // Cancelling the Timer stops future runs, but ticks already posted stay queued, so the
        // queue is cleared too.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
