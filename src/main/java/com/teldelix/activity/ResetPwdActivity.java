/*
 * Shows a reset-password screen that takes the rankCode and phone extras from the launching
 * Intent, checks the new password against its retyped copy and a length of 6 to 16, and sends all
 * three values to ResetPwdTask. The task reports back through `handler`. On ResultCode 1000 the
 * user is sent to the login screen with the isforgetPwd flag; any other result only shows the
 * server message.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.ResetPwdTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.FontManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 *
 */
public class ResetPwdActivity extends BaseActivity {
	private TextView tv_top_title;
	private LinearLayout ll_back;
	/**
	 * Taken from the launching Intent and sent unchanged as the first task parameter.
	 */
	String rankCode;
	private String phonenum;
	private ResetPwdTask resetPwdTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_reset_pwd,TypefaceHelper.FONT_NORMAL));
		mContext = this;
		initTopBar();
		initValue();
	}


	private void initValue() {
		Intent intent = getIntent();
		rankCode = intent.getStringExtra("rankCode");
		phonenum = intent.getStringExtra("phone");
	}


	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide animation is applied after finish() so it plays on the way out.
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		tv_top_title.setText(R.string.tv_resetPwd);
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}
	
	/**
	 * Takes the View argument that layout onClick bindings use, and ignores it.
	 */
	public void resetPwd(View v){
		TextView et_set_pwd = (TextView) findViewById(R.id.et_pwd_new);
		String newPwd = et_set_pwd.getText().toString();
		TextView et_set_repeatpassword = (TextView) findViewById(R.id.et_pwd_new_retype);
		String newPwdRetype = et_set_repeatpassword.getText().toString();
		// The same 6–16 rule as registration, written as lengths below 6 or above 16. Both
		// messages can appear together, for example for a 3-character password that also differs
		// from the retyped one.
		if (newPwd.length()<=5||newPwd.length()>=17||!newPwdRetype.equals(newPwd)) {
			if (newPwd.length()<6||newPwd.length()>16) {
				Toast.makeText(this, getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
			}
			if (!newPwdRetype.equals(newPwd)) {
				Toast.makeText(this, getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
			}
		
		}else{
			LoadingDialog.showProgressDialog(this, handler);
			runResetPwdTask(rankCode, newPwd);
		}
	}

	/**
	 * 启动请求
	 */
	
	private void runResetPwdTask(String rankCode, String newPassword) {
		// The null guard stops a second request while one is running; the reference is cleared
		// when a result, cancellation or timeout arrives.
		if (resetPwdTask == null) {
			resetPwdTask = new ResetPwdTask(this, handler);
			String[] params = new String[] { rankCode, newPassword, phonenum};
			resetPwdTask.execute(params);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			JSONObject joReportMessage = null;
			try {
				if (msg.obj != null) {
					joReportMessage = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 42://重置密码结果
					// Cleared without cancelling because this task has already finished and
					// delivered its result.
					resetPwdTask = null;
					toastResultMessage(joReportMessage);
					//成功后
					if(joReportMessage.getInt("ResultCode") == 1000){
						// Sends the user to login with the isforgetPwd flag, then closes this
						// screen so back does not return here.
						Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
						intent.putExtra("isforgetPwd", true);
						startActivity(intent);
						finish();
					}
					break;
					
				case 155://任务取消
					stopAllTask();
					break;
				case 0://网络超时
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A payload that is not valid JSON is reported to the user as a network timeout.
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	/**
	 * 吐司ReportMessage返回的信息
	 * @param messageJson
	 */
	private void toastResultMessage(JSONObject messageJson) {
		try {
			// A missing Message field is only logged, so the success check that follows still
			// runs.
			Toast.makeText(this, messageJson.getString("Message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void stopAllTask(){
		if (resetPwdTask != null) {
			resetPwdTask.cancel(true);
			resetPwdTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopAllTask();
		try {
			destroyView(findViewById(R.id.et_pwd_new));
			destroyView(findViewById(R.id.et_pwd_new_retype));
			destroyView(findViewById(R.id.bt_resetPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
