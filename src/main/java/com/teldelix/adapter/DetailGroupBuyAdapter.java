/*
 * Lists the names of people who joined a group buy, one TextView row per name, reusing rows
 * through a holder kept in the view tag.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;

import java.util.List;

public class DetailGroupBuyAdapter extends BaseAdapter {

    private static final String TAG = "DetailGroupBuyAdapter";
    private Context mContext;
    private List<String> mJoinerNameList;

    public DetailGroupBuyAdapter(Context context, List<String> joinersName) {
        mContext = context;
        mJoinerNameList = joinersName;
    }

    /**
     * Swaps the list without notifying the list view; callers must refresh it before the new names
     * appear.
     */
    public void updateData(List<String> list) {
        mJoinerNameList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return mJoinerNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupBuyMemeber gbm;
        if (convertView == null) {
            gbm = new GroupBuyMemeber();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_join_persons, null);
            gbm.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // The bold typeface is applied to the new row only when it is first inflated.
            TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_BOLD);
            convertView.setTag(gbm);
        } else {
            gbm = (GroupBuyMemeber) convertView.getTag();
        }
        // Bound on every call, recycled or not, because the name depends on the position.
        gbm.tv_name.setText(mJoinerNameList.get(position));
        return convertView;
    }

    private static class GroupBuyMemeber {
        TextView tv_name;
    }
}
