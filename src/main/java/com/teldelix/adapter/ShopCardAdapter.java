/*
 * Lists card objects from a caller-supplied list, showing card number, balance and either an
 * expiry time or a status. Each row is styled from the card's "valid" field and its balance. The
 * list is shared with the caller: clear empties it and refreshes the list view, while add only
 * appends, so the caller has to call notifyDataSetChanged after adding. getView recycles rows
 * through a ViewHolder kept in the view's tag.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelix.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopCardAdapter extends BaseAdapter {
	private Context mContext;
	private List<JSONObject> mItems;


	public ShopCardAdapter(Context context, List<JSONObject> itemlist) {
		mContext = context;
		// Stored by reference, so the caller's later changes to the list also change what the
		// adapter shows.
		mItems = itemlist;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void add(JSONObject json) {
		// No refresh happens here; added rows show only after notifyDataSetChanged.
		mItems.add(json);
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_shopcard_item, null);
			holder = new ViewHolder();

			holder.mCardNum = (TextView) convertView
					.findViewById(R.id.card_num);
			holder.mAmount = (TextView) convertView
					.findViewById(R.id.amount);
			holder.mValid = (TextView) convertView
					.findViewById(R.id.valid);
			holder.mCardView = (RelativeLayout) convertView
					.findViewById(R.id.card_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = mItems.get(position);
		if (json != null) {
			try {
				holder.mCardNum.setText(mContext.getString(R.string.card_number) + json.getString("cardid"));
				holder.mAmount.setText(json.getString("balance") + mContext.getString(R.string.order_info_price_unit));
				// Each branch below sets the status text, both text colours and the background, so
				// a recycled row never keeps another card's styling.
				String valid = json.getString("valid");
				
				if (valid.equals("2")){ // frozen card
					holder.mValid.setText(R.string.card_freeze);
					holder.mAmount.setTextColor(mContext.getResources().getColor(
							R.color.default_text_description));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(
							R.color.default_text_description));
					holder.mCardView.setBackgroundResource(R.color.white);
				}else if((valid.equals("1"))&&(Double.parseDouble(json.getString("balance")) >= 0.01)){
					holder.mValid.setText(json.getString("exptime"));
					holder.mAmount.setTextColor(mContext.getResources().getColor(
							R.color.yellow));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(
							R.color.white));
					holder.mCardView.setBackgroundResource(R.drawable.bg_card);
				}else{
					holder.mValid.setText(R.string.card_invalid);
					holder.mAmount.setTextColor(mContext.getResources().getColor(
							R.color.default_text_description));
					holder.mCardNum.setTextColor(mContext.getResources().getColor(
							R.color.default_text_description));
					holder.mCardView.setBackgroundResource(R.color.white);
				}
				
			} catch (JSONException e) {
				// A missing key stops binding midway; fields already set keep their new values and
				// the rest keep the recycled row's old ones.
				e.printStackTrace();
			}
		}

		return convertView;

	}

	private static class ViewHolder {
		TextView mCardNum;
		TextView mAmount;
		TextView mValid;
		RelativeLayout mCardView;
	}

}
