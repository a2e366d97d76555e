/*
 * Drives the Me tab's screens under Robolectric against the shared TestServer store, checking what
 * each screen shows and what its submits write back into that store. Each test logs in and resets
 * store 1's wallet flags and the real-name, bank-card, Alipay and withdrawal lists. Screens are
 * started through open, which builds the activity and waits for its first load. next follows the
 * intent a screen just started, type and pickPhoto fill forms as a user would, and answer returns
 * the message an action produces. Tests that change seeded records put them back in finally blocks
 * so later tests see the seed.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.AboutUsActivity;
import com.teldelix.activity.AccountBindingAct;
import com.teldelix.activity.ActFeedback;
import com.teldelix.activity.ActInvite;
import com.teldelix.activity.ActMyBuy;
import com.teldelix.activity.ActMySell;
import com.teldelix.activity.ActProfit;
import com.teldelix.activity.AlipayActivity;
import com.teldelix.activity.AlipayActivityConfirm;
import com.teldelix.activity.BindcardActivity;
import com.teldelix.activity.BindcardDoneActivity;
import com.teldelix.activity.BindcardListActivity;
import com.teldelix.activity.ChatActivity;
import com.teldelix.activity.ActivitySettings;
import com.teldelix.activity.HelpActivity;
import com.teldelix.activity.MessageActivity;
import com.teldelix.activity.ModifyPhoneEmailActivity;
import com.teldelix.activity.MyProfileActivity;
import com.teldelix.activity.NameAuthActivity;
import com.teldelix.activity.UserFragment;
import com.teldelix.download.DownloadExcutor;
import com.teldelix.download.DownloadSharedPreferences;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.stub.Store;
import com.teldelix.ui.widget.TitleEditView;
import com.teldelix.util.ApkUtil;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab and its screens: real-name check, withdrawal accounts, profile, invite, about, messages, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	/**
	 * The store TestServer answers from, also used by MyShopTest; it is held in a static field, so
	 * changes made through it outlast one test unless a test undoes them.
	 */
	static final Store STORE = TestServer.SERVER.store;

	@Before
	public void setUp() throws Exception {
		// Logs in before each test so that screens needing a session find one.
		TestServer.login(RuntimeEnvironment.getApplication());
		// Each test starts from the seeded wallet: nothing checked or bound.
		wallet().fluentPut("isidentity", "0").fluentPut("isbank", "0").put("isalipay", "0");
		// Empties the lists that the forms append to, so a STORE.find by storeId "1" in a test
		// returns only the record that test's own submit created.
		for (String key : new String[] {"realNames", "bankCards", "alipays", "withdrawals"}) {
			STORE.list(key).clear();
		}
	}

	@After
	public void settle() throws Exception {
		// Runs after every test, whether it passed or failed.
		TestServer.settle();
	}

	/**
	 * Store 1's wallet record, which holds the review flags isidentity, isbank and isalipay as
	 * strings; tests put flags on it before opening a screen that reads them, and read the flags
	 * back after a submit.
	 */
	static JSONObject wallet() {
		return STORE.find("wallets", "storeId", "1");
	}

	/** Starts the screen as the app does and waits until its first load is over. */
	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// setClass points the caller's intent at the screen, so the passed Intent object is
		// changed too; setup() takes the activity through create, start, resume and visible before
		// TestServer.quiet() is called.
		T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		TestServer.quiet();
		return activity;
	}

	/** Opens the screen the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity takes the recorded intent off the activity's queue, so each call
		// moves on to the next start; the class name is checked before opening, so a wrong target
		// fails here with both names shown.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	static void type(Activity activity, int id, String text) {
		View view = activity.findViewById(id);
		// Focus, as a finger gives it (Robolectric's activity keeps its own record of it).
		view.requestFocus();
		shadowOf(activity).setCurrentFocus(view);
		// A TitleEditView takes the text through its own setText; any other view is cast to
		// EditText, so an id of another view type throws ClassCastException.
		if (view instanceof TitleEditView) {
			((TitleEditView) view).setText(text);
		} else {
			((EditText) view).setText(text);
		}
	}

	/** Taps the photo button and hands the picked photo back, then waits for its upload. */
	static void pickPhoto(Activity activity, int button, String path) throws Exception {
		// Upload count before the tap; the wait below ends only once at least one upload record
		// beyond it exists.
		int uploads = STORE.list("uploads").size();
		click(activity, button);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(path);
		// Answers the activity the tap started for a result, with RESULT_OK and a one-path list
		// under select_result.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		TestServer.waitFor(() -> STORE.list("uploads").size() > uploads);
		TestServer.quiet();
	}

	@Test
	public void realNameCheck() throws Exception {
		// Photos that ImagePickTest places on the device; the first serves as the front side, the
		// second as the back.
		List<String> photos = ImagePickTest.putPhotos();
		// auditStatus "0" opens the empty form, whose title marks it as unbound.
		NameAuthActivity auth = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "0"));
		assertEquals("未绑定", text(auth, R.id.title_txt));
		// With every field empty, the first check that fails is the one for the name.
		assertEquals("请输入真实姓名", answer(() -> click(auth, R.id.btn_commit)));
		type(auth, R.id.tev_name, "王小美");
		type(auth, R.id.tev_idnum, "11010519491231002X");
		pickPhoto(auth, R.id.ib_front, photos.get(0));
		// Name, ID number and front photo are given, so the missing back photo is the next
		// refusal.
		assertEquals("请上传身份证反面照片", answer(() -> click(auth, R.id.btn_commit)));
		pickPhoto(auth, R.id.ib_back, photos.get(1));
		// With all fields and both photos, the submit passes, closes the screen and sets the
		// wallet's isidentity to "2".
		assertEquals("实名认证已通过", answer(() -> click(auth, R.id.btn_commit)));
		assertTrue(auth.isFinishing());
		assertEquals("2", wallet().getString("isidentity"));
		JSONObject sent = STORE.find("realNames", "storeId", "1");
		assertEquals("王小美", sent.getString("realName"));
		// The photo fields hold paths starting with /upload/, not the local paths handed back from
		// the picker.
		assertTrue(sent.getString("idCorrectsidePicture").startsWith("/upload/"));

		// Passed: the form shows what was sent, locked.
		NameAuthActivity passed = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "2"));
		// Reopened with auditStatus "2", the form is filled from what was sent and its fields
		// cannot be edited.
		assertEquals("11010519491231002X", ((TitleEditView) passed.findViewById(R.id.tev_idnum)).getText());
		assertFalse(((TitleEditView) passed.findViewById(R.id.tev_name)).getEditText().isEnabled());

		// A wrong check digit fails the review.
		wallet().put("isidentity", "3");
		NameAuthActivity again = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "3"));
		assertEquals("验证失败", text(again, R.id.title_txt));
		// Only the ID number is retyped, changed in its last character from X to 1; the refusal
		// leaves isidentity at "3".
		type(again, R.id.tev_idnum, "110105194912310021");
		assertEquals("实名认证未通过：身份证号码或照片有误", answer(() -> click(again, R.id.btn_commit)));
		assertEquals("3", wallet().getString("isidentity"));
	}

	/** Chooses the list's entry of the given text and lets the choice take effect. */
	static void choose(Spinner spinner, String entry) {
		// Selects every entry whose text equals the one given, so the last match wins; with no
		// match, the selection stays as it was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (entry.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Spinner selection listeners run through the main looper, so idling it lets the screen
		// react to the choice before the caller moves on.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	@Test
	public void withdrawalAccounts() throws Exception {
		// With setUp's wallet flags at "0", both accounts start out unbound.
		AccountBindingAct accounts = open(AccountBindingAct.class, new Intent());
		assertEquals("未绑定", text(accounts, R.id.aliPayStatus));
		assertEquals("未绑定", text(accounts, R.id.bankStatus));

		// Alipay: the form, then the confirmation, which sends it.
		click(accounts, R.id.btn_aliPay);
		AlipayActivity alipay = next(accounts, AlipayActivity.class);
		// An empty Alipay form is refused on the account field first.
		assertEquals("支付宝账号必填。", answer(() -> click(alipay, R.id.btnConfirm)));
		type(alipay, R.id.alipayAccount, "xiaomei@example.com");
		type(alipay, R.id.userName, "王小美");
		click(alipay, R.id.btnConfirm);
		AlipayActivityConfirm confirm = next(alipay, AlipayActivityConfirm.class);
		assertEquals("支付宝账户    xiaomei@example.com", text(confirm, R.id.account));
		assertEquals("支付宝账号已绑定", answer(() -> click(confirm, R.id.btn_commit)));
		assertTrue(confirm.isFinishing());
		assertEquals("1", wallet().getString("isalipay"));
		// Reopened with isalipay "1", the form shows the bound account and its confirm button is
		// disabled.
		AlipayActivity bound = open(AlipayActivity.class, new Intent().putExtra("isalipay", "1"));
		assertEquals("xiaomei@example.com", text(bound, R.id.alipayAccount));
		assertFalse(bound.findViewById(R.id.btnConfirm).isEnabled());

		// A bank card: the list offers the form; empty fields and a partial region are refused.
		BindcardListActivity cards = open(BindcardListActivity.class, new Intent().putExtra("bankStatus", "0"));
		// With bankStatus "0", the list's action button offers the form.
		assertEquals("填写", text(cards, R.id.action_btn));
		click(cards, R.id.action_btn);
		BindcardActivity form = next(cards, BindcardActivity.class);
		assertEquals("请输入开户人姓名", answer(() -> click(form, R.id.btn_commit)));
		type(form, R.id.tev_bankcard_account, "王小美");
		type(form, R.id.tev_bankcard_number, "6222020200112233446");
		// The bank spinner sits inside the TitleEditView tev_bankcard_start, so it is reached
		// through that view's spinner_content child.
		choose((Spinner) form.findViewById(R.id.tev_bankcard_start).findViewById(R.id.spinner_content), "招商银行");
		EditText address = ((TitleEditView) form.findViewById(R.id.tev_bankcard_address)).getEditText();
		// A single ACTION_DOWN at (0, 0) on the address field opens the region dialog; the field
		// itself is never typed into.
		address.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// dialogWith finds the shown dialog that holds sp_county, which is the region picker.
		Dialog area = dialogWith(R.id.sp_county);
		choose((Spinner) area.findViewById(R.id.sp_province), "广东省");
		// With only the province chosen, the OK button refuses while city and county are unset.
		assertEquals("请选择完整的省、市、区县", answer(() -> area.findViewById(R.id.btn_ok).performClick()));
		choose((Spinner) area.findViewById(R.id.sp_city), "广州市");
		choose((Spinner) area.findViewById(R.id.sp_county), "天河区");
		area.findViewById(R.id.btn_ok).performClick();
		// The three chosen levels are joined with single spaces into the address field.
		assertEquals("广东省 广州市 天河区", address.getText().toString());
		// Name, number, bank and region are set, so the missing branch is the next refusal.
		assertEquals("请输入开户支行", answer(() -> click(form, R.id.btn_commit)));
		type(form, R.id.tev_bankcard_branch, "天河支行");
		assertEquals("银行卡已绑定", answer(() -> click(form, R.id.btn_commit)));
		// A successful bind starts the done screen and sets isbank to "4", which the list below
		// shows as verified.
		next(form, BindcardDoneActivity.class);
		assertEquals("4", wallet().getString("isbank"));
		assertEquals("招商银行", STORE.find("bankCards", "storeId", "1").getString("bankName"));

		// The list shows it; a wrong card number fails the review.
		BindcardListActivity listed = open(BindcardListActivity.class, new Intent().putExtra("bankStatus", "4"));
		assertEquals("已验证", text(listed, R.id.title_txt));
		ListView list = (ListView) listed.findViewById(android.R.id.list);
		// The card row shows only the last four digits of the number typed above, which ends in
		// 3446.
		assertEquals("尾号 3446", text(list.getAdapter().getView(1, null, list), R.id.tv_card_number));
		// Opening the form with id 1 loads the saved card, branch included.
		BindcardActivity change = open(BindcardActivity.class, new Intent().putExtra("id", 1));
		assertEquals("天河支行", ((TitleEditView) change.findViewById(R.id.tev_bankcard_branch)).getText());
		// The new number differs from the saved one only in its last digit; the review refuses it
		// and isbank drops to "3".
		type(change, R.id.tev_bankcard_number, "6222020200112233445");
		assertEquals("银行卡号有误，审核未通过", answer(() -> click(change, R.id.btn_commit)));
		assertEquals("3", wallet().getString("isbank"));

		// With the real name passed and Alipay bound, the profit screen's withdrawal goes through.
		wallet().put("isidentity", "2");
		ActProfit profit = open(ActProfit.class, new Intent());
		// The withdrawal button is tapped only after the available balance has loaded, which the
		// non-empty amount text signals.
		TestServer.waitFor(() -> text(profit, R.id.available_money).length() > 0);
		click(profit, R.id.withdrawals);
		// The amount dialog is the latest dialog the tap showed.
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.et_drawcontents)).setText("10");
		// An amount of 10 is echoed back with two decimals, as ￥10.00.
		assertEquals("提现申请已提交，提现金额￥10.00", answer(() -> amount.findViewById(R.id.tv_withdraw).performClick()));
	}

	@Test
	public void profileAndPhoneAndEmail() throws Exception {
		// With type "modify", the profile is filled from store 1's stored profile.
		MyProfileActivity profile = open(MyProfileActivity.class, new Intent().putExtra("type", "modify"));
		assertEquals("13800000001", text(profile, R.id.my_profile_phone_num));
		assertEquals("小美", text(profile, R.id.my_profile_nickname));
		assertEquals("广东省 广州市 天河区", text(profile, R.id.city));
		assertTrue(((android.widget.RadioButton) profile.findViewById(R.id.my_profile_gender_female)).isChecked());
		// The nickname field drops the trailing comma, so the stored nickname has none.
		type(profile, R.id.my_profile_nickname, "美美,");
		assertEquals("美美", text(profile, R.id.my_profile_nickname));
		type(profile, R.id.realName, "王小美");
		// Save closes the screen and writes nickname and realname into store 1's profile record.
		assertEquals("保存成功", answer(() -> click(profile, R.id.my_profile_save)));
		assertTrue(profile.isFinishing());
		JSONObject saved = STORE.find("profiles", "storeId", "1");
		assertEquals("美美", saved.getString("nickname"));
		assertEquals("王小美", saved.getString("realname"));

		// The phone: 11 digits, then the code the stand-in sent to it.
		MyProfileActivity again = open(MyProfileActivity.class, new Intent());
		// This second profile screen is used only for its phone button; the phone screen's result
		// is handed back to it through receiveResult below.
		click(again, R.id.my_profile_modify_phone);
		// The intent started for a result is kept. A copy is opened, because open calls setClass
		// on whatever it gets and receiveResult needs the original unchanged.
		Intent asked = shadowOf(again).getNextStartedActivityForResult().intent;
		ModifyPhoneEmailActivity phone = open(ModifyPhoneEmailActivity.class, new Intent(asked));
		// Ten digits: the send-code tap refuses the number before any code is sent.
		type(phone, R.id.modify_phone_num, "1390000009");
		assertEquals("请输入11位手机号码", answer(() -> click(phone, R.id.modify_phone_sms_time_warning)));
		type(phone, R.id.modify_phone_num, "13900000099");
		click(phone, R.id.modify_phone_sms_time_warning);
		// The code sent is recorded in smsCodes under the phone number, so its appearance means
		// the send request has finished.
		TestServer.waitFor(() -> STORE.find("smsCodes", "phone", "13900000099") != null);
		TestServer.quiet();
		String code = STORE.find("smsCodes", "phone", "13900000099").getString("code");
		// Types a code certain to differ from the one sent: "11111" when the sent code is "00000",
		// otherwise "00000".
		type(phone, R.id.modify_phone_verify_code, code.equals("00000") ? "11111" : "00000");
		assertEquals("验证码错误", answer(() -> click(phone, R.id.modify_phone_email_save)));
		// The account record is found by the old phone number before it changes, so the finally
		// block can reset it.
		JSONObject account = STORE.find("accounts", "username", "13800000001");
		try {
			type(phone, R.id.modify_phone_verify_code, code);
			assertEquals("手机号已更换", answer(() -> click(phone, R.id.modify_phone_email_save)));
			assertEquals("13900000099", account.getString("username"));
			// The phone screen ends with MODIFY_PHONE_SUCCESS; handing that result back to the
			// profile screen makes the profile screen finish.
			assertEquals(MyProfileActivity.MODIFY_PHONE_SUCCESS, shadowOf(phone).getResultCode());
			shadowOf(again).receiveResult(asked, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
			assertTrue(again.isFinishing());
		} finally {
			// Put back whether or not the asserts passed, so the shared account record keeps its
			// seeded username for later tests.
			account.put("username", "13800000001");
		}

		// The e-mail, typed twice.
		ModifyPhoneEmailActivity email = open(ModifyPhoneEmailActivity.class, new Intent().putExtra("modify_type", 2));
		// This form was opened with modify_type 2, the e-mail variant. The format check comes
		// before the match check, so a bad format is reported even while the confirm field is
		// empty.
		type(email, R.id.modify_email, "mei@example");
		assertEquals("邮箱格式不正确", answer(() -> click(email, R.id.modify_phone_email_save)));
		type(email, R.id.modify_email, "mei@example.com");
		type(email, R.id.modify_email_confirm, "mei@example.cn");
		assertEquals("两次输入的邮箱不一致", answer(() -> click(email, R.id.modify_phone_email_save)));
		type(email, R.id.modify_email_confirm, "mei@example.com");
		assertEquals("邮箱已更换", answer(() -> click(email, R.id.modify_phone_email_save)));
		// The screen returns the new address under modify_result and stores it in store 1's
		// profile.
		assertEquals("mei@example.com", shadowOf(email).getResultIntent().getStringExtra("modify_result"));
		assertEquals("mei@example.com", STORE.find("profiles", "storeId", "1").getString("email"));
	}

	@Test
	public void inviteShares() throws Exception {
		// levelNo in the shared preferences decides whether inviting is allowed; "1" is refused
		// here and "3" is accepted below.
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.putStringValue("levelNo", "1");
		ActInvite invite = open(ActInvite.class, new Intent());
		// The header title fills in only after the product load, so the wait ends on non-empty
		// text.
		TestServer.waitFor(() -> text(invite, R.id.tv_header_title).length() > 0);
		// The title is the name of the product whose Id the store data lists as
		// invitationProductId.
		assertEquals(STORE.find("products", "Id", STORE.data.getString("invitationProductId")).getString("ProductName"),
				text(invite, R.id.tv_header_title));
		assertEquals("对不起，您的等级不够，无法使用该功能", answer(() -> click(invite, R.id.invite_btn)));

		prefs.putStringValue("levelNo", "3");
		click(invite, R.id.invite_btn);
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog's content root holds the MySharePlatformView as its first child, and
		// that view's own children are the buttons tapped below.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(buttons instanceof MySharePlatformView);
		buttons.getChildAt(5).performClick(); // 复制链接
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is Contents.URL_HTTP followed by /shop/1/101.html, where 1 is the
		// logged-in store.
		assertEquals(Contents.URL_HTTP + "/shop/1/101.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Checks for an update from the about screen and takes the offered download; answers its toast. */
	private static String takeUpdate(AboutUsActivity about) throws Exception {
		// The click runs the update check; dialogWith then finds the offer dialog by its
		// btn_positive.
		click(about, R.id.check_view);
		Dialog offer = dialogWith(R.id.btn_positive);
		// The offer's text is a fixed first line followed by the des field of the store's update
		// data.
		assertEquals("发现新版本\n" + STORE.data.getJSONObject("update").getString("des"), text(offer.findViewById(android.R.id.content), R.id.tv_one_content));
		return answer(() -> offer.findViewById(R.id.btn_positive).performClick());
	}

	@Test
	public void aboutAndUpdate() throws Exception {
		AboutUsActivity about = open(AboutUsActivity.class, new Intent());
		assertEquals("版本：V1.0", text(about, R.id.about_version));

		// While the same package is downloading, the offer is refused.
		new File(Contents.apkpath).delete();
		// An ApkUtil built from an update answer whose url is the server address plus the update
		// path, with a size of 30000.
		ApkUtil running = new ApkUtil("{\"Data\":{\"url\":\"" + TestServer.SERVER.url()
				+ STORE.data.getJSONObject("update").getString("path") + "\",\"size\":30000}}");
		// execute and the offer tap both run while this thread holds running's lock, so any
		// download code that locks on the same object waits until the offer has been answered.
		synchronized (running) {
			// execute returns true once it has taken on the download.
			assertTrue(DownloadExcutor.getInstance().execute(running, about));
			assertEquals("新版本正在下载中", takeUpdate(about));
		}
		// The next part starts only after the executor has no download thread left.
		TestServer.waitFor(() -> !DownloadExcutor.getInstance().hasThread());

		// Not downloaded yet: the offer starts the download.
		new File(Contents.apkpath).delete();
		// Clears downloadedversion as well, so neither the file nor the record marks the update as
		// downloaded, and the offer starts a fresh download.
		DownloadSharedPreferences.getInstance(about).putStringValue("downloadedversion", "");
		assertEquals("已开始下载新版本", takeUpdate(about));
	}

	@Test
	public void settingsHelpAndContact() throws Exception {
		// A file in the image cache directory, created so that clearing the cache has something to
		// remove.
		File cached = new File(Contents.imagepath, "a.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		ActivitySettings settings = open(ActivitySettings.class, new Intent());
		assertEquals("缓存已清除", answer(() -> click(settings, R.id.ll_clear_cache)));
		assertFalse(cached.exists());
		click(settings, R.id.ll_about);
		next(settings, AboutUsActivity.class);
		click(settings, R.id.ll_help);
		// The help intent is taken here but opened only after storeStrategyUrl is set; the empty
		// case below shows the screen checks the value as it is created.
		Intent help = shadowOf(settings).getNextStartedActivity();

		// The guide is the page login names; without one, a note.
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// login returns the session answer, and its storeStrategyUrl is copied into the
		// preferences the help screen reads.
		String guide = TestServer.login(RuntimeEnvironment.getApplication()).getString("storeStrategyUrl");
		prefs.putStringValue("storeStrategyUrl", guide);
		HelpActivity page = open(HelpActivity.class, help);
		assertEquals("开店攻略", text(page, R.id.title_txt));
		assertEquals(guide, shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
		// Fetches the page from the server to check that it is the guide itself, not just a URL
		// that loads.
		try (java.io.InputStream in = new java.net.URL(guide).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("开店攻略"));
		}
		prefs.putStringValue("storeStrategyUrl", "");
		// With an empty URL, the screen shows the note and finishes during its own creation, so
		// open already returns a finishing activity.
		assertEquals("暂无开店攻略", answer(() -> assertTrue(open(HelpActivity.class, new Intent()).isFinishing())));

		ActFeedback contact = open(ActFeedback.class, new Intent());
		click(contact, R.id.btn_dial);
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only fills the dialer with the customer_phone number; no call is placed.
		assertEquals("tel:" + contact.getString(R.string.customer_phone), dial.getDataString());
	}

	/** Shows the Me tab in the host, in place of what it showed. */
	static View tab(FragmentActivity host) {
		// A new fragment on each call, so each call shows a fresh load of the tab.
		UserFragment me = new UserFragment();
		// commitNow runs the transaction at once, so the fragment's view exists when getView is
		// called.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, me).commitNow();
		return me.getView();
	}

	@Test
	public void meTab() throws Exception {
		// isidentity "1" is the pending state, which the tab shows as 待验证.
		wallet().put("isidentity", "1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View tab = tab(host);
		assertEquals("个人中心", text(tab, R.id.title_txt));
		// The real-name row opens only once the status is known.
		assertFalse(tab.findViewById(R.id.ll_realName).isEnabled());
		TestServer.waitFor(() -> tab.findViewById(R.id.ll_realName).isEnabled());
		assertEquals("待验证", text(tab, R.id.realNameStatus));
		tab.findViewById(R.id.ll_realName).performClick();
		// The tab hands the loaded status to the real-name screen as the auditStatus extra.
		assertEquals("1", shadowOf(host).getNextStartedActivity().getStringExtra("auditStatus"));

		// Each row pairs a view id in the tab with the screen its tap starts; the loop takes one
		// started intent per tap, in this order.
		Object[][] rows = {{R.id.ll_myinfo, MyProfileActivity.class}, {R.id.ll_AccountBinding, AccountBindingAct.class},
				{R.id.ll_newhelp, HelpActivity.class}, {R.id.ll_inviteFriends, ActInvite.class},
				{R.id.ll_msgManager, MessageActivity.class}, {R.id.ll_about, AboutUsActivity.class},
				{R.id.ll_contact, ActFeedback.class}, {R.id.action_txt, ActivitySettings.class},
				{R.id.btn_buy, ActMyBuy.class}, {R.id.btn_sell, ActMySell.class}};
		for (Object[] row : rows) {
			tab.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}

		// After the review, the tab shows its outcome.
		wallet().put("isidentity", "3");
		// The flag changed only in the store; a fresh tab instance loads it again and shows the
		// failed state.
		View later = tab(host);
		TestServer.waitFor(() -> "验证失败".equals(text(later, R.id.realNameStatus)));
	}

	@Test
	public void messages() throws Exception {
		// The live list of private messages; a copy of the seeded ones is put back in the finally
		// block.
		JSONArray all = STORE.list("privateMessages");
		List<Object> seeded = new ArrayList<Object>(all);
		try {
			all.clear();
			// JSONObject(true) keeps keys in insertion order. The four messages are two from store
			// 3 to store 1, one from store 2 to store 1 and one from store 1 to store 3, so store
			// 1 has two conversations.
			all.add(new JSONObject(true).fluentPut("id", 89).fluentPut("FromStoreId", "2").fluentPut("ToStoreId", "1")
					.fluentPut("Content", "你好").fluentPut("DateTime", "2016-01-05 10:00:00.000"));
			all.add(new JSONObject(true).fluentPut("id", 90).fluentPut("FromStoreId", "1").fluentPut("ToStoreId", "3")
					.fluentPut("Content", "在吗").fluentPut("DateTime", "2016-02-01 09:00:00.000"));
			all.add(new JSONObject(true).fluentPut("id", 91).fluentPut("FromStoreId", "3").fluentPut("ToStoreId", "1")
					.fluentPut("Content", "在的").fluentPut("DateTime", "2016-02-01 09:05:00.000"));
			all.add(new JSONObject(true).fluentPut("id", 92).fluentPut("FromStoreId", "3").fluentPut("ToStoreId", "1")
					.fluentPut("Content", "有什么需要？").fluentPut("DateTime", "2016-02-01 09:06:00.000"));
			MessageActivity messages = open(MessageActivity.class, new Intent());
			ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pull_message_list)).getRefreshableView();
			// The pull header, the two conversations, the footer.
			TestServer.waitFor(() -> list.getAdapter().getCount() == 2 + 2);
			// Position 1 is the first conversation after the pull header: store 3's thread, with
			// its latest message and a count of 2 for its two messages to store 1.
			View first = list.getAdapter().getView(1, null, list);
			assertEquals("小李杂货", text(first, R.id.tv_message_name));
			assertEquals("有什么需要？", text(first, R.id.tv_message_content));
			assertEquals("2", text(first, R.id.tv_not_read));

			// A tap opens the chat with that store.
			list.performItemClick(first, 1, 0);
			// The tapped row is store 3's conversation, so the chat opens with storeid 3.
			Intent chat = shadowOf(messages).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("3", chat.getStringExtra("storeid"));

			// A long press offers to delete the conversation; with none left, the empty row.
			for (String next : new String[] {"阿花的店", null}) {
				// Long-presses the top conversation each time: first store 3's, after which store
				// 2's moves up, then store 2's, after which only the empty row is left.
				list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
				AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
				// Item 0 of the dialog's list is the delete action.
				assertEquals("删除成功", answer(() -> ask.getListView().performItemClick(null, 0, 0)));
				TestServer.waitFor(() -> {
					View row = list.getAdapter().getView(1, null, list);
					return next == null ? row.findViewById(R.id.tv_add_info) != null : next.equals(text(row, R.id.tv_message_name));
				});
			}
			assertEquals("还没有私信", text(list.getAdapter().getView(1, null, list), R.id.tv_add_info));
			// After both deletions, no message addressed to store 1 is left in the store.
			assertTrue(STORE.select("privateMessages", "ToStoreId", "1").isEmpty());
		} finally {
			// Restores the seeded messages even when an assertion failed.
			all.clear();
			all.addAll(seeded);
		}
	}
}
