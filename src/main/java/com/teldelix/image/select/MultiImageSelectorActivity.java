/*
 * onCreate reads the extras, loads every album once and shows the first. Taps on the grid then add
 * or remove paths in mResult, and finishWithResult returns that list. The grid's adapter always
 * draws mAlbum, so switching album only swaps that field and refreshes. A photo object is shared
 * by the all-images album and its folder album, so its tick shows in both.
 */
package com.teldelix.image.select;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.bean.SelectAlbum;
import com.teldelix.bean.SelectPhoto;
import com.teldelix.util.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos from the device's images (MediaStore), album by album, or takes one with the camera.
 * Extras: show_camera, max_select_count, select_count_mode (0 = one photo, 1 = several),
 * default_list (paths already picked). Answers RESULT_OK with the paths in "select_result".
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the camera; onActivityResult ignores results that carry any other code.
	 */
	private static final int REQUEST_CAMERA = 100;
	private boolean mShowCamera;
	private int mMaxCount;
	private int mMode;
	/**
	 * Picked paths in the order they were picked; seeded from default_list and returned as they
	 * stand.
	 */
	private ArrayList<String> mResult = new ArrayList<String>();
	/**
	 * Index 0 is always the all-images album, followed by one album per folder.
	 */
	private List<SelectAlbum> mAlbums = new ArrayList<SelectAlbum>();
	/**
	 * The album the grid is showing; null only until the first showAlbum.
	 */
	private SelectAlbum mAlbum;
	private PhotoAdapter mPhotoAdapter = new PhotoAdapter();
	private TextView mCategory;
	private Button mCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		mContext = this;
		setToolBar("选择图片");
		Intent intent = getIntent();
		mShowCamera = intent.getBooleanExtra("show_camera", false);
		// With no extras, the defaults are up to 9 photos in multi-photo mode.
		mMaxCount = intent.getIntExtra("max_select_count", 9);
		mMode = intent.getIntExtra("select_count_mode", 1);
		ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
		if (defaults != null) {
			mResult.addAll(defaults);
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(mPhotoAdapter);
		grid.setOnItemClickListener(this);
		mCategory = (TextView) findViewById(R.id.category_btn);
		mCategory.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);
		// Only the multi-photo mode needs the done button; in mode 0 a tap on a photo finishes at
		// once.
		mCommit.setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
		loadAlbums();
		// Index 0 exists even when the device has no images, since loadAlbums adds the all-images
		// album unconditionally.
		showAlbum(mAlbums.get(0));
	}

	/** Reads the device's JPEG and PNG images, newest first: one album of all, then one per folder. */
	private void loadAlbums() {
		SelectAlbum all = new SelectAlbum();
		all.bucketName = "所有图片";
		all.imageList = new ArrayList<SelectPhoto>();
		Map<String, SelectAlbum> buckets = new LinkedHashMap<String, SelectAlbum>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor skips the loop and leaves only an empty all-images album.
		while (cursor != null && cursor.moveToNext()) {
			SelectPhoto photo = new SelectPhoto();
			photo.imageId = cursor.getString(0);
			photo.sourcePath = cursor.getString(1);
			photo.thumbnailPath = photo.sourcePath;
			photo.name = cursor.getString(2);
			// Ticks photos already in mResult, such as the default_list paths.
			photo.isSelected = mResult.contains(photo.sourcePath);
			all.imageList.add(photo);
			// Folders are keyed by display name. The LinkedHashMap keeps them in first-seen order,
			// which with the newest-first query is the order of each folder's newest image.
			SelectAlbum bucket = buckets.get(cursor.getString(3));
			if (bucket == null) {
				bucket = new SelectAlbum();
				bucket.bucketName = cursor.getString(3);
				bucket.imageList = new ArrayList<SelectPhoto>();
				buckets.put(bucket.bucketName, bucket);
			}
			bucket.imageList.add(photo);
		}
		if (cursor != null) {
			cursor.close();
		}
		mAlbums.add(all);
		mAlbums.addAll(buckets.values());
		for (SelectAlbum album : mAlbums) {
			album.count = album.imageList.size();
		}
	}

	private void showAlbum(SelectAlbum album) {
		// Clears the flag on the album shown before, so only one album is ever marked selected.
		if (mAlbum != null) {
			mAlbum.selected = false;
		}
		mAlbum = album;
		mAlbum.selected = true;
		mCategory.setText(album.bucketName);
		updateCommit();
		mPhotoAdapter.notifyDataSetChanged();
	}

	private void updateCommit() {
		// For example, 2 picked out of a maximum of 9 reads 完成(2/9).
		mCommit.setText("完成(" + mResult.size() + "/" + mMaxCount + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_btn:
			String[] names = new String[mAlbums.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = mAlbums.get(i).bucketName + "(" + mAlbums.get(i).count + ")";
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the row index; it matches mAlbums because the names were built in
					// that order.
					showAlbum(mAlbums.get(which));
				}
			}).show();
			break;
		case R.id.commit:
			finishWithResult();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectPhoto photo = (SelectPhoto) mPhotoAdapter.getItem(position);
		// In multi-photo mode, a new pick or a tap on the camera cell is refused once mResult
		// holds mMaxCount paths, but untapping a ticked photo is still allowed. For example, with
		// 9 of 9 picked, a ticked photo can be removed but no other can be added.
		if (mMode == 1 && (photo == null || !photo.isSelected) && mResult.size() >= mMaxCount) {
			showToast("最多选择" + mMaxCount + "张图片");
		} else if (photo == null) {
			// A null item is the camera cell.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (mMode == 0) {
			// Mode 0 keeps just this one path and returns it at once.
			mResult.clear();
			mResult.add(photo.sourcePath);
			finishWithResult();
		} else if (photo.isSelected) {
			photo.isSelected = false;
			mResult.remove(photo.sourcePath);
		} else {
			photo.isSelected = true;
			mResult.add(photo.sourcePath);
		}
		updateCommit();
		mPhotoAdapter.notifyDataSetChanged();
	}

	/** A photo from the camera is kept in the select folder and picked at once. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, or one returning no data, leaves the selection unchanged.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
		File file = new File(Contents.SELECT_TEMPORARY_PATH, System.currentTimeMillis() + ".jpg");
		// Creates the select folder if needed so the stream can be opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			showToast("保存照片失败");
			return;
		}
		// Mode 0 returns only the new photo; mode 1 adds it to those already picked and also
		// finishes.
		if (mMode == 0) {
			mResult.clear();
		}
		mResult.add(file.getAbsolutePath());
		finishWithResult();
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", mResult);
		setResult(RESULT_OK, data);
		finishWithAnim();
	}

	/** The camera cell (when shown), then the photos of the album shown. */
	private class PhotoAdapter extends BaseAdapter {
		/**
		 * 1 when the camera cell takes position 0, which shifts every photo down one place.
		 */
		private int offset() {
			return mShowCamera ? 1 : 0;
		}

		@Override
		public int getCount() {
			return mAlbum == null ? 0 : mAlbum.imageList.size() + offset();
		}

		@Override
		public Object getItem(int position) {
			// With the camera shown, position 0 gives null and position 3 gives the album's photo
			// at index 2.
			return position < offset() ? null : mAlbum.imageList.get(position - offset());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo);
			SelectPhoto photo = (SelectPhoto) getItem(position);
			if (photo == null) {
				mImageLoader.cancelDisplayTask(image);
				image.setImageResource(R.drawable.select_camera);
			} else {
				mImageLoader.displayImage("file://" + photo.thumbnailPath, image);
			}
			// Set on every bind because cells are reused and may carry a tick from another photo.
			convertView.findViewById(R.id.iv_check).setVisibility(
					photo != null && photo.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
