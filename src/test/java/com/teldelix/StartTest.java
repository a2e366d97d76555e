package com.teldelix;

import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActivitySettings;
import com.teldelix.activity.FillShopperInfoActivity;
import com.teldelix.activity.ForgetPwdActivity;
import com.teldelix.activity.LoginActivity;
import com.teldelix.activity.MainActivity;
import com.teldelix.activity.MainVisitActivity;
import com.teldelix.activity.RegisterActivity;
import com.teldelix.activity.ResetPwdActivity;
import com.teldelix.activity.SplashActivity;
import com.teldelix.activity.VisitOrderActivity;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: splash, login, register, password reset, shopper info, the main shell, visitor mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A device with its storage card in, where the splash makes the app's folders. */
	@Before
	public void setUp() {
		// Set before every test because each test starts from a fresh Robolectric environment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * JUnit makes a new instance for each test method, so this initializer snapshots the profiles
	 * before the test body runs; holding it as a JSON string keeps it apart from later edits to
	 * the live list.
	 */
	private final String profiles = STORE.list("profiles").toJSONString();

	/** The accounts registered here go again; the profiles are as they were. */
	@After
	public void tearDown() throws Exception {
		TestServer.settle();
		// Only accounts whose username has this prefix go, which covers the numbers the
		// registration tests sign up and the account the password test adds; the seeded account,
		// starting 138, stays.
		STORE.list("accounts").removeIf(account -> ((JSONObject) account).getString("username").startsWith("1370000"));
		// The whole list is replaced by a fresh parse of the snapshot, undoing the profile that
		// fillShopperInfoWithAnUploadedIdPhoto saves.
		STORE.data.put("profiles", com.alibaba.fastjson.JSONArray.parseArray(profiles));
	}

	/**
	 * The screens' own preference helper for the test application, so values the tests put are
	 * what the screens read, and what the screens save can be asserted here.
	 */
	static SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The next screen of the given class the activity started (other intents before it are passed over). */
	static Intent started(Activity activity, Class<?> screen) throws Exception {
		// Intents with no component, or for another class, are taken off the queue while polling,
		// so the wait ends only when the wanted screen is at the head; if it never comes, the
		// queue is drained and waitFor keeps polling.
		TestServer.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(activity).peekNextStartedActivity()) != null
					&& (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
				shadowOf(activity).getNextStartedActivity();
			}
			// True only when the loop stopped on a match rather than on an empty queue.
			return next != null;
		});
		// The match is still at the head because the loop only peeked at it, so this pop returns
		// exactly that intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The data-use question the splash asks, answered with the box ticked or not. */
	static void dataUse(boolean tick, boolean accept) throws Exception {
		// The check box picks out the data-use dialog among any others that may be showing.
		Dialog dialog = dialogWith(R.id.cb_remind);
		assertEquals(string(R.string.common_remind_info), text(dialog.findViewById(R.id.tv_one_content), R.id.tv_one_content));
		((CheckBox) dialog.findViewById(R.id.cb_remind)).setChecked(tick);
		// Accepting clicks the positive button and declining the negative one; the box must be set
		// before the click for its state to count.
		dialog.findViewById(accept ? R.id.btn_positive : R.id.btn_negative).performClick();
	}

	@Test
	public void firstRunAsksForDataUseShowsTheGuideThenLogin() throws Exception {
		SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
		dataUse(false, false);
		// Declining ends the splash instead of going on.
		assertTrue(declined.isFinishing());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Accepted with the box unticked: the guide still shows, and netRemind is checked after
		// the guide is passed.
		dataUse(false, true);
		ViewPager pages = (ViewPager) splash.findViewById(R.id.guidePages);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3);
		// Idling the main looper lets the pager lay out the page just selected, so its view is
		// among the children below.
		shadowOf(Looper.getMainLooper()).idle();
		View last = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Keeps the last attached child that has a click listener; if none had one, last stays
			// null and the click below throws.
			last = pages.getChildAt(i).hasOnClickListeners() ? pages.getChildAt(i) : last;
		}
		last.performClick();
		started(splash, LoginActivity.class);
		// With the box unticked, accepting does not set netRemind.
		assertFalse(prefs().getBooleanValue("netRemind"));

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		dataUse(true, true);
		// Ticking the box before accepting is what stores netRemind as true.
		assertTrue(prefs().getBooleanValue("netRemind"));
		// The guide passed on the second run is not shown on this third one, which goes straight
		// to login.
		assertEquals(View.GONE, again.findViewById(R.id.guidePages).getVisibility());
		started(again, LoginActivity.class);
	}

	/** A splash that has been run before, with the given saved credentials. */
	static SplashActivity splashWith(String username, String password) {
		// Both flags true, so the splash asks no question and shows no guide; with the saved
		// credentials it goes on to the automatic login.
		prefs().putBooleanValue("netRemind", true);
		prefs().putBooleanValue("oneint", true);
		prefs().putStringValue(" username", username);
		prefs().putStringValue(" password", password);
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void autoLoginGoesToMainAndAStalePasswordToLogin() throws Exception {
		// Cleared so the length check below proves the automatic login set a token.
		Contents.TOKEN = "";
		started(splashWith("13800000001", "123456"), MainActivity.class);
		assertEquals("1", prefs().getStringValue("storeid"));
		assertTrue(Contents.TOKEN.length() > 0);
		started(splashWith("13800000001", "654321"), LoginActivity.class);
	}

	/**
	 * Only fills the two fields; the caller clicks.
	 */
	static LoginActivity login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_username)).setText(username);
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
		return login;
	}

	@Test
	public void logInRefusesAWrongPasswordOrAnEmptyFieldAndBackEndsTheApp() throws Exception {
		// A one-space password gets the missing-field reply, not the wrong-password reply of the
		// next line, so whitespace counts as nothing entered.
		assertEquals("请输入用户名和密码", answer(() -> click(login("13800000001", " "), R.id.btn_login)));
		assertEquals("用户名或密码错误", answer(() -> click(login("13800000001", "12345x"), R.id.btn_login)));
		LoginActivity login = login("13800000001", "123456");
		click(login, R.id.btn_login);
		started(login, MainActivity.class);
		// A successful login saves the username and store name, and turns netRemind on.
		assertEquals("13800000001", prefs().getStringValue(" username"));
		assertEquals("小美的店", prefs().getStringValue("storeName"));
		assertTrue(prefs().getBooleanValue("netRemind"));

		LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen is prefilled with the saved username.
		assertEquals("13800000001", text(back, R.id.edit_login_username));
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}

	/** Sends the SMS code to the phone through the screen's button; answers the code the stand-in printed. */
	static String smsCode(Activity screen, int button, String phone) throws Exception {
		assertEquals("验证码已发送", answer(() -> click(screen, button)));
		return STORE.find("smsCodes", "phone", phone).getString("code");
	}

	static RegisterActivity register(String phone, String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) register.findViewById(R.id.et_set_pwd)).setText(password);
		return register;
	}

	@Test
	public void registerWithTheSmsCodeAndTheTermsThenFinishToMain() throws Exception {
		RegisterActivity register = register("", "abc123");
		// Checks run in order: empty phone, then format, then sending.
		assertEquals("请输入手机号", answer(() -> click(register, R.id.btn_get_verifycode)));
		((EditText) register.findViewById(R.id.edit_phone)).setText("12700000001");
		// Same eleven digits as the valid number, only the leading 12 differs, so the format check
		// looks at more than length.
		assertEquals("请输入正确的手机号", answer(() -> click(register, R.id.btn_get_verifycode)));
		((EditText) register.findViewById(R.id.edit_phone)).setText("13700000001");
		String code = smsCode(register, R.id.btn_get_verifycode, "13700000001");
		// After sending, the screen shows the number the code went to.
		assertEquals("13700000001", text(register, R.id.tv_sms_phone));
		((EditText) register.findViewById(R.id.et_invitationcode)).setText("1");
		((EditText) register.findViewById(R.id.et_reg_sms)).setText(code);
		// Even with a valid code and invitation code, the unticked terms box refuses the finish.
		assertEquals("请阅读并同意注册协议", answer(() -> click(register, R.id.btn_reg_finish)));

		click(register, R.id.tv_reg_info_web);
		Dialog terms = dialogWith(R.id.tv_tip_dialog_content);
		// The first link's dialog shows the license resource word for word; its positive button
		// closes it before the second link opens another.
		assertEquals(string(R.string.register_license), text(terms.findViewById(R.id.tv_tip_dialog_content), R.id.tv_tip_dialog_content));
		terms.findViewById(R.id.btn_tip_dialog_positive).performClick();
		click(register, R.id.tv_goods_info_web);
		assertTrue(text(dialogWith(R.id.tv_tip_dialog_content).findViewById(R.id.tv_tip_dialog_content), R.id.tv_tip_dialog_content).startsWith("出售商品条件"));

		((CheckBox) register.findViewById(R.id.cb_reg_phone)).setChecked(true);
		((EditText) register.findViewById(R.id.et_invitationcode)).setText("999");
		assertEquals("邀请码不存在", answer(() -> click(register, R.id.btn_reg_finish)));
		((EditText) register.findViewById(R.id.et_invitationcode)).setText("1");
		((EditText) register.findViewById(R.id.et_reg_sms)).setText(code.equals("00000") ? "11111" : "00000");
		assertEquals("验证码错误", answer(() -> click(register, R.id.btn_reg_finish)));
		((EditText) register.findViewById(R.id.et_reg_sms)).setText(code);
		assertEquals("注册成功", answer(() -> click(register, R.id.btn_reg_finish)));
		started(register, MainActivity.class);
		JSONObject account = STORE.find("accounts", "username", "13700000001");
		assertEquals(account.getJSONObject("store").getString("id"), prefs().getStringValue("storeid"));
		// The new store's name carries the phone's last four digits, 0001 for 13700000001.
		assertEquals("0001的店", prefs().getStringValue("storeName"));

		RegisterActivity taken = register("13700000001", "abc123");
		// A code can still be sent for an already registered number; the refusal comes only at the
		// next step.
		String again = smsCode(taken, R.id.btn_get_verifycode, "13700000001");
		((EditText) taken.findViewById(R.id.et_reg_sms)).setText(again);
		((EditText) taken.findViewById(R.id.et_invitationcode)).setText("1");
		((CheckBox) taken.findViewById(R.id.cb_reg_phone)).setChecked(true);
		assertEquals("该手机号已注册", answer(() -> click(taken, R.id.btn_reg_next)));
	}

	@Test
	public void registerThenNextGoesToShopperInfo() throws Exception {
		RegisterActivity register = register("13700000002", "abc123");
		((EditText) register.findViewById(R.id.et_reg_sms)).setText(smsCode(register, R.id.btn_get_verifycode, "13700000002"));
		((EditText) register.findViewById(R.id.et_invitationcode)).setText("1");
		((CheckBox) register.findViewById(R.id.cb_reg_phone)).setChecked(true);
		// The next button registers without finishing and leads on to shopper info; the username
		// is saved either way.
		click(register, R.id.btn_reg_next);
		started(register, com.teldelix.activity.FillShopperInfoActivity.class);
		assertEquals("13700000002", prefs().getStringValue(" username"));
	}

	/** Whether the stand-in logs the phone in with the password. */
	static boolean logsIn(String phone, String password) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("username", phone);
		form.put("password", password);
		return new org.json.JSONObject(HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", form)).getString("ResultCode").equals("1000");
	}

	@Test
	public void forgottenPasswordWithTheSmsCodeThenTheNewOneLogsIn() throws Exception {
		// A copy of the first account under a new number, so the reset cannot change the seeded
		// account; the number's prefix makes tearDown remove it.
		JSONObject account = (JSONObject) STORE.list("accounts").getJSONObject(0).clone();
		account.put("username", "13700000003");
		account.put("password", "old123");
		STORE.list("accounts").add(account);
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((EditText) forget.findViewById(R.id.et_phoneNumber)).setText("13700000003");
		String code = smsCode(forget, R.id.btn_get_verifycode, "13700000003");
		((EditText) forget.findViewById(R.id.et_reg_sms)).setText("1234");
		// Four digits fail a length rule of five before the code is compared.
		assertEquals("验证码为5位", answer(() -> click(forget, R.id.btn_reg_next)));
		((EditText) forget.findViewById(R.id.et_reg_sms)).setText(code.equals("00000") ? "11111" : "00000");
		assertEquals("验证码错误", answer(() -> click(forget, R.id.btn_reg_next)));
		((EditText) forget.findViewById(R.id.et_reg_sms)).setText(code);
		click(forget, R.id.btn_reg_next);
		Intent open = started(forget, ResetPwdActivity.class);
		// The verified code travels to the reset screen as the rankCode extra.
		assertEquals(code, open.getStringExtra("rankCode"));

		// Built from the caught intent so the reset screen receives that code.
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, open).setup().get();
		((EditText) reset.findViewById(R.id.et_pwd_new)).setText("new123");
		((EditText) reset.findViewById(R.id.et_pwd_new_retype)).setText("new124");
		assertEquals("两次输入的密码不一致", answer(() -> click(reset, R.id.bt_resetPwd)));
		((EditText) reset.findViewById(R.id.et_pwd_new_retype)).setText("new123");
		assertEquals("密码已重置，请重新登录", answer(() -> click(reset, R.id.bt_resetPwd)));
		// The reset screen opens login with isforgetPwd set.
		assertTrue(started(reset, LoginActivity.class).getBooleanExtra("isforgetPwd", false));
		// Only the new password logs in afterwards; the old one is refused.
		assertTrue(logsIn("13700000003", "new123"));
		assertFalse(logsIn("13700000003", "old123"));
	}

	@Test
	public void fillShopperInfoWithAnUploadedIdPhoto() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Kept as text to compare later; String.valueOf turns a missing profile into the string
		// null instead of throwing.
		String before = String.valueOf(STORE.find("profiles", "storeId", "1"));
		// The picture below is written into this folder, which must exist first.
		new File(Contents.imagepath).mkdirs();
		FillShopperInfoActivity fill = Robolectric.buildActivity(FillShopperInfoActivity.class).setup().get();
		((EditText) fill.findViewById(R.id.et_register_name)).setText("张小美");
		((EditText) fill.findViewById(R.id.et_register_phone)).setText("13800000001");
		((EditText) fill.findViewById(R.id.et_register_weixin)).setText("xiaomei");
		((EditText) fill.findViewById(R.id.et_register_idnumber)).setText("11010119900101123X");
		((EditText) fill.findViewById(R.id.et_register_email)).setText("xiaomei@");
		// A malformed email blocks the save: the screen stays open and the stored profile is
		// unchanged.
		assertEquals("邮箱格式不正确", answer(() -> click(fill, R.id.tv_shop_save)));
		assertFalse(fill.isFinishing());
		assertEquals(before, String.valueOf(STORE.find("profiles", "storeId", "1")));

		click(fill, R.id.tv_upload_picture);
		// Item 0 of the picture source choice leads to the gallery, as the next assertion shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(fill).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(Contents.imagepath, "id.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real JPEG is written so the file the gallery result points to exists and can be
			// read.
			Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returning the gallery result makes the screen ask to crop that same file.
		shadowOf(fill).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(fill).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture.getPath(), crop.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop result hands back the bitmap in the data extra, which the screen uploads.
		assertEquals("上传成功", answer(() -> shadowOf(fill).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped))));

		((EditText) fill.findViewById(R.id.et_register_email)).setText("xiaomei@example.com");
		click(fill, R.id.tv_shop_save);
		started(fill, MainActivity.class);
		JSONObject profile = STORE.find("profiles", "storeId", "1");
		// Joined with | so one assertion compares all four saved fields.
		assertEquals("张小美|11010119900101123X|xiaomei|xiaomei@example.com",
				profile.getString("realname") + "|" + profile.getString("passPort") + "|" + profile.getString("weixin") + "|" + profile.getString("email"));
		assertNotNull(STORE.file(profile.getString("idCorrectsidePicture")));
	}

	@Test
	public void visitorModeBrandsByCategoryOrdersByPhoneAndTheWaysIn() throws Exception {
		Contents.TOKEN = "";
		// from a start with saved credentials: 随便看看 ends the automatic login, still queued here
		CountDownLatch held = new CountDownLatch(1);
		// This task holds AsyncTask's serial executor until released, so the automatic login
		// queued by the splash cannot run before the preview button is tapped.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		SplashActivity splash = splashWith("13800000001", "123456");
		splash.findViewById(R.id.btn_first_Preview).performClick();
		// Released only after the tap, so the held login now finds the splash already past it.
		held.countDown();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainVisitActivity.class.getName(), next.getComponent().getClassName());
		TestServer.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(splash).getNextStartedActivity());
		ActivityController<MainVisitActivity> controller = Robolectric.buildActivity(MainVisitActivity.class, next).setup();
		MainVisitActivity visit = controller.get();
		ListView categories = (ListView) visit.findViewById(R.id.lv_left);
		GridView brands = (GridView) visit.findViewById(R.id.gv_right);
		TestServer.waitFor(() -> categories.getAdapter() != null);
		org.json.JSONArray tree = new org.json.JSONObject(HttpUtil.getHttp("/ProductServer/Product/GetCategory", new HashMap<String, Object>())).getJSONArray("Data");
		assertEquals(tree.length(), categories.getAdapter().getCount());
		assertEquals(tree.getJSONObject(0).getJSONArray("Brands").length(), brands.getAdapter().getCount());
		// Makes the list create its row views so a row can be clicked.
		shadowOf(categories).populateItems();
		categories.getChildAt(1).findViewById(R.id.tv_category).performClick();
		assertEquals(tree.getJSONObject(1).getString("Name"), text(categories.getChildAt(1), R.id.tv_category));
		// Tapping the second category swaps the grid to that category's brands.
		assertEquals(tree.getJSONObject(1).getJSONArray("Brands").length(), brands.getAdapter().getCount());
		shadowOf(brands).populateItems();
		assertEquals(tree.getJSONObject(1).getJSONArray("Brands").getJSONObject(0).getString("Name"), text(brands.getChildAt(0), R.id.tv_brand));

		((RadioButton) visit.findViewById(R.id.visit_service_radio)).setChecked(true);
		((EditText) visit.findViewById(R.id.et_phone)).setText("1390000");
		// A seven-digit number is refused before any code is sent.
		assertEquals("请输入正确的手机号", answer(() -> click(visit, R.id.ll_code)));
		((EditText) visit.findViewById(R.id.et_phone)).setText("13900000077");
		click(visit, R.id.ll_code);
		TestServer.waitFor(() -> STORE.find("smsCodes", "phone", "13900000077") != null && text(visit, R.id.tv_sms_time_warning1).length() > 0);
		// Confirm without a code is refused.
		assertEquals("请输入验证码", answer(() -> click(visit, R.id.tv_confirm)));
		String code = STORE.find("smsCodes", "phone", "13900000077").getString("code");
		((EditText) visit.findViewById(R.id.et_code)).setText(code);
		click(visit, R.id.tv_confirm);
		Intent orders = started(visit, VisitOrderActivity.class);
		// The visitor's phone and code are passed to the order screen as extras.
		assertEquals("13900000077|" + code, orders.getStringExtra("phone") + "|" + orders.getStringExtra("code"));
		click(visit, R.id.tv_register);
		started(visit, RegisterActivity.class);
		// The register link finishes the visitor screen as it leaves.
		assertTrue(visit.isFinishing());
		// the SMS countdown ends with the screen
		Thread.sleep(1100);
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// A second visitor screen checks the login link on the same tab.
		MainVisitActivity again = Robolectric.buildActivity(MainVisitActivity.class).setup().get();
		((RadioButton) again.findViewById(R.id.visit_service_radio)).setChecked(true);
		click(again, R.id.tv_login);
		started(again, LoginActivity.class);
	}

	/** Waits until the fragment's view shows the text. */
	static void shows(Fragment fragment, String text) throws Exception {
		// Polls until the fragment has a view and some view in it contains the text;
		// findViewsWithText matches case-insensitively on contained text.
		TestServer.waitFor(() -> fragment.getView() != null && found(fragment.getView(), text));
	}

	private static boolean found(View root, String text) {
		ArrayList<View> views = new ArrayList<View>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return !views.isEmpty();
	}

	@Test
	public void mainShowsItsThreeTabsAndBackAsksToExit() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Marks the update check as done now, so no update dialog appears over the tabs.
		prefs().putLongValue("versiontime", System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shows(main.getSupportFragmentManager().findFragmentByTag("Shop"), "小美的店");
		Fragment market = main.getSupportFragmentManager().findFragmentByTag("Umakr");
		((RadioButton) main.findViewById(R.id.umakr_radio)).setChecked(true);
		assertTrue(market.getUserVisibleHint());
		shows(market, "阿花的店");
		Fragment me = main.getSupportFragmentManager().findFragmentByTag("User");
		((RadioButton) main.findViewById(R.id.user_radio)).setChecked(true);
		assertTrue(me.getUserVisibleHint() && !market.getUserVisibleHint());
		shows(me, "实名认证");

		main.onBackPressed();
		Dialog exit = dialogWith(R.id.tv_one_content);
		assertEquals("确定要退出吗？", text(exit.findViewById(R.id.tv_one_content), R.id.tv_one_content));
		// The negative answer closes the dialog and keeps main running.
		exit.findViewById(R.id.btn_negative).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedOnceADayAndStartsDownloading() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a package that an earlier test of this JVM downloaded would be installed at once
		new File(Contents.apkpath).delete();
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog update = dialogWith(R.id.tv_one_content);
		assertEquals("发现新版本\n" + STORE.data.getJSONObject("update").getString("des"), text(update.findViewById(R.id.tv_one_content), R.id.tv_one_content));
		assertEquals("已开始下载新版本", answer(() -> update.findViewById(R.id.btn_positive).performClick()));

		Robolectric.buildActivity(MainActivity.class).setup();
		// Two seconds of idling give the second main time to show any delayed dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int offers = 0;
		// getShownDialogs also holds the first main's offer, so a total of one means the second
		// start offered nothing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			offers += dialog.findViewById(R.id.tv_one_content) != null && text(dialog.findViewById(R.id.tv_one_content), R.id.tv_one_content).startsWith("发现新版本") ? 1 : 0;
		}
		assertEquals(1, offers);
	}

	@Test
	public void logOutFromTheSettingsKeepsThePhone() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// No update dialog, so the only dialogs are the logout questions.
		prefs().putLongValue("versiontime", System.currentTimeMillis());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity open = login.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.user_radio)).setChecked(true);
		// The User tab's action text opens the settings screen.
		main.getSupportFragmentManager().findFragmentByTag("User").getView().findViewById(R.id.action_txt).performClick();
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started(main, ActivitySettings.class)).setup().get();
		click(settings, R.id.ll_logout);
		Dialog ask = dialogWith(R.id.tv_one_content);
		assertEquals("确定要退出登录吗？", text(ask.findViewById(R.id.tv_one_content), R.id.tv_one_content));
		ask.findViewById(R.id.btn_negative).performClick();
		assertFalse(ask.isShowing());
		// Cancelling keeps the saved password.
		assertEquals("123456", prefs().getStringValue(" password"));

		click(settings, R.id.ll_logout);
		dialogWith(R.id.tv_one_content).findViewById(R.id.btn_positive).performClick();
		started(settings, LoginActivity.class);
		assertEquals("13800000001", prefs().getStringValue(" username"));
		// Confirming clears the saved password and the token but keeps the username.
		assertEquals("", prefs().getStringValue(" password"));
		assertEquals("", Contents.TOKEN);
		// every screen but the login one closes, and a closed screen is no longer counted
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertFalse(open.isFinishing());
		// Taking the login screen through its end removes it from the application's list of open
		// screens.
		login.pause().stop().destroy();
		assertFalse(WeiApplication.getInstance().isActivityExist(LoginActivity.class));
	}
}
