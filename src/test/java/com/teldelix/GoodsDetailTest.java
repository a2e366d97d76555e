/*
 * Covers the goods detail screen against the stub store: its title, prices, stock, gift, image
 * pager and related grid, the spec dialog, praising once and twice, adding to my shop or sharing,
 * and the sold-out, unknown and unreachable cases. Results arrive from background requests, so the
 * helpers wait instead of reading at once. open waits for a title or a new toast, shows polls a
 * view's text, and dialogWith scans the shown dialogs. answer and offline run an action and return
 * the toast that follows it.
 */
package com.teldelix;

import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.WebActivity;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.stub.Store;
import com.teldelix.util.Contents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's detail: images, price and specs; praising it, sharing it, adding it to my shop. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
	/**
	 * The store behind the stub server; tests edit it before opening a screen so the detail loads
	 * the state they need.
	 */
	static final Store STORE = TestServer.SERVER.store;

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** Opens the detail of a product as the lists do and waits until it has loaded (or refused). */
	static ActGoodsDetail open(String id) throws Exception {
		// The toast count is taken first, so a refusal toast ends the wait as well as a loaded
		// title, and an older toast does not.
		int toasts = ShadowToast.shownToastCount();
		ActGoodsDetail detail = Robolectric.buildActivity(ActGoodsDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ActGoodsDetail.class).putExtra("id", id)).setup().get();
		TestServer.waitFor(() -> text(detail, R.id.tv_header_title).length() > 0 || ShadowToast.shownToastCount() > toasts);
		return detail;
	}

	/** Waits until the view of the id shows the text (it comes from the network). */
	static void shows(android.app.Activity activity, int id, String expected) throws Exception {
		try {
			TestServer.waitFor(() -> expected.equals(text(activity, id)));
		} catch (AssertionError e) {
			// On timeout the check is made again with assertEquals, so the failure reports the
			// expected and actual text.
			assertEquals(expected, text(activity, id));
		}
	}

	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The last dialog shown that holds a view of the id (the loading dialog may show after it). */
	static Dialog dialogWith(int id) throws Exception {
		// A one-slot array lets the lambda keep its result; each pass keeps the last showing
		// dialog that has the view, so a later dialog wins over an earlier one.
		Dialog[] found = new Dialog[1];
		TestServer.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				found[0] = dialog.isShowing() && dialog.findViewById(id) != null ? dialog : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	interface Action {
		void run() throws Exception;
	}

	/** Does the action and answers the toast that follows it. */
	static String answer(Action action) throws Exception {
		// Counting before the action makes sure the toast returned is a new one, even when its
		// text repeats an earlier toast.
		int before = ShadowToast.shownToastCount();
		action.run();
		TestServer.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Does the action with the stand-in out of reach and answers the toast that follows it. */
	static String offline(Action action) throws Exception {
		return TestServer.offline(() -> answer(action));
	}

	@Test
	public void seeADetailPraiseItShareItAndAddItToMyShop() throws Exception {
		// Resets product 101: not in my shop and not liked by user "1". likes is the count after
		// one praise, so three other likers would mean "赞 4".
		STORE.list("shopGoods").removeIf(item -> ((JSONObject) item).getString("productId").equals("101"));
		JSONObject product = STORE.find("products", "Id", "101");
		product.getJSONArray("likedBy").remove("1");
		int likes = product.getJSONArray("likedBy").size() + 1;
		ActGoodsDetail detail = open("101");
		assertEquals("无线蓝牙耳机", text(detail, R.id.tv_header_title));
		assertEquals("￥129.00", text(detail, R.id.tv_header_price));
		assertEquals("原价：￥199.00", text(detail, R.id.tv_header_oldprice));
		assertEquals("库存：" + product.getString("Stock"), text(detail, R.id.tv_header_stock));
		assertEquals("赠品：数据线", text(detail, R.id.tv_gift));
		// Two product images give two pager pages and two indicator dots.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager_default)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.indicator_default)).getChildCount());
		// the header row takes two cells, then the related product
		GridView grid = (GridView) detail.findViewById(com.handmark.pulltorefresh.library.R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());

		// the specs are chosen in the buy dialog
		click(detail, R.id.btn_buy);
		// Found by its spec group rather than as the latest dialog, because a loading dialog may
		// show after it.
		Dialog choose = dialogWith(R.id.rg_choose_spec);
		RadioGroup specs = (RadioGroup) choose.findViewById(R.id.rg_choose_spec);
		assertEquals("颜色：黑色", ((TextView) specs.getChildAt(0)).getText().toString());
		assertEquals("颜色：白色", ((TextView) specs.getChildAt(1)).getText().toString());
		choose.dismiss();

		assertEquals("点赞成功", answer(() -> click(detail, R.id.ck_praise)));
		// A successful praise adds one to the label, which should now equal likes.
		assertEquals("赞 " + likes, text(detail, R.id.ck_praise));

		// While the product is not in the shop, sharing is hidden; adding it hides the add button
		// and stores an entry with store id "1".
		assertEquals(View.GONE, detail.findViewById(R.id.iv_good_share).getVisibility());
		assertEquals("已添加到我的小店", answer(() -> click(detail, R.id.iv_good_add)));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_good_add).getVisibility());
		assertTrue(STORE.list("shopGoods").contains(new JSONObject(true).fluentPut("storeid", "1").fluentPut("productId", "101")));

		click(detail, R.id.iv_good_share);
		Dialog share = null;
		// The share dialog is the one whose content root holds a MySharePlatformView; when several
		// match, the last wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			share = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof MySharePlatformView ? dialog : share;
		}
		ViewGroup buttons = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("分享到", ((TextView) buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(5).performClick(); // 复制链接
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is URL_HTTP, then /shop/, the store id 1 and the product id 101, and
		// copying closes the dialog.
		assertEquals(Contents.URL_HTTP + "/shop/1/101.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(share.isShowing());

		// a related product opens its own detail; the parameters open a web page
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("102", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
		click(detail, R.id.ll_parameters);
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
	}

	@Test
	public void praisedTwiceAlreadyInMyShopSoldOutUnknownOrOffline() throws Exception {
		// Product 102 is already in my shop in the store, but user "1" is removed from its likers
		// first.
		STORE.find("products", "Id", "102").getJSONArray("likedBy").remove("1");
		ActGoodsDetail detail = open("102");
		// in my shop already: share instead of add
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_good_share).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_good_add).getVisibility());
		click(detail, R.id.ck_praise);
		shows(detail, R.id.ck_praise, "赞 1");
		// An effectively final copy for the lambda, since detail is reassigned below.
		ActGoodsDetail inShop = detail;
		assertEquals("您已经赞过了", answer(() -> click(inShop, R.id.ck_praise)));
		// A second praise is refused and the count stays at 1.
		assertEquals("赞 1", text(detail, R.id.ck_praise));

		// withStock runs open with product 103's stock set to "0".
		detail = TestServer.withStock("103", "0", () -> open("103"));
		assertFalse(detail.findViewById(R.id.btn_buy).isEnabled());
		// performClick calls the listener even on a disabled view, so the sold-out toast can still
		// be checked.
		click(detail, R.id.btn_buy);
		assertEquals("该商品已售罄", ShadowToast.getTextOfLatestToast());

		ActGoodsDetail unknown = open("999");
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		// nothing loaded: asking and experiences open nothing
		click(unknown, R.id.ll_good_consulting);
		click(unknown, R.id.ll_good_experience);
		// With nothing loaded, neither the consulting nor the experience link starts an activity.
		assertNull(shadowOf(unknown).getNextStartedActivity());
		// With the server unreachable, opening a detail ends in the timeout toast.
		assertEquals("网络超时，请稍后再试", offline(() -> open("101")));
	}
}
