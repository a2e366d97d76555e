/*
 * Lists the bound bank cards from a JSONArray, reusing row views and setting all four text fields
 * on every bind. setData only swaps the array, so callers must notify the adapter themselves.
 * Missing keys show as empty text, because every field is read with optString.
 */
package com.teldelix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bound bank cards (GainBindBankList's Data): bank, the card's last four digits, holder and
 * the bank's region.
 */
public class BindBankcardAdapter extends BaseAdapter {
	private BaseActivity activity;
	private JSONArray value;

	public BindBankcardAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		value = val;
	}

	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setData(JSONArray val) {
		value = val;
	}

	@Override
	public int getCount() {
		return value.length();
	}

	@Override
	public Object getItem(int position) {
		return value.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused; every text view is rewritten below, so no old card's data remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bindcard, null);
		}
		JSONObject card = value.optJSONObject(position);
		// Only the last four characters are shown: "12345678" gives "5678", while a shorter value
		// such as "123" gives max(0, -1) = 0 and is shown whole.
		String number = card.optString("bankCardcode");
		((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(card.optString("bankName"));
		((TextView) convertView.findViewById(R.id.tv_card_number)).setText(activity.getString(R.string.bankcard_tail,
				number.substring(Math.max(0, number.length() - 4))));
		((TextView) convertView.findViewById(R.id.tv_card_holder)).setText(card.optString("accountholder"));
		((TextView) convertView.findViewById(R.id.tv_card_area)).setText(card.optString("province") + " "
				+ card.optString("city") + " " + card.optString("Area") + " " + card.optString("bankSubbranch"));
		return convertView;
	}
}
