/*
 * Binds a JSON array of stored-value cards to list rows, one card object per row. getView reuses
 * each row's views through an ItemView holder kept in the view tag. It then gives the row one of
 * four looks: already used (its id appears in CARD_USED), frozen, usable or invalid. Only a usable
 * card gets its JSON object set as the button's tag and the hosting activity as its click
 * listener, so the activity reads the chosen card from the clicked view. The array, activity and
 * used-id string are all supplied once, through the constructor.
 */
package com.teldelix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardAdapter extends BaseAdapter {
    public JSONArray value;
    public BaseActivity activity;
    /**
     * Card ids, each followed by "_" (as the confirm screens pass them). A card counts as used
     * only when its id equals one of the entries. For example, id "12" does not match "123_456_".
     */
    public String CARD_USED = "";

    /**
     * Stores the references as given; the array is read again on every getView call, so changes to
     * it appear once the list is refreshed.
     */
    public CardAdapter(BaseActivity act, JSONArray val, String card) {
        activity = act;
        value = val;
        CARD_USED = card;
    }

    @Override
    public int getCount() {
        return value.length();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; code that needs a card reads it from the tag set on the
        // use button.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ItemView itemView;
            if (convertView == null) {
                itemView = new ItemView();
                // Fonts are set only here, on first inflation, because a recycled row already
                // carries them.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_card, null);

                itemView.ll_card = (LinearLayout) convertView.findViewById(R.id.ll_card);
                itemView.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                itemView.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                itemView.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                itemView.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
                FontUtil.setFont(itemView.tv_number, activity, "fonts/xiyuan.ttf");
                FontUtil.setFont(itemView.tv_amount, activity, "fonts/zhunyuan.ttf");
                FontUtil.setFont(itemView.tv_tip, activity, "fonts/xiyuan.ttf");
                FontUtil.setFont(itemView.tv_time, activity, "fonts/xiyuan.ttf");
                FontUtil.setFont(itemView.tv_use, activity, "fonts/zhunyuan.ttf");
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            // A missing key or a non-numeric balance throws into the catch below, which logs it
            // and returns the row with whatever the views held before the failing call.
            JSONObject jo = value.getJSONObject(position);
            itemView.tv_number.setText(activity.getString(R.string.card_number)
                    + jo.getString("cardid"));
            itemView.tv_amount.setText(jo.getString("balance")
                    + activity.getString(R.string.order_info_price_unit));

            String valid = jo.getString("valid");

            // Branch order matters: a card listed in CARD_USED is shown as used even when its
            // valid flag is "2" or its balance is zero.
            if (isUsed(jo.getString("cardid"))) {

                // Every branch sets the text, colors, backgrounds and listener, since a recycled
                // row still holds the previous card's look.
                itemView.tv_time.setText(jo.getString("exptime"));
                itemView.tv_use.setText(R.string.card_add_used);
                itemView.tv_use.setBackgroundResource(R.drawable.bt_redline_normal);
                itemView.tv_amount.setTextColor(activity.getResources().getColor(
                        R.color.yellow));
                itemView.tv_number.setTextColor(activity.getResources().getColor(
                        R.color.white));
                itemView.tv_use.setTextColor(activity.getResources().getColor(
                        R.color.top_background_red));
                itemView.ll_card.setBackgroundResource(R.drawable.bg_card);
                // Clearing the listener stops a recycled row from still opening the card it showed
                // before.
                itemView.tv_use.setOnClickListener(null);

            } else if (valid.equals("2")) {
                // 冻结状态
                itemView.tv_time.setText(R.string.card_freeze);
                itemView.tv_use.setText(R.string.card_use);
                itemView.tv_use.setBackgroundResource(R.drawable.bt_grayline_normal);
                itemView.tv_amount.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.tv_number.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.tv_use.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.ll_card.setBackgroundResource(R.color.white);
                itemView.tv_use.setOnClickListener(null);

            } else if (valid.equals("1") && Double.parseDouble(jo.getString("balance")) >= 0.01) {

                itemView.tv_time.setText(jo.getString("exptime"));
                itemView.tv_use.setText(R.string.card_use);
                itemView.tv_use.setBackgroundResource(R.drawable.bt_redline_normal);
                itemView.tv_amount.setTextColor(activity.getResources().getColor(
                        R.color.yellow));
                itemView.tv_number.setTextColor(activity.getResources().getColor(
                        R.color.white));
                itemView.tv_use.setTextColor(activity.getResources().getColor(
                        R.color.top_background_red));
                itemView.ll_card.setBackgroundResource(R.drawable.bg_card);
                // The tag hands the card's JSON object to the activity's onClick.
                itemView.tv_use.setTag(jo);
                itemView.tv_use.setOnClickListener(activity);

            } else {

                itemView.tv_time.setText(R.string.card_invalid);
                itemView.tv_use.setText(R.string.card_use);
                itemView.tv_use.setBackgroundResource(R.drawable.bt_grayline_normal);
                itemView.tv_amount.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.tv_number.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.tv_use.setTextColor(activity.getResources().getColor(
                        R.color.default_text_description));
                itemView.ll_card.setBackgroundResource(R.color.white);
                itemView.tv_use.setOnClickListener(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Splits CARD_USED on "_" and compares each trimmed entry with the whole id, so "12_34_"
     * yields "12" and "34" and matches only those exact ids.
     */
    private boolean isUsed(String cardId) {
        for (String id : CARD_USED.split("_")) {
            if (id.trim().equals(cardId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holder cached in the row's tag, so findViewById runs once per inflated row.
     */
    private class ItemView {
        LinearLayout ll_card;
        TextView tv_tip;
        TextView tv_number;
        TextView tv_amount;
        TextView tv_time;
        TextView tv_use;
    }
}
