/*
 * Drives the wish wall, making a wish, my wishes, a wish's detail, the show-off wall, my posts and
 * posting one, all under Robolectric against the in-process TestServer, whose store (SERVER.store)
 * both feeds the screens and is checked after each action. Each test logs in first and settles
 * after. Screens are built from intents the previous screen started, so each step follows the
 * app's own navigation. Helpers unwrap the pull-to-refresh adapters, build fresh row views and
 * fire refresh listeners directly. Records a test adds to the store are taken out again in a
 * finally block, or by the app's delete, so later tests see the seeded data.
 */
package com.teldelix;

import static com.teldelix.TestServer.SERVER;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teldelix.activity.AddCommentActivity;
import com.teldelix.activity.AddWishActivity;
import com.teldelix.activity.AddWishSunActivity;
import com.teldelix.activity.FragmentHostActivity;
import com.teldelix.activity.MyWishSunActivity;
import com.teldelix.activity.MyWishsActivity;
import com.teldelix.activity.WishDetailActivity;
import com.teldelix.activity.WishNeedFragment;
import com.teldelix.activity.WishSunChooseProductActivity;
import com.teldelix.activity.WishSunFragment;
import com.teldelix.activity.WishSunInfoActivity;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The wish wall (WishNeedFragment), making a wish, my wishes and a wish's detail; the show-off wall
 * (WishSunFragment), my posts, a post and posting one.
 */
@RunWith(RobolectricTestRunner.class)
public class WishTest {

