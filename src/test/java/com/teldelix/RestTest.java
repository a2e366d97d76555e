/*
 * Covers the app's remaining screens by running them in Robolectric against the in-memory store
 * reached through TestServer.SERVER, and holds static helpers that other test classes call:
 * starting a screen from an intent, Luhn check digits, reading adapter rows, the old confirm flow
 * and the wallet fragment. The store is one shared object that tests change in place, so tests
 * that alter records save them first and put them back in a finally block, keeping later tests on
 * the seeded data. Screens load asynchronously, so assertions wait on TestServer.waitFor for shown
 * text or adapter counts.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.GoodsDetailTest.shows;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActBindingBankCard;
import com.teldelix.activity.ActCheckins;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActGoodsInfo;
import com.teldelix.activity.AboutUsActivity;
import com.teldelix.activity.ActFeedback;
import com.teldelix.activity.ActLogistics;
import com.teldelix.activity.ActMyBuy;
import com.teldelix.activity.ActMySell;
import com.teldelix.activity.ActivitySettings;
import com.teldelix.activity.AddBankNumActivity;
import com.teldelix.activity.BaseResideLayout;
import com.teldelix.activity.BaseSlidingPaneLayout;
import com.teldelix.activity.CardActivity;
import com.teldelix.activity.CategoryFragment;
import com.teldelix.activity.ContentFragment;
import com.teldelix.activity.AddAddressActivity;
import com.teldelix.activity.AddNewGoodsActivity2;
import com.teldelix.activity.ConfirmOrderActivity;
import com.teldelix.activity.ConfirmOrderActivity2;
import com.teldelix.activity.DiamondActivity;
import com.teldelix.activity.FillShopperInfoActivityback;
import com.teldelix.activity.FragmentHostActivity;
import com.teldelix.activity.GoodsDetailActivity;
import com.teldelix.activity.GroupBuyActivity;
import com.teldelix.activity.HelpActivity;
import com.teldelix.activity.ManageAddressActivity;
import com.teldelix.activity.MyInfoFragment;
import com.teldelix.activity.MainActivity;
import com.teldelix.activity.ModifyPwdActivity;
import com.teldelix.activity.MyInvestActivity;
import com.teldelix.activity.MyTasksActivity;
import com.teldelix.activity.NameAuthDoneActivity;
import com.teldelix.activity.MyWalletFragment;
import com.teldelix.activity.PreviewPicActivity;
import com.teldelix.activity.PreviewPicSingleActivity;
import com.teldelix.activity.RebateDetailActivity;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.activity.RegionalDialogFragment;
import com.teldelix.activity.SaleActivity;
import com.teldelix.activity.ShopFragment2;
import com.teldelix.activity.ShoppingCart;
import com.teldelix.activity.WebActivity;
import com.teldelix.stub.Store;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.ui.widget.ResideLayout;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rest: check-in, the shop's QR code, bank card, wallet extras, photo wall, old shells. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {
	/** The stand-in's store, with the seeded owner logged in. */
	static Store store() throws Exception {
		// Logs the seeded owner in first, so every screen a test starts makes its requests as that
		// owner.
		TestServer.login(RuntimeEnvironment.getApplication());
		return TestServer.SERVER.store;
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/**
	 * setClass changes the given intent itself, pointing it at screen, so both a bare new Intent()
	 * and an intent taken from getNextStartedActivity work; setup() runs the screen through
	 * create, start and resume before it is returned.
	 */
	static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void signInOnceADayAddsPoints() throws Exception {
		Store STORE = store();
		// The check-in changes this record in place, so its total is read now and written back in
		// finally.
		JSONObject points = STORE.find("points", "storeid", "1");
		int total = points.getIntValue("points");
		try {
			ActCheckins screen = start(ActCheckins.class, new Intent());
			shows(screen, R.id.tv_tatal, String.valueOf(total));
			// Read before checking in, so the later figure can be compared with it plus 10.
			String in = text(screen, R.id.tv_in);
			// the status answers after the points (the tasks run in turn)
			shows(screen, R.id.checkins_txt, "签到");
			assertEquals("签到成功，积分+10", answer(() -> click(screen, R.id.checkins_btn)));
			shows(screen, R.id.tv_tatal, String.valueOf(total + 10));
			assertEquals(String.valueOf(Integer.parseInt(in) + 10), text(screen, R.id.tv_in));
			assertEquals("已签到", text(screen, R.id.checkins_txt));
			// twice a day: the screen knows it already, and so does a new visit
			assertEquals("您已签到过了。", answer(() -> click(screen, R.id.checkins_btn)));
			// A fresh screen gets the same refusal, so the once-a-day rule rests on the stored
			// sign-ins, not on the first screen's state.
			ActCheckins again = start(ActCheckins.class, new Intent());
			shows(again, R.id.tv_tatal, String.valueOf(total + 10));
			assertEquals("您已签到过了。", answer(() -> click(again, R.id.checkins_btn)));
			// The refused taps left the stored total at a single gain of 10.
			assertEquals(total + 10, points.getIntValue("points"));
		} finally {
			// Clearing the sign-ins lets the next run check in again on the same day.
			STORE.list("signs").clear();
			points.put("points", total);
		}
	}

	@Test
	public void bindABankCard() throws Exception {
		JSONObject wallet = store().find("wallets", "storeId", "1");
		// Kept so finally can restore the wallet with clear and putAll on the same object the
		// store holds, rather than putting in a new record.
		JSONObject before = (JSONObject) wallet.clone();
		try {
			ActBindingBankCard screen = start(ActBindingBankCard.class, new Intent());
			// Typing starts only after the screen's loading dialog has gone.
			TestServer.waitFor(() -> !LoadingDialog.showing());
			((EditText) screen.findViewById(R.id.add_name)).setText("张三");
			((EditText) screen.findViewById(R.id.bank_num)).setText("6222020200112233440");
			((EditText) screen.findViewById(R.id.bank_nums)).setText("6222020200112233440");
			// The number's last digit is 0, while luhn gives 6 for the 18 digits before it, and
			// the screen refuses it.
			assertEquals("请输入正确的银行卡号", answer(() -> click(screen, R.id.submit_btn)));

			// For these 15 digits luhn's sum is 30, so the check digit is 0 and number ends in 0.
			String number = "622202020011223" + luhn("622202020011223");
			((EditText) screen.findViewById(R.id.bank_num)).setText(number);
			((EditText) screen.findViewById(R.id.bank_nums)).setText(number + "1");
			// A valid number whose retyped copy has one extra digit is refused as a mismatch while
			// no bank or region has been chosen yet.
			assertEquals("两次输入的银行卡号不一致", answer(() -> click(screen, R.id.submit_btn)));
			((EditText) screen.findViewById(R.id.bank_nums)).setText(number);
			((android.widget.Spinner) screen.findViewById(R.id.bank_name)).setSelection(2, false);
			click(screen, R.id.bank_regional);
			// Runs the main looper so the region dialog fragment is attached and can be found by
			// its tag.
			shadowOf(Looper.getMainLooper()).idle();
			RegionalDialogFragment regions = (RegionalDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RegionalDialogFragment");
			// Picks the first row of the province, city and county lists, in that order.
			for (int list : new int[] {R.id.lv_province, R.id.lv_city, R.id.lv_county}) {
				ListView view = (ListView) regions.getView().findViewById(list);
				view.performItemClick(null, 0, 0);
			}
			assertEquals("银行卡信息保存成功", answer(() -> click(screen, R.id.submit_btn)));
			assertEquals("张三", wallet.getString("masterName"));
			assertEquals("中国建设银行", wallet.getString("bankname"));
			assertEquals(number, wallet.getString("bankaccount"));
			// A successful save closes the screen.
			assertTrue(screen.isFinishing());

			// another card of the same bank, in the loaded region: the bank and region stay
			wallet.put("bankname", "招商银行");
			ActBindingBankCard change = start(ActBindingBankCard.class, new Intent());
			TestServer.waitFor(() -> !LoadingDialog.showing());
			// luhn's sum for these digits is 46, so the check digit is 4.
			String other = "622588020011223" + luhn("622588020011223");
			((EditText) change.findViewById(R.id.bank_num)).setText(other);
			((EditText) change.findViewById(R.id.bank_nums)).setText(other);
			// The region saved in the first part, read before the second save.
			String region = wallet.getString("bank_province") + wallet.getString("bank_city") + wallet.getString("bank_area");
			assertEquals("银行卡信息保存成功", answer(() -> click(change, R.id.submit_btn)));
			assertEquals(other + "|招商银行|" + region, wallet.getString("bankaccount") + "|" + wallet.getString("bankname") + "|"
					+ wallet.getString("bank_province") + wallet.getString("bank_city") + wallet.getString("bank_area"));
		} finally {
			wallet.clear();
			wallet.putAll(before);
		}
	}

	/** The check digit that makes the digits pass the Luhn check. */
	static int luhn(String digits) {
		int sum = 0;
		// Walks from the last digit leftwards; j counts from the right, and digits at even j are
		// doubled because the appended check digit will take the rightmost place.
		for (int i = digits.length() - 1, j = 0; i >= 0; i--, j++) {
			int k = (digits.charAt(i) - '0') * (j % 2 == 0 ? 2 : 1);
			// A doubled digit above 9 adds its digit sum, which is k - 9: 8 doubles to 16 and adds
			// 7.
			sum += k > 9 ? k - 9 : k;
		}
		// The outer % 10 turns a sum already ending in 0 into check digit 0 instead of 10; for
		// 7992739871 the sum is 67 and the result 3.
		return (10 - sum % 10) % 10;
	}

	@Test
	public void oldShellsShowWhatTheyAreGiven() throws Exception {
		store();
		// The screen shows only what sales_json carries: totalgem 25 appears with the KL suffix.
		DiamondActivity diamond = start(DiamondActivity.class, new Intent().putExtra("sales_json", "{\"totalgem\":\"25\"}"));
		assertEquals("25KL", text(diamond, R.id.tv_diamond));
		assertEquals("我的钻石", text(diamond, R.id.tv_top_title));
		// The url extra holds HTML, and the shown text is its content without tags.
		ActGoodsInfo info = start(ActGoodsInfo.class, new Intent().putExtra("url", "<b>纯棉</b>"));
		assertEquals("纯棉", text(info, R.id.wv_goods_detail_more));
		// Without the extra the screen shows its empty-data message.
		assertEquals("暂无相关数据。", text(start(ActGoodsInfo.class, new Intent()), R.id.wv_goods_detail_more));
		NameAuthDoneActivity done = start(NameAuthDoneActivity.class, new Intent());
		// The confirmation text is the second child of the layout's root, so this check depends on
		// that child order.
		ViewGroup root = (ViewGroup) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("实名认证资料已提交，请等待审核。", ((android.widget.TextView) root.getChildAt(1)).getText().toString());
	}

	static View cell(GridView grid, int position) {
		// Asks the adapter for a new view with nothing to reuse, so a cell can be read without the
		// grid laying it out.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void photoWallProfileAddDeleteAndLogo() throws Exception {
		Store STORE = store();
		// The shop's logo lives in the account record's nested store object; its value is kept for
		// finally.
		JSONObject shop = STORE.find("accounts", "username", "13800000001").getJSONObject("store");
		String logo = shop.getString("storeLogo");
		List<String> photos = ImagePickTest.putPhotos();
		// Starts without a profile of the store; the seeded one comes back at the end.
		JSONObject seeded = STORE.find("profiles", "storeId", "1");
		STORE.list("profiles").remove(seeded);
		try {
			FillShopperInfoActivityback wall = start(FillShopperInfoActivityback.class, new Intent().putExtra("type", "modify"));
			GridView grid = (GridView) wall.findViewById(R.id.gv_add_images);
			// Waits for the profile load to finish before editing its fields.
			TestServer.waitFor(() -> !LoadingDialog.showing());
			// the profile: an empty nickname is refused, then saved
			((EditText) wall.findViewById(R.id.et_nickname)).setText("");
			// An empty nickname makes the save fail with the failure toast.
			assertEquals("保存资料失败", answer(() -> click(wall, R.id.btn_confim)));
			((EditText) wall.findViewById(R.id.et_nickname)).setText("小美");
			((EditText) wall.findViewById(R.id.et_area)).setText("杭州");
			((ToggleButton) wall.findViewById(R.id.tb_open)).setChecked(true);
			assertEquals("资料已保存", answer(() -> click(wall, R.id.btn_confim)));
			JSONObject profile = STORE.find("profiles", "storeId", "1");
			// The checked toggle is stored as isopen 1, next to the typed nickname and area.
			assertEquals("小美|杭州|1", profile.getString("nickname") + "|" + profile.getString("hb_area") + "|" + profile.getString("isopen"));
			// A second screen loads the saved profile back into its fields.
			FillShopperInfoActivityback again = start(FillShopperInfoActivityback.class, new Intent().putExtra("type", "modify"));
			shows(again, R.id.et_nickname, "小美");
			assertTrue(((ToggleButton) again.findViewById(R.id.tb_open)).isChecked());

			// add a photo from the picker: uploaded, added, shown as a web picture
			ImagePickTest.tap(grid, 0);
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class,
					shadowOf(wall).getNextStartedActivity()).setup().get();
			// Selects the picker's second cell and commits the choice.
			ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), 1);
			picker.findViewById(R.id.commit).performClick();
			// Hands the picker's result back to the wall screen; the wait below then covers the
			// upload.
			ImagePickTest.answer(wall, picker);
			// Done when the grid holds two cells and position 0 holds the new photo as an http
			// address.
			TestServer.waitFor(() -> grid.getAdapter().getCount() == 2 && ((String) grid.getAdapter().getItem(0)).startsWith("http"));
			JSONObject photo = STORE.select("personalImages", "storeId", "1").get(0);
			// The stored image record points at a file the store holds.
			assertTrue(STORE.file(photo.getString("path")) != null);

			// open it: make it the logo
			ImagePickTest.tap(grid, 0);
			// Tapping the photo starts the preview for a result, carrying the photo's pic_id.
			Intent open = shadowOf(wall).getNextStartedActivityForResult().intent;
			assertEquals(photo.getString("pic_id"), open.getStringExtra("pic_id"));
			PreviewPicSingleActivity single = start(PreviewPicSingleActivity.class, open);
			assertEquals("已设为店铺logo", answer(() -> click(single, R.id.bt_setlogo)));
			// the shop tab redraws its header when shown again
			assertTrue(SharedPreferencesUtil.getInstance(single).getBooleanValue("NeedRefreshShop"));
			// The shop record keeps the path without its first character, so /a.png is stored as
			// a.png, while the cached myshop JSON holds the path extra unchanged.
			assertEquals(photo.getString("path").substring(1), shop.getString("storeLogo"));
			assertEquals(open.getStringExtra("path"), new org.json.JSONObject(SharedPreferencesUtil.getInstance(single).getStringValue("myshop")).getString("storeLogo"));
			// and delete it, asked first
			PreviewPicSingleActivity delete = start(PreviewPicSingleActivity.class, open);
			click(delete, R.id.ll_top_search);
			Dialog ask = dialogWith(R.id.tv_first_line);
			assertEquals("确定删除这张图片吗？", text(ask.findViewById(android.R.id.content), R.id.tv_first_line));
			assertEquals("图片已删除", answer(() -> ask.findViewById(R.id.btn_positive).performClick()));
			assertTrue(STORE.select("personalImages", "storeId", "1").isEmpty());
			// Delivers the delete's result to the wall as the system would, and the grid falls
			// back to its single cell.
			shadowOf(wall).receiveResult(open, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
			assertEquals(1, grid.getAdapter().getCount());
		} finally {
			// Restores the logo, drops any profile saved here, puts the seeded one back if there
			// was one, and empties the personal images.
			shop.put("storeLogo", logo);
			STORE.list("profiles").removeIf(item -> "1".equals(((JSONObject) item).getString("storeId")));
			if (seeded != null) {
				STORE.list("profiles").add(seeded);
			}
			STORE.list("personalImages").clear();
		}
	}

	@Test
	public void previewSwipesAndDeletes() throws Exception {
		// Two web pictures under the image base address, opened at the first.
		String base = Contents.url_image;
		Intent intent = new Intent().putExtra("local", true).putExtra("location", "0")
				.putExtra("pathArray", "[{\"fileWebPath\":\"" + base + "a.png\"},{\"fileWebPath\":\"" + base + "b.png\"}]");
		ActivityController<PreviewPicActivity> screen = Robolectric.buildActivity(PreviewPicActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), PreviewPicActivity.class)).setup();
		PreviewPicActivity preview = screen.get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// On the second page the delete asks first; the negative button keeps both pictures.
		pager.setCurrentItem(1);
		click(preview, R.id.ll_right_delete);
		Dialog ask = dialogWith(R.id.tv_first_line);
		ask.findViewById(R.id.btn_negative).performClick();
		assertEquals(2, pager.getAdapter().getCount());
		click(preview, R.id.ll_right_delete);
		dialogWith(R.id.tv_first_line).findViewById(R.id.btn_positive).performClick();
		// A confirmed delete leaves one page.
		assertEquals(1, pager.getAdapter().getCount());
		click(preview, R.id.ll_right_delete);
		dialogWith(R.id.tv_first_line).findViewById(R.id.btn_positive).performClick();
		// Deleting the last picture finishes the screen with RESULT_OK.
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// the system ends a finished screen
		screen.pause().stop().destroy();
	}

	@Test
	public void oldGoodsDetailShowsPraisesAndAddsToMyShop() throws Exception {
		Store STORE = store();
		// Likes and shelf are copied before store 1's like and shelf entry for product 101 are
		// removed, so both actions start undone and finally can restore both lists.
		JSONObject product = STORE.find("products", "Id", "101");
		List<Object> likes = new java.util.ArrayList<Object>(product.getJSONArray("likedBy"));
		List<Object> goods = new java.util.ArrayList<Object>(STORE.list("shopGoods"));
		STORE.list("shopGoods").removeIf(item -> ((JSONObject) item).getString("productId").equals("101"));
		product.getJSONArray("likedBy").remove("1");
		try {
			GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("id", "101"));
			shows(detail, R.id.tv_header_title, "无线蓝牙耳机");
			assertEquals("￥129.00", text(detail, R.id.tv_header_price));
			assertEquals("赠品：数据线", text(detail, R.id.tv_gift));
			// The first child of pagers holds the ViewPager of product pictures, two for this
			// product.
			ViewGroup pager = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.pagers)).getChildAt(0);
			assertEquals(2, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
			assertEquals("点赞成功", answer(() -> click(detail, R.id.ck_praise)));
			// The label counts likedBy as it stands after the like.
			assertEquals("赞 " + product.getJSONArray("likedBy").size(), text(detail, R.id.ck_praise));
			assertEquals("已添加到我的小店", answer(() -> click(detail, R.id.iv_good_add)));
			// Once added, the add button is hidden and the share button shown.
			assertEquals(View.GONE, detail.findViewById(R.id.iv_good_add).getVisibility());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_good_share).getVisibility());
			// contains relies on map equality, so the shelf must hold an entry with exactly these
			// two fields; the ordered JSONObject(true) does not affect the match.
			assertTrue(STORE.list("shopGoods").contains(new JSONObject(true).fluentPut("storeid", "1").fluentPut("productId", "101")));
			// The related pane on the left opens this same screen for product 102.
			click(detail, R.id.rv_good_related_left);
			Intent related = shadowOf(detail).getNextStartedActivity();
			assertEquals(GoodsDetailActivity.class.getName(), related.getComponent().getClassName());
			assertEquals("102", related.getStringExtra("id"));
		} finally {
			product.getJSONArray("likedBy").clear();
			product.getJSONArray("likedBy").addAll(likes);
			STORE.list("shopGoods").clear();
			STORE.list("shopGoods").addAll(goods);
		}
	}

	@Test
	public void oldLibrarySortsByRebateAndSales() throws Exception {
		store();
		List<String> library = ShopEditTest.library();
		AddNewGoodsActivity2 screen = start(AddNewGoodsActivity2.class, new Intent());
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The first tap on the rebate sort puts first the product extreme picks with true, the
		// second tap the one it picks with false, so taps alternate the direction.
		click(screen, R.id.rdo_sort_rebate);
		String least = ShopEditTest.extreme(library, "Rebates", true);
		// first gives an empty string while the list has no data row, so the wait can poll before
		// the load completes.
		TestServer.waitFor(() -> first(list).equals(ShopEditTest.name(least)));
		// The first row's sales line is built from that product's stored Rebates and Sales fields.
		assertEquals("返利：" + STORE().find("products", "Id", least).getString("Rebates") + "元  销量："
				+ STORE().find("products", "Id", least).getString("Sales") + "件", text(row(list, 0), R.id.tv_sales));
		click(screen, R.id.rdo_sort_rebate);
		TestServer.waitFor(() -> first(list).equals(ShopEditTest.name(ShopEditTest.extreme(library, "Rebates", false))));
		// The sales sort starts with the product extreme picks with true for Sales.
		click(screen, R.id.rdo_sort_sorts);
		TestServer.waitFor(() -> first(list).equals(ShopEditTest.name(ShopEditTest.extreme(library, "Sales", true))));
	}

	/**
	 * Unlike store(), does not log in and declares no exception.
	 */
	static Store STORE() {
		return TestServer.SERVER.store;
	}

	static View row(ListView list, int position) {
		// Offsets position by the header rows the pull-to-refresh list adds, so with one header
		// row(list, 0) asks the adapter for position 1, the first data row.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String first(ListView list) {
		// An adapter holding only headers and footers has no data row, so an empty string comes
		// back instead of a read.
		return list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() ? "" : text(row(list, 0), R.id.tv_name);
	}

	/** The old confirm screen for the cart's lines of the product, as the cart hands them on. */
	static <T extends Activity> T confirm(Class<T> screen, String product) throws Exception {
		// After adding the line, the cart is ready once its total starts with a non-zero digit
		// after the currency sign.
		CartTest.addToCart(product, 0, 1);
		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		TestServer.waitFor(() -> text(cart, R.id.tvPrice).matches("￥[1-9].*"));
		click(cart, R.id.btn_pay_bill);
		// Copies the intent the pay button started, so start can point the copy at the old screen
		// class while keeping the cart's extras.
		return start(screen, new Intent(shadowOf(cart).getNextStartedActivity()));
	}

	/** Adds an address through the receiver row; the row then shows it. */
	static void addAddress(Activity confirm) throws Exception {
		// The receiver row starts AddAddressActivity for a result.
		VisitOrdersTest.row(confirm, R.id.ll_receiver_info).performClick();
		Intent open = ConfirmOrderTest.startedForResult(confirm, AddAddressActivity.class);
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, open).setup().get();
		((EditText) add.findViewById(R.id.et_receive_name)).setText("钱七");
		((EditText) add.findViewById(R.id.et_receive_tel)).setText("13900000077");
		((EditText) add.findViewById(R.id.et_province)).setText("江苏省");
		((EditText) add.findViewById(R.id.et_city)).setText("南京市");
		((EditText) add.findViewById(R.id.et_address)).setText("中山路7号");
		click(add, R.id.btn_save_address);
		// The address screen finishes once it has saved; its result is then delivered to confirm
		// by hand, as the system would.
		TestServer.waitFor(add::isFinishing);
		shadowOf(confirm).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The row joins name and phone with a space, and province, city and street on a second
		// line.
		assertEquals("钱七 13900000077\n江苏省南京市中山路7号", text(VisitOrdersTest.row(confirm, R.id.tv_receiver_info), R.id.tv_receiver_info));
	}

	@Test
	public void oldConfirmScreensCommitAndPay() throws Exception {
		Store STORE = store();
		// Order count and address list are kept so finally can remove the orders made here and
		// restore the addresses.
		int orders = STORE.list("orders").size();
		List<Object> addresses = new java.util.ArrayList<Object>(STORE.list("addresses"));
		// With no address stored, the first screen must ask for one.
		STORE.list("addresses").clear();
		try {
			// ConfirmOrderActivity runs first in List.of order, and only that pass adds the
			// address the second screen then finds.
			for (Class<? extends Activity> screen : List.of(ConfirmOrderActivity.class, ConfirmOrderActivity2.class)) {
				// Product 105 here plus product 103 added by confirm gives each order two
				// products.
				CartTest.addToCart("105", 0, 1);
				Activity confirm = confirm(screen, "103");
				if (screen == ConfirmOrderActivity.class) {
					assertEquals("请先添加收货地址", answer(() -> click(confirm, R.id.btn_pay_bill)));
					addAddress(confirm);
				}
				// The receiver row may not exist yet while the screen loads, so any exception
				// counts as not ready.
				TestServer.waitFor(() -> {
					try {
						return text(VisitOrdersTest.row(confirm, R.id.tv_receiver_info), R.id.tv_receiver_info).startsWith("钱七");
					} catch (Exception e) {
						return false;
					}
				});
				// Paying without a method chosen is refused.
				assertEquals("请选择支付方式", answer(() -> click(confirm, R.id.btn_pay_bill)));
				VisitOrdersTest.row(confirm, R.id.cb_select_alipay).performClick();
				click(confirm, R.id.btn_pay_bill);
				// The payment ends cancelled, so the order stays in status 1; the screen name
				// labels a failing assertion.
				assertEquals(screen.getSimpleName(), "支付失败|用户取消", ConfirmOrderTest.payDialog());
				JSONObject order = ConfirmOrderTest.lastOrder();
				assertEquals("1", order.getString("status"));
				assertEquals("钱七", order.getJSONObject("deliveryInfo").getString("ReceiveUserName"));
				assertEquals(2, order.getJSONArray("products").size());
			}
			assertEquals(orders + 2, STORE.list("orders").size());
		} finally {
			// Removes from the end until the count is back, which relies on new orders being
			// appended.
			while (STORE.list("orders").size() > orders) {
				STORE.list("orders").remove(STORE.list("orders").size() - 1);
			}
			STORE.list("addresses").clear();
			STORE.list("addresses").addAll(addresses);
		}
	}

	static MyWalletFragment wallet() {
		// Hosts the wallet fragment alone; it is then looked up in android.R.id.content.
		FragmentHostActivity host = start(FragmentHostActivity.class, new Intent().putExtra("fragment", MyWalletFragment.class.getName()));
		MyWalletFragment wallet = (MyWalletFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		wallet.setUserVisibleHint(true); // as the tab pager shows it
		return wallet;
	}

	static Intent tap(MyWalletFragment wallet, int id) {
		// Returns the intent the tap started, or null when it started nothing.
		wallet.getView().findViewById(id).performClick();
		return shadowOf(wallet.getActivity()).getNextStartedActivity();
	}

	@Test
	public void walletProfitMonthDiamondsInvestmentsAndProduct() throws Exception {
		Store STORE = store();
		// The current month in the default time zone; the order below is dated its first day, so
		// it falls into the month detail.
		String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		// A paid sale of store 1 with a customer: status 4 and rebate 7.5 add to both the total
		// profit and this month's rebates.
		JSONObject order = new JSONObject(true).fluentPut("id", STORE.nextId("orders")).fluentPut("orderNo", "W1").fluentPut("storeId", "1")
				.fluentPut("status", "4").fluentPut("amount", 75).fluentPut("rebate", 7.5).fluentPut("created", month + "-01 09:00:00")
				.fluentPut("customer", 1);
		STORE.list("orders").add(order);
		JSONObject product = STORE.find("financeProducts", "borrowId", "F1");
		try {
			// Expected total: the wallet's taskRebate plus every rebate of store 1's orders in
			// status 2, 3 or 4 that have a customer; with taskRebate 30 and only this order's 7.5
			// it would read 37.50.
			java.math.BigDecimal profit = STORE.find("wallets", "storeId", "1").getBigDecimal("taskRebate");
			for (JSONObject sold : STORE.select("orders", "storeId", "1")) {
				profit = "234".contains(sold.getString("status")) && sold.containsKey("customer") ? profit.add(sold.getBigDecimal("rebate")) : profit;
			}
			MyWalletFragment wallet = wallet();
			View view = wallet.getView();
			// HALF_UP rounding to two decimals matches the shown text.
			String expected = profit.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
			TestServer.waitFor(() -> text(view, R.id.tv_all_profit).equals(expected));
			shows(wallet.getActivity(), R.id.tv_fund_income, "稳健理财30天 5.2%");
			assertEquals("赚点小钱花花", text(view, R.id.tv_make_money));

			// the month's rebates
			Intent detail = tap(wallet, R.id.ll_month_profit);
			assertEquals(month, detail.getStringExtra("cur_month"));
			RebateDetailActivity rebates = start(RebateDetailActivity.class, detail);
			ExpandableListView list = (ExpandableListView) rebates.findViewById(R.id.elv_rebate);
			// Counts the same orders again, limited to those created this month, the size expected
			// for the first group.
			long inMonth = STORE.select("orders", "storeId", "1").stream()
					.filter(sold -> "234".contains(sold.getString("status")) && sold.containsKey("customer") && sold.getString("created").startsWith(month)).count();
			TestServer.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == inMonth);
			View row = null;
			// Scans group 0's children for the W1 row; if none matches, row stays null and the
			// next text call fails.
			for (int i = 0; i < inMonth; i++) {
				View child = list.getExpandableListAdapter().getChildView(0, i, true, null, list);
				row = text(child, R.id.tv_order_num).equals("订单号：W1") ? child : row;
			}
			assertEquals("销售返利|买家：王小丫|订单号：W1|+7.50", text(row, R.id.tv_type) + "|" + text(row, R.id.tv_desc) + "|"
					+ text(row, R.id.tv_order_num) + "|" + text(row, R.id.tv_money));
			// diamonds and investments
			DiamondActivity diamond = start(DiamondActivity.class, tap(wallet, R.id.ll_my_diamond));
			assertEquals("0KL", text(diamond, R.id.tv_diamond));
			MyInvestActivity invest = start(MyInvestActivity.class, tap(wallet, R.id.ll_my_invest));
			ListView invested = (ListView) invest.findViewById(R.id.lv_invest);
			TestServer.waitFor(() -> invested.getAdapter().getCount() == 1);
			// The adapter's item is the whole row text: name, amount, rate and date separated by
			// two spaces.
			assertEquals("稳健理财30天  1000.00元  5.2%  2016-02-01", invested.getAdapter().getItem(0));
			// buying opens the product's page
			wallet.getView().findViewById(R.id.tv_make_money).performClick();
			Intent page = null;
			// The tap may start other screens first, so intents are taken until one for
			// WebActivity appears.
			while (page == null || !WebActivity.class.getName().equals(page.getComponent().getClassName())) {
				TestServer.waitFor(() -> shadowOf(wallet.getActivity()).peekNextStartedActivity() != null);
				page = shadowOf(wallet.getActivity()).getNextStartedActivity();
			}
			// The page address is the server's URL plus the product's path.
			assertEquals(TestServer.SERVER.url() + "/finance/F1.html", page.getStringExtra("url"));

			// no product: no buy; no rebates in a month, no investments: their Message
			product.put("status", "0");
			MyWalletFragment none = wallet();
			shows(none.getActivity(), R.id.tv_fund_income, "暂无理财产品");
			assertEquals("敬请期待", text(none.getView(), R.id.tv_make_money));
			// null: the button started nothing.
			assertEquals(null, tap(none, R.id.tv_make_money));
			// A month without rebates gives the empty-details message.
			assertEquals("暂无收益明细", answer(() -> start(RebateDetailActivity.class, new Intent().putExtra("cur_month", "2015-01"))));
			// The first investment is taken out for this check and put back at index 0, keeping
			// the list order.
			JSONObject investment = (JSONObject) STORE.list("investments").remove(0);
			try {
				assertEquals("暂无投资记录", answer(() -> start(MyInvestActivity.class, new Intent())));
			} finally {
				STORE.list("investments").add(0, investment);
			}
		} finally {
			// Puts the product back to status 1 and removes the added order.
			product.put("status", "1");
			STORE.list("orders").remove(order);
		}
	}

	@Test
	public void oldShopTabShowsMyGoodsAndTakesOneOff() throws Exception {
		Store STORE = store();
		List<Object> shelf = new java.util.ArrayList<Object>(STORE.list("shopGoods"));
		try {
			FragmentHostActivity host = start(FragmentHostActivity.class, new Intent().putExtra("fragment", ShopFragment2.class.getName()));
			ShopFragment2 shop = (ShopFragment2) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
			GridView grid = ((PullToRefreshGridViewHeaderAndFooter) shop.getView().findViewById(R.id.pull_gridview)).getRefreshableView();
			// Number of store 1's shelf entries, which the grid must show once loaded.
			int mine = STORE.select("shopGoods", "storeid", "1").size();
			TestServer.waitFor(() -> goods(grid).getCount() == mine);
			assertEquals("小美的店", text(shop.getView(), R.id.tv_shopname));
			View row = goods(grid).getView(0, null, grid);
			// The first product's id is found from its shown title, to check the store afterwards.
			String first = ShopEditTest.idOf(text(row, R.id.tv_title));
			// a row opens the goods' detail (the header is position 0)
			grid.performItemClick(null, 1, 1);
			assertEquals(ActGoodsDetail.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			// The row's shelf button asks before removing; here the negative button is the one
			// that removes.
			row.findViewById(R.id.iv_shangjia).performClick();
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("确定要从我的店铺移除该商品吗？", shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			TestServer.waitFor(() -> goods(grid).getCount() == mine - 1);
			// select can filter a list already selected, so this checks store 1's shelf has no
			// entry left for that product.
			assertTrue(STORE.select(STORE.select("shopGoods", "storeid", "1"), "productId", first).isEmpty());
		} finally {
			STORE.list("shopGoods").clear();
			STORE.list("shopGoods").addAll(shelf);
		}
	}

	static android.widget.ListAdapter goods(GridView grid) {
		// With no adapter yet an empty adapter is returned, so waits can poll its count; otherwise
		// the wrapper that adds the header is unwrapped so only goods are counted.
		return grid.getAdapter() == null ? new android.widget.ArrayAdapter<String>(grid.getContext(), 0)
				: ((android.widget.WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
	}

	static void passwords(Activity screen, String old, String first, String second) {
		((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
		((EditText) screen.findViewById(R.id.et_set_pwd)).setText(first);
		((EditText) screen.findViewById(R.id.et_set_repeatpassword)).setText(second);
	}

	@Test
	public void changePasswordFromSettingsThenLogInWithIt() throws Exception {
		JSONObject account = store().find("accounts", "username", "13800000001");
		try {
			ActivitySettings settings = start(ActivitySettings.class, new Intent());
			click(settings, R.id.ll_change_pwd);
			ModifyPwdActivity screen = start(ModifyPwdActivity.class, shadowOf(settings).getNextStartedActivity());
			// The refusals come in this order: an empty new password, the old password's length,
			// the repeat mismatch, the new password's length, then a wrong old password.
			passwords(screen, "123456", "", "");
			assertEquals("请输入密码", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			passwords(screen, "12345", "654321", "654321");
			assertEquals("原密码须为6-16位", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			passwords(screen, "123456", "654321", "654322");
			assertEquals("两次输入的新密码不一致", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			passwords(screen, "123456", "6543", "6543");
			assertEquals("新密码须为6-16位", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			passwords(screen, "000000", "654321", "654321");
			assertEquals("原密码错误", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			// None of the refusals changed the stored password.
			assertEquals("123456", account.getString("password"));

			passwords(screen, "123456", "654321", "654321");
			assertEquals("密码修改成功", answer(() -> click(screen, R.id.btn_reg_pw_next)));
			// it logs in again with the new password and goes to the main screen
			TestServer.waitFor(screen::isFinishing);
			assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// Reads the key as spelled, with its leading space.
			assertEquals("654321", SharedPreferencesUtil.getInstance(screen).getStringValue(" password"));
			// Asked directly, the server now gives ResultCode 1002 for the old password and 1000
			// for the new one.
			assertEquals("1002", login("123456").getString("ResultCode"));
			assertEquals("1000", login("654321").getString("ResultCode"));
		} finally {
			// Restores the password and logs in again, since the saved credentials now hold the
			// new one.
			account.put("password", "123456");
			TestServer.login(RuntimeEnvironment.getApplication());
		}
	}

	static org.json.JSONObject login(String password) throws Exception {
		// Sends the seeded owner's number and the given password to the account check and parses
		// the JSON reply.
		java.util.HashMap<String, Object> form = new java.util.HashMap<String, Object>();
		form.put("username", "13800000001");
		form.put("password", password);
		return new org.json.JSONObject(com.teldelix.util.HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", form));
	}

	@Test
	public void oldMeTabOpensItsRowsAndBindsABankCard() throws Exception {
		JSONObject wallet = store().find("wallets", "storeId", "1");
		JSONObject before = (JSONObject) wallet.clone();
		try {
			FragmentHostActivity host = start(FragmentHostActivity.class, new Intent().putExtra("fragment", MyInfoFragment.class.getName()));
			MyInfoFragment me = (MyInfoFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
			me.setUserVisibleHint(true); // as the tab pager shows it
			assertEquals("小美的店", text(me.getView(), R.id.user_name));
			GridView grid = (GridView) me.getView().findViewById(R.id.gv_menu);
			// Six menu cells, opening in order the screens listed in opens.
			assertEquals(6, grid.getAdapter().getCount());
			assertEquals("物流查询", text(grid.getAdapter().getView(0, null, grid), R.id.title));
			Class<?>[] opens = {ActLogistics.class, GroupBuyActivity.class, AddBankNumActivity.class, ManageAddressActivity.class,
					CardActivity.class, SaleActivity.class};
			for (int i = 0; i < opens.length; i++) {
				grid.performItemClick(null, i, i);
				assertEquals(opens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			}
			me.getView().findViewById(R.id.btn_buy).performClick();
			assertEquals(ActMyBuy.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			me.getView().findViewById(R.id.btn_sell).performClick();
			assertEquals(ActMySell.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

			// the bank card row's screen: the account MyProfit holds, then a new one
			grid.performItemClick(null, 2, 2);
			AddBankNumActivity bank = start(AddBankNumActivity.class, shadowOf(host).getNextStartedActivity());
			TestServer.waitFor(() -> !LoadingDialog.showing());
			((EditText) bank.findViewById(R.id.et_person_name)).setText("李四");
			((EditText) bank.findViewById(R.id.et_bank_branch)).setText("南山支行");
			click(bank, R.id.account_bank_view);
			// Runs the main looper 300 ms ahead so delayed work, such as showing the popup, has
			// run before it is read.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			ListView banks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.listview);
			// Row 4 of the popup list is the bank asserted next.
			banks.performItemClick(null, 4, 4);
			assertEquals("招商银行", text(bank, R.id.account_bank_view));
			click(bank, R.id.tv_address);
			Dialog area = dialogWith(R.id.sp_county);
			// Province, city and county are chosen in that order.
			MeTest.choose((Spinner) area.findViewById(R.id.sp_province), "广东省");
			MeTest.choose((Spinner) area.findViewById(R.id.sp_city), "深圳市");
			MeTest.choose((Spinner) area.findViewById(R.id.sp_county), "南山区");
			area.findViewById(R.id.btn_ok).performClick();
			String body = "622202020011223";
			String number = body + luhn(body);
			((EditText) bank.findViewById(R.id.et_bank_num)).setText(number);
			((EditText) bank.findViewById(R.id.et_bank_num_retype)).setText(body + (luhn(body) + 1) % 10);
			assertEquals("两次输入的银行卡号不一致", answer(() -> confirmSave(bank)));
			((EditText) bank.findViewById(R.id.et_bank_num_retype)).setText(number);
			assertEquals("银行卡信息保存成功", answer(() -> confirmSave(bank)));
			// The saved bankname joins the chosen bank and the branch with a space.
			assertEquals("李四|招商银行 南山支行|" + number + "|深圳市", wallet.getString("masterName") + "|" + wallet.getString("bankname") + "|"
					+ wallet.getString("bankaccount") + "|" + wallet.getString("bank_city"));
		} finally {
			wallet.clear();
			wallet.putAll(before);
		}
	}

	/** Taps save and confirms the question it asks. */
	static void confirmSave(Activity bank) throws Exception {
		// The save asks a question first; its positive button confirms.
		click(bank, R.id.tv_save_info);
		dialogWith(R.id.tv_one_content).findViewById(R.id.btn_positive).performClick();
	}

	static List<String> names(android.widget.AdapterView<?> list, int id) {
		// Builds each row through getView with nothing to reuse, so rows the list has not laid out
		// are read too.
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return names;
	}

	@Test
	public void oldMainContentTabsAndCategories() throws Exception {
		store();
		FragmentHostActivity host = start(FragmentHostActivity.class, new Intent().putExtra("fragment", ContentFragment.class.getName()));
		ContentFragment content = (ContentFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		View view = content.getView();
		// The tab radios are clicked through the host, whose content holds the fragment's view.
		click(host, R.id.category_radio);
		assertEquals("分类", text(view, R.id.title_txt));
		CategoryFragment categories = (CategoryFragment) content.getChildFragmentManager().findFragmentByTag("Category");
		ListView left = (ListView) categories.getView().findViewById(R.id.lv_left);
		GridView right = (GridView) categories.getView().findViewById(R.id.gv_right);
		// Two top categories load, and the right grid shows the first one's children.
		TestServer.waitFor(() -> left.getAdapter().getCount() == 2);
		assertEquals(List.of("数码", "食品"), names(left, R.id.tv_category));
		assertEquals(List.of("充电配件", "手机配件"), names(right, R.id.tv_brand));
		// another category shows its children; choosing it again changes nothing
		View food = left.getAdapter().getView(1, null, left).findViewById(R.id.tv_category);
		food.performClick();
		assertEquals(List.of("零食"), names(right, R.id.tv_brand));
		food.performClick();
		assertEquals(List.of("零食"), names(right, R.id.tv_brand));
		// Tapping a child opens the search with its name as keyWord and its id as categoryId;
		// getIntExtra would give 0 if the extra were missing.
		right.performItemClick(null, 0, 0);
		Intent search = shadowOf(host).getNextStartedActivity();
		assertEquals("零食|6", search.getStringExtra("keyWord") + "|" + search.getIntExtra("categoryId", 0));
		// the other tabs
		click(host, R.id.shop_radio);
		assertEquals("我的小店", text(view, R.id.title_txt));
		click(host, R.id.user_radio);
		assertEquals("我的", text(view, R.id.title_txt));
		// Back on the first tab, the search field shows again.
		click(host, R.id.umakr_radio);
		assertEquals(View.VISIBLE, view.findViewById(R.id.search_txt).getVisibility());
	}

	@Test
	public void oldCategoriesLoadWhenShownAndOnlyWhileThere() throws Exception {
		store();
		Intent content = new Intent().putExtra("fragment", ContentFragment.class.getName());
		// the first load fails: another tab asks nothing more, the categories' tab asks again
		FragmentHostActivity host = TestServer.offline(() -> {
			FragmentHostActivity screen = start(FragmentHostActivity.class, content);
			TestServer.quiet();
			click(screen, R.id.shop_radio);
			// No loading dialog after switching: the failed categories load is not retried on
			// another tab.
			assertFalse(LoadingDialog.showing());
			return screen;
		});
		// Back online, returning to the categories tab loads them again.
		click(host, R.id.category_radio);
		CategoryFragment categories = (CategoryFragment) ((ContentFragment) host.getSupportFragmentManager()
				.findFragmentById(android.R.id.content)).getChildFragmentManager().findFragmentByTag("Category");
		ListView left = (ListView) categories.getView().findViewById(R.id.lv_left);
		TestServer.waitFor(() -> left.getAdapter().getCount() == 2);

		// an answer that comes after the screen has gone
		PausedExecutorService held = new PausedExecutorService();
		// Holds every AsyncTask until runAll, so the screen can be destroyed while its request is
		// still pending.
		ShadowPausedAsyncTask.overrideExecutor(held);
		ActivityController<FragmentHostActivity> gone = Robolectric.buildActivity(FragmentHostActivity.class,
				new Intent(content).setClass(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)).setup();
		gone.pause().stop().destroy();
		// The held tasks finish offline after the screen is gone; the test passes if nothing
		// throws.
		TestServer.offline(() -> held.runAll());
		TestServer.quiet();
	}

	/** The menu rows and the screens they open (clear and log out open none). */
	static final Object[][] MENU = {{R.id.menu_sliding_changepassword, ModifyPwdActivity.class}, {R.id.menu_sliding_mytask, MyTasksActivity.class},
			{R.id.menu_sliding_update, AboutUsActivity.class}, {R.id.menu_sliding_help, HelpActivity.class}};

	@Test
	public void oldSideMenus() throws Exception {
		store();
		// MenuFragment in the sliding pane of a BaseSlidingPaneLayout screen
		BaseSlidingPaneLayout sliding = start(BaseSlidingPaneLayout.class, new Intent());
		// Builds the layout by hand: the frame with the slidingpane_menu id first, the page
		// second, then both are handed to initSlidingPaneLayout.
		android.support.v4.widget.SlidingPaneLayout pane = new android.support.v4.widget.SlidingPaneLayout(sliding);
		android.widget.FrameLayout menu = new android.widget.FrameLayout(sliding);
		menu.setId(R.id.slidingpane_menu);
		android.widget.RelativeLayout page = new android.widget.RelativeLayout(sliding);
		pane.addView(menu);
		pane.addView(page);
		sliding.setContentView(pane);
		sliding.initSlidingPaneLayout(page, pane);
		// Runs the main looper so the menu is attached to its frame before its rows are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Each row in MENU must start its screen.
		for (Object[] row : MENU) {
			click(sliding, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(sliding).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("缓存已清除", answer(() -> click(sliding, R.id.menu_sliding_clear)));
		click(sliding, R.id.menu_sliding_logoutuser);
		// Log out only asks, through a dialog with a positive button.
		assertTrue(dialogWith(R.id.btn_positive).isShowing());

		// BaseResideLayout's own rows, with the feedback row
		BaseResideLayout reside = start(BaseResideLayout.class, new Intent());
		// The inflated reside menu is the first child and an empty frame the second, the order
		// initResideLayout is given.
		ResideLayout layout = new ResideLayout(reside, null);
		layout.addView(android.view.LayoutInflater.from(reside).inflate(R.layout.layout_reside_menu, layout, false));
		layout.addView(new android.widget.FrameLayout(reside));
		reside.setContentView(layout);
		reside.initResideLayout(layout);
		for (Object[] row : MENU) {
			click(reside, (Integer) row[0]);
			// Running 300 ms of main-looper time lets delayed work from the click run before the
			// started screen is read.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(reside).getNextStartedActivity().getComponent().getClassName());
		}
		click(reside, R.id.menu_sliding_feedback);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals(ActFeedback.class.getName(), shadowOf(reside).getNextStartedActivity().getComponent().getClassName());
		// The clear row's toast is read only after the same wait.
		assertEquals("缓存已清除", answer(() -> {
			click(reside, R.id.menu_sliding_clear);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		}));
	}
}
