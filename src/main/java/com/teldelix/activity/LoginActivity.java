/*
 * Presents a username and password login screen, fills in stored credentials unless opened with
 * the isforgetPwd extra, and runs LoginAsyncTask off the UI thread. login checks the fields, shows
 * a LoadingDialog and starts the task. The task and the dialog both get the shared handler, whose
 * message code picks between a toast, cancelling the task, or passing the JSON reply to
 * LoginStatusUtil. The username and password fields are kept so the handler can pass them on after
 * a successful login.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.LoginAsyncTask;
import com.teldelix.util.FileUtil;
import com.teldelix.util.FontUtil;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.VpAux;
import com.teldelix.util.ZteUtil;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class LoginActivity extends BaseActivity{

	private EditText et_username = null;
	private EditText et_password = null;
	private TextView tv_forget = null;
	private TextView tv_register = null;
	
	private LoginAsyncTask loginAsyncTask = null;
	//声明SharedPreferencesUtil对象
	private SharedPreferencesUtil sharedPreferencesUtil = null;
	private String username = "";
	private String password = "";
	
	// Each message first dismisses the progress dialog. If msg.obj is set, its text is parsed as
	// JSON, and a parse failure lands in the catch, which acts like a network timeout. Codes not
	// listed do nothing beyond dismissing the dialog.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;
				if(msg.obj != null){
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 68:
					//登录成功
					LoginStatusUtil.onLoginSuccessFromLoginActivity(LoginActivity.this, jsonObject, username, password);
					break;
				case 69:
					Toast.makeText(LoginActivity.this, getString(R.string.LoginActivity_login_fail), Toast.LENGTH_SHORT).show();
					break;
				case 155:
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//初始化SharedPreferencesUtil对象
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		initialization();
		
		// With ADJUST_PAN the window shifts so the focused field stays above the soft keyboard,
		// instead of the layout being resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	private void initialization(){
		initView();
		//从忘记密码页面跳转至登录页面时不填充已保存的用户名和密码
		boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd", false);
		if(!isforgetPwd){
			initLogin();
		}
	}
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// Ends the whole app process rather than only this screen.
    	android.os.Process.killProcess(android.os.Process.myPid());
    	finish();
	}
    
    /**
     * 登录
     * @param view
     */
    public void login(View view) {
    	try {
    		username = et_username.getText().toString();
    		password = et_password.getText().toString();
    		// Whitespace-only input counts as empty, so "  " in either field shows the prompt
    		// toast and no task is started.
    		if(username == null || username.trim().equals("") || password == null || password.trim().equals("")){
    			ZteUtil.showToast(LoginActivity.this, getString(R.string.LoginActivity_login_input), Toast.LENGTH_SHORT);
    			return;
    		}
    		// The dialog receives the same handler as the task below.
    		LoadingDialog.showProgressDialog(LoginActivity.this, handler);
    		String parms[] = new String[2];				
			parms[0] = username;
			parms[1] = password;
    		loginAsyncTask = new LoginAsyncTask(this, handler);
    		loginAsyncTask.execute(parms);
    	} catch (Exception e) {
    	}
	}
    
    /**
     * 注册
     * @param view
     */
    public void register(View view) {
    	Intent intent = new Intent(this, RegisterActivity.class);
    	intent.putExtra("login", 1);
    	startActivity(intent);
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    	// finish removes the login screen, so backing out of registration does not return here;
    	// forgetpwd below keeps this screen on the stack.
    	finish();
	}
    
    /**
     * 忘记密码
     * @param view
     */
    public void forgetpwd(View view) {
		startActivity(new Intent(this, ForgetPwdActivity.class));
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	private void initView(){
		et_username = (EditText) findViewById(R.id.edit_login_username);
		et_password = (EditText) findViewById(R.id.edit_login_pwd);
		tv_forget = (TextView)findViewById(R.id.tv_forget);
		tv_register = (TextView)findViewById(R.id.tv_register);
		//设置字体
		FontUtil.setFont(findViewById(R.id.iv_tip), this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_username, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_password, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_forget, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_register, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.btn_login), this, "fonts/zhunyuan.ttf");
		
		//过滤密码中的非法字符
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters the whole current text with FileUtil.stringFilter. When something is
				// removed, setText fires this watcher again with the filtered text, and the cursor
				// goes back to start, where the rejected input began.
				String str = et_password.getText().toString();
				String newStr = FileUtil.stringFilter(str);
				if(!str.equals(newStr)){
					et_password.setText(newStr);
					et_password.setSelection(start);
				}
				else if (start < str.length() && before <= 0) {
					et_password.setSelection(start + count);
				} else {
					et_password.setSelection(start);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	//获取用户名和密码
	private void initLogin(){
		//从SharedPreferences工具类获取用户名和密码
		username = sharedPreferencesUtil.getStringValue(" username");
		password = sharedPreferencesUtil.getStringValue(" password");
		// The stored values may be null; each non-null one fills its field with the cursor placed
		// at its end.
		if(username != null) {
			et_username.setText(username);
			et_username.setSelection(username.length());
		}
		if(password != null) {
			et_password.setText(password);
			et_password.setSelection(password.length());
		}
	}

	// Cancels with interruption and clears the reference, so repeated calls from the timeout path,
	// code 155 and onDestroy are no-ops after the first.
	public void stopAllTask(){
		if(loginAsyncTask != null){
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Any login task is cancelled before the views are released.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		destroyView(findViewById(R.id.img_logo));
		destroyView(findViewById(R.id.edit_login_username));
		destroyView(findViewById(R.id.edit_login_pwd));
		destroyView(findViewById(R.id.btn_login));
	}
}
