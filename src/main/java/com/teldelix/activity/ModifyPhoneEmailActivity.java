/*
 * Lets the user change either the bound phone number or the email address; the "modify_type" extra
 * decides which form is used. For a phone change, the user first requests an SMS code, which
 * starts a countdown on success, and then submits the number together with the code. For email,
 * the two entries must match before they are sent. Every task reports to one handler, which hides
 * the loading dialog, stops on any ResultCode other than 1000, and on success returns the new
 * value to the caller through setResult before finishing. A Timer thread ticks once a second, and
 * a second handler applies each tick to the views on the main thread.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.FileUtils;
import com.teldelix.task.BindingEmailTask;
import com.teldelix.task.ChangePhoneNumTask;
import com.teldelix.task.VerifyPhoneNumberTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Accepts runs of word characters joined by -, + or . before the @. After the @ comes a domain
     * that must contain at least one dot followed by more word characters.
     */
    private static final String EMAIL_FORMAT = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Counted in one-second timer ticks; startTimer loads this value into timenum.
     */
    private static final int VERIFYCODE_VALID_TIME = 60;           // 验证码有效时长
    /**
     * Values expected in the "modify_type" extra. With the default of 0, neither form is made
     * visible and no toolbar title is set.
     */
    public static final int TYPE_PHONE = 1;
	public static final int TYPE_EMAIL = 2;
    private int mType = 0;
    private boolean mGetVerifyCode = false;
    private Timer time;
    private String mPhoneNum = "";
    private String mEmail = "";
    private LinearLayout llModifyPhone = null;
	private LinearLayout llGetVeriyCode = null;
    private LinearLayout llModifyEmail = null;
    private EditText etPhoneNum = null;
    private EditText etVerifyCode = null;
    private TextView tvSmsTimeWarning = null;
	private TextView tvSmsTimeWarning1 = null;
    private TextView tvSave = null;
    private EditText etEmail = null;
	private EditText etEmailConfirm = null;
	private Context mContext = null;
	/**
	 * Seconds left on the resend countdown. The timer thread decrements it, timerHandler reads it,
	 * and stopTimer resets it.
	 */
	private int timenum = 0;
	private BindingEmailTask bindingEmailTask = null;
	private ChangePhoneNumTask changePhoneNumTask = null;
	private VerifyPhoneNumberTask getVerifyCodeTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_email);
		mContext = this;
        // The launching intent must carry extras. The type is read only here and fixes the form
        // for the activity's lifetime.
        mType = this.getIntent().getExtras().getInt("modify_type", 0);
		initTopView2();
        initView();
    }

    private void initView() {
        llModifyPhone = (LinearLayout) findViewById(R.id.view_modify_phone);
        llModifyEmail = (LinearLayout) findViewById(R.id.view_modify_email);
        llGetVeriyCode = (LinearLayout) findViewById(R.id.modify_phone_get_verifycode);
        // Only the panel matching mType is made visible here.
        if (mType == TYPE_PHONE) {
        	llModifyPhone.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_EMAIL) {
        	llModifyEmail.setVisibility(View.VISIBLE);
        }
        
        etPhoneNum = (EditText) findViewById(R.id.modify_phone_num);
        etVerifyCode = (EditText) findViewById(R.id.modify_phone_verify_code);
		tvSmsTimeWarning = (TextView) findViewById(R.id.modify_phone_sms_time_warning);
		tvSmsTimeWarning1 = (TextView) findViewById(R.id.modify_phone_sms_time_warning1);
        tvSave = (TextView) findViewById(R.id.modify_phone_email_save);
        
        etEmail = (EditText) findViewById(R.id.modify_email);
        etEmailConfirm = (EditText) findViewById(R.id.modify_email_confirm);
        
        tvSmsTimeWarning.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Both email fields pass every edit through the filtering watchers below.
        etEmail.addTextChangedListener(myetEmailTextWatcher);
        etEmailConfirm.addTextChangedListener(myetEmailConfirmTextWatcher);
        FontManager.setFont(etPhoneNum, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(etVerifyCode, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(etEmail, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(etEmailConfirm, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvSave, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tvSmsTimeWarning, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tvSmsTimeWarning1, mContext, "fonts/zhunyuan.ttf");
    }
    
	private void initTopView2() {
		if(mType == TYPE_PHONE){
			setToolBar(getString(R.string.modify_phone_title));
		}else if(mType == TYPE_EMAIL){
			setToolBar(getString(R.string.modify_email_title));
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.back_btn:
        	case R.id.ll_back://返回
        		onBackPressed();
        		break;
            case R.id.modify_phone_email_save://保存
            	// Hides the soft keyboard only when a view has focus, since that view supplies the
            	// window token.
            	InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	if (getCurrentFocus() != null) {
            		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	}
                if (mType == TYPE_PHONE) {
                    savePhoneNum();
                } else if (mType == TYPE_EMAIL) {
                    saveEmail();
                }
                break;
            case R.id.modify_phone_sms_time_warning:
                getVerifyCode();
                break;
        }
    }

    private boolean isEmailValid(String email) {
        // Non-empty input must fully match EMAIL_FORMAT. saveEmail rejects empty input before
        // calling this, so from there only the matching branch runs.
        if(email == null || !email.equals("")){
        	Pattern patternEmail = Pattern.compile(EMAIL_FORMAT);
        	Matcher matcherEmail = patternEmail.matcher(email);
            return matcherEmail.matches()? true: false;
        }else{
            return true;
        }
    }

    /**
     * Checks, in order, that the email is non-empty, that it matches the format, that the
     * confirmation is non-empty, and that both are equal, showing a toast at the first failure.
     * Only then is BindingEmailTask started with the trimmed email.
     */
    private void saveEmail() {
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getString(R.string.modify_phone_email_input_email), Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(email)) {
            Toast.makeText(this, getString(R.string.modify_phone_email_input_email_error), Toast.LENGTH_SHORT).show();
        } else {
            String emailConfirm = etEmailConfirm.getText().toString().trim();
            if (TextUtils.isEmpty(emailConfirm)) {
                Toast.makeText(this, getString(R.string.modify_phone_email_input_email_confirm), Toast.LENGTH_SHORT).show();
            } else if (!email.equals(emailConfirm)) {
                Toast.makeText(this, getString(R.string.modify_phone_email_input_email_wrong), Toast.LENGTH_SHORT).show();
            } else {
            	LoadingDialog.showProgressDialog(ModifyPhoneEmailActivity.this, handler);
            	// Kept so the success case (code 99) can return the address to the caller.
            	mEmail = email;
				String param[] = new String[]{email};
            	bindingEmailTask = new BindingEmailTask(this, handler);
            	bindingEmailTask.execute(param);
            }
        }
    }
    
    private void savePhoneNum(){
    	String phoneNum = etPhoneNum.getText().toString().trim();
    	// Only emptiness and a length of exactly 11 characters after trimming are checked here.
    	if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
    		Toast.makeText(this, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
    	}else{
            String verifyCode = etVerifyCode.getText().toString().trim();
            if ("".equals(verifyCode)) {
			    Toast.makeText(this, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
            } else {
            	LoadingDialog.showProgressDialog(ModifyPhoneEmailActivity.this, handler);
            	// Stored so savePhoneNumSuccess can save and return the number once code 97
            	// arrives.
            	mPhoneNum = phoneNum;
				String param[] = new String[]{phoneNum , verifyCode};
            	changePhoneNumTask = new ChangePhoneNumTask(this, handler);
            	changePhoneNumTask.execute(param);
            	// 重置验证码的相关参数和视图
        		mGetVerifyCode = false;
        		// Stopping the timer cancels any running countdown, and the send button goes back
        		// to its first-request label.
        		stopTimer();
        		tvSmsTimeWarning1.setText("");
        		tvSmsTimeWarning1.setVisibility(View.GONE);
        		tvSmsTimeWarning.setText(getString(R.string.reg_btn_verify_code));
        		tvSmsTimeWarning.setVisibility(View.VISIBLE);
            }
    	}
    }
    /**
	 * get verify code
	 */
	private void getVerifyCode() {
		String phoneStr = etPhoneNum.getText().toString().trim();
		if(TextUtils.isEmpty(phoneStr) || phoneStr.length() != 11){
    		Toast.makeText(this, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
    	}else{
    		LoadingDialog.showProgressDialog(ModifyPhoneEmailActivity.this, handler);
			// The task receives a fixed first argument followed by the trimmed number.
			String param[] = new String[]{"3", phoneStr};
    		getVerifyCodeTask = new VerifyPhoneNumberTask(this, handler);
            getVerifyCodeTask.execute(param);
    		mGetVerifyCode = true;
    	}
	}
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every reply, success or failure, hides the loading dialog.
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonob = null;
			try {
				if(msg.obj!=null){
					jsonob = new JSONObject(msg.obj.toString());
					// Any reply whose ResultCode is not 1000 shows the server's message and
					// returns here, so the success cases below only see accepted replies. Messages
					// with no obj skip this check.
					if (jsonob.getInt("ResultCode") != 1000) {
						Toast.makeText(ModifyPhoneEmailActivity.this, jsonob.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch(msg.what){
				// Code 5 means the SMS code was sent, 97 that the phone change was saved, and 99
				// that the email was bound.
				case 5:
					sendGetVerifyCodeMsgSuccess(jsonob);
					break;
				case 97:
					savePhoneNumSuccess(jsonob);
					// savePhoneNumSuccess has already called finish, but this toast is still
					// shown.
					Toast.makeText(ModifyPhoneEmailActivity.this, jsonob.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 99:
					Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_save_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("modify_result", mEmail);
					setResult(MyProfileActivity.MODIFY_EMAIL_SUCCESS, intent);
					finish();
					break;
				case 0:
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};
	/**
	 * 保存手机号成功后
	 * @param jsonob
	 */
	private void savePhoneNumSuccess(JSONObject jsonob) {
		// Saves the new number in shared preferences, then returns it under "modify_result" with
		// MODIFY_PHONE_SUCCESS.
		SharedPreferencesUtil.getInstance(ModifyPhoneEmailActivity.this).putStringValue(" username", mPhoneNum);
		Intent intent = new Intent();
		intent.putExtra("modify_result", mPhoneNum);
		setResult(MyProfileActivity.MODIFY_PHONE_SUCCESS, intent);
		finish();
	}
	
	/**
	 * 请求短信验证码成功后的处理
	 * @param jsonob
	 * @throws JSONException 
	 */
	private void sendGetVerifyCodeMsgSuccess(JSONObject jsonob) throws JSONException {
		// Locks the send button and starts the countdown; timerHandler unlocks the button when the
		// count reaches zero.
		tvSmsTimeWarning.setText(getString(R.string.layout_viewregsms_second));
		tvSmsTimeWarning.setClickable(false);
		tvSmsTimeWarning1.setVisibility(View.VISIBLE);
		llGetVeriyCode.setBackgroundResource(R.drawable.btn_default_pressed);
		startTimer();
	}
	
	/**
	 * Runs FileUtils.stringFilter over the whole field text on each change. When the filter alters
	 * the text, setText fires this watcher again; on that second pass the text is unchanged, so
	 * the else branch places the cursor.
	 */
	TextWatcher myetEmailTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String editable = etEmail.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				etEmail.setText(str);
				etEmail.setSelection(start);
			} else {
				// 调整光标位置，避免中间插入字符后光标跳到末尾
				if (start < editable.length() && before <= 0) {
					// Worked example: inserting one character at index 3 of "abcdef" gives start
					// 3, before 0 and count 1, so the cursor lands at 4. A deletion or replacement
					// (before > 0) leaves the cursor at start.
					etEmail.setSelection(start + count);
				} else {
					etEmail.setSelection(start);
				}
			}
			cou = etEmail.length();
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	/**
	 * Applies the same filtering and cursor handling as the email watcher to the confirmation
	 * field.
	 */
	TextWatcher myetEmailConfirmTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String editable = etEmailConfirm.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				etEmailConfirm.setText(str);
				etEmailConfirm.setSelection(start);
			} else {
				// 调整光标位置，避免中间插入字符后光标跳到末尾
				if (start < editable.length() && before <= 0) {
					etEmailConfirm.setSelection(start + count);
				} else {
					etEmailConfirm.setSelection(start);
				}
			}
			cou = etEmailConfirm.length();
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// Cancels any previous timer first, so a repeated request never runs two countdowns.
		stopTimer();
		time = new Timer();
		timenum = VERIFYCODE_VALID_TIME;
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timenum--;
				timerHandler.sendEmptyMessage(0);
			}
		};
		// Ticks begin at once and repeat every 1000 ms. Starting from 60, the label shows 59
		// immediately and 1 after 58 s; on the tick where timenum reaches 0 (after 59 s), the
		// button is restored.
		time.schedule(task, 0, 1000);

	}
	/**
	 * 关闭定时器
	 */
	private void stopTimer() {
		// timenum is reset only when a timer existed.
		if (time != null) {
			time.cancel();
			time = null;
			timenum = 0;
		}
	}
	/**
	 * Applies each tick on the main thread, because the TimerTask runs on the Timer's own thread.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (timenum <= 0) {
					stopTimer();
					tvSmsTimeWarning1.setText("");
					tvSmsTimeWarning1.setVisibility(View.GONE);
					tvSmsTimeWarning.setText(getString(R.string.modify_phone_email_resend));
					tvSmsTimeWarning.setClickable(true);
					llGetVeriyCode.setBackgroundResource(R.drawable.bg_btn_login_red);
				} else {
					// The remaining seconds go into the second label while the first keeps its
					// locked text.
					tvSmsTimeWarning1.setText("" + (timenum));
				}
			}
		}
	};
	/**
	 * Cancels each task that is still set and clears its field. Used on timeout, on code 155 and
	 * on JSON errors.
	 */
	public void stopAllTask(){
		if(bindingEmailTask != null){
			bindingEmailTask.cancel(true);
			bindingEmailTask = null;
		}
		if(changePhoneNumTask != null){
			changePhoneNumTask.cancel(true);
			changePhoneNumTask = null;
		}
		if(getVerifyCodeTask != null){
			getVerifyCodeTask.cancel(true);
			getVerifyCodeTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Stopping the timer and removing queued tick messages keeps timerHandler from updating
		// views after the activity is gone.
		stopTimer();
		timerHandler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}
	private void destoryImageBackGround() {
	    VpAux.destroyView(ModifyPhoneEmailActivity.this);
	    VpAux.destroyView(findViewById(R.id.modify_phone_email_save));
	}
}
