/*
 * Feeds a ListView with order rows taken from a JSONArray, one JSONObject per row. addJsonArray
 * swaps in a whole array and clear drops it, and both notify the list so it redraws. getView
 * inflates the row layout only when the list hands it no view to recycle, and caches the child
 * views in a ViewHolder tag. It then fills the labels, image and specs from the row's object.
 * Clicks on the transport button go to the owning fragment with the order object as the button's
 * tag, while a click on the row opens ActOrderInfo2 for that order number.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class WaitPayFAdapter extends BaseAdapter {

    // Taken from the fragment's activity at construction, so the fragment must already be attached
    // then; LayoutInflater.from needs a non-null context.
    private Context mContext;

    private LayoutInflater inflater;

    private JSONArray mItems;

    // Shared across calls: each getView overwrites it with the row being bound, so outside getView
    // it holds the row bound last.
    JSONObject item;

    private BaseFragment fragment;

    // Copied once from BaseActivity's static field, so a later reassignment of that field is not
    // seen here.
    private ImageLoader mImageLoader;

    public WaitPayFAdapter(BaseFragment fra) {
        mContext = fra.getActivity();
        inflater = LayoutInflater.from(mContext);
        fragment = fra;
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, which is how clear() empties the list.
        return mItems == null ? 0 : mItems.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the array is null or the position is outside it, since the exception is
        // swallowed.
        Object o = null;
        try {
            o = mItems.get(position);
        } catch (Exception e) {
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids change meaning whenever the array is replaced.
        return position;
    }

    public void clear() {
        mItems = null;
        notifyDataSetChanged();
    }

    public void addJsonArray(JSONArray array) {
        // Keeps the caller's array by reference, so later edits to it appear at the next redraw.
        mItems = array;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A missing key reads as an empty string, so binding still sets every field of this row,
        // including on a recycled view.
        try {
            item = (JSONObject) mItems.get(position);
            ViewHolder holder;
            // Inflation, lookups and typefaces run only for a fresh view and recycled views keep
            // them, so this block may hold only settings that are the same for every row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_waitpayf_item,
                        null);

                holder = new ViewHolder();

                holder.mHttpImage = (ImageView) convertView
                        .findViewById(R.id.http_image);
                holder.mTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mPrice = (TextView) convertView.findViewById(R.id.price);
                holder.mCount = (TextView) convertView.findViewById(R.id.count);
                holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);

                holder.addtime = (TextView) convertView
                        .findViewById(R.id.addtime);
                holder.consignee = (TextView) convertView
                        .findViewById(R.id.consignee);
                holder.tv_orderno = (TextView) convertView
                        .findViewById(R.id.tv_orderno);

                holder.tv_transport = (TextView) convertView
                        .findViewById(R.id.tv_transport);
                // Set once per fresh view and never changed afterwards, so every row shows the
                // transport button.
                holder.tv_transport.setVisibility(View.VISIBLE);

                holder.tv_tip = (TextView) convertView
                        .findViewById(R.id.tv_tip);

                FontUtil.setFont(holder.tv_orderno, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mTitle, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mPrice, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mCount, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mSpecs, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.addtime, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.consignee, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.tv_transport, mContext,
                        "fonts/zhunyuan.ttf");
                FontUtil.setFont(holder.tv_tip, mContext,
                        "fonts/xiyuan.ttf");

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item != null) {

                String url = item.optString("productImage_300_300");
                String title = item.optString("product");
                final String orderNo = item.optString("orderNo");

                // Each label is a fixed prefix plus the raw value: for example, orderNo "A1" shows
                // the prefix followed by A1, and a missing key leaves only the prefix.
                holder.tv_orderno.setText("订单号：" + item.optString("orderNo"));
                holder.mTitle.setText(title);

                mImageLoader.displayImage(url, holder.mHttpImage);
                holder.addtime.setText("下单时间："+item.optString("addtime"));
                holder.consignee.setText("收货人："+item.optString("consignee"));
                holder.mPrice.setText("价格：" + item.optString("productPrice"));
                holder.mCount.setText("数量：" + item.optString("quantity"));
                
                String specs= item.optString("specs");
                // Both branches set visibility, because a recycled view may still be GONE or
                // VISIBLE from the row it showed before.
                if(TextUtils.isEmpty(specs)){
                	holder.mSpecs.setVisibility(View.GONE);
                }else{
                	holder.mSpecs.setVisibility(View.VISIBLE);
                	holder.mSpecs.setText(specs);
                }
                
                // Writes the row index into the order object itself, so the fragment, as this
                // button's listener, gets both the order and its position from the tag.
                item.putOpt("position", position);
                holder.tv_transport.setTag(item);
                holder.tv_transport.setOnClickListener(fragment);

                // A new listener on each bind replaces the recycled view's old one, so the row
                // opens the order it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(mContext,
                                    ActOrderInfo2.class);
                            intent.putExtra("orderNo", orderNo);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }

        // Returned even when binding threw part way, so the list receives the view in whatever
        // state it reached.
        return convertView;
    }

    // Holds the child views found once at inflation, so rebinding skips findViewById; it is stored
    // as the row view's tag.
    private class ViewHolder {
        ImageView mHttpImage;
        TextView mTitle;
        TextView mPrice;
        TextView mCount;
        TextView mSpecs;

        TextView addtime;
        TextView consignee;

        TextView tv_orderno;
        TextView tv_transport;
        TextView tv_tip;

    }
}
