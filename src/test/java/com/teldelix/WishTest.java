package com.teldelix;

import static com.teldelix.TestServer.SERVER;
import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.activity.AddWishSunActivity;
import com.teldelix.activity.FragmentHostActivity;
import com.teldelix.activity.MyWishSunActivity;
import com.teldelix.activity.WishSunChooseProductActivity;
import com.teldelix.activity.WishSunFragment;
import com.teldelix.activity.WishSunInfoActivity;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The show-off wall (WishSunFragment), my posts, a post and posting one.
 */
@RunWith(RobolectricTestRunner.class)
public class WishTest {

	@Before
	public void setUp() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		ShadowToast.reset();
	}

	/** Shows the fragment as the app's fragment host does. */
	static Activity host(Class<?> fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class);
		intent.putExtra("fragment", fragment.getName());
		return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
	}

	/** The adapter of a pulled list or grid, less what the pull view and headers wrap around it. */
	static ListAdapter rows(View pulled) {
		ListAdapter adapter = (ListAdapter) ((AbsListView) ((PullToRefreshBase<?>) pulled).getRefreshableView()).getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(View pulled, int position) {
		return rows(pulled).getView(position, null, (AbsListView) ((PullToRefreshBase<?>) pulled).getRefreshableView());
	}

	/** What a drag past the end (up) or the start (down) of a pulled view starts. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(View pulled, boolean up) throws Exception {
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		two.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) two.get(pulled);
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

	/** The photo picker the screen opened: picks the photo at the grid position and answers. */
	static void pickPhoto(Activity post, int position) throws Exception {
		Intent intent = shadowOf(post).peekNextStartedActivityForResult().intent;
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), position);
		if (!picker.isFinishing()) {
			picker.findViewById(R.id.commit).performClick();
		}
		ImagePickTest.answer(post, picker);
	}

	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Posts of the shop, newest last, as many as asked; taken out again by the caller. */
	static List<JSONObject> addPosts(String ownerId, int count) {
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (int i = 1; i <= count; i++) {
			JSONObject post = (JSONObject) SERVER.store.find("shareOrders", "id", 1).clone();
			post.fluentPut("id", SERVER.store.nextId("shareOrders")).fluentPut("ownerID", ownerId).put("content", "晒单" + i);
			SERVER.store.list("shareOrders").add(post);
			added.add(post);
		}
		return added;
	}

	@Test
	public void showOffWallPagesOpensAPostAndTakesComments() throws Exception {
		List<JSONObject> extra = addPosts("2", 10);
		extra.addAll(addPosts("1", 3));
		try {
			Activity wall = host(WishSunFragment.class);
			View grid = wall.findViewById(R.id.pull_gridview);
			TestServer.waitFor(() -> rows(grid).getCount() == 10);
			assertEquals("晒单3", text(row(grid, 0), R.id.sun_info));
			int all = SERVER.store.list("shareOrders").size();
			pull(grid, true);
			TestServer.waitFor(() -> rows(grid).getCount() == all);
			View oldest = row(grid, all - 1);
			assertEquals("耳机音质很好", text(oldest, R.id.sun_info));
			assertEquals("阿花的店", text(oldest, R.id.header_title));

			// a post: its product and comments; an empty comment is refused
			GridView cells = ((PullToRefreshGridViewHeaderAndFooter) grid).getRefreshableView();
			cells.performItemClick(oldest, all, all);
			WishSunInfoActivity post = open(shadowOf(wall).getNextStartedActivity(), WishSunInfoActivity.class);
			int comments = SERVER.store.select("shareComments", "shareOrderID", "1").size();
			TestServer.waitFor(() -> text(post, R.id.product_name).equals("无线蓝牙耳机")
					&& countComments(post) == comments);
			assertEquals("￥129.00", text(post, R.id.product_price));
			assertEquals("耳机音质很好", text(post, R.id.sun_info));
			post.findViewById(R.id.btn_comment).performClick();
			GoodsContentTest.settle();
			assertEquals(comments, SERVER.store.select("shareComments", "shareOrderID", "1").size());
			((EditText) post.findViewById(R.id.et_comment)).setText("我也想买");
			post.findViewById(R.id.btn_comment).performClick();
			TestServer.waitFor(() -> countComments(post) == comments + 1);
			assertEquals("我也想买", SERVER.store.select("shareComments", "shareOrderID", "1").get(comments).getString("content"));

			// mine: a tap opens the post the cell shows
			((ViewGroup) cells.getAdapter().getView(0, null, cells)).findViewById(R.id.sun_btn).performClick();
			MyWishSunActivity mine = open(shadowOf(wall).getNextStartedActivity(), MyWishSunActivity.class);
			View myGrid = mine.findViewById(R.id.pull_gridview);
			int count = SERVER.store.select("shareOrders", "ownerID", "1").size();
			TestServer.waitFor(() -> rows(myGrid).getCount() == count + 1);
			assertEquals("晒单1", text(row(myGrid, 2), R.id.tv_wishsun_desc));
			GridView myCells = ((PullToRefreshGridViewHeaderAndFooter) myGrid).getRefreshableView();
			myCells.performItemClick(row(myGrid, 2), 2, 2);
			assertEquals(extra.get(10).getString("id"), shadowOf(mine).getNextStartedActivity().getStringExtra("weidain_xml"));

			GoodsContentTest.expireLogin();
			pull(myGrid, false);
			GoodsContentTest.waitForToast("获取晒单失败");
		} finally {
			SERVER.store.list("shareOrders").removeAll(extra);
		}
	}

	static int countComments(Activity post) {
		int count = 0;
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
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		assertEquals("请输入晒单总结", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_comment_all)).setText("很好用的耳机");
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		assertEquals("请选择晒单商品", ShadowToast.getTextOfLatestToast());

		// the product comes from my paid orders
		post.findViewById(R.id.btn_add_product).performClick();
		WishSunChooseProductActivity choose = open(shadowOf(post).getNextStartedActivity(), WishSunChooseProductActivity.class);
		View list = choose.findViewById(R.id.pull_ref_product_list);
		TestServer.waitFor(() -> rows(list).getCount() > 0);
		int line = -1;
		for (int i = 0; i < rows(list).getCount(); i++) {
			line = line < 0 && text(row(list, i), R.id.tv_num).equals("数量：1") && text(row(list, i), R.id.tv_title).equals("无线蓝牙耳机") ? i : line;
		}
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
		TestServer.waitFor(() -> post.findViewById(R.id.ll_imgs_2).getVisibility() == View.VISIBLE);
		((EditText) post.findViewById(R.id.et_comment_1)).setText("音质清楚");
		post.findViewById(R.id.btn_wish_sun_start).performClick();
		TestServer.waitFor(post::isFinishing);
		JSONObject made = SERVER.store.list("shareOrders").getJSONObject(posts);
		assertEquals("很好用的耳机", made.getString("content"));
		assertEquals("101", made.getString("productID"));
		assertEquals("1", made.getString("ownerID"));
		assertEquals(1, made.getJSONArray("images").size());
	}
}
