/*
 * Runs phone-number registration in two steps: it requests an SMS code for a typed phone number
 * and password, then validates the form and submits the registration, and after a successful
 * registration it logs in automatically with the same credentials. All three background tasks
 * report to the single `handler`, which routes on `msg.what`: a sent code starts a countdown, a
 * registered account triggers `login()`, and a login result opens the next screen. The countdown
 * runs on a `Timer` thread that posts ticks to `viewhandler`. `timenum` and `time` together keep
 * at most one countdown running and keep the code button disabled until it ends. `stopAllTask`
 * clears the task references so the next request can start a new task.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LicenseDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.LoginAsyncTask;
import com.teldelix.task.RegisterStoreTask;
import com.teldelix.task.VerifyPhoneNumberTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.FileUtil;
import com.teldelix.util.FontUtil;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity{
	
	/**
	 * Passed as the first parameter of the verify-phone task to mark the SMS code request as a
	 * registration code.
	 */
	private static final String SMSTYPE_REGISTE = "1";
	/**
	 * Length of the resend countdown in seconds.
	 */
	private static final int VERIFYCODE_VILID_TIME = 60;
	
	private LinearLayout btn_get_verifycode;
	
	private EditText et_reg_sms;
	private EditText edit_phone;
	private EditText et_invitationcode;//邀请码
	
	private CheckBox cb_reg_phone;
	
	private LinearLayout ll_reg_phone;
	
	private TextView btn_reg_next;
	private TextView btn_reg_finish;
	private TextView tv_sms_time_warning;
	private TextView tv_sms_time_warning1;
	private TextView tv_sms_phone;
	private TextView tv_goods_info_web;
	private TextView tv_reg_info_web;
	private TextView tvTopTitle;
	
	private ImageButton llBack;
	
	private String username = null;
	private String password = null;
	private String phonenum = null;
	
	private String invitationcode = null;
	
	/**
	 * Seconds left in the countdown; 0 means no countdown is running, which is the only case in
	 * which setTimer starts a new one.
	 */
	private int timenum = 0;
	/**
	 * Non-null only while a countdown is running; the tick handler checks it to drop ticks that
	 * arrive after stopTimer.
	 */
	private Timer time;
	
	//验证手机号的的异步任务
	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
	
	//注册异步任务
	private RegisterStoreTask registerStoreTask = null;
	//注册后自动登录的异步任务
	private LoginAsyncTask loginAsyncTask = null;
	
	private EditText et_set_pwd;
	
	/**
	 * Stored by register() before the task starts, so the login-success branch (68) can later
	 * choose between the profile-completion route and the normal route.
	 */
	private boolean jumpToProfileActivityTag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_register,TypefaceHelper.FONT_NORMAL));
		mContext = this;
		initTopBar();
		initview();
	}
	
	@Override
	public void onBackPressed() {
		// Opens the login screen explicitly before closing, so leaving registration always lands
		// on login whatever the back stack holds.
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
		super.onBackPressed();
	}
	
	private void initTopBar() {
		tvTopTitle = (TextView) findViewById(R.id.title_txt);
		tvTopTitle.setText(R.string.tv_reg);
		llBack = (ImageButton) findViewById(R.id.back_btn);
		llBack.setOnClickListener(this);
		FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
	}

	//初始化控件
	private void initview() {
		
		ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
		
		et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);//填写验证码
		edit_phone = (EditText) findViewById(R.id.edit_phone);//填写手机号
		et_invitationcode = (EditText) findViewById(R.id.et_invitationcode);//填写邀请码
		
		cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);//确认协议
		
		btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);//获取验证码
		
		btn_reg_next = (TextView) findViewById(R.id.btn_reg_next);//下一步去完善资料
		btn_reg_finish = (TextView) findViewById(R.id.btn_reg_finish);//直接完成注册
		
		tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);//倒计时/重新发送提示
		tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);//倒计时秒数
		tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);//手机号
		
		tv_goods_info_web = (TextView) findViewById(R.id.tv_goods_info_web);//出售商品条件
		tv_reg_info_web = (TextView) findViewById(R.id.tv_reg_info_web);//注册协议条约
		
		tv_goods_info_web.setOnClickListener(this);
		tv_reg_info_web.setOnClickListener(this);
		tv_sms_time_warning.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		btn_reg_next.setOnClickListener(this);
		btn_reg_finish.setOnClickListener(this);
		
		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_sms_time_warning:// 收不到验证码
		case R.id.tv_sms_time_warning1:// 收不到验证码
		case R.id.btn_get_verifycode://获取验证码
			// Both the code button and the hint text go through this check, and setTimer makes the
			// button unclickable during the countdown, so neither can request a second code until
			// it ends.
			if (btn_get_verifycode.isClickable()) {
				getSignCode();
			}
			break;
		case R.id.btn_reg_next:// 下一步
			register(true);
			break;
		case R.id.btn_reg_finish:// 完成注册
			register(false);
			break;
		case R.id.tv_reg_info_web:
			//注册协议
			showLicenseDialog(getString(R.string.register_license));
			break;
		case R.id.tv_goods_info_web:
			//出售商品条件
			showLicenseDialog(getString(R.string.register_goods_limit));
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void showLicenseDialog(String content){
		final LicenseDialog mDialog = new LicenseDialog(this);
		mDialog.setOneContentViewText(content);
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.show();
	}
	
	/*********************************获取验证码**********************************/
	
	//得到手机号和密码，发送异步任务请求验证码，打开进度框
	private void getSignCode() {
		phonenum = null;
		phonenum = edit_phone.getText().toString().trim();//得到从文本框中输入的手机号
		password = et_set_pwd.getText().toString().trim();//得到从文本框中输入的密码
		// Checks run in order (phone present, then password present, then phone format), and only
		// the first failure is shown.
		if (!TextUtils.isEmpty(phonenum)) {// 判断手机号不为空
			if (TextUtils.isEmpty(password)) {//判断密码不为空
				Toast.makeText(mContext, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
			} else {
				if (isPhoneNumberValid(phonenum)) {//调用 验证手机号合法的方法
					// The phone number doubles as the username for the later registration and
					// auto-login.
					username = phonenum;
					LoadingDialog.showProgressDialog(mContext, handler);//打开进度框
					runVerifyPhoneNumberTask();//使用异步任务请求验证码
				} else {
					Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动验证手机号及获取验证码的异步任务
	 */
	private void runVerifyPhoneNumberTask() {
		// At most one verify task exists at a time; stopAllTask nulls the reference when any
		// result arrives, which allows the next request.
		if (verifyPhoneNumberTask == null) {
			verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
			String[] params = new String[]{SMSTYPE_REGISTE, phonenum};
			verifyPhoneNumberTask.execute(params);
		}
	}
	
	/**
	 * 启动注册完成的任务
	 */
	private void runRegisterStoreTask(String phone, String sms, String pwd, String repeatpwd, String invitationcode) {
		if (registerStoreTask == null) {
			registerStoreTask = new RegisterStoreTask(mContext, handler);
			// The same password is sent as both password and repeat password, because this screen
			// has only one password field.
			String[] params = new String[]{phone, sms, pwd, repeatpwd, invitationcode};
			registerStoreTask.execute(params);
		}
	}
	
	//判断手机号合法的方法，返回true/false
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Accepts exactly 11 digits where the first is 1 and the second is 3–9; for example
		// "13812345678" matches, while "12812345678" and "1381234567" do not.
		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/*********************************注册**********************************/
	/**
	 * 设置验证码后的界面样式
	 */
	public void setTimer() {
		// Runs after the server confirms a code was sent: it reveals the code-entry row and shows
		// the number the code went to.
		ll_reg_phone.setVisibility(View.VISIBLE);
		et_reg_sms.requestFocus();
		tv_sms_phone.setText(phonenum);
		btn_reg_next.setClickable(true);

		// 设置倒计时秒数
		tv_sms_time_warning1.setVisibility(View.VISIBLE);
		tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
		tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
		btn_get_verifycode.setClickable(false);

		// If a countdown is already running, this call only refreshes the labels and does not
		// restart the timer.
		if (timenum == 0) {
			timenum = VERIFYCODE_VILID_TIME;
			startTimer();
		}
	}

	/**
	 * 打开timer 防止多次开启
	 */
	private void startTimer() {
		// Cancels any previous Timer first, so two timers never tick at once.
		stopTimer();
		time = new Timer();
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				viewhandler.sendEmptyMessage(0);
			}
		};
		// The first tick fires immediately and then once per second, so the label goes from 60 to
		// 59 right away. The 60th tick, about 59 seconds later, brings timenum to 0.
		time.schedule(timertask, 0, 1000);
	}

	/**
	 * 关闭timer
	 */
	private void stopTimer() {
		if (time != null) {
			time.cancel();
			time = null;
			timenum = 0;
		}
	}

	/**
	 * Timer ticks arrive on a background thread; posting them here moves the view updates onto the
	 * thread that created this Handler, the activity's main thread.
	 */
	Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 0:
				if (time == null) {
					break;
				}
				timenum--;
				// When the count reaches zero, the timer stops, the hint switches to the resend
				// text, and the code button becomes clickable again.
				if (timenum == 0) {
					stopTimer();
					tv_sms_time_warning1.setText("");
					tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
					btn_get_verifycode.setClickable(true);// 时间为0的时候
				} else {
					tv_sms_time_warning1.setText("" + timenum);
					tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
				}
				break;
			}
		}
	};

	//监听明文密码的输入规则
	TextWatcher mysetPwdTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The password text is run through FileUtil.stringFilter. If the filter changes it,
			// the filtered text is written back, which calls this method again; on that second
			// pass the text is unchanged, so it goes to the cursor branches.
			String strsetpwd = et_set_pwd.getText().toString();
			String aftertxtsetpwd = FileUtil.stringFilter(strsetpwd);
			if (!strsetpwd.equals(aftertxtsetpwd)) {
				et_set_pwd.setText(aftertxtsetpwd);
				et_set_pwd.setSelection(start);
			} else if (start < strsetpwd.length() && before <= 0) {
				et_set_pwd.setSelection(start + count);
			} else {
				et_set_pwd.setSelection(start);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/*********************************注册**********************************/
	/**
	 * 校验输入并注册
	 * @param jumpToModiftyTag 是否下一步去完善资料
	 */
	private void register(boolean jumpToModiftyTag) {
		// Fields are read untrimmed here, unlike in getSignCode.
		String sms = et_reg_sms.getText().toString();
		username = edit_phone.getText().toString();//手机号作为用户名
		password = et_set_pwd.getText().toString();
		invitationcode = et_invitationcode.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sms)) {
			Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 16) {
			Toast.makeText(mContext, getString(R.string.RegActivity_password_length_error), Toast.LENGTH_SHORT).show();
		}  else if (TextUtils.isEmpty(invitationcode)) {
			Toast.makeText(mContext, getString(R.string.RegActivity_invitationcode), Toast.LENGTH_SHORT).show();
		} else if (!cb_reg_phone.isChecked()) {
			Toast.makeText(mContext, getString(R.string.RegActivity_read_ruler), Toast.LENGTH_SHORT).show();
		} else {
			// Only the fully validated path records the target route and starts the task, and only
			// one registration task runs at a time.
			jumpToProfileActivityTag = jumpToModiftyTag;
			LoadingDialog.showProgressDialog(mContext, handler);
			runRegisterStoreTask(username, sms, password, password, invitationcode);
		}
	}
	
	/**
	 * 注册成功后自动登录
	 */
	private void login() {

		SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(mContext);
		// Stores the credentials under these exact keys before logging in.
		spf.putStringValue(" username", username);
		spf.putStringValue(" password", password);

		String[] par = new String[] { username, password };
		// The progress dialog is reopened here because the handler closed it when the registration
		// result arrived.
		LoadingDialog.showProgressDialog(mContext, handler);
		loginAsyncTask = new LoginAsyncTask(mContext, handler);
		loginAsyncTask.execute(par);
	}
	
	Handler handler = new Handler() {
		// Every message first closes the progress dialog, and its payload, when present, is parsed
		// as JSON; a parse failure is reported as a network timeout.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			JSONObject joReportMessage = null;
			try {
				if (msg.obj != null) {
					joReportMessage = new JSONObject(msg.obj.toString());
				}
				
				switch (msg.what) {
				case 68://登录成功
					// Each result branch calls stopAllTask, which nulls every task reference so
					// the matching run method can start a new task.
					stopAllTask();
					if (jumpToProfileActivityTag) {
						LoginStatusUtil.onLoginSuccessToFillShopperInfo(mContext, joReportMessage, username, password);
					} else {
						LoginStatusUtil.onLoginSuccess(mContext, joReportMessage, username, password);
					}
					break;
					
				case 69://登录超时
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				
				case 216://如注册成功自动登陆首页，其余情况返回原界面
					stopAllTask();
					Toast.makeText(mContext, joReportMessage.getString("Message"), Toast.LENGTH_SHORT).show();
					// Only ResultCode 1000 moves on to auto-login; any other code just shows the
					// server message and leaves the form open for another try.
					if (joReportMessage.getInt("ResultCode") == 1000) {
						login();
					}
					break;
				case 5://请求验证码的结果
					stopAllTask();
					Toast.makeText(mContext, joReportMessage.getString("Message"), Toast.LENGTH_SHORT).show();
					// ResultCode 1000 means the code was sent, so the countdown starts; otherwise
					// the button stays clickable.
					if (joReportMessage.getInt("ResultCode") == 1000) {
						//验证码已发送
						setTimer();
					}
					break;
				case 0://网络超时
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 155://任务取消
					stopAllTask();
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (registerStoreTask != null) {
			registerStoreTask.cancel(true);
			registerStoreTask = null;
		}
		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		stopTimer();
		// Drops ticks already queued, so none updates views after the activity is destroyed.
		viewhandler.removeCallbacksAndMessages(null);
		// Wrapped in a try so a failure here still lets super.onDestroy run.
		try {
			destroyView(findViewById(R.id.iv_image));
			destroyView(findViewById(R.id.edit_phone));
			destroyView(findViewById(R.id.et_set_pwd));
			destroyView(findViewById(R.id.et_set_repeatpassword));
			destroyView(findViewById(R.id.ll_reg_sms));
			destroyView(findViewById(R.id.btn_reg_next));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
