/*
 * Shows the user's shop backgrounds and then an add cell, keeping track of one chosen background.
 * Each background cell handles its own tap by storing its position in mChoose and refreshing, so
 * only that cell shows the tick. The add cell has its listener removed and is made unclickable, so
 * the list's item click handles it. getChooseId turns mChoose into the chosen background's id.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.StoreBackImag;
import com.teldelix.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 店铺背景: my backgrounds, the one tapped is chosen (getChooseId), then the "add" cell, which the
 * screen's item click handles.
 */
public class EditShopBgAdapter extends BaseAdapter {
	private Context mContext;
	private List<StoreBackImag> mList = new ArrayList<StoreBackImag>();
	/**
	 * -1 means no background is chosen.
	 */
	private int mChoose = -1;

	/** The backgrounds come with updateData. */
	public EditShopBgAdapter(Context context, JSONArray jsonArray) {
		// The jsonArray argument is not used; the list stays empty until updateData is called.
		mContext = context;
	}

	/**
	 * mChoose is kept across updates; an index past the new list's end reads as 0 in getChooseId.
	 */
	public void updateData(List<StoreBackImag> list) {
		mList = list;
	}

	/** The id of the chosen background; 0 when none is chosen. */
	public int getChooseId() {
		// For example, with 3 backgrounds and mChoose 1, this returns the number parsed from item
		// 1's id; with -1 or 3 it returns 0. An id that is not numeric throws
		// NumberFormatException.
		return mChoose < 0 || mChoose >= mList.size() ? 0 : Integer.parseInt(mList.get(mChoose).id);
	}

	@Override
	public int getCount() {
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Always null, even for background cells.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_editshop_bg, null);
		}
		ImageView ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
		View ivChoose = convertView.findViewById(R.id.iv_choose);
		if (position == mList.size()) {
			// Cancels any load still running for a recycled view, so a late image cannot replace
			// the add icon.
			ImageLoader.getInstance().cancelDisplayTask(ivBg);
			ivBg.setImageResource(R.drawable.editshop_add_bg);
			ivChoose.setVisibility(View.GONE);
			// A recycled background cell would otherwise keep its old listener.
			convertView.setOnClickListener(null);
			// Setting the listener to null does not clear clickable, so it is cleared explicitly;
			// this lets the tap reach the list's item click.
			convertView.setClickable(false);
			return convertView;
		}
		ImageLoader.getInstance().displayImage(mList.get(position).url, ivBg, UILApplication.setOptions());
		ivChoose.setVisibility(position == mChoose ? View.VISIBLE : View.GONE);
		// The cell handles the tap itself, so for background cells the list's item click is not
		// used.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured final position is the one stored, and mChoose is read by
				// getChooseId.
				mChoose = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
