/*
 * A grid of pictures built from a list of strings, followed by one add cell. Strings that start
 * with "http" load through DownloadImageFile; any other string is decoded as a local file through
 * PictureUtil.getSmallBitmap. The list is kept by reference, so changes to the caller's list show
 * after notifyDataSetChanged.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teldelix.R;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.PictureUtil;

import java.util.List;

/**
 * The photo wall's grid: one cell per picture (a web address or a local file), then the add cell.
 */
public class AddPicAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mFiles;

	public AddPicAdapter(Context context, List<String> files) {
		mContext = context;
		mFiles = files;
	}

	@Override
	public int getCount() {
		// One extra cell for the add cell; for example, 3 files give 4 cells, with positions 0 to
		// 2 as pictures and position 3 as the add cell.
		return mFiles.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so its position returns null.
		return position < mFiles.size() ? mFiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_pic, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.imageView1);
		if (position == mFiles.size()) {
			image.setImageResource(R.drawable.ic_add_pic);
		} else if (mFiles.get(position).startsWith("http")) {
			// startsWith("http") also matches "https" addresses; the tag holds the address being
			// loaded.
			image.setTag(mFiles.get(position));
			new DownloadImageFile().loadimage(null, mFiles.get(position), image);
		} else {
			// Any string that does not start with "http" is treated as a local file path.
			image.setImageBitmap(PictureUtil.getSmallBitmap(mFiles.get(position)));
		}
		return view;
	}
}
