/*
 * Runs the app's start screen. Until the user accepts a data-usage dialog with its checkbox
 * ticked, that dialog is shown first. After that, initialization shows four guide pages on the
 * first launch, then tries an automatic login with the stored credentials. The login runs in
 * LoginAsyncTask, and a 10-second timeout message is posted on the same handler. The first of
 * login success, login failure, network timeout or the timeout message decides the next screen,
 * and the message-driven exits go to the login screen. The register, login and preview buttons
 * cancel the pending login and timeout before they leave. handler, loginTask and pageViews are
 * shared across these paths.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.teldelix.R;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.LoginAsyncTask;
import com.teldelix.util.Contents;
import com.teldelix.util.FileUtil;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.SDUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.WeiHandler;
import com.teldelix.util.ZteUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled" })
public class SplashActivity extends BaseActivity {

	public final static String fistload = "firstload";

	SharedPreferencesUtil sharedPreferencesUtil = null;

	private ViewPager guidePages;
	private SharedPreferences sp;
	ArrayList<View> pageViews = new ArrayList<View>();

	// Message that moves the guide from page 0 to page 1 once INTERVAL ms have passed.
	private final static int CHANGE_PAGE = 1000;

	private GuidePageChangeListener guidePageChangeListener;
	String username;
	String password;
	// Message on which handler relaunches this activity.
	private final static int CLEAR_CACHE = 3000;
	// Posted 10000 ms after the automatic login starts, and removed as soon as a login result
	// arrives.
	private final static int MSG_LOGIN_TIMEOUT = 2000;
	private LoginAsyncTask loginTask = null;
	private Button btn_first_register = null;
	private Button btn_first_Preview = null;
	private Button btn_first_login = null;
	private LinearLayout ll_button = null;

	private final static int INTERVAL = 2000; // 引导页自动翻页前的显示时间

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_splash);

		// Must run before initGuidePage, which hides ll_button.
		initView();

		mContext = this;
		// The app's version code is stored in Contents before any other step runs.
		Contents.VERSION_CODE = ZteUtil.GetVersionCode(mContext);

		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		// Unless "netRemind" has been stored as true, the dialog is shown instead of starting.
		// Accepting with the box unticked continues this time but shows the dialog again on the
		// next launch.
		if (!sharedPreferencesUtil.getBooleanValue("netRemind")) {
			showDataChargeDialog();
		} else if (!sharedPreferencesUtil.getBooleanValue("netRemind")) {
			showDataChargeDialog();
		} else {
			initialization();
		}

	}

	// Deletes the image cache folder on a background thread, and only when the folder exists;
	// exceptions are swallowed.
	public void clearCache() {
		if (FileUtil.isFolderExist(Contents.imagepath)) {
			new Thread() {
				public void run() {
					try {
						FileUtil.deleteFile(Contents.imagepath);
						super.run();
					} catch (Exception e) {
					}
				}
			}.start();
		}

	}

	/**
	 * 初始化引导页和缓存文件夹
	 */
	private void initialization() {
		// The guide or login starts before the folders are created, but all of it runs on the main
		// thread in this call.
		initGuidePage();
		createFileDir();
	}

	@Override
	public void onBackPressed() {

		// Cancels the timeout message and the login task so neither opens another screen after the
		// splash is left.
		removeLoginTimeoutMsg();
		stopAllTask();

		super.onBackPressed();
	}

	/**
	 * 创建缓存文件夹
	 */
	private void createFileDir() {
		WeiHandler crashHandler = WeiHandler.getInstance();
		crashHandler.init(this);

		// With external storage mounted, the fixed Contents paths are used. Otherwise the paths
		// are built under the second entry of SDUtil.StorePathList, which must hold at least two
		// entries.
		String state = Environment.getExternalStorageState();
		File fileapp;
		File filememo;
		File selectPath;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			fileapp = new File(Contents.HOME_DIR);
			filememo = new File(Contents.imagepathmemo);
			selectPath = new File(Contents.SELECT_TEMPORARY_PATH);

		} else { // 外部存储未挂载时使用备用存储路径
			String[] SDCardPath = SDUtil.StorePathList(this);
			String pathString = SDCardPath[1] + "/teldelix/";
			fileapp = new File(pathString.trim());

			filememo = new File(SDCardPath[1] + "/teldelix/image/memo/");
			selectPath = new File(SDCardPath[1] + "/teldelix/image/Select/");

		}
		// mkdirs also creates missing parent folders, so each of the three paths is created in
		// full.
		if (!fileapp.exists()) {
			fileapp.mkdirs();
		}
		if (!filememo.exists()) {
			filememo.mkdirs();
		}
		if (!selectPath.exists()) {
			selectPath.mkdirs();
		}
	}

	private void initGuidePage() {
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		// The "oneint" flag is stored before the guide is shown, so the guide appears only on the
		// first launch.
		if (!sharedPreferencesUtil.getBooleanValue("oneint")) {
			sharedPreferencesUtil.putBooleanValue("oneint", true);
			guidePages.setVisibility(View.VISIBLE);
			// The buttons start hidden; onPageScrolled shows them once the guide leaves page 0.
			ll_button.setVisibility(View.GONE);
			View view1 = new View(SplashActivity.this);
			// -1 is MATCH_PARENT in both directions, so each page fills the pager.
			view1.setLayoutParams(new ActionBar.LayoutParams(-1, -1));
			view1.setBackgroundResource(R.drawable.image_ing_1);
			pageViews.add(view1);

			View view2 = new View(SplashActivity.this);
			view2.setLayoutParams(new ActionBar.LayoutParams(-1, -1));
			view2.setBackgroundResource(R.drawable.image_ing_2);
			pageViews.add(view2);

			View view3 = new View(SplashActivity.this);
			view3.setLayoutParams(new ActionBar.LayoutParams(-1, -1));
			view3.setBackgroundResource(R.drawable.image_ing_3);
			pageViews.add(view3);

			View view4 = new View(SplashActivity.this);
			view4.setLayoutParams(new ActionBar.LayoutParams(-1, -1));
			view4.setBackgroundResource(R.drawable.image_ing_4);
			pageViews.add(view4);
			// Only the fourth page reacts to a tap, which hides the guide and starts the login.
			view4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					guidePages.setVisibility(View.GONE);
					initLogin();
				}
			});

			guidePageChangeListener = new GuidePageChangeListener();
			guidePages.setAdapter(new GuidePageAdapter(pageViews));
			guidePages.setOnPageChangeListener(guidePageChangeListener);
			guidePageChangeListener.onPageSelected(0);

			// After 2000 ms the handler moves the guide to page 1, unless a swipe has already
			// removed the message.
			handler.sendEmptyMessageDelayed(CHANGE_PAGE, INTERVAL);
		} else {
			initLogin();
		}
	}

	private void initView() {
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		btn_first_register = (Button) findViewById(R.id.btn_first_register);
		btn_first_register.setOnClickListener(this);
		btn_first_login = (Button) findViewById(R.id.btn_first_login);
		btn_first_login.setOnClickListener(this);
		btn_first_Preview = (Button) findViewById(R.id.btn_first_Preview);
		btn_first_Preview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button ends the pending automatic login before it leaves the splash.
		removeLoginTimeoutMsg();
		stopAllTask();
		switch (v.getId()) {
		case R.id.btn_first_register:
			startActivity(new Intent(this, RegisterActivity.class));
			// Registration also finishes the splash, like the login and preview paths.
			finish();
			break;
		case R.id.btn_first_login:
			startLoginActivity();
			break;
		case R.id.btn_first_Preview:
			startVisitActivity();
			break;
		default:
			break;
		}

	}

	private void initLogin() {
		username = sharedPreferencesUtil.getStringValue(" username");
		password = sharedPreferencesUtil.getStringValue(" password");
		// With either stored value empty, the login screen opens at once; otherwise the login runs
		// in the background with a 10 s timeout.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			startLoginActivity();
		} else {
			String[] par = { username, password };
			loginTask = new LoginAsyncTask(this, handler);
			loginTask.execute(par);
			handler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 10000);
		}
	}

	// Both start helpers finish the splash, so back does not return to it.
	private void startVisitActivity() {
		Intent intent = new Intent(this, MainVisitActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * 是否是网络版本
	 */
	private boolean isNetWorkVersion() {
		// Loads the config class by name, creates it with its no-argument constructor, and calls
		// every declared method with no arguments, casting each result to Integer. It returns true
		// on the first result equal to the static NETWORK_VER field. If no result matches, it
		// returns false. Any exception on the way, including a missing class, leaves the starting
		// value true.
		boolean result = true;
		try {

			Class<?> configClass = Class.forName("com.zte.config.zteConfig");
			Method[] methods = configClass.getDeclaredMethods();
			Field[] fieldlist = configClass.getDeclaredFields();

			Constructor<?> constructor = configClass.getConstructor();
			Object config = constructor.newInstance();

			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				Object returned = method.invoke(config);
				Integer versionType = (Integer) returned;

				for (int j = 0; j < fieldlist.length; j++) {
					if (fieldlist[j].getName().equals("NETWORK_VER")) {
						int network_ver_value = fieldlist[j].getInt(fieldlist);
						if (versionType == network_ver_value) {
							return true;
						}
					}
				}

			}
			result = false;

		} catch (Exception e) {
		}

		return result;

	}

	/**
	 * 网络流量提示框
	 */
	private void showDataChargeDialog() {
		final CommonDialog mDialog = new CommonDialog(this);
		// The dialog cannot be dismissed with back, so the user must choose; the negative button
		// closes the app's splash.
		mDialog.setCancelable(false);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(Gravity.LEFT);
		mDialog.setOneContentViewText(getString(R.string.common_remind_info));
		mDialog.setCheckBoxVisible(true);
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				SplashActivity.this.finish();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// The choice is remembered only when the checkbox is ticked.
				if (mDialog.getCheckBoxChecked()) {
					sharedPreferencesUtil.putBooleanValue("netRemind", true);
				}
				// On acceptance the app starts, then the image cache is cleared in the background.
				initialization(); // 允许后跳转页面
				clearCache();
			}
		});
		mDialog.show();
	}

	// Serves the prebuilt guide views. instantiateItem returns the view itself, so
	// isViewFromObject compares by identity.
	class GuidePageAdapter extends PagerAdapter {
		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> listview) {
			this.mlistview = listview;
		}

		@Override
		public int getCount() {
			return mlistview.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View view, int arg1, Object object) {
			((ViewPager) view).removeView(mlistview.get(arg1));
		}

		@Override
		public Object instantiateItem(View view, int arg1) {
			((ViewPager) view).addView(mlistview.get(arg1));
			return mlistview.get(arg1);
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager's state is not kept across recreation.
			return null;
		}

		@Override
		public void startUpdate(View args0) {
		}

		@Override
		public void finishUpdate(View view) {
		}

	}

	private void removeLoginTimeoutMsg() {
		// Only the timeout message is removed; CHANGE_PAGE stays queued.
		if (handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
			handler.removeMessages(MSG_LOGIN_TIMEOUT);
		}
	}

	private void stopAllTask() {
		if (loginTask != null) { // 取消登陆任务
			// Cancelling with true allows the running task to be interrupted, and clearing the
			// field lets a finished login be told apart.
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	// ViewPager页面切换监听器
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public GuidePageChangeListener() {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 is selected by hand in initGuidePage, and that call leaves the queued page
			// change in place.
			if (position > 0) { // 如果用户手动滑动页面的话，自动跳转要取消
				if (handler.hasMessages(CHANGE_PAGE)) {
					handler.removeMessages(CHANGE_PAGE);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

			// The buttons stay hidden on the first page and show from the second page on.
			if (position == 0) {
				ll_button.setVisibility(View.GONE);
			} else {
				ll_button.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onDestroy() {
		// When the data dialog was declined, guidePages is still null; the exception is caught and
		// printed, and super.onDestroy still runs.
		try {
			for (int i = 0; i < pageViews.size(); i++) {
				View v = pageViews.get(i);
				destroyView(v);
			}
			guidePages.removeAllViews();
			guidePages.removeAllViewsInLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// JPush pause and resume calls are paired with the activity's own lifecycle.
		JPushInterface.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Every message dismisses the loading dialog, CHANGE_PAGE included.
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;

				// msg.obj is parsed as JSON whenever present; a parse failure lands in the catch,
				// which opens the preview screen instead.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				case CHANGE_PAGE:
					guidePages.setCurrentItem(1);
					break;
				case 0: // 网络超时
					removeLoginTimeoutMsg();
					Toast.makeText(SplashActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				case 68: // 登录成功
					removeLoginTimeoutMsg();
					// The finished task is only cleared, not cancelled;
					// LoginStatusUtil.onLoginSuccess takes the parsed response and the credentials
					// for the next step.
					loginTask = null;
					LoginStatusUtil.onLoginSuccess(SplashActivity.this,
							jsonObject, username, password);
					break;
				case MSG_LOGIN_TIMEOUT:
					// No result arrived within 10 s, so the login is cancelled and the login
					// screen opens.
					Toast.makeText(SplashActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				case 69: // 登录失败
					removeLoginTimeoutMsg();
					stopAllTask();
					startLoginActivity();
					break;
				case CLEAR_CACHE:
					Intent intent = new Intent(mContext, SplashActivity.class);
					mContext.startActivity(intent);
					break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
				startVisitActivity();
			}

		}
	};
}
