/*
 * Shows label names taken from "BookName" in a JSONArray and passes the tapped label's name to
 * EditshopActivity.putSelectSystemLabel. The adapter is also the click listener: each label view
 * carries its row position as a tag, and onClick uses it to reread the name from the array. The
 * context must be an EditshopActivity, and the array must be non-null for getCount.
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
import com.teldelix.activity.EditshopActivity;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLabelAdapter extends BaseAdapter implements View.OnClickListener
{
	private static final String TAG = "ServerLabelAdapter";
	private Context mContext;
	private JSONArray mJsonArray;

	/**
	 * Swaps the array without calling notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void updateData(JSONArray listboBookMarks)
	{
		this.mJsonArray = listboBookMarks;
	}

	public ServerLabelAdapter(Context context, JSONArray jsonArray)
	{
		mContext = context;
		mJsonArray = jsonArray;
	}
	
	@Override
	public int getCount()
	{
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tvlabelname;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_editshop_serverlabel, null);
			tvlabelname = (TextView) convertView.findViewById(R.id.tv_labelname);
			TypefaceHelper.getInstance().setTypeface(tvlabelname, TypefaceHelper.FONT_BOLD);
			// The root's tag is the TextView itself, while the row position goes on the TextView's
			// own tag.
			convertView.setTag(tvlabelname );
		}
		else
		{
			tvlabelname = (TextView) convertView.getTag();
		}
		try
		{
			JSONObject jo = mJsonArray.getJSONObject(position);
			// The position is refreshed on every bind so that a recycled view reports the row it
			// now shows.
			tvlabelname.setTag(position);
			tvlabelname.setOnClickListener(this);
			tvlabelname.setText(jo.getString("BookName"));
		} 
		catch (JSONException e)
		{
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	@Override
	public void onClick(View v) 
	{
		// Only views tagged in getView reach here, and their tag always holds an Integer position.
		int position = (Integer)v.getTag();
		switch (v.getId()) 
		{
		case R.id.tv_labelname:
			try 
			{
				// Rereads from the current array, so after updateData without a redraw the name
				// comes from the new array at that index.
				String labelname = mJsonArray.getJSONObject(position).getString("BookName");
				((EditshopActivity)mContext).putSelectSystemLabel(labelname);
			}
			catch (JSONException e) 
			{
				Log.e(TAG, e.toString());
			}
			break;

		default:
			break;
		}
	}
}
