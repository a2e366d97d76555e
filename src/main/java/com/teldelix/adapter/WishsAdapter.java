/*
 * Shows a list of Wish objects, each row filled with its date, zan count and description. The list
 * passed to the constructor is held by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.Wish;

import java.util.List;

public class WishsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Wish> mWishs;

    public WishsAdapter(Context context, List<Wish> wishs) {
        super();
        // The list is stored, not copied, so getCount and getView always read its current
        // contents.
        this.mWishs = wishs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mWishs.size();
    }

    @Override
    public Object getItem(int position) {
        return mWishs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is its position, so ids change when entries are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated only when the list has no recycled view to offer.
            convertView = inflater.inflate(R.layout.item_wish, null);
            viewHolder = new ViewHolder();
            viewHolder.mWishDateView = (TextView) convertView.findViewById(R.id.wish_date);
            viewHolder.mWishZanView = (TextView) convertView.findViewById(R.id.wish_zan);
            viewHolder.mWishDescView = (TextView) convertView.findViewById(R.id.wish_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Wish wish = mWishs.get(position);

        viewHolder.mWishDateView.setText(wish.getDate());
        // Joining with an empty string hands setText text, so a numeric value is never read as a
        // resource id.
        viewHolder.mWishZanView.setText(wish.getZan() + "");
        viewHolder.mWishDescView.setText(wish.getDesc());

        return convertView;
    }

    /**
     * Static, so each holder carries no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView mWishDateView;
        private TextView mWishZanView;
        private TextView mWishDescView;
    }

}
