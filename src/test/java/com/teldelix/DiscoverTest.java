/*
 * Robolectric tests run the discovery screens against the test store: the categories and a
 * category's goods sorted and paged, search with sort tabs, and a flash sale with its countdown.
 * They also cover a two-per-row promotion, starting a group buy and viewing it with its
 * participants, and physical stores listed all together or by distance. Expected names and counts
 * are computed from STORE, so the tests follow the seeded data. Rows, pulls and started intents
 * are read through MarketTest's helpers. Any store data a test changes is restored in a finally
 * block or cleared at its start.
 */
package com.teldelix;

import static com.teldelix.GoodsDetailTest.STORE;
import static com.teldelix.GoodsDetailTest.answer;
import static com.teldelix.MarketTest.adapter;
import static com.teldelix.MarketTest.next;
import static com.teldelix.MarketTest.pull;
import static com.teldelix.MarketTest.row;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActNear;
import com.teldelix.activity.ActSearch;
import com.teldelix.activity.GroupBuyActivity;
import com.teldelix.activity.MoreCategoryActivity;
import com.teldelix.activity.MyDetailGroupBuyActivity;
import com.teldelix.activity.SaleFlashActivity;
import com.teldelix.activity.SalesBestDoubleActivity;
import com.teldelix.activity.SortSaleActivity;
import com.teldelix.ui.widget.FragmentTabHost2;
import com.teldelix.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Categories and their goods, searching all goods, flash sales and promotions, group buys, physical stores. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/**
	 * An explicit intent to the given screen, with the application as its context.
	 */
	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The names of the products of a category and its children, in the order of the given field, highest first. */
	static java.util.List<String> goodsOf(String category, String field) {
		java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		for (Object item : STORE.list("products")) {
			JSONObject product = (JSONObject) item;
			JSONObject own = STORE.find("categories", "Id", product.getString("CateId"));
			if (own.getString("Id").equals(category) || own.getString("Pid").equals(category)) {
				found.add(product);
			}
		}
		// Comparing b against a sorts highest first; BigDecimal compares by value, so 10 ranks
		// above 9.
		found.sort((a, b) -> b.getBigDecimal(field).compareTo(a.getBigDecimal(field)));
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (JSONObject product : found) {
			names.add(product.getString("ProductName"));
		}
		return names;
	}

	@Test
	public void categoriesAndACategorysGoodsSortedInGridOrListByPage() throws Exception {
		// Blanks the stored category_data, so whatever an earlier test left there does not carry
		// over.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putStringValue("category_data", "");
		MoreCategoryActivity categories = Robolectric.buildActivity(MoreCategoryActivity.class).setup().get();
		View grid = categories.findViewById(R.id.pull_ref_recommend_list);
		// Top categories are those with Pid "0", and the grid must show exactly that many.
		int tops = STORE.select("categories", "Pid", "0").size();
		TestServer.waitFor(() -> adapter(grid).getCount() == tops);
		View first = row(grid, 0);
		assertEquals("数码", text(first, R.id.tv_type));
		first.findViewById(R.id.ll_type).performClick();
		// The first category opens its goods with id 1 and title "数码".
		Intent goods = next(categories);
		assertEquals(1, goods.getIntExtra("id", 0));
		assertEquals("数码", goods.getStringExtra("title"));
		categories.findViewById(R.id.ll_search).performClick();
		assertEquals(ActSearch.class.getName(), next(categories).getComponent().getClassName());

		SortSaleActivity sort = Robolectric.buildActivity(SortSaleActivity.class, goods).setup().get();
		View list = sort.findViewById(R.id.pg_pullview);
		java.util.List<String> byPrice = goodsOf("1", "SellPrice");
		// The first page shows three products.
		TestServer.waitFor(() -> adapter(list).getCount() == 3);
		// by price, highest first, then (again) lowest first
		sort.findViewById(R.id.ll_sort_price).performClick();
		// After one tap the page runs highest price first.
		TestServer.waitFor(() -> byPrice.get(2).equals(text(row(list, 2), R.id.tv_title2)));
		assertEquals(byPrice.get(0), text(row(list, 0), R.id.tv_title2));
		sort.findViewById(R.id.ll_sort_price).performClick();
		// A second tap reverses it, so the cheapest product comes first.
		TestServer.waitFor(() -> byPrice.get(byPrice.size() - 1).equals(text(row(list, 0), R.id.tv_title2)));
		// the next page, then past the last
		pull(list);
		TestServer.waitFor(() -> adapter(list).getCount() == byPrice.size());
		// One pull brings the rest; a pull past the last page only says there is nothing more, and
		// the count stays.
		assertEquals("没有更多商品了", answer(() -> pull(list)));
		assertEquals(byPrice.size(), adapter(list).getCount());
		// as a list, one to a line; a product opens
		sort.findViewById(R.id.action_btn).performClick();
		View line = row(list, 0);
		assertEquals(View.VISIBLE, line.findViewById(R.id.ll_search_resulth).getVisibility());
		assertEquals(byPrice.get(byPrice.size() - 1), text(line, R.id.tv_title));
		line.findViewById(R.id.ll_search_resulth).performClick();
		assertEquals(ActGoodsDetail.class.getName(), next(sort).getComponent().getClassName());
	}

	@Test
	public void searchAllGoodsWithSortTabsAndPages() throws Exception {
		ActSearch search = Robolectric.buildActivity(ActSearch.class).setup().get();
		// Searching with no keyword is refused with a prompt.
		assertEquals("请输入搜索关键字", answer(() -> search.findViewById(R.id.search_btn).performClick()));
		((EditText) search.findViewById(R.id.search_edit)).setText("配件");
		// Only the size matters here, so the sort field passed to goodsOf makes no difference;
		// "配件" is expected to match category 1's goods.
		int found = goodsOf("1", "Rebates").size();
		search.findViewById(R.id.search_btn).performClick();
		View grid = search.findViewById(R.id.gv_search_result);
		TestServer.waitFor(() -> adapter(grid).getCount() == found);
		// another tab starts again from the first page
		search.findViewById(R.id.radio_sales).performClick();
		TestServer.waitFor(() -> adapter(grid).getCount() == found);
		// past the last page the list stays
		pull(grid);
		// The looper is idled and the control waited back to RESET, so the count is read after the
		// refused load has ended.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestServer.waitFor(() -> ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) grid).getState()
				== com.handmark.pulltorefresh.library.PullToRefreshBase.State.RESET);
		assertEquals(found, adapter(grid).getCount());
		((AbsListView) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) grid).getRefreshableView()).performItemClick(null, 1, 1);
		assertEquals(((org.json.JSONObject) adapter(grid).getItem(1)).getString("id"), next(search).getStringExtra("id"));
	}

	@Test
	public void flashSaleCountsDownAndAPromotionTwoToARow() throws Exception {
		JSONObject sale = STORE.find("activities", "id", "2");
		String end = sale.getString("end");
		// The sale's end is moved to an hour from now, so the countdown reads 00:59:5x or 01:00:00
		// whatever the seeded date; finally puts it back.
		sale.put("end", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600 * 1000)));
		try {
			SaleFlashActivity flash = Robolectric.buildActivity(SaleFlashActivity.class,
					intent(SaleFlashActivity.class).putExtra("data", "{\"id\":\"2\"}")).setup().get();
			ListView list = (ListView) flash.findViewById(R.id.lv_sale);
			TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == sale.getJSONArray("goods").size());
			shadowOf(list).populateItems();
			View first = list.getChildAt(0);
			assertEquals("坚果礼盒", text(first, R.id.tv_des));
			assertEquals("￥59.00", text(first, R.id.tv_price));
			assertTrue(text(first, R.id.tv_time), text(first, R.id.tv_time).matches("00:59:5\\d|01:00:00"));
			first.findViewById(R.id.ll_sale_flash).performClick();
			Intent detail = next(flash);
			// The product opens with the sale's id and order style "4".
			assertEquals("104", detail.getStringExtra("id"));
			assertEquals("2", detail.getStringExtra("ACTIVITY_ID"));
			assertEquals("4", detail.getStringExtra("ORDERSTYLE_ID"));
		} finally {
			sale.put("end", end);
		}
		// a sale without goods says so
		assertEquals("暂无活动商品", answer(() -> Robolectric.buildActivity(SaleFlashActivity.class,
				intent(SaleFlashActivity.class).putExtra("data", "{\"id\":\"3\"}")).setup()));

		SalesBestDoubleActivity promotion = Robolectric.buildActivity(SalesBestDoubleActivity.class,
				intent(SalesBestDoubleActivity.class).putExtra("hot_view", "1").putExtra("isHotSale", "2")
						.putExtra("activityName", "爆款单品").putExtra("coverImage", "")).setup().get();
		View pulled = promotion.findViewById(R.id.pull_ref_recommend_list);
		// Two rows, each holding two products side by side.
		TestServer.waitFor(() -> adapter(pulled).getCount() == 2);
		View pair = row(pulled, 1);
		assertEquals("无线蓝牙耳机", text(pair, R.id.tv_left_goods_name));
		assertEquals("数据线", text(pair, R.id.tv_right_goods_name));
		// The right half of row 1 opens product 103 under activity 1 with order style "2".
		pair.findViewById(R.id.ll_right).performClick();
		Intent detail = next(promotion);
		assertEquals("103", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("ACTIVITY_ID"));
		assertEquals("2", detail.getStringExtra("ORDERSTYLE_ID"));
	}

	@Test
	public void startAGroupBuyAndSeeItUnderMineWithItsParticipants() throws Exception {
		// With no groups, the "mine" page starts empty and the new group is the first in the list.
		STORE.list("groups").clear();
		GroupBuyActivity groupBuy = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		ListView goods = (ListView) groupBuy.findViewById(R.id.lv_group_goods);
		TestServer.waitFor(() -> goods.getAdapter().getCount() == STORE.list("groupGoods").size());
		// none of mine yet: the empty view shows
		View mine = groupBuy.findViewById(R.id.pull_refresh_listview);
		TestServer.waitFor(() -> groupBuy.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);

		// Tapping the first group good starts a group whose storeIds holds only store "1".
		assertEquals("开团成功", answer(() -> goods.performItemClick(null, 0, 0)));
		JSONObject group = (JSONObject) STORE.list("groups").get(0);
		assertEquals(new JSONArray().fluentAdd("1"), group.getJSONArray("storeIds"));
		groupBuy.findViewById(R.id.tv_mytogetherbuy).performClick();
		// The "mine" tab switches the pager to page 1, where the new group shows as still forming.
		assertEquals(1, ((ViewPager) groupBuy.findViewById(R.id.vPages)).getCurrentItem());
		TestServer.waitFor(() -> adapter(mine).getCount() == 1);
		View row = row(mine, 0);
		assertEquals("坚果礼盒", text(row, R.id.tv_goods_name));
		assertEquals("正在组团", text(row, R.id.tv_group_success));
		row.performClick();
		Intent detail = next(groupBuy);
		// The row opens the group's detail by its guid.
		assertEquals(group.getString("guid"), detail.getStringExtra("guid"));

		MyDetailGroupBuyActivity info = Robolectric.buildActivity(MyDetailGroupBuyActivity.class, detail).setup().get();
		GridView persons = (GridView) info.findViewById(R.id.gv_join_persons);
		// The group's one participant is the store itself, at the group price of ￥49.
		TestServer.waitFor(() -> persons.getAdapter().getCount() == 1);
		assertEquals("坚果礼盒", text(info, R.id.tv_goods_name));
		assertEquals("组团价 ￥49", text(info, R.id.tv_togetherprice));
		assertEquals("小美的店", text(persons.getAdapter().getView(0, null, persons), R.id.tv_name));
	}

	@Test
	public void physicalStoresAllAndNearby() throws Exception {
		ActNear near = Robolectric.buildActivity(ActNear.class).setup().get();
		View all = near.findViewById(R.id.pull_refresh_scrollview);
		int stores = STORE.list("physicalStores").size();
		TestServer.waitFor(() -> adapter(all).getCount() == stores);
		assertEquals("北京朝阳店", text(row(all, 0), R.id.shop_name));

		// nearby: without a position it says so; with one, the nearest first with its distance
		FragmentTabHost2 tabs = (FragmentTabHost2) near.findViewById(android.R.id.tabhost);
		// Without a known position, the nearby tab only says so.
		assertEquals("无法取得当前位置", answer(() -> tabs.setCurrentTab(1)));
		// back to all: loaded anew, each store once
		tabs.setCurrentTab(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The fragment tagged "0" is the all-stores tab; its count must equal the stores, with
		// none listed twice.
		View again = near.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.pull_refresh_scrollview);
		TestServer.waitFor(() -> adapter(again).getCount() > 0);
		assertEquals(stores, adapter(again).getCount());
		// With the permission granted and GPS enabled with a last known position in Shanghai, a
		// new screen can sort by distance.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) near.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActNear located = Robolectric.buildActivity(ActNear.class).setup().get();
		((FragmentTabHost2) located.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View nearby = located.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.pull_refresh_scrollview);
		TestServer.waitFor(() -> adapter(nearby).getCount() == stores);
		View nearest = row(nearby, 0);
		assertEquals("上海浦东店", text(nearest, R.id.shop_name));
		// The nearest store is the Shanghai one, with its distance given to one decimal in
		// kilometres.
		assertTrue(text(nearest, R.id.shop_distance), text(nearest, R.id.shop_distance).matches("\\d+\\.\\d 公里"));

		// no stores: the message
		JSONArray saved = (JSONArray) STORE.list("physicalStores").clone();
		STORE.list("physicalStores").clear();
		try {
			assertEquals("暂无门店", answer(() -> Robolectric.buildActivity(ActNear.class).setup()));
		} finally {
			STORE.list("physicalStores").addAll(saved);
		}
	}
}
