/*
 * Tests the multi-image picker and the post screen's photo grid. Media answers content queries
 * from a static row list, so putPhotos can write three small PNGs to the cache directory and list
 * them as the device's images. openPicker taps the last cell of the post's grid and builds the
 * picker from the started intent, and answer hands the picker's result back. GoodsContentTest uses
 * these helpers too. The tests cover album filtering, the count and the limit of three, reopening
 * with earlier picks checked, removal by long press, single mode and the camera cell.
 */
package com.teldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.teldelix.activity.ActAlbum;
import com.teldelix.activity.ActSendExper;
import com.teldelix.image.select.MultiImageSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking photos from the device's images, as the post screens do. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

	/** The device's images as MediaStore answers them: id, path, name, folder (newest first). */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared by every query: a query copies all rows in insertion order, whatever
		 * uri, selection or sort it asks for.
		 */
		static final List<Object[]> ROWS = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor takes the caller's projection as its columns, and addRow throws when a
			// row's length differs, so each query must ask for exactly four columns in the order
			// id, path, name, folder.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations do nothing; the picker only queries.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts three small photos on the device: two in Camera, one in Download. */
	static List<String> putPhotos() throws Exception {
		// Registers Media under the "media" authority, which MediaStore uris use, and clears
		// earlier rows so each call lists just these three photos.
		Robolectric.setupContentProvider(Media.class, "media");
		Media.ROWS.clear();
		List<String> paths = new ArrayList<String>();
		String[][] photos = { { "a.png", "Camera" }, { "b.png", "Camera" }, { "c.png", "Download" } };
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos");
		dir.mkdirs();
		for (int i = 0; i < photos.length; i++) {
			File file = new File(dir, photos[i][0]);
			// Each file is a real 40 by 30 PNG, so image decoding and uploads have data; ids run
			// 1, 2 and 3.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
			Media.ROWS.add(new Object[] { i + 1, file.getAbsolutePath(), photos[i][0], photos[i][1] });
			paths.add(file.getAbsolutePath());
		}
		// Paths come back in the same order as the rows: a.png, b.png, c.png.
		return paths;
	}

	/** Taps a grid cell as a finger would. */
	static void tap(GridView grid, int position) {
		// Builds a fresh cell view and passes the position as both position and id, as the grid
		// would after a touch.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Taps the post screen's "add photos" cell and opens the picker it asks for. */
	static MultiImageSelectorActivity openPicker(Activity post) {
		GridView grid = (GridView) post.findViewById(R.id.select_grid);
		// The add-photos cell is the last one, so the index follows the grid's current count.
		tap(grid, grid.getAdapter().getCount() - 1);
		Intent intent = shadowOf(post).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
	}

	/** Hands the picker's answer back to the screen that asked. */
	static void answer(Activity post, MultiImageSelectorActivity picker) {
		// The picker must already be finishing with its result; that result is delivered against
		// the intent the post screen started for a result.
		assertTrue(picker.isFinishing());
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static ActSendExper openPost() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Product 103 is used only as the post screen's target here.
		return GoodsContentTest.open(ActSendExper.class, "103");
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	@Test
	public void picksPhotosFromAnAlbumForAPost() throws Exception {
		List<String> paths = putPhotos();
		ActSendExper post = openPost();
		MultiImageSelectorActivity picker = openPicker(post);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		TextView album = (TextView) picker.findViewById(R.id.category_btn);
		assertEquals("所有图片", album.getText().toString());
		// All images: the grid has one cell more than the three photos.
		assertEquals(4, grid.getAdapter().getCount());
		album.performClick();
		AlertDialog albums = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The album list shows each folder with its count, after the all-images entry; item 1
		// switches to Camera.
		assertEquals(Arrays.asList("所有图片(3)", "Camera(2)", "Download(1)"), itemsOf(albums));
		shadowOf(albums).clickOnItem(1);
		assertEquals("Camera", album.getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		tap(grid, 2);
		tap(grid, 1);
		// The commit button shows picks against the limit: two of three.
		assertEquals("完成(2/3)", commitText(picker));
		picker.findViewById(R.id.commit).performClick();
		answer(post, picker);

		GridView picked = (GridView) post.findViewById(R.id.select_grid);
		// Two picked photos plus the add cell make three cells.
		assertEquals(3, picked.getAdapter().getCount());
		tap(picked, 1);
		Intent show = shadowOf(post).getNextStartedActivity();
		// The viewer gets the picked paths in this order, and opening it at position 1 titles it
		// "2/2".
		assertEquals(Arrays.asList(paths.get(1), paths.get(0)), show.getStringArrayListExtra("image_list"));
		ActAlbum viewer = Robolectric.buildActivity(ActAlbum.class, show).setup().get();
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title_txt)).getText().toString());
	}

	static List<String> itemsOf(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	static String commitText(Activity picker) {
		return ((TextView) picker.findViewById(R.id.commit)).getText().toString();
	}

	@Test
	public void pickerKeepsToTheLimitTheModeAndTheCamera() throws Exception {
		List<String> paths = putPhotos();
		ActSendExper post = openPost();
		MultiImageSelectorActivity picker = openPicker(post);
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		tap(grid, 1);
		tap(grid, 2);
		// A second tap on the same cell clears that pick, so one of three is left.
		tap(grid, 2);
		assertEquals("完成(1/3)", commitText(picker));
		picker.findViewById(R.id.commit).performClick();
		answer(post, picker);

		// picked photos come back checked; a fourth one is refused
		picker = openPicker(post);
		grid = (GridView) picker.findViewById(R.id.grid);
		// Photos picked before come back checked when the picker reopens.
		assertEquals(android.view.View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_check).getVisibility());
		tap(grid, 2);
		tap(grid, 3);
		assertEquals("完成(3/3)", commitText(picker));
		tap(grid, 0);
		// At three picks any further pick is refused with the limit toast.
		assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.commit).performClick();
		answer(post, picker);
		GridView picked = (GridView) post.findViewById(R.id.select_grid);
		assertEquals(3, picked.getAdapter().getCount());

		// a long press removes a picked photo
		picked.getOnItemLongClickListener().onItemLongClick(picked, picked.getAdapter().getView(0, null, picked), 0, 0);
		AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该文件吗？", shadowOf(remove).getMessage().toString());
		// In this dialog the negative button removes the file; idling the main looper runs the
		// posted update. The grid stays at 3 cells because two photos and the add cell replace
		// three photos, and mItems keeps paths 1 and 2.
		remove.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, picked.getAdapter().getCount());
		assertEquals(Arrays.asList(paths.get(1), paths.get(2)), post.mItems);

		// one photo only: a tap answers at once
		Intent single = new Intent(post, MultiImageSelectorActivity.class).putExtra("select_count_mode", 0);
		MultiImageSelectorActivity one = Robolectric.buildActivity(MultiImageSelectorActivity.class, single).setup().get();
		tap((GridView) one.findViewById(R.id.grid), 2);
		assertTrue(one.isFinishing());
		assertEquals(Arrays.asList(paths.get(2)), shadowOf(one).getResultIntent().getStringArrayListExtra("select_result"));

		// the camera cell: the photo taken is kept and picked
		Intent camera = new Intent(post, MultiImageSelectorActivity.class).putExtra("show_camera", true);
		MultiImageSelectorActivity shot = Robolectric.buildActivity(MultiImageSelectorActivity.class, camera).setup().get();
		tap((GridView) shot.findViewById(R.id.grid), 0);
		Intent capture = shadowOf(shot).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture result carries a bitmap in "data"; the picker saves it under
		// SELECT_TEMPORARY_PATH and returns that non-empty file as its only pick.
		shadowOf(shot).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertTrue(shot.isFinishing());
		String taken = shadowOf(shot).getResultIntent().getStringArrayListExtra("select_result").get(0);
		assertTrue(taken.startsWith(com.teldelix.util.Contents.SELECT_TEMPORARY_PATH) && new File(taken).length() > 0);
	}
}
