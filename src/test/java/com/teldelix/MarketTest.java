/*
 * Robolectric tests that drive the market tab, the two search screens, a promotion page, the
 * star-store ranking, one store's page with its profile, and the chat. They check what each screen
 * shows and which activity it starts against the shared STORE lists. Expected values are taken
 * from STORE where they can be, for example ranking() and sold(), so the assertions follow
 * whatever the seed holds. setUp logs in and restores the seed shelf rows. Every product a test
 * adds goes through addProducts, which records its id in added. tearDown then strips those ids
 * from products, shelves and promotions. The static helpers are package-visible so other tests can
 * use them.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.GoodsDetailTest.dialogWith;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teldelix.activity.ActConfirmOrder;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActSearch;
import com.teldelix.activity.ChatActivity;
import com.teldelix.activity.MoreStarStoreActivity;
import com.teldelix.activity.SalesBestSingleActivity;
import com.teldelix.activity.SalesOrderActivity;
import com.teldelix.activity.SearchResultActivity;
import com.teldelix.activity.ShopShowActivity;
import com.teldelix.activity.StarShopInfoActivity;
import com.teldelix.activity.UmakrFragment;
import com.teldelix.activity.WebActivity;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.util.Contents;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The market tab: recommendations, banners, promotions, star stores, searches, a star store's page and chat. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	/** Products the tests add for paging, removed after each test. */
	private final List<String> added = new ArrayList<String>();

	/**
	 * JUnit makes a new MarketTest for each test method, so added starts empty here and only ever
	 * holds the current test's ids.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// The flag is static, so a value left by an earlier test would otherwise carry into this
		// one.
		UmakrFragment.refreshRecommend = false;
		// the star stores' shelves of the seed, in its order (other tests change the shop goods)
		for (String[] goods : new String[][] {{"2", "101"}, {"2", "103"}, {"3", "101"}}) {
			// With true, fastjson keeps the keys in insertion order. remove and contains still
			// compare rows as maps, so key order does not affect the match.
			JSONObject row = new JSONObject(true).fluentPut("storeid", goods[0]).fluentPut("productId", goods[1]);
			// remove drops only the first equal row, and add appends it again. After the loop each
			// of the three rows is present and they sit last in this order, even if an earlier
			// test deleted or moved them.
			STORE.list("shopGoods").remove(row);
			STORE.list("shopGoods").add(row);
		}
	}

	@After
	public void tearDown() throws Exception {
		// Cleanup runs only after TestServer.settle() has returned.
		TestServer.settle();
		// addProducts ids may also have been put on shelves or into promotions by a test, so all
		// three places are cleaned by the same id list.
		STORE.list("products").removeIf(product -> added.contains(((JSONObject) product).getString("Id")));
		STORE.list("shopGoods").removeIf(row -> added.contains(((JSONObject) row).getString("productId")));
		// Every promotion's goods array is scanned, not only the one a test changed.
		for (Object activity : STORE.list("activities")) {
			((JSONObject) activity).getJSONArray("goods").removeIf(item -> added.contains(((JSONObject) item).getString("productId")));
		}
	}

	/** Adds products named name1..nameN in the category, priced 1..N; they go after the test. */
	private List<String> addProducts(String name, int count, String category) {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			// Ids continue from the count already added, so a second call in the same test never
			// reuses one. For example, 21 products get ids 9000 to 9020, and a later call starts
			// at 9021.
			String id = String.valueOf(9000 + added.size());
			// The price and the sales count both equal the suffix i. So name21 is both the dearest
			// and the best-selling product, which the sort tests rely on.
			STORE.list("products").add(JSONObject.parseObject("{\"likedBy\":[],\"Images\":[\"images/t.png\"],\"giftIds\":[],"
					+ "\"relatedIds\":[],\"Skus\":[],\"BusinessPhone\":\"\",\"MarketPrice\":\"100\",\"integral\":\"0\",\"Stock\":\"5\"}")
					.fluentPut("Id", id).fluentPut("ProductName", name + i).fluentPut("SellPrice", i + ".00").fluentPut("Rebates", "1.00")
					.fluentPut("Sales", String.valueOf(i)).fluentPut("CateId", category));
			// Recorded before the test body can fail, so tearDown still removes the product.
			added.add(id);
			ids.add(id);
		}
		return ids;
	}

	/** The tab hosted in a plain activity, loaded. */
	static ActivityController<FragmentActivity> host(UmakrFragment tab) throws Exception {
		// setup() takes the activity through create, start and resume. commitNow attaches the
		// fragment synchronously, so its views exist when host returns.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		return controller;
	}

	/** The list's own adapter (without the header rows). */
	static Adapter adapter(View pulled) {
		// A list with header rows wraps its adapter in HeaderViewListAdapter. Unwrapping makes
		// position 0 the first data item, not a header.
		Adapter adapter = ((AbsListView) ((PullToRefreshBase<?>) pulled).getRefreshableView()).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row of the pulled list at the position, bound as it would show. */
	static View row(View pulled, int position) {
		// A null convertView makes the adapter build a fresh row on each call. A row fetched
		// earlier therefore never shows later changes, which is why the tests call row() again
		// after an action.
		return adapter(pulled).getView(position, null, (ViewGroup) ((PullToRefreshBase<?>) pulled).getRefreshableView());
	}

	/** Pulls the list as far as its mode lets, which asks for the next page (or reloads). */
	@SuppressWarnings("unchecked")
	static void pull(View pulled) throws Exception {
		// The refresh listener is held in a private field, so reflection reads it and calls
		// onRefresh directly, without simulating a pull gesture.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<View>) field.get(pulled)).onRefresh((PullToRefreshBase<View>) pulled);
	}

	static Intent next(Activity activity) {
		// Robolectric removes the intent from its queue, so each call returns the next started
		// activity, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The share panel last shown. */
	static Dialog sharePanel() {
		// All dialogs ever shown are scanned. The result is the last one that is still showing
		// with a MySharePlatformView as its content, or null when there is none.
		Dialog share = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			share = dialog.isShowing() && content instanceof MySharePlatformView ? dialog : share;
		}
		return share;
	}

	/** The stores by paid sales, highest first. */
	static List<JSONObject> ranking() {
		// The candidate stores are each account's embedded store followed by the stores list.
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Object account : STORE.list("accounts")) {
			shops.add(((JSONObject) account).getJSONObject("store"));
		}
		for (Object shop : STORE.list("stores")) {
			shops.add((JSONObject) shop);
		}
		// Sorted by sold() with the arguments reversed, so the highest total comes first.
		// List.sort is stable, so tied stores keep the account-then-stores order above.
		shops.sort((a, b) -> sold(b.getString("id")).compareTo(sold(a.getString("id"))));
		return shops;
	}

	static BigDecimal sold(String storeId) {
		BigDecimal total = BigDecimal.ZERO;
		// An order counts only if its status is contained in "234", for example "3", and it has a
		// customer. With orders of status 2 for 10.00 and status 1 for 5.00, the total is 10.00.
		for (JSONObject order : STORE.select("orders", "storeId", storeId)) {
			total = "234".contains(order.getString("status")) && order.containsKey("customer") ? total.add(order.getBigDecimal("amount")) : total;
		}
		return total;
	}

	@Test
	public void marketTabBannersStarStoresAndRecommendations() throws Exception {
		// With store 1's row for product 101 gone, the first recommendation starts with the add
		// icon shown and the share icon hidden.
		STORE.list("shopGoods").removeIf(row -> ((JSONObject) row).getString("storeid").equals("1")
				&& ((JSONObject) row).getString("productId").equals("101"));
		UmakrFragment tab = new UmakrFragment();
		Activity activity = host(tab).get();
		View list = activity.findViewById(R.id.pull_ref_recommend_list);
		int recommends = STORE.list("recommends").size();
		// The list holds two leading rows, the star-store row being position 1, then one row per
		// recommendation from position 2.
		TestServer.waitFor(() -> adapter(list).getCount() == 2 + recommends);

		// the banners open a web page, a promotion and a product
		SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
		TestServer.waitFor(() -> {
			try {
				return slider.getCurrentSlider() != null;
			} catch (ArithmeticException noSlidesYet) { // the slider divides by its number of slides
				return false;
			}
		});
		// The false argument moves without animation, so getCurrentSlider() at once returns the
		// slide at that position.
		slider.setCurrentPosition(0, false);
		slider.getCurrentSlider().getView().performClick();
		assertEquals(Contents.URL_HTTP + "/shop/2.html", next(activity).getStringExtra("url"));
		slider.setCurrentPosition(1, false);
		slider.getCurrentSlider().getView().performClick();
		Intent promotion = next(activity);
		assertEquals(SalesBestSingleActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("1", promotion.getStringExtra("hot_view"));
		assertEquals("爆款单品", promotion.getStringExtra("activityName"));
		slider.setCurrentPosition(2, false);
		slider.getCurrentSlider().getView().performClick();
		assertEquals("101", next(activity).getStringExtra("id"));

		// the three best selling stores (their ranking comes in its own answer); one opens its page, "more" the ranking
		TestServer.waitFor(() -> !text(row(list, 1), R.id.text_starstore_name0).isEmpty());
		View stores = row(list, 1);
		// Computed from STORE after the rows are shown, so the expected names follow the seed's
		// orders.
		List<JSONObject> ranking = ranking();
		assertEquals(ranking.get(0).getString("storeName"), text(stores, R.id.text_starstore_name0));
		assertEquals(ranking.get(1).getString("storeName"), text(stores, R.id.text_starstore_name1));
		assertEquals(ranking.get(2).getString("storeName"), text(stores, R.id.text_starstore_name2));
		// The second slot, ll_starstore1, should open the page of the store ranked second.
		stores.findViewById(R.id.ll_starstore1).performClick();
		Intent page = next(activity);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Contents.SHOP_URL_HTTP + ranking.get(1).getString("id") + ".html", page.getStringExtra("url"));
		stores.findViewById(R.id.tv_starstore_more).performClick();
		assertEquals(MoreStarStoreActivity.class.getName(), next(activity).getComponent().getClassName());

		// the first recommendation: its detail, then on my shelf, then shared
		View goods = row(list, 2);
		assertEquals("无线蓝牙耳机", text(goods, R.id.tv_title));
		assertEquals("¥129.00", text(goods, R.id.tv_price));
		goods.findViewById(R.id.iv_pic).performClick();
		assertEquals("101", next(activity).getStringExtra("id"));
		// The share icon stays hidden until the product is on the logged-in store's shelf.
		assertEquals(View.GONE, goods.findViewById(R.id.iv_share).getVisibility());
		assertEquals("已添加到我的小店", answer(() -> goods.findViewById(R.id.iv_shangjia).performClick()));
		// row(list, 2) is built again on each poll, because the goods view taken above keeps its
		// old state.
		TestServer.waitFor(() -> row(list, 2).findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);
		assertTrue(STORE.list("shopGoods").contains(new JSONObject(true).fluentPut("storeid", "1").fluentPut("productId", "101")));
		row(list, 2).findViewById(R.id.iv_share).performClick();
		assertTrue(sharePanel() != null);
	}

	@Test
	public void addedFromItsDetailShowsWhenTheTabShowsAgainAndNoRecommendations() throws Exception {
		// Product 103 starts off the logged-in store's shelf, so the add icon must be visible and
		// adding it from the detail page changes it.
		STORE.list("shopGoods").removeIf(row -> ((JSONObject) row).getString("storeid").equals("1")
				&& ((JSONObject) row).getString("productId").equals("103"));
		ActivityController<FragmentActivity> controller = host(new UmakrFragment());
		View list = controller.get().findViewById(R.id.pull_ref_recommend_list);
		// Position of 103 among the recommendations after the two leading rows. If "103" is third
		// in recommends (index 2), the row is 4.
		int row = 2 + STORE.list("recommends").indexOf("103");
		TestServer.waitFor(() -> adapter(list).getCount() > row);
		assertEquals(View.VISIBLE, row(list, row).findViewById(R.id.iv_shangjia).getVisibility());
		ActGoodsDetail detail = GoodsDetailTest.open("103");
		assertEquals("已添加到我的小店", answer(() -> detail.findViewById(R.id.iv_good_add).performClick()));
		// Pausing and resuming stands for the tab being shown again. The share icon should then
		// appear on the poll below.
		controller.pause().resume();
		TestServer.waitFor(() -> row(list, row).findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);

		// no recommendations: the message says so
		JSONArray recommends = (JSONArray) STORE.list("recommends").clone();
		STORE.list("recommends").clear();
		try {
			// The count is taken before the tab is hosted, so only a toast shown after loading
			// makes the wait end.
			int toasts = ShadowToast.shownToastCount();
			host(new UmakrFragment());
			TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("暂无推荐商品", ShadowToast.getTextOfLatestToast());
		} finally {
			STORE.list("recommends").addAll(recommends);
		}
	}

	/** Waits until the row of the grid shows the title. */
	static void showsAt(View grid, int position, String title) throws Exception {
		// Waiting on both the count and the title covers a reload that keeps the old rows until
		// its answer arrives.
		TestServer.waitFor(() -> adapter(grid).getCount() > position && title.equals(text(row(grid, position), R.id.tv_title)));
	}

	/** Search results once loaded, in the order shown. */
	static List<String> titles(View grid, int count) throws Exception {
		// Titles are read only once the count is exactly as expected, so a half-filled page cannot
		// pass.
		TestServer.waitFor(() -> adapter(grid).getCount() == count);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			titles.add(text(row(grid, i), R.id.tv_title));
		}
		return titles;
	}

	@Test
	public void searchGoodsByKeywordSortedBothWaysAndByPage() throws Exception {
		// Twenty-one matches make one full page of 20 plus one left for a pull.
		addProducts("测试商品", 21, "6");
		// An empty keyWord extra leaves the search box empty, so the first press only brings the
		// prompt message.
		SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyWord", "")).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.search_edit);
		assertEquals("请输入搜索关键字", answer(() -> search.findViewById(R.id.search_btn).performClick()));
		keyword.setText("测试商品");
		search.findViewById(R.id.search_btn).performClick();
		View grid = search.findViewById(R.id.gv_search_result);
		assertEquals(20, titles(grid, 20).size());

		// by price, highest first, then (again) lowest first
		search.findViewById(R.id.ll_price).performClick();
		// The first press on price sorts highest first, so 测试商品21 (price 21.00) leads. The second
		// press flips to lowest first.
		showsAt(grid, 0, "测试商品21");
		search.findViewById(R.id.ll_price).performClick();
		showsAt(grid, 0, "测试商品1");
		assertEquals(20, adapter(grid).getCount());
		// Sorted lowest first, the second page holds only the dearest product, so it becomes
		// position 20.
		pull(grid);
		assertEquals("测试商品21", titles(grid, 21).get(20));
		((AbsListView) ((PullToRefreshBase<?>) grid).getRefreshableView()).performItemClick(null, 20, 20);
		// Position 20 is the 21st product added, id 9020, which is 测试商品21.
		assertEquals(added.get(20), next(search).getStringExtra("id"));
		// A pull past the last page only brings the message, and the count stays at 21.
		assertEquals("没有更多商品了", answer(() -> pull(grid)));
		assertEquals(21, adapter(grid).getCount());

		// all goods by a typed keyword (ActSearch), a page at a time
		ActSearch all = Robolectric.buildActivity(ActSearch.class).setup().get();
		assertEquals("请输入搜索关键字", answer(() -> all.findViewById(R.id.search_btn).performClick()));
		((EditText) all.findViewById(R.id.search_edit)).setText("测试商品");
		all.findViewById(R.id.search_btn).performClick();
		View allGrid = all.findViewById(R.id.gv_search_result);
		TestServer.waitFor(() -> adapter(allGrid).getCount() == 20);
		pull(allGrid);
		TestServer.waitFor(() -> adapter(allGrid).getCount() == 21);
		((AbsListView) ((PullToRefreshBase<?>) allGrid).getRefreshableView()).performItemClick(null, 0, 0);
		// This adapter holds org.json objects, not fastjson ones, so the id is read from that
		// type.
		assertEquals(((org.json.JSONObject) adapter(allGrid).getItem(0)).getString("id"), next(all).getStringExtra("id"));
	}

	@Test
	public void promotionPageByPage() throws Exception {
		JSONObject promotion = STORE.find("activities", "id", "1");
		for (String id : addProducts("爆款", 6, "5")) {
			// The added goods carry a promotion price of 1.00, while their own sell price runs
			// from 1.00 to 6.00.
			promotion.getJSONArray("goods").add(new JSONObject().fluentPut("productId", id).fluentPut("price", "1.00"));
		}
		int goods = promotion.getJSONArray("goods").size();
		SalesBestSingleActivity sale = Robolectric.buildActivity(SalesBestSingleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SalesBestSingleActivity.class).putExtra("hot_view", "1")
						.putExtra("isHotSale", "2").putExtra("activityName", "爆款单品").putExtra("coverImage", "")).setup().get();
		View list = sale.findViewById(R.id.pull_ref_recommend_list);
		// One head row plus a first page of six goods.
		TestServer.waitFor(() -> adapter(list).getCount() == 1 + 6);
		assertEquals("无线蓝牙耳机", text(row(list, 1), R.id.tv_goods_name));
		// The promotion's 99.00 is shown, not the 129.00 the recommendation row showed for the
		// same product.
		assertEquals("￥99.00", text(row(list, 1), R.id.tv_goods_price));
		// a pull that fails offline skips no page
		assertEquals(sale.getString(R.string.common_network_timeout), GoodsDetailTest.offline(() -> pull(list)));
		// After the offline failure, this pull must bring the rest of the promotion, so the failed
		// page was not lost.
		pull(list);
		TestServer.waitFor(() -> adapter(list).getCount() == 1 + goods);
		// past the last page the list stays
		assertEquals("没有更多商品了", answer(() -> pull(list)));
		// The count is checked only once the pull has reset, so a refresh still running cannot
		// change it afterwards.
		TestServer.waitFor(() -> ((PullToRefreshBase<?>) list).getState() == PullToRefreshBase.State.RESET);
		assertEquals(1 + goods, adapter(list).getCount());
		row(list, 1).findViewById(R.id.fr_goods).performClick();
		Intent detail = next(sale);
		assertEquals("101", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("ACTIVITY_ID"));
		// The type matches the isHotSale extra "2" given to the page.
		assertEquals("2", detail.getStringExtra("ACTIVITY_TYPE"));
		// bought from there: the order is stored at the promotion's price
		ConfirmOrderTest.address("李四", "中关村1号", 1);
		ActGoodsDetail product = Robolectric.buildActivity(ActGoodsDetail.class, detail).setup().get();
		TestServer.waitFor(() -> !text(product, R.id.tv_header_title).isEmpty());
		CartTest.choose(product, R.id.btn_buy, 0, 1).findViewById(R.id.btn_choose_confirm).performClick();
		ActConfirmOrder confirm = Robolectric.buildActivity(ActConfirmOrder.class,
				ConfirmOrderTest.startedForResult(product, ActConfirmOrder.class)).setup().get();
		GoodsDetailTest.shows(confirm, R.id.tv_receiver_info, "北京市北京市中关村1号");
		ConfirmOrderTest.pay(confirm);
		assertEquals("支付失败|用户取消", ConfirmOrderTest.payDialog());
		JSONObject order = ConfirmOrderTest.lastOrder();
		// The unit price stored is the promotion's 99.00, and the amount is that single item.
		assertEquals("99.00", order.getJSONArray("products").getJSONObject(0).getString("unitprice"));
		assertEquals(99.0, order.getDoubleValue("amount"), 0.001);
		// The order and the address are removed so later totals from orders and address lists
		// match the seed again.
		STORE.list("orders").remove(order);
		STORE.list("addresses").remove(STORE.list("addresses").size() - 1);

		// a promotion that is not there: the answer's message
		assertEquals("活动不存在", answer(() -> Robolectric.buildActivity(SalesBestSingleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SalesBestSingleActivity.class).putExtra("hot_view", "99")
						.putExtra("isHotSale", "2").putExtra("activityName", "").putExtra("coverImage", "")).setup()));
	}

	@Test
	public void starStoresRankedTheirPagesAndTheRankLink() throws Exception {
		MoreStarStoreActivity more = Robolectric.buildActivity(MoreStarStoreActivity.class).setup().get();
		View grid = more.findViewById(R.id.lv_shop);
		List<JSONObject> ranking = ranking();
		// One row per store that ranking() lists, accounts' stores included.
		TestServer.waitFor(() -> adapter(grid).getCount() == ranking.size());
		for (int i = 0; i < ranking.size(); i++) {
			assertEquals(ranking.get(i).getString("storeName"), text(row(grid, i), R.id.text_starstore_name));
		}
		row(grid, 1).findViewById(R.id.ll_starstore).performClick();
		assertEquals(Contents.SHOP_URL_HTTP + ranking.get(1).getString("id") + ".html", next(more).getStringExtra("url"));
		more.findViewById(R.id.tv_rank).performClick();
		assertEquals(SalesOrderActivity.class.getName(), next(more).getComponent().getClassName());

		// a failed load says so
		String timeout = more.getString(R.string.common_network_timeout);
		// A fresh activity is built while offline so its first load fails and brings the timeout
		// message.
		assertEquals(timeout, GoodsDetailTest.offline(() -> Robolectric.buildActivity(MoreStarStoreActivity.class).setup()));
	}

	@Test
	public void starStorePageInfoDialogsGoodsByCategoryAndPageShareAndProfile() throws Exception {
		addProducts("零食", 20, "6");
		for (String id : added) {
			// All 20 new products go onto store 2's shelf, on top of the seed rows that setUp
			// restores.
			STORE.list("shopGoods").add(new JSONObject(true).fluentPut("storeid", "2").fluentPut("productId", id));
		}
		int goods = STORE.select("shopGoods", "storeid", "2").size();
		ShopShowActivity page = Robolectric.buildActivity(ShopShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopShowActivity.class).putExtra("storeid", "2")).setup().get();
		View list = page.findViewById(R.id.pull_starstore_firstpage_list);
		// the head, one row of categories (充电配件, 零食), then the first page of goods two to a row
		TestServer.waitFor(() -> adapter(list).getCount() == 2 + 10 && text(row(list, 0), R.id.tv_shop_name).length() > 0);
		View head = row(list, 0);
		assertEquals("阿花的店", text(head, R.id.tv_shop_name));
		assertEquals("上海市 上海市 浦东新区", text(head, R.id.tv_shop_area));
		View categories = row(list, 1);
		assertEquals("充电配件", text(categories.findViewById(R.id.ll_type_0), R.id.tv_type));
		assertEquals("零食", text(categories.findViewById(R.id.ll_type_1), R.id.tv_type));
		// Only two categories exist, so the third slot is kept invisible rather than removed.
		assertEquals(View.INVISIBLE, categories.findViewById(R.id.ll_type_2).getVisibility());
		assertEquals("无线蓝牙耳机", text(row(list, 2).findViewById(R.id.ll_left), R.id.tv_goods_name));

		// the detail and label dialogs
		head.findViewById(R.id.tv_shop_detail).performClick();
		Dialog detail = dialogWith(R.id.tv_total_order);
		// Counts orders with the same status and customer rule as sold().
		assertEquals(String.valueOf(STORE.select("orders", "storeId", "2").stream()
				.filter(order -> "234".contains(order.getString("status")) && order.containsKey("customer")).count()), text(detail.findViewById(android.R.id.content), R.id.tv_total_order));
		// setScale(2) adds the two decimals the dialog shows, for example 228 becomes 228.00.
		assertEquals(sold("2").setScale(2).toPlainString(), text(detail.findViewById(android.R.id.content), R.id.tv_sale_amount));
		detail.findViewById(R.id.btn_positive).performClick();
		head.findViewById(R.id.tv_shop_label).performClick();
		Dialog labels = dialogWith(R.id.lv_shop_label);
		ListView labelList = (ListView) labels.findViewById(R.id.lv_shop_label);
		assertEquals(2, labelList.getAdapter().getCount());
		assertEquals("七天退换", text(labelList.getAdapter().getView(1, null, labelList), R.id.tv_shop_label));
		labels.findViewById(R.id.btn_positive).performClick();

		// the next page (asked for again after a pull that timed out), then past the end
		assertEquals("网络超时，请稍后再试", GoodsDetailTest.offline(() -> pull(list)));
		pull(list);
		// Rows round up, because an odd last product fills a row alone. 22 goods give (22 + 1) / 2
		// = 11 rows, so the count is 13.
		TestServer.waitFor(() -> adapter(list).getCount() == 2 + (goods + 1) / 2);
		assertEquals("没有更多商品了", answer(() -> pull(list)));

		// a category's goods, a product, share, the owner's profile
		row(list, 1).findViewById(R.id.ll_type_0).performClick();
		// Choosing 充电配件 leaves a single row of goods under the head and the categories.
		TestServer.waitFor(() -> adapter(list).getCount() == 2 + 1);
		// In this row the cable is in the right slot, and its click should start product 103 with
		// the store id.
		assertEquals("数据线", text(row(list, 2).findViewById(R.id.ll_right), R.id.tv_goods_name));
		row(list, 2).findViewById(R.id.ll_right).performClick();
		Intent product = next(page);
		assertEquals("103", product.getStringExtra("id"));
		assertEquals("2", product.getStringExtra("storeId"));
		page.findViewById(R.id.action_btn).performClick();
		assertTrue(sharePanel() != null);
		head.findViewById(R.id.rl_shop).performClick();
		Intent info = next(page);
		assertEquals(StarShopInfoActivity.class.getName(), info.getComponent().getClassName());
		// Two background images are passed to the profile screen.
		assertEquals(2, info.getStringArrayListExtra("bgArray").size());

		StarShopInfoActivity profile = Robolectric.buildActivity(StarShopInfoActivity.class, info).setup().get();
		GoodsDetailTest.shows(profile, R.id.et_nickname, "阿花");
		assertEquals("阿花的店的资料", text(profile, R.id.tv_top_title));
		assertEquals("ahua1990", text(profile, R.id.et_weixin));
		profile.findViewById(R.id.star_shop_message).performClick();
		Intent chat = next(profile);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("storeid"));
		assertEquals("阿花的店", chat.getStringExtra("name"));
	}

	@Test
	public void chatHistorySendAndReplies() throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("storeid", "2").putExtra("name", "阿花的店")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		// Messages between stores 1 and 2 in either direction, where the sender id followed by the
		// receiver id reads "12" or "21".
		int history = (int) STORE.list("privateMessages").stream().map(item -> (JSONObject) item)
				.filter(message -> (message.getString("FromStoreId") + message.getString("ToStoreId")).matches("12|21")).count();
		TestServer.waitFor(() -> list.getAdapter().getCount() == history);
		assertEquals("你好，欢迎来我的店逛逛", text(list.getAdapter().getView(0, null, list), R.id.tv_chatcontent));

		EditText content = (EditText) chat.findViewById(R.id.et_chat_content);
		assertEquals("请输入消息内容", answer(() -> chat.findViewById(R.id.btn_chat_send).performClick()));
		content.setText("有蓝牙耳机吗？");
		chat.findViewById(R.id.btn_chat_send).performClick();
		TestServer.waitFor(() -> list.getAdapter().getCount() == history + 1);
		// The sent message is appended after the history, so it is at position history.
		View mine = list.getAdapter().getView(history, null, list);
		assertEquals("有蓝牙耳机吗？", text(mine, R.id.tv_chatcontent));
		assertEquals("小美的店", text(mine, R.id.tv_username));
		// The input box is emptied after a successful send.
		assertEquals("", content.getText().toString());
		assertTrue(STORE.list("privateMessages").stream().map(item -> (JSONObject) item).anyMatch(message ->
				message.getString("Content").equals("有蓝牙耳机吗？") && message.getString("ToStoreId").equals("2")));

		// the other store replies; the chat shows it a few seconds later
		STORE.list("privateMessages").add(new JSONObject(true).fluentPut("id", STORE.list("privateMessages").size() + 1)
				.fluentPut("FromStoreId", "2").fluentPut("ToStoreId", "1").fluentPut("Content", "有的，欢迎选购[u+1f600]")
				.fluentPut("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() + 1))));
		// Moves the main looper's clock forward five seconds, so the chat's timed check for new
		// messages runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TestServer.waitFor(() -> list.getAdapter().getCount() == history + 2);
		View reply = list.getAdapter().getView(history + 1, null, list);
		// The [u+1f600] token in the stored text must show as the character U+1F600, written here
		// as its surrogate pair.
		assertEquals("有的，欢迎选购\uD83D\uDE00", text(reply, R.id.tv_chatcontent));
		assertEquals("阿花的店", text(reply, R.id.tv_username));

		// to a store that is not there: the answer's message
		ChatActivity nowhere = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("storeid", "999").putExtra("name", "")).setup().get();
		((EditText) nowhere.findViewById(R.id.et_chat_content)).setText("在吗");
		// Store 999 does not exist, so sending brings the answer's message instead of adding a
		// row.
		assertEquals("店铺不存在", answer(() -> nowhere.findViewById(R.id.btn_chat_send).performClick()));
	}
}
