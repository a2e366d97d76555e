/*
 * Drives the My shop tab and the screens it opens under Robolectric against the TestServer store.
 * It covers the shop list with its paging, price sort, category filter and take-off actions, the
 * search in my goods, the shop level screen and the tab's sales figures. setUp adds 21 copies of
 * product 103 to store 1's shelf; tearDown calls TestServer.settle(), puts the shelf back and
 * removes those products. Helpers reach list rows past header and footer views and fire
 * pull-to-refresh listeners by reflection. They recompute expected levels and sales from the
 * store's own records, so the assertions follow whatever the store was seeded with.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.click;
import static com.teldelix.ShopEditTest.tapMenu;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActDistributors;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActMyBuy;
import com.teldelix.activity.ActProfit;
import com.teldelix.activity.AddNewGoodsActivity;
import com.teldelix.activity.CustomerActivity;
import com.teldelix.activity.EditShopActivity2;
import com.teldelix.activity.EditshopActivity;
import com.teldelix.activity.SaleActivity;
import com.teldelix.activity.SearchMyActivity;
import com.teldelix.activity.ShopActivity;
import com.teldelix.activity.ShopFragment;
import com.teldelix.activity.ShopLevelActivity;
import com.teldelix.activity.WebActivity;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.stub.Store;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My shop tab: the shop front, my goods, the search in my goods and the shop level. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {
	static final Store STORE = TestServer.SERVER.store;
	/** Goods put on my shelf for the test, so that my goods fill more than one page. */
	static final int EXTRA = 21;
	/**
	 * Snapshot of the shelf links taken before setUp adds any; tearDown restores it.
	 */
	private List<Object> goodsBefore;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		goodsBefore = new ArrayList<Object>(STORE.list("shopGoods"));
		// The 21 extras alone exceed two shop pages of 10, so the shop list needs three loads; in
		// the search, whose first page holds 20, they need two.
		for (int i = 1; i <= EXTRA; i++) {
			// Product 103 is the template. Each copy gets Id 900+i (901 to 921), a numbered name,
			// a price of 10+i (11 to 31) and category 6 for even i or 5 for odd i: ten in category
			// 6 and eleven in category 5.
			JSONObject product = (JSONObject) STORE.find("products", "Id", "103").clone();
			product.put("Id", String.valueOf(900 + i));
			product.put("ProductName", String.format("测试商品%02d", i));
			product.put("SellPrice", String.valueOf(10 + i));
			product.put("CateId", i % 2 == 0 ? "6" : "5");
			STORE.list("products").add(product);
			// Links the copy to store 1's shelf, after the seeded goods.
			STORE.list("shopGoods").add(new JSONObject(true).fluentPut("storeid", "1").fluentPut("productId", product.get("Id")));
		}
	}

	@After
	public void tearDown() throws Exception {
		TestServer.settle();
		// Replacing the shelf with the snapshot drops the 21 links and brings back any seeded
		// goods a test took off.
		STORE.list("shopGoods").clear();
		STORE.list("shopGoods").addAll(goodsBefore);
		for (int i = 1; i <= EXTRA; i++) {
			// Removes each added product by its Id; the seeded products stay.
			STORE.list("products").remove(STORE.find("products", "Id", String.valueOf(900 + i)));
		}
	}

	/** My goods as the stand-in holds them, in the order they were added. */
	static List<JSONObject> shelf() {
		// Follows each of store 1's shelf lines to its product, in shelf order.
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject line : STORE.select("shopGoods", "storeid", "1")) {
			goods.add(STORE.find("products", "Id", line.get("productId")));
		}
		return goods;
	}

	static ListView list(ShopActivity shop) {
		// The pull-to-refresh wrapper holds the real ListView, whose header views include the shop
		// header with its buttons.
		return ((PullToRefreshListView) shop.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
	}

	static int count(ShopActivity shop) {
		ListView list = list(shop);
		// Counts product rows only; for example, 10 products with two headers and one footer give
		// an adapter count of 13 and a result of 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ShopActivity shop, int position) {
		ListView list = list(shop);
		// Position 0 is the first product, shifted past all header views.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String first(ShopActivity shop) {
		// Returns an empty string when the list holds no product, so waits can compare it before
		// the first load.
		return count(shop) == 0 ? "" : text(row(shop, 0), R.id.tv_title);
	}

	@SuppressWarnings("unchecked")
	static void pullUp(View pull) throws Exception {
		// The pull-up listener is a private field of PullToRefreshBase, so it is read by
		// reflection and called directly, asking for the next page as a pull-up gesture would.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull)).onPullUpToRefresh((PullToRefreshListView) pull);
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static boolean sharePanelShown() {
		// Only dialogs still showing count, and a dialog with no content view is skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
			if (dialog.isShowing() && content != null && content.getChildAt(0) instanceof MySharePlatformView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsSortsFiltersAndTakesOffMyGoods() throws Exception {
		List<JSONObject> shelf = shelf();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		View pull = shop.findViewById(R.id.pull_ref_recommend_list);
		// The first load shows one page of 10, and each pull-up adds the next page until the whole
		// shelf is listed.
		TestServer.waitFor(() -> count(shop) == 10);
		assertEquals("小美的店", text(list(shop), R.id.tv_shopname));
		pullUp(pull);
		TestServer.waitFor(() -> count(shop) == 20);
		pullUp(pull);
		TestServer.waitFor(() -> count(shop) == shelf.size());
		// A fourth pull-up, with the shelf fully listed, only answers that there are no more
		// goods.
		assertEquals("没有更多商品了", answer(() -> pullUp(pull)));

		// by price, dearest first
		list(shop).findViewById(R.id.rb_price).performClick();
		// The expected first row after the price sort is the dearest good on the whole shelf, read
		// from the store rather than from the screen.
		String dearest = shelf.stream().max(Comparator.comparingDouble(p -> p.getDoubleValue("SellPrice"))).get()
				.getString("ProductName");
		TestServer.waitFor(() -> first(shop).equals(dearest));
		// The price is shown as ￥ followed by the stored SellPrice text.
		assertEquals("￥" + STORE.find("products", "ProductName", dearest).getString("SellPrice"), text(row(shop, 0), R.id.tv_price));

		// by category: 食品, then its 零食 (a tap on the shade closes the menu first)
		TestServer.waitFor(() -> !LoadingDialogShowing());
		list(shop).findViewById(R.id.ll_togethersale).performClick();
		shop.findViewById(R.id.lay_menu).performClick();
		assertEquals(View.GONE, shop.findViewById(R.id.lay_menu).getVisibility());
		list(shop).findViewById(R.id.ll_togethersale).performClick();
		tapMenu(shop, R.id.list_menu_parents, 2);
		tapMenu(shop, R.id.list_menu_son, 1);
		// Category 6 goods on the shelf: the ten even-numbered extras plus any seeded ones; the
		// filtered first page holds at most 10 of them.
		long snacks = shelf.stream().filter(p -> "6".equals(p.getString("CateId"))).count();
		// allOf also checks that every row shown belongs to category 6, so a list still showing
		// the earlier goods cannot end the wait on its count alone.
		TestServer.waitFor(() -> count(shop) == Math.min(10, snacks) && allOf(shop, "6"));
		String opened = first(shop);
		assertEquals("6", STORE.find("products", "ProductName", opened).getString("CateId"));

		// a tap opens the detail (the shop header opens none); copy the link; share; take one off after the question
		ListView list = list(shop);
		list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
		assertNull(shadowOf(shop).getNextStartedActivity());
		// The first product row sits at position headerCount; its tap starts the detail with the
		// product Id as the id extra.
		list.performItemClick(row(shop, 0), list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(ActGoodsDetail.class.getName(), detail.getComponent().getClassName());
		String id = STORE.find("products", "ProductName", opened).getString("Id");
		assertEquals(id, detail.getStringExtra("id"));
		assertEquals("商品复制成功", answer(() -> row(shop, 0).findViewById(R.id.iv_copy).performClick()));
		ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the server URL, then /shop/1/, then the product Id and .html.
		assertEquals(TestServer.SERVER.url() + "/shop/1/" + id + ".html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		row(shop, 0).findViewById(R.id.iv_share).performClick();
		assertTrue(sharePanelShown());
		// The remove asks first; in this question the negative button is the one that confirms.
		row(shop, 0).findViewById(R.id.iv_shangjia).performClick();
		assertEquals("确定要从我的店铺移除该商品吗？", shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.waitFor(() -> count(shop) == Math.min(10, snacks) - 1);
		// The shelf no longer links store 1 to the removed Id.
		assertTrue(Store.select(STORE.select("shopGoods", "storeid", "1"), "productId", id).isEmpty());
		// The first row now shows a different good from the one removed.
		assertTrue(!text(row(shop, 0), R.id.tv_title).equals(opened));

		// all off: every id loaded so far goes, the one taken off before included
		list(shop).findViewById(R.id.ll_shop_delall).performClick();
		// In the all-off question, the neutral button is the one that confirms.
		latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestServer.waitFor(() -> count(shop) == 0);
		// The toast counts shelf.size() - 1, which is the shelf less the good already taken off.
		assertEquals("已下架" + (shelf.size() - 1) + "件商品", ShadowToast.getTextOfLatestToast());
		assertEquals(0, STORE.select("shopGoods", "storeid", "1").size());
		// An empty shelf shows the add-product button.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_add_product).getVisibility());
		list(shop).findViewById(R.id.ll_shop_delall).performClick();
		// A second all-off with nothing listed is refused with a toast and asks no question.
		assertEquals("无商品时不能进行该项操作！", ShadowToast.getTextOfLatestToast());
	}

	/** Whether every row shown is a product of the category. */
	static boolean allOf(ShopActivity shop, String categoryId) {
		// An empty list counts as all of the category.
		for (int i = 0; i < count(shop); i++) {
			if (!categoryId.equals(STORE.find("products", "ProductName", text(row(shop, i), R.id.tv_title)).getString("CateId"))) {
				return false;
			}
		}
		return true;
	}

	static boolean LoadingDialogShowing() {
		// True while the app's loading dialog is shown.
		return com.teldelix.dialog.LoadingDialog.showing();
	}

	@Test
	public void opensTheShopScreensSharesAndPreviews() throws Exception {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		TestServer.waitFor(() -> count(shop) == 10);
		ListView list = list(shop);
		// Parallel arrays: the tap on buttons[i] must start opened[i], and each check takes that
		// start off the queue, so each tap's start is checked on its own.
		Class<?>[] opened = { AddNewGoodsActivity.class, EditShopActivity2.class, EditshopActivity.class, WebActivity.class };
		int[] buttons = { R.id.ll_addgoods, R.id.user_header, R.id.ll_shop_zhuangxiu, R.id.ll_shop_yulan };
		for (int i = 0; i < buttons.length; i++) {
			list.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		}
		list.findViewById(R.id.ll_shop_share).performClick();
		assertTrue(sharePanelShown());
		// the search bar opens the search in my goods
		shop.findViewById(R.id.search_txt).performClick();
		assertEquals(SearchMyActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	static int count(SearchMyActivity search) {
		// The search grid has no header views, so the adapter count is the number of results.
		return ((PullToRefreshGridView) search.findViewById(R.id.gv_search_result)).getRefreshableView().getAdapter().getCount();
	}

	@Test
	public void searchesMyGoodsByName() throws Exception {
		SearchMyActivity search = Robolectric.buildActivity(SearchMyActivity.class).setup().get();
		// Before any keyword is entered, the screen loads a first page of 20 of my goods.
		TestServer.waitFor(() -> count(search) == 20);
		click(search, R.id.search_btn);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("测试商品");
		// The keyword matches exactly the 21 extras, so the first page holds 20 and the refresh
		// below adds the last one.
		click(search, R.id.search_btn);
		TestServer.quiet();
		GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.gv_search_result)).getRefreshableView();
		TestServer.waitFor(() -> count(search) == 20 && text(grid.getAdapter().getView(0, null, grid), R.id.tv_title).startsWith("测试商品"));
		// mOnRefreshListener is the single-direction listener set on the grid; it is called with a
		// null view to load the next page.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<GridView> pull = (PullToRefreshBase.OnRefreshListener<GridView>) field
				.get(search.findViewById(R.id.gv_search_result));
		pull.onRefresh(null);
		TestServer.waitFor(() -> count(search) == EXTRA);
		assertEquals("没有更多商品了", answer(() -> pull.onRefresh(null)));

		// The last result sits at position EXTRA - 1 = 20; the detail it starts carries that
		// product's Id.
		View item = grid.getAdapter().getView(EXTRA - 1, null, grid);
		String name = text(item, R.id.tv_title);
		item.findViewById(R.id.ll_search_result).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(STORE.find("products", "ProductName", name).getString("Id"), detail.getStringExtra("id"));
	}

	/** My level as the stand-in's thresholds make it of the paid orders' whole amount. */
	static int[] levelAndSales() {
		// Total of paid orders from sales(false); its integer part is compared with each level's
		// Level_Experience.
		BigDecimal sales = new BigDecimal(sales(false)[1]);
		int level = 1;
		// Keeps the highest Level whose threshold the sales reach, starting from 1. For example,
		// sales of 1234.50 become 1234, so a Level 2 threshold of 1000 counts and one of 5000 does
		// not, giving level 2.
		for (Object threshold : STORE.list("storeLevels")) {
			if (sales.intValue() >= ((JSONObject) threshold).getIntValue("Level_Experience")) {
				level = Math.max(level, ((JSONObject) threshold).getIntValue("Level"));
			}
		}
		// Returns the level and the sales truncated to whole units.
		return new int[] { level, sales.intValue() };
	}

	@Test
	public void showsMyLevelFromTheShopName() throws Exception {
		int[] mine = levelAndSales();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// the level comes with the store's answer
		Field shopLevel = ShopActivity.class.getDeclaredField("shopLevel");
		// The private shopLevel field holds the level as a String once the store answer arrives;
		// the wait compares it with the computed level.
		shopLevel.setAccessible(true);
		TestServer.waitFor(() -> {
			try {
				return String.valueOf(mine[0]).equals(shopLevel.get(shop));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		list(shop).findViewById(R.id.ll_shopname).performClick();
		Intent open = shadowOf(shop).getNextStartedActivity();
		// Tapping the shop name passes the level and the whole sales amount as int extras.
		assertEquals(mine[0], open.getIntExtra("shopLevel", 0));
		assertEquals(mine[1], open.getIntExtra("saleAmount", -1));

		ShopLevelActivity level = Robolectric.buildActivity(ShopLevelActivity.class, open).setup().get();
		ExpandableListView groups = (ExpandableListView) level.findViewById(R.id.expand_lv);
		// Groups run from the highest level down, so level L sits at group 4 - L: level 4 is group
		// 0 and level 1 is group 3.
		TestServer.waitFor(() -> groups.isGroupExpanded(4 - mine[0]));
		View group = groups.getExpandableListAdapter().getGroupView(4 - mine[0], true, null, groups);
		assertEquals(new String[] { "总代理", "一级代理", "二级代理", "初级代理" }[4 - mine[0]], text(group, R.id.tv_group_name));
		View child = groups.getExpandableListAdapter().getChildView(4 - mine[0], 0, true, null, groups);
		assertEquals("我的销售额：" + mine[1], text(child, R.id.tv_child_value));
		// storeLevels is indexed by level minus 1, so the child's start value is the
		// Level_Experience of the entry for the computed level.
		JSONObject from = (JSONObject) STORE.list("storeLevels").get(mine[0] - 1);
		assertEquals(from.getString("Level_Experience") + "件", text(child, R.id.tv_child_start));

		// a failed store answer says so; with no levels at hand, a tapped level opens empty
		GoodsContentTest.expireLogin();
		// After expireLogin, the reopened screen is expected to show the failure toast;
		// shopLevelArray is emptied so no saved levels fill the groups.
		SharedPreferencesUtil.getInstance(level).putStringValue("shopLevelArray", "");
		ShopLevelActivity failed = Robolectric.buildActivity(ShopLevelActivity.class, open).setup().get();
		GoodsContentTest.waitForToast("获取店铺信息失败");
		ExpandableListView none = (ExpandableListView) failed.findViewById(R.id.expand_lv);
		// Tapping group 0 still expands it, with no levels to show inside.
		none.performItemClick(none.getExpandableListAdapter().getGroupView(0, false, null, none), 0, 0);
		assertTrue(none.isGroupExpanded(0));
	}

	/** The tab in a plain host, until the main shell hosts it. */
	static FragmentActivity openTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Adds rather than replaces, since the bare host's content is empty; commitNow builds the
		// fragment's view at once.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShopFragment()).commitNow();
		return host;
	}

	/** The paid sales (orders with a customer) of store 1, those paid today only or all, as the tab shows them. */
	static String[] sales(boolean today) {
		// Today as yyyyMMdd. A paid time written as yyyy-MM-dd HH:mm:ss, once reduced to its
		// digits, starts with the same eight digits when it falls today.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int count = 0;
		BigDecimal amount = BigDecimal.ZERO.setScale(2);
		for (JSONObject order : STORE.select("orders", "storeId", "1")) {
			// Orders without a paymentTime fall back to their created time.
			String paid = order.containsKey("paymentTime") ? order.getString("paymentTime") : order.getString("created");
			// Counts orders whose status appears in "234" and that have a customer; with today
			// set, only those whose paid time is today.
			if ("234".contains(order.getString("status")) && order.containsKey("customer") && (!today || paid.replaceAll("[^0-9]", "").startsWith(day))) {
				count++;
				amount = amount.add(order.getBigDecimal("amount"));
			}
		}
		// Returns the count and the amount; the amount keeps two decimals and is "0.00" when no
		// order counts.
		return new String[] { String.valueOf(count), amount.toPlainString() };
	}

	@Test
	public void opensMyShopTabWithTodaysAndAllSales() throws Exception {
		// an order paid today, as the payment notice reports it
		JSONObject order = STORE.find("orders", "id", 6);
		// The payment notice below marks this order as paid now, so today's sales include at least
		// one order.
		HashMap<String, Object> notice = new HashMap<String, Object>();
		notice.put("payOrdeNo", order.getString("orderNo"));
		notice.put("trade_status", "1");
		notice.put("paymentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Sends the payment notice through HttpUtil to the PayCallBack path; the test expects
		// ResultCode "1000" in the answer.
		assertEquals("1000", new org.json.JSONObject(HttpUtil.getHttp("/PayServer/Pay/PayCallBack", notice)).getString("ResultCode"));
		try {
			FragmentActivity host = openTab();
			// The expected figures are computed after the notice, from the store's orders.
			String[] today = sales(true);
			String[] all = sales(false);
			assertTrue(Integer.parseInt(today[0]) >= 1);
			GoodsDetailTest.shows(host, R.id.tv_TodaySales, "今日销售：" + today[0] + "笔");
			assertEquals("今日销售额：" + today[1] + "元", text(host, R.id.tv_TodaySalesAmount));
			assertEquals("累计销售：" + all[0] + "笔", text(host, R.id.tv_TotalSales));
			assertEquals("累计销售额：" + all[1] + "元", text(host, R.id.tv_TotalSalesAmount));
			assertEquals("小美的店", text(host, R.id.tv_shopname));
			assertEquals("我的店铺", text(host, R.id.title_txt));
			// Parallel arrays of tiles and the screens their taps start, checked in order.
			int[] tiles = { R.id.shop_manager, R.id.profit, R.id.order, R.id.clients, R.id.distribution, R.id.statistics };
			Class<?>[] opened = { ShopActivity.class, ActProfit.class, ActMyBuy.class, CustomerActivity.class,
					ActDistributors.class, SaleActivity.class };
			for (int i = 0; i < tiles.length; i++) {
				click(host, tiles[i]);
				assertEquals(opened[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			}
		} finally {
			// Undoes the notice: the order goes back to status "1" without a paymentTime, and the
			// last payCallBacks entry is removed.
			order.put("status", "1");
			order.remove("paymentTime");
			STORE.list("payCallBacks").remove(STORE.list("payCallBacks").size() - 1);
		}

		// a failed sales answer says so
		GoodsContentTest.expireLogin();
		// With the login expired, a freshly opened tab fails its sales request and shows the
		// toast.
		openTab();
		GoodsContentTest.waitForToast("获取店长销售信息失败。");
	}
}