	@Before
	public void setUp() throws Exception {
		// Every screen here loads data for a logged-in shop, so the session must exist before any
		// activity is built.
		TestServer.login(RuntimeEnvironment.getApplication());
		// Cleared so getTextOfLatestToast only sees toasts raised by this test.
		ShadowToast.reset();
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** Shows the fragment as the app's fragment host does. */
	static Activity host(Class<?> fragment) {
		// FragmentHostActivity reads the fragment's class name from the "fragment" extra; setup()
		// runs create, start and resume, so the fragment's first load is already under way on
		// return.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class);
		intent.putExtra("fragment", fragment.getName());
		return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
	}

	/** The adapter of a pulled list or grid, less what the pull view and headers wrap around it. */
	static ListAdapter rows(View pulled) {
		// The list inside the pull view gets an adapter wrapped when headers or footers are added;
		// counts here are taken on what it wraps, so they exclude those header views.
		ListAdapter adapter = (ListAdapter) ((AbsListView) ((PullToRefreshBase<?>) pulled).getRefreshableView()).getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(View pulled, int position) {
		// A null convertView makes the adapter inflate a fresh row from its current data, so
		// calling this again after a change shows the new state rather than a stale view.
		return rows(pulled).getView(position, null, (AbsListView) ((PullToRefreshBase<?>) pulled).getRefreshableView());
	}

	/** What a drag past the end (up) or the start (down) of a pulled view starts. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View pulled, boolean up) throws Exception {
		// The pull view keeps its listeners in private fields, so reflection fires the refresh a
		// real drag would start without simulating touch events.
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		two.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) two.get(pulled);
		// A view set up with the single-direction listener has no up or down distinction; that
		// listener is called whatever `up` says, and one of the two fields must be set.
		if (listener == null) {
			Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			one.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) one.get(pulled)).onRefresh((PullToRefreshBase) pulled);
		} else if (up) {
			listener.onPullUpToRefresh((PullToRefreshBase) pulled);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase) pulled);
		}
	}

	/** Wishes of another shop, newest last, as many as asked; taken out again by the caller. */
	static List<JSONObject> addWishes(int count) {
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 1; i <= count; i++) {
			// Each copy starts from seeded wish 2, then takes a fresh id, an empty title and the
			// content "心愿1" up to "心愿<count>", so the last one added is the newest.
			JSONObject wish = (JSONObject) SERVER.store.find("wishes", "id", 2).clone();
			wish.put("id", SERVER.store.nextId("wishes"));
			wish.put("wishTitle", "");
			wish.put("wishContent", "心愿" + i);
			SERVER.store.list("wishes").add(wish);
			added.add(wish);
		}
		return added;
	}

	static int likes(Object wishId) {
		// String.valueOf lets an int id and a string id match the same stored wishID.
		return SERVER.store.select("wishLikes", "wishID", String.valueOf(wishId)).size();
	}

	@Test
	public void wishWallShowsGiftsAndWishesByPageAndLikes() throws Exception {
		List<JSONObject> extra = addWishes(11);
		try {
			View list = host(WishNeedFragment.class).findViewById(R.id.lv_wish);
			// Eleven extra wishes fill the first page: six rows means the gift header plus five
			// rows of two wishes, and gift1 being visible shows the gifts have arrived too.
			TestServer.waitFor(() -> rows(list).getCount() == 6 && row(list, 0).findViewById(R.id.gift1).getVisibility() == View.VISIBLE);
			View header = row(list, 0);
			assertEquals(View.GONE, header.findViewById(R.id.gift2).getVisibility());
			assertTrue(header.findViewById(R.id.gift0).getTag().toString().contains("无线蓝牙耳机"));
			// Newest first, two to a row: row 1 holds "心愿11" on the left and "心愿10" on the right.
			assertEquals("心愿11", text(row(list, 1), R.id.wish_desc));
			assertEquals("心愿10", text(row(list, 1), R.id.wish_desc2));

			int all = SERVER.store.list("wishes").size();
			pull(list, true);
			// After the next page every wish is shown, two per row and rounded up, plus the
			// header; e.g. all = 13 gives 1 + 7 = 8 rows.
			TestServer.waitFor(() -> rows(list).getCount() == 1 + (all + 1) / 2);
			// the seeded wish with a title shows it; like it, then take the like back
			View pair = row(list, (all - 2) / 2 + 1);
			// Seeded wish 2 sits at index all-2 counting newest first, so its row is (all-2)/2
			// past the header and an even index puts it on the left; e.g. all = 13 gives index 11,
			// row 6, right column and tv_wish_zan2.
			int left = (all - 2) % 2 == 0 ? R.id.wish_desc : R.id.wish_desc2;
			int zan = left == R.id.wish_desc ? R.id.tv_wish_zan : R.id.tv_wish_zan2;
			assertEquals("新年愿望", text(pair, left));
			assertEquals("0", text(pair, zan));
			pair.findViewById(zan).performClick();
			TestServer.waitFor(() -> likes(2) == 1);
			TestServer.quiet();
			// The row is rebuilt from the adapter so the count shown is the one after the like.
			assertEquals("1", text(row(list, (all - 2) / 2 + 1), zan));
			row(list, (all - 2) / 2 + 1).findViewById(zan).performClick();
			TestServer.waitFor(() -> likes(2) == 0);
			TestServer.quiet();
			assertEquals("0", text(row(list, (all - 2) / 2 + 1), zan));

			// With the login expired, a pull down to refresh must end in the expiry toast rather
			// than new rows.
			GoodsContentTest.expireLogin();
			pull(list, false);
			GoodsContentTest.waitForToast("登录已过期，请重新登录");
		} finally {
			// Restores the wish list for other tests even when an assertion above failed.
			SERVER.store.list("wishes").removeAll(extra);
		}
	}

	/** The photo picker the screen opened: picks the photo at the grid position and answers. */
	static void pickPhoto(Activity post, int position) throws Exception {
		// peek leaves the started intent in place; it only reads the request the screen made for a
		// result.
		Intent intent = shadowOf(post).peekNextStartedActivityForResult().intent;
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), position);
		// The picker may already finish on the tap itself; commit is clicked only when it is still
		// open.
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.commit).performClick();
		}
		// Hands the picker's result back to the screen that asked for it.
		ImagePickTest.answer(post, picker);
	}

	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		// Fails early if the previous screen started some other activity than the one the test
		// expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void makesAWishForAGiftOrNot() throws Exception {
		// With the reminder flag off the tip dialog is shown before making a wish, which the steps
		// below rely on.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putBooleanValue("wishRemind", false);
		Activity wall = host(WishNeedFragment.class);
		View list = wall.findViewById(R.id.lv_wish);
		// The gift views carry a tag once the gifts have loaded; the buttons in the header are
		// used only after that.
		TestServer.waitFor(() -> row(list, 0).findViewById(R.id.gift0).getTag() != null);
		// the tip comes first; "do not remind" leads straight to the wish from then on
		row(list, 0).findViewById(R.id.btn_add_Wish).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		((CheckBox) tip.findViewById(R.id.cb_remind)).setChecked(true);
		tip.findViewById(R.id.btn_add_Wish).performClick();
		// Ticking "do not remind" and confirming both dismisses the tip and opens the wish screen.
		AddWishActivity plain = open(shadowOf(wall).getNextStartedActivity(), AddWishActivity.class);
		row(list, 0).findViewById(R.id.btn_add_Wish).performClick();
		assertEquals(AddWishActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		// The second tap opened the wish screen without a new dialog, so the tip is still the
		// latest one.
		assertEquals(tip, ShadowDialog.getLatestDialog());

		// no gift: no product shown; a wish needs its text and a photo
		assertEquals(View.GONE, plain.findViewById(R.id.rl_goods).getVisibility());
		assertEquals("说说你的心愿吧", ((EditText) plain.findViewById(R.id.et_tip)).getHint().toString());
		// Taken before the two refused submits to prove neither added a wish.
		int wishes = SERVER.store.list("wishes").size();
		plain.findViewById(R.id.submit_btn).performClick();
		assertEquals("请写下你的心愿", ShadowToast.getTextOfLatestToast());
		((EditText) plain.findViewById(R.id.et_tip)).setText("想去旅行");
		plain.findViewById(R.id.submit_btn).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(wishes, SERVER.store.list("wishes").size());

		// a gift's picture makes a wish for it
		row(list, 0).findViewById(R.id.gift0).performClick();
		AddWishActivity gift = open(shadowOf(wall).getNextStartedActivity(), AddWishActivity.class);
		assertEquals("无线蓝牙耳机", text(gift, R.id.tv_product));
		assertEquals("原价:￥129.00", text(gift, R.id.tv_price));
		assertEquals("集满20个喜欢，就能得到无线蓝牙耳机", ((EditText) gift.findViewById(R.id.et_tip)).getHint().toString());
		((EditText) gift.findViewById(R.id.et_tip)).setText("求一副耳机");
		ImagePickTest.putPhotos();
		MultiImageSelectorActivity picker = ImagePickTest.openPicker(gift);
		// Grid position 1 is the photo picked; position 0 is not used here.
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), 1);
		picker.findViewById(R.id.commit).performClick();
		ImagePickTest.answer(gift, picker);
		gift.findViewById(R.id.submit_btn).performClick();
		GoodsContentTest.waitForToast("许愿成功");
		// A new wish is appended, so it is the last in the store's list.
		JSONObject made = SERVER.store.list("wishes").getJSONObject(SERVER.store.list("wishes").size() - 1);
		assertEquals("求一副耳机", made.getString("wishContent"));
		assertEquals("1", made.getString("ownerID"));
		assertEquals("101", made.getString("productID"));
		assertEquals("129.00", made.getString("productOldPrice"));
		assertEquals(1, made.getJSONArray("images").size());
		// the photo is served where the wall asks for it
		new java.net.URL(Contents.url_image + made.getJSONArray("images").getString(0)).openStream().close();

		// it is the first of my wishes
		MyWishsActivity mine = open(shadowOf(gift).getNextStartedActivity(), MyWishsActivity.class);
		View grid = mine.findViewById(R.id.gv_wish_mywishs);
		int count = SERVER.store.select("wishes", "ownerID", "1").size();
		// The grid has one extra cell after the wishes, so a shop with count wishes shows count +
		// 1 cells; the count is taken after the new wish was stored.
		TestServer.waitFor(() -> rows(grid).getCount() == count + 1);
		assertEquals("求一副耳机", text(row(grid, 0), R.id.tv_wish_desc));
	}

	/** The dialog shown last whose content is the share panel. */
	static ViewGroup sharePanel() {
		Dialog share = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Walks every shown dialog and keeps the last whose content view is the share panel;
			// with none shown, `share` stays null and the next line throws.
			share = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof MySharePlatformView ? dialog : share;
		}
		return (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String clipboard(Activity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the text of the first item of the primary clip, so something must have been copied
		// first.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void myWishesAndADetailLikedSharedCommentedAndDeleted() throws Exception {
		// A copy of seeded wish 1 owned by the logged-in shop (ownerID "1"); the delete at the end
		// takes it out of the store again.
		JSONObject wish = (JSONObject) SERVER.store.find("wishes", "id", 1).clone();
		wish.put("id", SERVER.store.nextId("wishes"));
		wish.fluentPut("ownerID", "1").fluentPut("ownerName", "小美的店").put("wishContent", "我的耳机心愿");
		SERVER.store.list("wishes").add(wish);
		Activity wall = host(WishNeedFragment.class);
		View list = wall.findViewById(R.id.lv_wish);
		TestServer.waitFor(() -> row(list, 0).findViewById(R.id.gift0).getTag() != null);
		row(list, 0).findViewById(R.id.tv_wish_mywishs).performClick();
		MyWishsActivity mine = open(shadowOf(wall).getNextStartedActivity(), MyWishsActivity.class);
		View grid = mine.findViewById(R.id.gv_wish_mywishs);
		int count = SERVER.store.select("wishes", "ownerID", "1").size();
		TestServer.waitFor(() -> rows(grid).getCount() == count + 1);
		assertEquals("我的耳机心愿", text(row(grid, 0), R.id.tv_wish_desc));

		// the last cell offers the gifts, as the wall showed them
		row(grid, count).findViewById(R.id.ll_start_wish).performClick();
		Dialog gifts = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, gifts.findViewById(R.id.gift1).getVisibility());
		assertEquals(View.GONE, gifts.findViewById(R.id.gift2).getVisibility());
		gifts.findViewById(R.id.gift1).performClick();
		Intent gift = shadowOf(mine).getNextStartedActivity();
		assertEquals(AddWishActivity.class.getName(), gift.getComponent().getClassName());
		// gift1 is the product shown second on the wall, so its data must reach the new wish
		// screen.
		assertTrue(gift.getStringExtra("data").contains("数据线"));

		row(grid, 0).findViewById(R.id.iv_wish_pic).performClick();
		WishDetailActivity detail = open(shadowOf(mine).getNextStartedActivity(), WishDetailActivity.class);
		TestServer.waitFor(() -> text(detail, R.id.tv_wish_desc).equals("我的耳机心愿"));
		assertEquals("我的心愿详情", text(detail, R.id.tv_top_title));
		// The detail of one's own wish shows the owner's actions and hides the chat button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_me).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_chat).getVisibility());
		assertEquals("现价:￥0.00", text(detail, R.id.tv_now_price));
		assertEquals("喜欢0", text(detail, R.id.tv_zan_count));
		detail.findViewById(R.id.tv_zan_count).performClick();
		TestServer.waitFor(() -> text(detail, R.id.tv_zan_count).equals("喜欢1"));
		// The like is checked in the store as well as on screen, by the wish's string id.
		assertEquals(1, likes(wish.getString("id")));

		detail.findViewById(R.id.img_share).performClick();
		// Child 5 of the share panel is the copy-link entry.
		sharePanel().getChildAt(5).performClick(); // 复制链接
		assertEquals(Contents.URL_WISH + "/wish/" + wish.getString("id") + ".html", clipboard(detail));

		// a comment: a blank one is refused; one sent shows among the commenters
		detail.findViewById(R.id.tv_wish_desc).performClick();
		// The comment screen is started for a result, so its intent is read from the pending
		// result request.
		AddCommentActivity comment = open(shadowOf(detail).peekNextStartedActivityForResult().intent, AddCommentActivity.class);
		((EditText) comment.findViewById(R.id.et_add_comment)).setText("  ");
		comment.findViewById(R.id.ll_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.et_add_comment)).setText("祝你心想事成");
		// The title-bar view sends the comment once it has text; the blank one above was refused
		// by the send button.
		comment.findViewById(R.id.et_title_text).performClick();
		GoodsContentTest.waitForToast("评论成功");
		assertTrue(comment.isFinishing());
		assertEquals("祝你心想事成", SERVER.store.find("wishComments", "wishID", wish.getString("id")).getString("content"));
		// Robolectric does not deliver results between activities on its own, so the comment
		// screen's result is passed to the detail by hand, which makes it reload the commenters.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		GridView commenters = (GridView) detail.findViewById(R.id.gv_zans);
		TestServer.waitFor(() -> commenters.getAdapter().getCount() == 1);
		View commenter = commenters.getAdapter().getView(0, null, commenters);
		assertEquals("小美的店", text(commenter, R.id.tv_name));
		assertEquals("祝你心想事成", text(commenter, R.id.tv_content));

		detail.findViewById(R.id.btn_delete).performClick();
		TestServer.waitFor(detail::isFinishing);
		// Deleting from the detail removes the wish itself and, per the next check, its likes too.
		assertNull(SERVER.store.find("wishes", "id", wish.get("id")));
		assertEquals(0, likes(wish.getString("id")));
	}

	/** Posts of the shop, newest last, as many as asked; taken out again by the caller. */
	static List<JSONObject> addPosts(String ownerId, int count) {
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 1; i <= count; i++) {
			// Copies of seeded post 1 under the given owner, with contents "晒单1" up to
			// "晒单<count>".
			JSONObject post = (JSONObject) SERVER.store.find("shareOrders", "id", 1).clone();
			post.fluentPut("id", SERVER.store.nextId("shareOrders")).fluentPut("ownerID", ownerId).put("content", "晒单" + i);
			SERVER.store.list("shareOrders").add(post);
			added.add(post);
		}
		return added;
	}

	@Test
	public void showOffWallPagesOpensAPostAndTakesComments() throws Exception {
		// Ten posts of shop 2, then three of the logged-in shop 1, so the three newest are shop
		// 1's with "晒单3" the newest.
		List<JSONObject> extra = addPosts("2", 10);
		extra.addAll(addPosts("1", 3));
		try {
			Activity wall = host(WishSunFragment.class);
			View grid = wall.findViewById(R.id.pull_gridview);
			// The first page holds ten cells, and newest first puts "晒单3" in cell 0.
			TestServer.waitFor(() -> rows(grid).getCount() == 10);
			assertEquals("晒单3", text(row(grid, 0), R.id.sun_info));
			int all = SERVER.store.list("shareOrders").size();
			pull(grid, true);
			TestServer.waitFor(() -> rows(grid).getCount() == all);
			// After paging everything in, the last cell is the oldest post, seeded post 1.
			View oldest = row(grid, all - 1);
			assertEquals("耳机音质很好", text(oldest, R.id.sun_info));
			assertEquals("阿花的店", text(oldest, R.id.header_title));

			// a post: its product and comments; an empty comment is refused
			GridView cells = ((PullToRefreshGridViewHeaderAndFooter) grid).getRefreshableView();
			cells.performItemClick(oldest, all, all);
			WishSunInfoActivity post = open(shadowOf(wall).getNextStartedActivity(), WishSunInfoActivity.class);
			// Comments of post 1 before any are added; countComments on the post screen must match
			// it.
			int comments = SERVER.store.select("shareComments", "shareOrderID", "1").size();
			TestServer.waitFor(() -> text(post, R.id.product_name).equals("无线蓝牙耳机")
					&& countComments(post) == comments);
			assertEquals("￥129.00", text(post, R.id.product_price));
			assertEquals("耳机音质很好", text(post, R.id.sun_info));
			post.findViewById(R.id.btn_comment).performClick();
			TestServer.quiet();
			// A click with an empty comment box sends nothing to the store.
			assertEquals(comments, SERVER.store.select("shareComments", "shareOrderID", "1").size());
			((EditText) post.findViewById(R.id.et_comment)).setText("我也想买");
			post.findViewById(R.id.btn_comment).performClick();
			TestServer.waitFor(() -> countComments(post) == comments + 1);
			// The new comment is appended, so it sits at index `comments` among post 1's comments.
			assertEquals("我也想买", SERVER.store.select("shareComments", "shareOrderID", "1").get(comments).getString("content"));

			// mine: a tap opens the post the cell shows
			((ViewGroup) cells.getAdapter().getView(0, null, cells)).findViewById(R.id.sun_btn).performClick();
			MyWishSunActivity mine = open(shadowOf(wall).getNextStartedActivity(), MyWishSunActivity.class);
			View myGrid = mine.findViewById(R.id.pull_gridview);
			int count = SERVER.store.select("shareOrders", "ownerID", "1").size();
			TestServer.waitFor(() -> rows(myGrid).getCount() == count + 1);
			// Shop 1's posts, newest first: cells 0 to 2 hold "晒单3", "晒单2", "晒单1", and one extra
			// cell follows, hence count + 1.
			assertEquals("晒单1", text(row(myGrid, 2), R.id.tv_wishsun_desc));
			GridView myCells = ((PullToRefreshGridViewHeaderAndFooter) myGrid).getRefreshableView();
			myCells.performItemClick(row(myGrid, 2), 2, 2);
			// extra.get(10) is the first post added for shop 1 ("晒单1"), and the started intent
			// must carry its id in the "weidain_xml" extra.
			assertEquals(extra.get(10).getString("id"), shadowOf(mine).getNextStartedActivity().getStringExtra("weidain_xml"));

			GoodsContentTest.expireLogin();
			pull(myGrid, false);
			// With the login expired, refreshing my posts ends in the load-failure toast.
			GoodsContentTest.waitForToast("获取晒单失败");
		} finally {
			SERVER.store.list("shareOrders").removeAll(extra);
		}
	}

	static int countComments(Activity post) {
		int count = 0;
		// Comments on the post screen are spread over three containers; their children together
		// give the number shown.
		for (int id : new int[] { R.id.ll_comment_1, R.id.ll_comment_2, R.id.ll_comment_3 }) {
			count += ((ViewGroup) post.findViewById(id)).getChildCount();
		}
		return count;
	}

	@Test
	public void postsAShowOffWithAPhotoAndABoughtProduct() throws Exception {
		Activity wall = host(WishSunFragment.class);
		GridView cells = ((PullToRefreshGridViewHeaderAndFooter) wall.findViewById(R.id.pull_gridview)).getRefreshableView();
		((ViewGroup) cells.getAdapter().getView(0, null, cells)).findViewById(R.id.sun_icon).performClick();
		AddWishSunActivity post = open(shadowOf(wall).getNextStartedActivity(), AddWishSunActivity.class);
		assertEquals("小美的店", text(post, R.id.tv_name));
		int posts = SERVER.store.list("shareOrders").size();
		// The checks run in order: a summary, then a product, then a photo, each refused with its
		// own toast before the next is checked.
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		assertEquals("请输入晒单总结", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_comment_all)).setText("很好用的耳机");
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		assertEquals("请选择晒单商品", ShadowToast.getTextOfLatestToast());

		// the product comes from the lines of my paid purchases (none of my sales)
		post.findViewById(R.id.btn_add_product).performClick();
		WishSunChooseProductActivity choose = open(shadowOf(post).getNextStartedActivity(), WishSunChooseProductActivity.class);
		View list = choose.findViewById(R.id.pull_ref_product_list);
		TestServer.waitFor(() -> rows(list).getCount() > 0);
		int bought = 0;
		// Each product line of the orders OrdersTest.orders returns for these arguments is one row
		// to choose from, so the row count must equal their sum.
		for (JSONObject order : OrdersTest.orders(false, "234")) {
			bought += order.getJSONArray("products").size();
		}
		assertEquals(bought, rows(list).getCount());
		int line = 0;
		// Scans rows until the earphones are found; if none matches, row() runs past the end and
		// fails.
		while (!text(row(list, line), R.id.tv_title).equals("无线蓝牙耳机")) {
			line++;
		}
		assertEquals("数量：1", text(row(list, line), R.id.tv_num));
		assertEquals("单价：￥129.00", text(row(list, line), R.id.tv_price));
		row(list, line).findViewById(R.id.btn_select).performClick();
		choose.findViewById(R.id.btn_add).performClick();
		assertTrue(choose.isFinishing());
		assertEquals(View.VISIBLE, post.findViewById(R.id.ll_good_info).getVisibility());
		assertEquals("无线蓝牙耳机", text(post, R.id.tv_title));
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, SERVER.store.list("shareOrders").size());

		// a captioned photo, then the post
		ImagePickTest.putPhotos();
		post.findViewById(R.id.ib_add_img_1).performClick();
		pickPhoto(post, 1);
		// Picking a photo for the first slot shows the second slot, which marks the upload as
		// taken in.
		TestServer.waitFor(() -> post.findViewById(R.id.ll_imgs_2).getVisibility() == View.VISIBLE);
		((EditText) post.findViewById(R.id.et_comment_1)).setText("音质清楚");
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		TestServer.waitFor(post::isFinishing);
		// The new post is appended, so it sits at the old size as its index.
		JSONObject made = SERVER.store.list("shareOrders").getJSONObject(posts);
		assertEquals("很好用的耳机", made.getString("content"));
		assertEquals("101", made.getString("productID"));
		assertEquals("1", made.getString("ownerID"));
		assertEquals(1, made.getJSONArray("images").size());
	}
}
