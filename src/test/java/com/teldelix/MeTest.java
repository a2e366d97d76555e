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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.AccountBindingAct;
import com.teldelix.activity.ActProfit;
import com.teldelix.activity.AlipayActivity;
import com.teldelix.activity.AlipayActivityConfirm;
import com.teldelix.activity.BindcardActivity;
import com.teldelix.activity.BindcardDoneActivity;
import com.teldelix.activity.BindcardListActivity;
import com.teldelix.activity.NameAuthActivity;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.stub.Store;
import com.teldelix.ui.widget.TitleEditView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab and its screens: real-name check, withdrawal accounts, profile, invite, about, messages, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	static final Store STORE = TestServer.SERVER.store;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Each test starts from the seeded wallet: nothing checked or bound.
		wallet().fluentPut("isidentity", "0").fluentPut("isbank", "0").put("isalipay", "0");
		for (String key : new String[] {"realNames", "bankCards", "alipays", "withdrawals"}) {
			STORE.list(key).clear();
		}
	}

	static JSONObject wallet() {
		return STORE.find("wallets", "storeId", "1");
	}

	/** Starts the screen as the app does and waits until its first load is over. */
	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		settle();
		return activity;
	}

	/** Waits until no request of the screen is running (the loading dialog is gone). */
	static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.waitFor(() -> !LoadingDialog.showing());
	}

	/** Opens the screen the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	static void type(Activity activity, int id, String text) {
		View view = activity.findViewById(id);
		if (view instanceof TitleEditView) {
			((TitleEditView) view).setText(text);
		} else {
			((EditText) view).setText(text);
		}
	}

	/** Taps the photo button and hands the picked photo back, then waits for its upload. */
	static void pickPhoto(Activity activity, int button, String path) throws Exception {
		int uploads = STORE.list("uploads").size();
		click(activity, button);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(path);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		TestServer.waitFor(() -> STORE.list("uploads").size() > uploads);
		settle();
	}

	@Test
	public void realNameCheck() throws Exception {
		List<String> photos = ImagePickTest.putPhotos();
		NameAuthActivity auth = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "0"));
		assertEquals("未绑定", text(auth, R.id.title_txt));
		assertEquals("请输入真实姓名", answer(() -> click(auth, R.id.btn_commit)));
		type(auth, R.id.tev_name, "王小美");
		type(auth, R.id.tev_idnum, "11010519491231002X");
		pickPhoto(auth, R.id.ib_front, photos.get(0));
		assertEquals("请上传身份证反面照片", answer(() -> click(auth, R.id.btn_commit)));
		pickPhoto(auth, R.id.ib_back, photos.get(1));
		assertEquals("实名认证已通过", answer(() -> click(auth, R.id.btn_commit)));
		assertTrue(auth.isFinishing());
		assertEquals("2", wallet().getString("isidentity"));
		JSONObject sent = STORE.find("realNames", "storeId", "1");
		assertEquals("王小美", sent.getString("realName"));
		assertTrue(sent.getString("idCorrectsidePicture").startsWith("/upload/"));

		// Passed: the form shows what was sent, locked.
		NameAuthActivity passed = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "2"));
		assertEquals("11010519491231002X", ((TitleEditView) passed.findViewById(R.id.tev_idnum)).getText());
		assertFalse(((TitleEditView) passed.findViewById(R.id.tev_name)).getEditText().isEnabled());

		// A wrong check digit fails the review.
		wallet().put("isidentity", "3");
		NameAuthActivity again = open(NameAuthActivity.class, new Intent().putExtra("auditStatus", "3"));
		assertEquals("验证失败", text(again, R.id.title_txt));
		type(again, R.id.tev_idnum, "110105194912310021");
		assertEquals("实名认证未通过：身份证号码或照片有误", answer(() -> click(again, R.id.btn_commit)));
		assertEquals("3", wallet().getString("isidentity"));
	}
}
