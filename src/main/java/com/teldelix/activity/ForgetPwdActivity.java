/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the code for checking. getSignCode validates the number and starts
 * VerifyPhoneNumberTask, and setSignCode starts VerifySignCodeTask. Both tasks report back through
 * the handler field, which parses the JSON reply. A ResultCode of 1000 on the request reply starts
 * a countdown, driven by a Timer and viewhandler, that keeps the request button unclickable until
 * it ends. The same code on the check reply stops the countdown and hands the code and phone to
 * ResetPwdActivity.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.VerifyPhoneNumberTask;
import com.teldelix.task.VerifySignCodeTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.FontManager;
import com.teldelix.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ForgetPwdActivity extends BaseActivity {

	/**
	 * 忘记密码
	 */
	private static final String SMSTYPE_FORGETPWD = "2";
	/**
	 * 验证码有效期
	 */
	private static final int VERIFYCODE_VILID_TIME = 60;

	// view
	private ImageButton llBack;
	private TextView tv_top_title;
	private EditText edit_phone;
	private EditText et_reg_sms;
	private Button btn_reg_next;
	private LinearLayout btn_get_verifycode;
	private TextView tv_sms_time_warning;
	private TextView tv_sms_time_warning1;

	// tasks
	private String phonenum = null;
	private VerifyPhoneNumberTask verifyPhoneNumberTask;
	private VerifySignCodeTask verifySignCodeTask;
	private Timer time;
	/**
	 * Seconds left in the countdown; 0 means none is running, which setTimer checks before
	 * starting one.
	 */
	private int timenum = 0;
	/**
	 * Code and phone captured by setSignCode when the user submits, forwarded later by onNext.
	 */
	private String rankcode, phone;

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(TypefaceHelper.getInstance().setTypeface(this,
						R.layout.activity_forget_pwd,
						TypefaceHelper.FONT_NORMAL));

		mContext = this;
		initTopBar();
		initView();

	}

	private void initTopBar() {
		llBack = (ImageButton) findViewById(R.id.back_btn);
		tv_top_title = (TextView) findViewById(R.id.title_txt);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transition is set after finish so the slide animation applies to this exit.
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}
		});
		tv_top_title
				.setText(R.string.tv_forget_pw);
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

	}

	/**
	 * Passes the submitted code as "rankCode" and the phone as "phone", then finishes so going
	 * back from the reset screen does not return here.
	 */
	public void onNext() {
		Intent it = new Intent(mContext, ResetPwdActivity.class);
		it.putExtra("rankCode", rankcode);
		it.putExtra("phone", phone);
		startActivity(it);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		finish();

	}

	/**
	 * Checks the code before starting VerifySignCodeTask: it must be exactly five characters. For
	 * example, "1234" shows the code error toast, and an empty field shows the hint toast.
	 */
	private void setSignCode() {
		String sms = et_reg_sms.getText().toString();
		rankcode = sms;
		phone = edit_phone.getText().toString();
		Log.i("fish", "onClick-sms=" + sms);

		if (!TextUtils.isEmpty(sms)) {
			if (sms.length() == 5) {

				// Only one check runs at a time; the handler clears verifySignCodeTask when a
				// message with what 7 arrives or stopAllTask runs, allowing another submit.
				if (verifySignCodeTask == null) {

					verifySignCodeTask = new VerifySignCodeTask(this, handler);
					String[] params = { sms, phone };
					LoadingDialog.showProgressDialog(mContext, handler);
					verifySignCodeTask.execute(params);
				}
			} else {
				Toast.makeText(this,
						getString(R.string.RegActivity_validate_code_error),
						Toast.LENGTH_SHORT).show();
			}

		} else
			Toast.makeText(this,
					getString(R.string.edit_fragment_sms_vcode_hint),
					Toast.LENGTH_SHORT).show();

	}

	private void initView() {
		et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
		edit_phone = (EditText) findViewById(R.id.et_phoneNumber);
		btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
		btn_reg_next = (Button) findViewById(R.id.btn_reg_next);
		tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);//"秒"/重新获取验证码
		tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);//倒计时秒数



		// All three clicks route to this activity's onClick.
		tv_sms_time_warning.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		btn_reg_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:

			onBackPressed();

			break;
		// 获取验证码
		case R.id.btn_get_verifycode:
		case R.id.tv_sms_time_warning:
		case R.id.tv_sms_time_warning1:
			// setTimer makes this button unclickable until the countdown ends, so taps during it
			// are ignored.
			if (btn_get_verifycode.isClickable()) {
				getSignCode();
			}

			break;
		// 校验验证码
		case R.id.btn_reg_next:
			setSignCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a non-empty number that passes isPhoneNumberValid; only then are the progress
	 * dialog and the request task started.
	 */
	private void getSignCode() {
		phonenum = null;
		phonenum = edit_phone.getText().toString();

		if (!TextUtils.isEmpty(phonenum)) {
			if (isPhoneNumberValid(phonenum)) {
				LoadingDialog.showProgressDialog(mContext, handler);
				runVerifyPhoneNumberTask();
			} else {
				Toast.makeText(mContext,
						getString(R.string.RegActivity_input_right_phone),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext,
					getString(R.string.RegActivity_input_phone),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
	 * "13000000000" passes, "12000000000" fails on its second digit, and a 10-digit string fails
	 * on length.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;

		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);

		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {

			isValid = true;

		}

		return isValid;
	}

	private void runVerifyPhoneNumberTask() {

		// Skips the request while one is pending; the field is cleared only by stopAllTask, which
		// runs for messages 5, 0 and 155 and on parse errors.
		if (verifyPhoneNumberTask == null) {

			verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);

			String[] params = { SMSTYPE_FORGETPWD, phonenum };

			verifyPhoneNumberTask.execute(params);
		}
	}


	/**
	 * Description: 关闭所有的网络请求
	 */
	private void stopAllTask() {
		// Nulling each reference after cancelling reopens the null guards in
		// runVerifyPhoneNumberTask and setSignCode.
		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}
		if (verifySignCodeTask != null) {
			verifySignCodeTask.cancel(true);
			verifySignCodeTask = null;
		}
	}

	/**
	 * 设置验证码有效时间
	 */
	public void setTimer() {

		et_reg_sms.requestFocus();

		btn_reg_next.setClickable(true);
		tv_sms_time_warning1.setVisibility(View.VISIBLE);
		tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
		tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
		btn_get_verifycode.setClickable(false);

		// While a countdown is running, timenum is non-zero, so only the display is reset to 60;
		// the next tick overwrites it with the running value.
		if (timenum == 0) {
			timenum = VERIFYCODE_VILID_TIME;
			startTimer();
		}

	}

	/**
	 * Description: 启动倒计时设置
	 */
	private void startTimer() {
		// Cancels any earlier Timer so only one ticks.
		stopTimer();
		time = new Timer();

		TimerTask task = new TimerTask() {
			public void run() {

				viewhandler.sendEmptyMessage(0);
			}
		};
		// The task runs on the Timer's own thread, so it only posts to viewhandler, which updates
		// the views on the main thread. It ticks at once and then every second; the first tick
		// drops 60 to 59 immediately, so the sixtieth tick reaches 0 about 59 seconds after start.
		time.schedule(task, 0, 1000);
	}

	/**
	 * Description: 停止倒计时
	 */
	private void stopTimer() {
		if (time != null) {
			time.cancel();
			time = null;
			// Resetting timenum here lets setTimer start a fresh countdown next time.
			timenum = 0;
		}
	}

	/**
	 * Receives replies from both tasks; msg.obj is parsed as JSON when present, and the progress
	 * dialog is dismissed for every message.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			
			LoadingDialog.dismissProgressDialog();
			
			JSONObject jsonObject = null;

			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				case 5:
					stopAllTask();
					// The server's Message is shown whatever the result; only ResultCode 1000
					// starts the countdown.
					Toast.makeText(mContext, jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
					if(jsonObject.getInt("ResultCode")==1000)
					{
					setTimer();
					}
							
					break;
				case 7:
					// Cleared before the reply is inspected, so a rejected code can be
					// resubmitted.
					verifySignCodeTask = null;
					if (jsonObject.getInt("ResultCode") == 1000) {
						stopTimer();
						onNext();
					} else {
						toastResultMessage(jsonObject);
					}

					break;
				case 0:
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;

				case 155:
					stopAllTask();
					break;

				default:
					break;
				}

			} catch (JSONException e) {

				// A reply that is not valid JSON is reported as a network timeout, and all tasks
				// are cancelled.
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}

	};

	/**
	 * Description: 用于倒计时设置
	 */
	Handler viewhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// A tick posted just before stopTimer cancelled the Timer can still arrive; with
				// time null it is ignored.
				if (time == null) {
					break;
				}
				timenum--;
				// At zero the countdown ends: the number is cleared, the label shows the resend
				// text and the request button becomes clickable again.
				if (timenum == 0) {
					stopTimer();
					tv_sms_time_warning1.setText("");
					tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
					btn_get_verifycode.setClickable(true);

				} else {
					tv_sms_time_warning1.setText(timenum + "");
					tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Stops requests and the countdown before releasing views; any exception while releasing is
	 * printed and swallowed so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {

		// 关闭所有的网络请求
		stopAllTask();
		stopTimer();

		try {
			// 释放view相关引用
			VpAux.destroyView(this);
			destroyView(findViewById(R.id.btn_reg_next));
			destroyView(findViewById(R.id.et_phoneNumber));
			destroyView(findViewById(R.id.ll_reg_sms));
		} catch (Exception e2) {
			e2.printStackTrace();

		}

		super.onDestroy();

	}

	/**
	 * Shows the reply's Message field briefly; if it is missing, the error is only printed.
	 */
	private void toastResultMessage(JSONObject jo) {
		try {
			Toast.makeText(this,jo.getString("Message"), 0).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
