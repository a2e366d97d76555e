/*
 * Full-screen pager over a list of images, one zoomable fragment per entry. onCreate builds
 * imglist from the filelist extra plus each fileWebPath in the pathArray JSON, then opens the page
 * given by location. When opened with local set, a top bar lets the user delete the current page's
 * image after confirming. The adapter returns POSITION_NONE so that a deletion rebuilds the pages.
 * Back, the back bar and emptying the list all return RESULT_OK with the launching intent.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldelix.R;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.PictureUtil;
import com.teldelix.util.VpAux;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PreviewPicActivity extends BaseActivity {

	private ViewPager viewPager;
	private JSONArray path;
	private Intent intent;
	private int position, lastPositon;
	private List<String> imglist;
	/**
	 * Static so the static EnlargeFragment can read it; each onCreate overwrites it, so every open
	 * preview shares the latest value.
	 */
	private static boolean imgFromLocal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pic);
		intent = getIntent();
		imgFromLocal = intent.getBooleanExtra("local", false);
		initImages();
		if (imgFromLocal)
			initTopBar();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(fragmentPagerAdp);
		viewPager.setCurrentItem(position);
		// lastPositon tracks the page on screen, and the delete handler removes that index from
		// imglist.
		lastPositon = position;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if (index != lastPositon) {
					lastPositon = index;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, intent);
		finish();
	}

	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
		@Override
		public int getCount() {
			// The page count follows imglist directly, so removing an entry and notifying shrinks
			// the pager.
			return imglist.size();
		}

		@Override
		public Fragment getItem(int index) {
			return EnlargeFragment.newInstance(imglist.get(index));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every fragment on
			// notifyDataSetChanged, so pages after a deleted one shift down by one.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView(viewPager);
		}
	};

	private void initTopBar() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.ll_right_delete).setOnClickListener(this);
	}

	private void initImages() {
		String pathArray = intent.getStringExtra("pathArray");
		String location = intent.getStringExtra("location");
		try {
			path = new JSONArray(pathArray);
			// Entries from filelist come first and the web paths are appended after them. For
			// example, filelist [a, b] and one pathArray entry c give [a, b, c], and location "2"
			// opens c.
			imglist = intent.getStringArrayListExtra("filelist");
			if (imglist == null)
				imglist = new ArrayList<>();
			// location is a page index into the combined list, not into pathArray alone.
			position = Integer.parseInt(location);
			for (int i = 0; i < path.length(); i++) {
				String filepath = path.getJSONObject(i).getString("fileWebPath");
				imglist.add(filepath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back :
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.ll_right_delete :
			case R.id.tv_right_delete :
				final CommonDialog lmDialog = new CommonDialog(this);
				lmDialog.setSecondLineContentVisi(View.GONE);// 隐藏第二行提示内容
				lmDialog.setFirstLineContent(getString(R.string.common_delete_pic));
				lmDialog.setNegativeBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消
						lmDialog.dismiss();
					}
				});
				lmDialog.setPositiveBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定，删除当前图片
						Log.i("picdebug", "lastposition:" + lastPositon);
						// Deleting the last remaining image finishes the screen at once; otherwise
						// the dialog closes and the pager rebuilds without that entry.
						imglist.remove(lastPositon);
						if (imglist.size() == 0) {
							setResult(RESULT_OK, intent);
							finish();
						} else {
							lmDialog.dismiss();
							fragmentPagerAdp.notifyDataSetChanged();
						}
					}
				});
				lmDialog.show();
				break;
		}
	}

	public static class EnlargeFragment extends Fragment {
		public static EnlargeFragment newInstance(String imgUrl) {
			EnlargeFragment fragment = new EnlargeFragment();

			Bundle bundle = new Bundle();
			bundle.putString("url", imgUrl);
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ZoomableImageView img = new ZoomableImageView(getActivity());
			String imageUrl = getArguments().getString("url");
			boolean fromLocal = imgFromLocal && !imageUrl.contains("http://");
			if (fromLocal) {
				Bitmap bitmap = getLoacalBitmap(imageUrl);
				img.setImageBitmap(bitmap);
			} else {
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				downloadImageFile.reflash_tag = false;
				img.setTag(imageUrl);
				downloadImageFile.loadimage(null, imageUrl, img);
			}
			return img;
		}

		/**
		 * Gets a reduced bitmap from PictureUtil, compresses it to JPEG at quality 60 and decodes
		 * that back, so the shown image carries JPEG loss.
		 */
		public static Bitmap getLoacalBitmap(String url) {
			Bitmap bm = PictureUtil.getSmallBitmap(url);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			return Bytes2Bimap(baos.toByteArray());
		}

		public static Bitmap Bytes2Bimap(byte[] b) {
			// An empty byte array yields null rather than a decode attempt.
			return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;
		}
	}
}
