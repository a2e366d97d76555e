/*
 * Exercises a product's comment list, experience posts and questions through real activities, with
 * requests answered from the stub server's store. Helpers open a screen with the id and preview
 * extras and read the unwrapped adapter of a pull-to-refresh list. They fire the list's refresh
 * listener directly through reflection. expireLogin breaks the login with a wrong saved password
 * and an expired token. Tests seed or read the store's productComments and productFaqs lists to
 * check paging, tab counts, validation toasts and what a post saved, and they reuse
 * ImagePickTest's helpers for photos.
 */
package com.teldelix;

import static com.teldelix.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.activity.ActConsulting;
import com.teldelix.activity.ActExperience;
import com.teldelix.activity.ActSendExper;
import com.teldelix.activity.GoodsCommentActivity;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.stub.StubServer;
import com.teldelix.ui.widget.MultiLineRadioGroup;
import com.teldelix.ui.widget.NumberProgressBar;
import com.teldelix.ui.widget.RatingBarView;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's comments, experience posts and questions, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class GoodsContentTest {
	static final StubServer SERVER = TestServer.SERVER;

	@Before
	public void login() throws Exception {
		// Every test starts logged in; tests that break the login call this again to recover.
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	/** Opens a product screen as the goods detail does: the product's id and its JSON. */
	static <T extends Activity> T open(Class<T> screen, String productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("id", productId);
		// The preview JSON is built by hand with a fixed name and an empty image; only Id follows
		// the argument.
		intent.putExtra("preview", "{\"Id\":\"" + productId + "\",\"ProductName\":\"保温杯\",\"CateId\":\"5\",\"Image_300_300\":\"\"}");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The rows of a pulled list, less the pull-to-refresh header and footer. */
	static ListAdapter rows(View list) {
		ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		// The refreshable ListView wraps its adapter in a HeaderViewListAdapter for the library's
		// header and footer, so counts are taken from the wrapped adapter to count data rows only;
		// an unwrapped adapter is returned as is.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View row(View list, int position) {
		// Builds a fresh view for the position with no convertView, so the text read is what the
		// adapter binds now, not a recycled row.
		return rows(list).getView(position, null, (ListView) ((PullToRefreshListView) list).getRefreshableView());
	}

	/** What a drag past the list's end (up) or its start (down) starts. */
	@SuppressWarnings("unchecked")
	static void pull(View list, boolean up) throws Exception {
		// The listener sits in a private field of PullToRefreshBase, so it is read by reflection
		// and called directly, skipping touch events and animation; this depends on the library
		// keeping the field name mOnRefreshListener2.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
		if (up) {
			listener.onPullUpToRefresh((PullToRefreshListView) list);
		} else {
			listener.onPullDownToRefresh((PullToRefreshListView) list);
		}
	}

	/** The token expires and the saved password no longer logs in, so the stand-in answers 1009. */
	static void expireLogin() {
		// The key is used exactly as written, with its leading space; both values stay broken
		// until login() runs again.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putStringValue(" password", "wrong");
		Contents.TOKEN = "expired";
	}

	static void waitForToast(String text) throws Exception {
		// Polls until the latest toast has exactly this text; an earlier toast with the same text
		// also satisfies it.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void addComments(String productId, int count) {
		for (int i = 1; i <= count; i++) {
			// Each copy is cloned from product 101's comment, so it keeps that comment's other
			// fields; only productid and the numbered content change. For count 21 the contents
			// run from 第1条评价 to 第21条评价.
			JSONObject comment = (JSONObject) SERVER.store.find("productComments", "productid", "101").clone();
			comment.put("productid", productId);
			comment.put("content", "第" + i + "条评价");
			SERVER.store.list("productComments").add(comment);
		}
	}

	@Test
	public void commentPagesAfterRefreshFailureAndNone() throws Exception {
		addComments("202", 21);
		View list = open(GoodsCommentActivity.class, "202").findViewById(R.id.pull_ref_goods_comment);
		// 21 comments arrive as a first page of 20, leaving the 21st for the next pull.
		TestServer.waitFor(() -> rows(list).getCount() == 20);
		assertEquals("第1条评价", text(row(list, 0), R.id.tv_comment));
		assertEquals("5", text(row(list, 0), R.id.tv_total_rate));
		// a failed page is asked for again by the next pull
		expireLogin();
		pull(list, true);
		// With the login broken the page request fails; after things go quiet the rows are still
		// the first 20.
		TestServer.quiet();
		assertEquals(20, rows(list).getCount());
		login();
		// The same pull, now logged in, asks for page 2 again and appends the 21st comment.
		pull(list, true);
		TestServer.waitFor(() -> rows(list).getCount() == 21);
		assertEquals("第21条评价", text(row(list, 20), R.id.tv_comment));
		// pulling down starts again from page 1
		pull(list, false);
		// A pull down reloads page 1 and replaces the list, so the count drops back from 21 to 20.
		TestServer.waitFor(() -> rows(list).getCount() == 20);

		View none = open(GoodsCommentActivity.class, "999").findViewById(R.id.pull_ref_goods_comment);
		// A product with no comments still gets one row, the placeholder that holds
		// tv_goods_comment_null.
		TestServer.waitFor(() -> row(none, 0).findViewById(R.id.tv_goods_comment_null) != null);
		assertEquals(1, rows(none).getCount());
	}

	/** The list of one comment-type tab of the experience screen (tags as ActExperience adds them). */
	static View tabList(ActExperience screen, String tag) {
		// The tag finds the tab's fragment, and the list sits inside that fragment's view.
		return screen.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pull_refresh_list);
	}

	/** Fills the post form: the tags at the given positions, the stars and the text. */
	static void fill(ActSendExper post, int stars, String content, int... tags) throws Exception {
		MultiLineRadioGroup group = (MultiLineRadioGroup) post.findViewById(R.id.calling);
		// The tag buttons come from the network, so the form waits for all three before clicking
		// any; clicks add to what is already selected.
		TestServer.waitFor(() -> group.getChildCount() == 3);
		for (int tag : tags) {
			group.getChildAt(tag).performClick();
		}
		// Zero stars clicks nothing, leaving the rating unset; stars 4 clicks child 3 of the
		// rating bar.
		if (stars > 0) {
			((RatingBarView) post.findViewById(R.id.rating_bar)).getChildAt(stars - 1).performClick();
		}
		((EditText) post.findViewById(R.id.exper_content)).setText(content);
	}

	@Test
	public void readsExperiencePostsByTypeAndPostsOneWithPhotos() throws Exception {
		ActExperience read = open(ActExperience.class, "101");
		// Product 101 starts with two posts; each tab label shows its count on a second line.
		TestServer.waitFor(() -> text(read.getWindow().getDecorView(), R.id.tab_all).equals("全部\n(2)"));
		assertEquals("喜欢\n(1)", text(read.getWindow().getDecorView(), R.id.tab_like));
		assertEquals("不喜欢\n(0)", text(read.getWindow().getDecorView(), R.id.tab_nolike));
		assertEquals("100%", text(read.getWindow().getDecorView(), R.id.satisfied));
		assertEquals(50, ((NumberProgressBar) read.findViewById(R.id.like_bar)).getProgress());
		// Tags are used as they stand: "notpaid" holds the two posts of the all tab and "ship" the
		// one shown after tab_generally is clicked.
		TestServer.waitFor(() -> rows(tabList(read, "notpaid")).getCount() == 2);
		read.findViewById(R.id.tab_generally).performClick();
		TestServer.waitFor(() -> rows(tabList(read, "ship")).getCount() == 1);
		assertEquals("一般般，价格偏贵", text(row(tabList(read, "ship"), 0), R.id.tv_content));

		// The photos must be listed before the picker opens, because the picker reads them when it
		// starts.
		List<String> photos = ImagePickTest.putPhotos();
		ActExperience experience = open(ActExperience.class, "102");
		TestServer.waitFor(() -> text(experience.getWindow().getDecorView(), R.id.tab_all).equals("全部\n(0)"));
		experience.findViewById(R.id.action_btn).performClick();
		Intent write = shadowOf(experience).getNextStartedActivity();
		// Robolectric only records the started intent, so the post screen is built from it by
		// hand.
		ActSendExper post = Robolectric.buildActivity(ActSendExper.class, write).setup().get();
		fill(post, 4, "保温效果很好", 0, 2);
		MultiImageSelectorActivity picker = ImagePickTest.openPicker(post);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		ImagePickTest.tap(grid, 1);
		ImagePickTest.tap(grid, 3);
		picker.findViewById(R.id.commit).performClick();
		// The picker has finished with its result; answer delivers it to the post screen before
		// submitting.
		ImagePickTest.answer(post, picker);
		post.findViewById(R.id.submit).performClick();
		waitForToast("发布成功");
		assertTrue(post.isFinishing());

		com.alibaba.fastjson.JSONObject saved = SERVER.store.find("productFaqs", "articleid", "102");
		// Tag positions 0 and 2 from fill are saved as "1,3", and the 4 stars as score 4.
		assertEquals("1,3", saved.getString("tags"));
		assertEquals(4, saved.getIntValue("score"));
		String[] images = saved.getString("images").split(",");
		assertEquals(2, images.length);
		for (String image : images) {
			// Each saved name, appended to PIC_URL_HTTP, must serve at least one byte, so both
			// uploads really reached the server.
			try (InputStream in = new URL(Contents.PIC_URL_HTTP + image).openStream()) {
				assertTrue(in.read() >= 0);
			}
		}
		ActExperience listed = open(ActExperience.class, "102");
		TestServer.waitFor(() -> rows(tabList(listed, "notpaid")).getCount() == 1);
		View item = row(tabList(listed, "notpaid"), 0);
		assertEquals("保温效果很好", text(item, R.id.tv_content));
		assertEquals("质量好,物流快", text(item, R.id.tv_tags));
		// Two photos show image slots 1 and 2; slot 3 stays gone.
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_img2).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.iv_img3).getVisibility());
		assertEquals("喜欢\n(1)", text(listed.getWindow().getDecorView(), R.id.tab_like));
	}

	@Test
	public void experienceListEndsAndFailsOnItsFirstPage() throws Exception {
		ActExperience read = open(ActExperience.class, "101");
		View all = tabList(read, "notpaid");
		TestServer.waitFor(() -> rows(all).getCount() == 2);
		// Product 101 has only two posts, so a pull up adds nothing.
		pull(all, true);
		TestServer.quiet();
		assertEquals(2, rows(all).getCount());
		expireLogin();
		pull(all, true);
		// With the login broken, a failed page request still ends in the no-more-data toast, and
		// the rows already shown stay.
		waitForToast("已无更多数据！");
		assertEquals(2, rows(all).getCount());
	}

	@Test
	public void postingIsRefusedWithoutTagTextOrStarsAndGoesOnWithoutFailedPhotos() throws Exception {
		ActSendExper post = open(ActSendExper.class, "104");
		fill(post, 0, "");
		// Checks run in order: a tag first, then non-blank text, then stars; each refusal shows
		// its own toast.
		post.findViewById(R.id.submit).performClick();
		assertEquals("请选择一个标签！", ShadowToast.getTextOfLatestToast());
		// Text of spaces only counts as empty.
		fill(post, 0, "   ", 1);
		post.findViewById(R.id.submit).performClick();
		assertEquals("请输入心得内容！", ShadowToast.getTextOfLatestToast());
		fill(post, 0, "还行");
		post.findViewById(R.id.submit).performClick();
		assertEquals("评价等级需大于零！", ShadowToast.getTextOfLatestToast());
		// None of the refused submits reached the store.
		assertNull(SERVER.store.find("productFaqs", "articleid", "104"));

		// a picked photo whose file is gone: the post may go out without photos
		fill(post, 2, "还行");
		// The third file is deleted after it is listed, so the provider still offers it but its
		// upload fails.
		new File(ImagePickTest.putPhotos().get(2)).delete();
		MultiImageSelectorActivity picker = ImagePickTest.openPicker(post);
		ImagePickTest.tap((GridView) picker.findViewById(R.id.grid), 3);
		picker.findViewById(R.id.commit).performClick();
		ImagePickTest.answer(post, picker);
		post.findViewById(R.id.submit).performClick();
		// The upload runs in the background, so the test waits until the question dialog is
		// showing.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传图片失败，是否继续发布心得？", shadowOf(ask).getMessage().toString());
		// In this dialog the negative button goes on with the post, which is then saved with an
		// empty images field.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("发布成功");
		assertEquals("", SERVER.store.find("productFaqs", "articleid", "104").getString("images"));

		ActSendExper again = open(ActSendExper.class, "105");
		fill(again, 5, "很好", 0);
		expireLogin();
		again.findViewById(R.id.submit).performClick();
		// A post with a broken login shows the server's 1009 text, and the screen stays open with
		// its input.
		waitForToast("登录已过期，请重新登录 1009");
		assertFalse(again.isFinishing());
	}

	@Test
	public void asksAQuestionAndSeesItInTheQuestionList() throws Exception {
		ActConsulting ask = open(ActConsulting.class, "101");
		((EditText) ask.findViewById(R.id.content)).setText("可以开发票吗？");
		ask.findViewById(R.id.btn_common).performClick();
		waitForToast("发布成功");
		// A successful question finishes the screen.
		assertTrue(ask.isFinishing());

		// The question list is read straight from the server: product 101, type 2, page 1 of size
		// 10.
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("articleid", "101");
		form.put("type", "2");
		form.put("pageindex", "1");
		form.put("pagesize", "10");
		JSONArray questions = new org.json.JSONObject(HttpUtil.getHttp("/ProductServer/Product/GetFaqListByArticleId", form))
				.getJSONArray("Data");
		// The new question comes back first, ahead of the one already stored.
		assertEquals("可以开发票吗？", questions.getJSONObject(0).getString("question"));
		assertEquals("有其他颜色吗？", questions.getJSONObject(1).getString("question"));
	}

	@Test
	public void emptyQuestionIsRefusedAndAFailedOneStays() throws Exception {
		ActConsulting ask = open(ActConsulting.class, "106");
		EditText content = (EditText) ask.findViewById(R.id.content);
		content.setText("  ");
		ask.findViewById(R.id.btn_common).performClick();
		// A question of spaces only is refused before any request, so the store has no entry for
		// 106.
		assertEquals("请输入咨询内容！", ShadowToast.getTextOfLatestToast());
		assertNull(SERVER.store.find("productFaqs", "articleid", "106"));

		content.setText("什么时候发货？");
		expireLogin();
		ask.findViewById(R.id.btn_common).performClick();
		waitForToast("登录已过期，请重新登录 1009");
		assertFalse(ask.isFinishing());
		// After a failed send, the typed question is still in the box.
		assertEquals("什么时候发货？", content.getText().toString());
	}
}
