/*
 * Exercises the shop-editing screens under Robolectric against the shared test-server store:
 * adding goods from the product library, editing the shop info with a logo upload, and decorating
 * the shop with backgrounds, a region and labels. setUp copies the account's shop object and the
 * shopGoods list. After settling, tearDown puts the shop back, drops any goods added during the
 * test, and removes store 1's labels, so each test starts from the same shop. The library and its
 * cheapest, dearest or lowest-stock products are computed from the store, so expectations follow
 * whatever products the store holds. Other helpers read the PullToRefresh list while skipping its
 * header and footer rows, and drive menus, grids and the screens' dialogs.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.GoodsDetailTest.shows;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.AddNewGoodsActivity;
import com.teldelix.activity.EditShopActivity2;
import com.teldelix.activity.EditshopActivity;
import com.teldelix.activity.RegionalDialogFragment;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.stub.Store;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shop editing: adding goods from the library, the shop info and the shop decoration. */
@RunWith(RobolectricTestRunner.class)
public class ShopEditTest {
	static final Store STORE = TestServer.SERVER.store;
	private JSONObject shopBefore;
	private List<Object> goodsBefore;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Copied before the test runs, because tests change the shop object in place.
		shopBefore = (JSONObject) shop().clone();
		goodsBefore = new ArrayList<Object>(STORE.list("shopGoods"));
	}

	@After
	public void tearDown() throws Exception {
		TestServer.settle();
		// Clears and refills the same object rather than replacing it, so the account keeps
		// pointing at the restored shop.
		shop().clear();
		shop().putAll(shopBefore);
		// Removes only what the test added; goods present in the copy stay where they are.
		STORE.list("shopGoods").retainAll(goodsBefore);
		// Labels are not copied beforehand; every store-1 label is removed, whether or not it was
		// there before the test.
		STORE.list("bookMarks").removeAll(STORE.select("bookMarks", "StoreId", "1"));
	}

	static JSONObject shop() {
		return STORE.find("accounts", "username", "13800000001").getJSONObject("store");
	}

	/** The ids of the library as the stand-in holds it: the products not in my shop. */
	static List<String> library() {
		List<String> ids = new ArrayList<String>();
		for (Object product : STORE.list("products")) {
			String id = ((JSONObject) product).getString("Id");
			if (STORE.select(STORE.select("shopGoods", "storeid", "1"), "productId", id).isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	static ListAdapter rows(Activity screen) {
		// The adapter comes from the ListView inside the PullToRefresh wrapper, so it includes the
		// header and footer rows that the wrapper adds.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_add_list)).getRefreshableView().getAdapter();
	}

	/** The row's view and the product name it shows. */
	static View row(Activity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_add_list)).getRefreshableView();
		// Offsets by the header count so position 0 is the first product, not a header.
		return rows(screen).getView(position + list.getHeaderViewsCount(), null, list);
	}

	static int count(Activity screen) {
		ListAdapter adapter = rows(screen);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_add_list)).getRefreshableView();
		// Header and footer rows are subtracted so only product rows are counted; e.g. 3 products
		// with one header and one footer give an adapter count of 5 and a result of 3.
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static List<String> names(Activity screen) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(screen); i++) {
			names.add(text(row(screen, i), R.id.tv_name));
		}
		return names;
	}

	static String first(Activity screen) {
		// Returns "" on an empty list so waitFor lambdas can compare the first name before any
		// rows load.
		return count(screen) == 0 ? "" : names(screen).get(0);
	}

	/** The names of those of the ids that are in the library. */
	static List<String> names(List<String> library, String... ids) {
		List<String> names = new ArrayList<String>();
		for (String id : ids) {
			// Ids already in the shop are skipped, so the expected names shrink along with the
			// library.
			if (library.contains(id)) {
				names.add(name(id));
			}
		}
		return names;
	}

	/** The library product with the lowest (or highest) value of the field. */
	static String extreme(List<String> library, String field, boolean lowest) {
		String found = library.get(0);
		for (String id : library) {
			double value = STORE.find("products", "Id", id).getDoubleValue(field);
			double best = STORE.find("products", "Id", found).getDoubleValue(field);
			if (lowest ? value < best : value > best) {
				found = id;
			}
		}
		return found;
	}

	static String idOf(String name) {
		return STORE.find("products", "ProductName", name).getString("Id");
	}

	static String name(String id) {
		return STORE.find("products", "Id", id).getString("ProductName");
	}

	@SuppressWarnings("unchecked")
	static void pullUp(View list) throws Exception {
		// The listener field is declared on PullToRefreshBase itself, so reflection must look
		// there. Calling onRefresh directly stands in for the pull gesture, which Robolectric
		// cannot perform by touch.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) field.get(list)).onRefresh((PullToRefreshListView) list);
	}

	/** Taps the menu list's item as a finger would. */
	static void tapMenu(Activity screen, int list, int position) {
		ListView menu = (ListView) screen.findViewById(list);
		// Makes the ListView lay out its children, without which getChildAt would return null;
		// position serves as both position and id.
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	static void loaded(Activity screen, int rows) throws Exception {
		// Loading is asynchronous, so this polls until the list holds exactly the given number of
		// product rows.
		TestServer.waitFor(() -> count(screen) == rows);
	}

	@Test
	public void pagesFiltersSortsOpensAndAddsLibraryGoods() throws Exception {
		List<String> library = library();
		AddNewGoodsActivity screen = Robolectric.buildActivity(AddNewGoodsActivity.class).setup().get();
		View pull = screen.findViewById(R.id.pull_add_list);
		// The first page holds at most three products; min covers a library that has fewer.
		loaded(screen, Math.min(3, library.size()));
		assertEquals(name(library.get(0)), names(screen).get(0));
		// One pull-up loads the rest of the library, and a further pull must report that there is
		// nothing more.
		pullUp(pull);
		loaded(screen, library.size());
		assertEquals(name(library.get(library.size() - 1)), names(screen).get(library.size() - 1));
		assertEquals("没有更多商品了", answer(() -> pullUp(pull)));

		// by category: 食品, then its 零食
		click(screen, R.id.title_layout_left);
		// Opens the category menu and taps parent 2, then child 1; the expected rows are products
		// 104 and 106, minus any already in the shop.
		tapMenu(screen, R.id.list_menu_parents, 2);
		tapMenu(screen, R.id.list_menu_son, 1);
		TestServer.waitFor(() -> names(screen).equals(names(library, "104", "106")));
		assertEquals("零食", text(screen, R.id.tv_title_type));
		// by brand: 声悦, all its goods
		click(screen, R.id.title_layout_right);
		tapMenu(screen, R.id.list_menu_parents, 1);
		tapMenu(screen, R.id.list_menu_son, 0);
		TestServer.waitFor(() -> names(screen).equals(names(library, "101", "102", "103", "105")));
		assertEquals("声悦", text(screen, R.id.tv_title_brand));

		// by price, cheapest first, then dearest first
		click(screen, R.id.tv_price);
		String cheapest = extreme(library, "SellPrice", true);
		TestServer.waitFor(() -> first(screen).equals(name(cheapest)));
		assertEquals("价格：" + STORE.find("products", "Id", cheapest).getString("SellPrice") + "元",
				text(row(screen, 0), R.id.tv_sales));
		click(screen, R.id.tv_price);
		TestServer.waitFor(() -> first(screen).equals(name(extreme(library, "SellPrice", false))));
		// Sorting by stock is ascending, so after this wait row 0 is the library product with the
		// least stock.
		click(screen, R.id.tv_stock);
		String least = extreme(library, "Stock", true);
		TestServer.waitFor(() -> first(screen).equals(name(least)));
		assertEquals("库存：" + STORE.find("products", "Id", least).getString("Stock") + "件",
				text(row(screen, 0), R.id.tv_sales));

		// a tap on a row opens its detail
		row(screen, 0).findViewById(R.id.ll_goods).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActGoodsDetail.class.getName(), detail.getComponent().getClassName());
		// Row 0 is the least-stock product after the sort, so the detail intent must carry that
		// product's id.
		assertEquals(least, detail.getStringExtra("id"));

		// adding with nothing ticked is refused; two ticked go into my shop and leave the library
		click(screen, R.id.btn_onekeyadd);
		assertEquals("请先勾选要上架的商品", ShadowToast.getTextOfLatestToast());
		((CheckBox) row(screen, 0).findViewById(R.id.cb_add_good)).setChecked(true);
		((CheckBox) row(screen, 1).findViewById(R.id.cb_add_good)).setChecked(true);
		// The ids are taken before adding, because the list reloads once the products have gone
		// into the shop.
		List<String> ticked = List.of(idOf(names(screen).get(0)), idOf(names(screen).get(1)));
		assertEquals("已添加到我的小店", answer(() -> click(screen, R.id.btn_onekeyadd)));
		assertEquals(2, STORE.list("shopGoods").size() - goodsBefore.size());
		assertTrue(!library().contains(ticked.get(0)) && !library().contains(ticked.get(1)));
		// The list reloads its first page from a library two shorter and must no longer contain
		// the least-stock product, one of the two added.
		TestServer.waitFor(() -> count(screen) == Math.min(3, library.size() - 2) && !names(screen).contains(name(least)));
		screen.onBackPressed();
		// Leaving the screen after adding returns result code 1011 to the caller.
		assertEquals(1011, shadowOf(screen).getResultCode());
	}

	/** Picks a picture through the screen's own dialog, as the gallery would answer. */
	static void pickLogo(EditShopActivity2 screen, File picture) {
		click(screen, R.id.edit_shop_store_ic);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picture), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void editsShopInfo() throws Exception {
		// Creates the directory at Contents.imagepath so the screen has a place to write its
		// picture files.
		new File(com.teldelix.util.Contents.imagepath).mkdirs();
		List<String> photos = ImagePickTest.putPhotos();
		EditShopActivity2 screen = Robolectric.buildActivity(EditShopActivity2.class).setup().get();
		assertEquals("小美的店", text(screen, R.id.edit_shop_store_name));
		assertEquals("13800000001", text(screen, R.id.phone));
		EditText name = (EditText) screen.findViewById(R.id.edit_shop_store_name);

		// an empty name, and quote marks, are refused
		name.setText(" ");
		click(screen, R.id.edit_shop_save);
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
		// Both the apostrophe in the name and the curly quotes in the other contacts field lead to
		// the special-character toast.
		name.setText("小美's店");
		((EditText) screen.findViewById(R.id.edit_shop_other_contacts)).setText("QQ “123”");
		click(screen, R.id.edit_shop_save);
		assertEquals("不能包含特殊字符：' “ ” ", ShadowToast.getTextOfLatestToast());

		assertEquals("上传成功", answer(() -> pickLogo(screen, new File(photos.get(0)))));
		name.setText("小美的新店");
		((EditText) screen.findViewById(R.id.edit_shop_weixin)).setText("xiaomei88");
		((EditText) screen.findViewById(R.id.edit_shop_other_contacts)).setText("QQ 123");
		// Ticking the box replaces the phone number with text, and the shop must then store 2 in
		// isShowPhoneNo.
		click(screen, R.id.cb_isShowNumber);
		assertEquals("显示手机号码", text(screen, R.id.phone));
		assertEquals("店铺信息已保存", answer(() -> click(screen, R.id.edit_shop_save)));
		assertEquals(1012, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals("小美的新店", shop().getString("storeName"));
		assertEquals("xiaomei88", shop().getString("weixinNum"));
		assertEquals(2, shop().getIntValue("isShowPhoneNo"));
		assertTrue(STORE.file("/" + shop().getString("storeLogo")) != null);
		// The cached shop keeps the logo as a full URL, the server address plus the relative path
		// that the store holds.
		org.json.JSONObject cached = new org.json.JSONObject(
				SharedPreferencesUtil.getInstance(screen).getStringValue("myshop"));
		assertEquals("小美的新店", cached.getString("storeName"));
		assertEquals(TestServer.SERVER.url() + "/" + shop().getString("storeLogo"), cached.getString("storeLogo"));
		// the shop tab shows the uploaded logo
		ImageView logo = (ImageView) MyShopTest.openTab().findViewById(R.id.user_store_logo);
		// Waits until the tab's logo is no longer drawn from the default jys_logo resource,
		// meaning the uploaded picture has loaded.
		TestServer.waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.jys_logo);
		assertEquals("小美的新店", new org.json.JSONObject(com.teldelix.util.HttpUtil.getHttp("/StoreServer/Store/GainStore",
				new java.util.HashMap<String, Object>())).getJSONObject("Data").getString("storeName"));
	}

	static void tapCell(GridView grid, int position) {
		// getView with a null convertView builds a fresh cell, and the click goes through the
		// grid's own item-click path.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	static void label(EditshopActivity screen, String label) {
		((EditText) screen.findViewById(R.id.et_personalitylabel)).setText(label);
		click(screen, R.id.btn_pastelabel);
	}

	static String tip() throws Exception {
		// Reads the tip and then dismisses it with its positive button, so the next call finds a
		// new dialog and not the old one.
		android.app.Dialog dialog = dialogWith(R.id.tv_one_content);
		String text = ((android.widget.TextView) dialog.findViewById(R.id.tv_one_content)).getText().toString();
		dialog.findViewById(R.id.btn_positive).performClick();
		return text;
	}

	@Test
	public void decoratesTheShop() throws Exception {
		List<String> photos = ImagePickTest.putPhotos();
		EditshopActivity screen = Robolectric.buildActivity(EditshopActivity.class).setup().get();
		GridView backgrounds = (GridView) screen.findViewById(R.id.gv_shopbg);
		// The grid shows one cell per store-1 background plus one trailing cell; index mine is
		// that trailing cell, which adds a background.
		int mine = STORE.select("storeBackImgs", "storeId", "1").size();
		TestServer.waitFor(() -> backgrounds.getAdapter().getCount() == mine + 1);
		shows(screen, R.id.et_shopname, "小美的店");

		// add a background from the picker: uploaded, registered, shown
		tapCell(backgrounds, mine);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The picker must allow only one image for a background.
		assertEquals(1, open.getIntExtra("max_select_count", 0));
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, open).setup().get();
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), 1);
		picker.findViewById(R.id.commit).performClick();
		ImagePickTest.answer(screen, picker);
		// The upload is asynchronous; one more cell means the new background has been registered
		// and shown.
		TestServer.waitFor(() -> backgrounds.getAdapter().getCount() == mine + 2);
		// The new background is expected at index mine, after the shop's existing ones, and its
		// file must exist on the server.
		JSONObject added = STORE.select("storeBackImgs", "storeId", "1").get(mine);
		assertTrue(STORE.file(added.getString("ImgUrl")) != null);
		// choose it
		backgrounds.getAdapter().getView(mine, null, backgrounds).performClick();

		// region from the picker
		click(screen, R.id.et_shopaddress);
		// The region dialog appears asynchronously, so the test waits until its fragment is
		// attached under that tag.
		TestServer.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("RegionalDialogFragment") != null);
		RegionalDialogFragment regions = (RegionalDialogFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("RegionalDialogFragment");
		// Taps province 2, city 1 and county 0 in turn; each list is populated first so that its
		// child view exists.
		for (int[] tap : new int[][] { { R.id.lv_province, 2 }, { R.id.lv_city, 1 }, { R.id.lv_county, 0 } }) {
			ListView list = (ListView) regions.getView().findViewById(tap[0]);
			shadowOf(list).populateItems();
			list.performItemClick(list.getChildAt(tap[1]), tap[1], tap[1]);
		}
		assertEquals("广东省-深圳市-南山区", text(screen, R.id.et_shopaddress));

		// own labels: four at most, no duplicates; one taken off in edit mode
		for (String label : new String[] { "包邮", "正品", "新品", "特价" }) {
			label(screen, label);
		}
		// A fifth label goes over the limit of four.
		label(screen, "热卖");
		assertEquals("最多只能添加4个标签", tip());
		GridView labels = (GridView) screen.findViewById(R.id.gv_mylabel);
		click(screen, R.id.tv_editlabel);
		assertEquals("完成", text(screen, R.id.tv_editlabel));
		// Index 2 is 新品, the third of the four labels; deleting it leaves 包邮, 正品 and 特价, the three
		// that are saved later.
		View third = labels.getAdapter().getView(2, null, labels);
		assertEquals(View.VISIBLE, third.findViewById(R.id.iv_delete).getVisibility());
		third.findViewById(R.id.iv_delete).performClick();
		click(screen, R.id.tv_editlabel);
		// The duplicate is refused and the count stays at 3.
		label(screen, "正品");
		assertEquals("该标签已存在", tip());
		assertEquals(3, labels.getAdapter().getCount());

		// an empty name or notice is refused
		EditText name = (EditText) screen.findViewById(R.id.et_shopname);
		// The name is checked before the notice, so the notice toast only appears once a name is
		// set.
		name.setText("");
		click(screen, R.id.btn_save_editshop);
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小美的花店");
		click(screen, R.id.btn_save_editshop);
		assertEquals("店铺公告不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_shopnotice)).setText("满百包邮");
		assertEquals("店铺修改成功", answer(() -> click(screen, R.id.btn_save_editshop)));
		assertTrue(screen.isFinishing());
		// The background tapped earlier becomes the shop's default background when saved.
		assertEquals(added.getString("ImgUrl"), shop().getString("defaultStoreBgImg"));
		List<String> saved = new ArrayList<String>();
		for (JSONObject mark : STORE.select("bookMarks", "StoreId", "1")) {
			saved.add(mark.getString("BookName"));
		}
		assertEquals(List.of("包邮", "正品", "特价"), saved);
		assertEquals("小美的花店", new org.json.JSONObject(
				SharedPreferencesUtil.getInstance(screen).getStringValue("myshop")).getString("storeName"));

		// the screen opened again shows what was saved
		EditshopActivity again = Robolectric.buildActivity(EditshopActivity.class).setup().get();
		shows(again, R.id.et_shopnotice, "满百包邮");
		assertEquals("小美的花店", text(again, R.id.et_shopname));
		assertEquals("广东省-深圳市-南山区", text(again, R.id.et_shopaddress));
		GridView ownLabels = (GridView) again.findViewById(R.id.gv_mylabel);
		assertEquals("特价", text(ownLabels.getAdapter().getView(2, null, ownLabels), R.id.tv_labelname));
		GridView offered = (GridView) again.findViewById(R.id.gv_serverlabel);
		// The offered labels are those stored under store 0.
		assertEquals(STORE.select("bookMarks", "StoreId", "0").size(), offered.getAdapter().getCount());
		// saved again with one offered label added
		offered.getAdapter().getView(0, null, offered).findViewById(R.id.tv_labelname).performClick();
		assertEquals("店铺修改成功", answer(() -> click(again, R.id.btn_save_editshop)));
		// Adding one offered label to the three saved gives four.
		assertEquals(4, STORE.select("bookMarks", "StoreId", "1").size());

		// a background picked just before leaving the screen: the upload's late answer does not crash
		ActivityController<EditshopActivity> leaving = Robolectric.buildActivity(EditshopActivity.class).setup();
		GridView shown = (GridView) leaving.get().findViewById(R.id.gv_shopbg);
		int now = STORE.select("storeBackImgs", "storeId", "1").size();
		TestServer.waitFor(() -> shown.getAdapter().getCount() == now + 1);
		tapCell(shown, now);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, shadowOf(leaving.get()).getNextStartedActivity()).setup().get();
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), 1);
		picker.findViewById(R.id.commit).performClick();
		ImagePickTest.answer(leaving.get(), picker);
		// The screen is destroyed while its upload is still pending; settling then delivers the
		// late answer, and the test passes if nothing throws.
		leaving.pause().stop().destroy();
		TestServer.settle();
		// tearDown does not restore backgrounds, so the one added earlier in this test is removed
		// here.
		STORE.list("storeBackImgs").remove(added);
	}
}
