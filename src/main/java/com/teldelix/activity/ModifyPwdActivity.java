/*
 * Lets the user change their password and then logs them in again with the new one. The three
 * password fields filter each edit through FileUtil.stringFilter, and the button runs changePwd,
 * which validates the input and starts a ChangePwdTask. Both that task and the later
 * LoginAsyncTask report back through the one shared handler, which branches on msg.what. If the
 * change reply has ResultCode 1000, the new password (kept in the password field) is saved to
 * preferences and login() starts; the login reply goes to LoginStatusUtil. stopAllTask cancels
 * whichever task is pending and runs on failure and in onDestroy.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.ChangePwdTask;
import com.teldelix.task.LoginAsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.FileUtil;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
@SuppressLint("HandlerLeak")
public class ModifyPwdActivity extends BaseActivity {

	/**
	 * Read from preferences in login() and passed to LoginStatusUtil when the login reply arrives.
	 */
	private String username;
	/**
	 * The new password, set in runChangePwdTask before the request starts, because the handler
	 * later saves it and sends it to login once the reply comes back.
	 */
	private String password;
	private EditText et_person_name_old, et_set_pwd, et_set_repeatpassword;
	private Button btn_reg_pw_next;
	/**
	 * Non-null while a change request is pending; runChangePwdTask starts nothing while it is set,
	 * and the handler clears it when the reply arrives.
	 */
	private ChangePwdTask changePwdTask;// 修改密码任务
	private LoginAsyncTask loginAsyncTask;// 登录任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_modify_pwd, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		setToolBar(getString(R.string.menu_sliding_changepassword));
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_person_name_old = (EditText) findViewById(R.id.et_pwd_old);
		btn_reg_pw_next = (Button) findViewById(R.id.btn_reg_pw_next);
		btn_reg_pw_next.setOnClickListener(this);
		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_set_repeatpassword = (EditText) findViewById(R.id.et_set_repeatpassword);
		et_person_name_old.addTextChangedListener(mynameOldTextWatcher);
		et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
		et_set_repeatpassword
				.addTextChangedListener(mysetRepeatpasswordTextWatcher);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	/**
	 * 修改密码请求
	 */
	private void changePwd() {
		String oldPwd = et_person_name_old.getText().toString();
		String newPwd1 = et_set_pwd.getText().toString();
		String newPwd2 = et_set_repeatpassword.getText().toString();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1)
				|| TextUtils.isEmpty(newPwd2)) {
			Toast.makeText(this,
					getString(R.string.RegActivity_input_password),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only lengths 6 to 16 inclusive pass: "abcde" (5) is rejected, and so is a 17-character
		// string.
		if (oldPwd.length() <= 5 || oldPwd.length() >= 17) {
			Toast.makeText(this,
					getString(R.string.RegActivity_old_password_length_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The match check runs before the new-password length check, so two different entries get
		// the mismatch message even when their lengths are also out of range.
		if (!newPwd1.equals(newPwd2)) {
			Toast.makeText(this,
					getString(R.string.RegActivity_two_new_password_dif),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (newPwd1.length() <= 5 || newPwd1.length() >= 17) {
			Toast.makeText(this,
					getString(R.string.RegActivity_new_password_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is shown before the task starts; the handler dismisses it at the top of every
		// message.
		LoadingDialog.showProgressDialog(this, handler);
		runChangePwdTask(oldPwd, newPwd1);

	}

	/**
	 * 处理异步任务返回的结果
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// The reply is parsed only when it is present and not the literal marker string;
				// otherwise jsonObject stays null, which case 43 treats as a failure.
				if (msg.obj != null && !msg.obj.equals("anyType{}")) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i("fish", "msg.what=" + msg.what);
				switch (msg.what) {
				// what 0 is treated as a failed change, cancelling any pending task.
				case 0:
					stopAllTask();
					Toast.makeText(ModifyPwdActivity.this, getString(R.string.RegActivity_modify_password_fail), Toast.LENGTH_SHORT).show();
					return;
					
				case 43:
					// Cleared first so a later click can start a new request.
					changePwdTask = null;
					if (jsonObject == null) {
						stopAllTask();
						Toast.makeText(ModifyPwdActivity.this, getString(R.string.RegActivity_modify_password_fail), Toast.LENGTH_SHORT).show();
						break;
					}
					toastResultMessage(jsonObject);
					// If ResultCode is missing or not numeric, getInt throws and the catch below
					// shows the timeout message.
					if (jsonObject.getInt("ResultCode") == 1000) {
						SharedPreferencesUtil shelper = SharedPreferencesUtil
								.getInstance(ModifyPwdActivity.this);
						// Saved under the key exactly as written, leading space included.
						shelper.putStringValue(" password", password);
						login();
					} else {
						stopAllTask();
					}
					break;
				// Login reply: forwarded with the username read in login() and the new password.
				case 68:
					stopAllTask();
					LoginStatusUtil.onLoginSuccess(mContext, jsonObject,
							username, password);
					break;
				// what 155 only cancels pending tasks and shows no message.
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ModifyPwdActivity.this.mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Parameters go to the task in the order old password, then new password.
	 */
	private void runChangePwdTask(String oldPwd, String newPwd1) {
		if (changePwdTask == null) {
			this.password = newPwd1;
			changePwdTask = new ChangePwdTask(this, handler);
			String[] params = { oldPwd, newPwd1 };
			changePwdTask.execute(params);
		}
	}

	/**
	 * 停止任务
	 */
	private void stopAllTask() {
		if (changePwdTask != null) {
			changePwdTask.cancel(true);
			changePwdTask = null;
		}
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}

	TextWatcher mynameOldTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The watcher reads the field's whole text rather than s. If the filter changes it,
			// the text is replaced and the caret is put back at the edit position.
			String str = et_person_name_old.getText().toString();
			String newstr = FileUtil.stringFilter(str);
			if (!str.equals(newstr)) {
				et_person_name_old.setText(newstr);
				et_person_name_old.setSelection(start);
			} else {
				// Caret trace: typing "d" into "abc" at position 1 gives start=1, count=1,
				// before=0, length 4, so the caret goes to 2, just after the new character. A
				// deletion has before>0, so the caret stays at start.
				if ((start < str.length()) && (before <= 0)) {
					et_person_name_old.setSelection(start + count);
				} else {
					et_person_name_old.setSelection(start);
				}
			}
		}
	};

	/**
	 * Same filtering and caret handling as the old-password watcher, applied to the new-password
	 * field.
	 */
	TextWatcher mysetPwdTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = et_set_pwd.getText().toString();
			String newstr = FileUtil.stringFilter(str);
			if (!str.equals(newstr)) {
				et_set_pwd.setText(newstr);
				et_set_pwd.setSelection(start);
			} else {
				if ((start < str.length()) && (before <= 0)) {
					et_set_pwd.setSelection(start + count);
				} else {
					et_set_pwd.setSelection(start);
				}
			}
		}
	};

	/**
	 * Same filtering and caret handling, applied to the repeat field.
	 */
	TextWatcher mysetRepeatpasswordTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = et_set_repeatpassword.getText().toString();
			String newstr = FileUtil.stringFilter(str);
			if (!str.equals(newstr)) {
				et_set_repeatpassword.setText(newstr);
				et_set_repeatpassword.setSelection(start);
			} else {
				if ((start < str.length()) && (before <= 0)) {
					et_set_repeatpassword.setSelection(start + count);
				} else {
					et_set_repeatpassword.setSelection(start);
				}
			}
		}
	};

	/**
	 * 显示返回的结果信息
	 * 
	 * @param jo
	 */
	private void toastResultMessage(JSONObject jo) {
		// If the reply has no Message key, the error is only logged and no toast appears.
		try {
			Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT)
					.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 * */
	private void login() {
		// Read from the key " username", leading space included.
		username = SharedPreferencesUtil.getInstance(mContext).getStringValue(
				" username");
		String[] par = { username, password };
		// The dialog is shown again because the handler dismissed it on the change reply.
		LoadingDialog.showProgressDialog(mContext, handler);
		loginAsyncTask = new LoginAsyncTask(mContext, handler);
		loginAsyncTask.execute(par);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_reg_pw_next:
			changePwd();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled first. Failures while releasing views are caught so that
		// super.onDestroy still runs.
		stopAllTask();
		try {
			destroyView(findViewById(R.id.et_pwd_old));
			destroyView(findViewById(R.id.et_set_pwd));
			destroyView(findViewById(R.id.et_set_repeatpassword));
			destroyView(findViewById(R.id.btn_reg_pw_next));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
