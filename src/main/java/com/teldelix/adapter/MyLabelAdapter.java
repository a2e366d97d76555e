/*
 * Keeps the labels in the JSONArray it was given and edits that array in place. The edit flag
 * lives both in mEditable and in each label's "editable" value: setEditable rewrites every label
 * and redraws, and addNewLabel copies the current flag into the new label. getView shows the
 * delete mark from the label's own value, and tapping the mark removes that index from the array
 * and redraws.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的标签: my own labels {labelname, labeltype, editable}; in edit mode each shows a delete mark
 * that takes it off.
 */
public class MyLabelAdapter extends BaseAdapter {
	private static final String TAG = "MyLabelAdapter";
	private Context mContext;
	private JSONArray mJsonArray;
	private boolean mEditable = false;

	public MyLabelAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	/** The labels themselves: what the screen adds to them shows after notifyDataSetChanged. */
	public JSONArray getJsonLabels() {
		return mJsonArray;
	}

	public boolean getEditableState() {
		return mEditable;
	}

	public void openEditMyLabel() {
		setEditable(true);
	}

	public void closeEditMyLabel() {
		setEditable(false);
	}

	/** Adds a label picked from the server's labels. */
	public void addNewLabel(String labelname) {
		try {
			// labeltype is always 1 for labels added here. The flag is copied so that a label
			// added during editing also shows its delete mark.
			mJsonArray.put(new JSONObject().put("labelname", labelname).put("labeltype", 1).put("editable", mEditable));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		notifyDataSetChanged();
	}

	private void setEditable(boolean editable) {
		mEditable = editable;
		// Each label gets the flag because getView reads the label's own value, not mEditable.
		for (int i = 0; i < mJsonArray.length(); i++) {
			try {
				mJsonArray.getJSONObject(i).put("editable", editable);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_editshop_mylabel, null);
		}
		TextView tvLabelname = (TextView) convertView.findViewById(R.id.tv_labelname);
		View ivDelete = convertView.findViewById(R.id.iv_delete);
		JSONObject jo = mJsonArray.optJSONObject(position);
		tvLabelname.setText(jo.optString("labelname"));
		ivDelete.setVisibility(jo.optBoolean("editable") ? View.VISIBLE : View.GONE);
		// The click captures the position of this bind. After a removal, notifyDataSetChanged
		// rebinds the rows, so the rows after it get their new indexes.
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mJsonArray.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
