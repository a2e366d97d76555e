/*
 * Shows a JSONArray of orders as list rows from layout_waitpayf_item, binding each JSONObject
 * through a ViewHolder cached on the row view. clear drops the array and notifies the list, while
 * addJsonArray only swaps it, so a redraw waits for notifyDataSetChanged. A row with no object at
 * its index is bound from an empty JSONObject and shows bare labels. The transport button gives
 * the order object to the owning fragment through its tag and listener, and a row click opens
 * ActOrderInfo2 for that order number.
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

@SuppressLint("InflateParams")
public class WaitReceiptFAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private JSONArray mItems;

    JSONObject item;

    private BaseFragment fragment;

    private ImageLoader mImageLoader;

    public WaitReceiptFAdapter(BaseFragment fra) {
        // Needs an attached fragment, since LayoutInflater.from fails on a null context.
        mContext = fra.getActivity();
        inflater = LayoutInflater.from(mContext);
        fragment = fra;
        // Captured once from BaseActivity's static field; reassigning that field later does not
        // affect this adapter.
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // A null array, whether never set or dropped by clear(), counts as zero rows.
        return mItems == null ? 0 : mItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object o;
        try {
            o = mItems.get(position);
        } catch (Exception e) {
            // Any failure, such as a null array or an index outside it, yields the Integer 0
            // rather than null, so callers always get a non-null object, but not always a
            // JSONObject.
            o = 0;
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across array swaps.
        return position;
    }

    public void clear() {
        mItems = null;
        notifyDataSetChanged();
    }

    public void addJsonArray(JSONArray array) {
        // Stores the caller's array by reference and does not notify the list.
        mItems = array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // optJSONObject returns null instead of throwing for an index outside the array or a
            // non-object element; the empty replacement then makes every optString read an empty
            // string.
            item = mItems.optJSONObject(position);
            if (item == null) {
                item = new JSONObject();
            }
            ViewHolder holder;
            // Lookups, the transport button's visibility and typefaces happen only on inflation,
            // because a recycled view keeps them.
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

                holder.tv_transport = (TextView) convertView
                        .findViewById(R.id.tv_transport);
                holder.tv_transport.setVisibility(View.VISIBLE);

                holder.tv_orderno = (TextView) convertView
                        .findViewById(R.id.tv_orderno);
                holder.addtime = (TextView) convertView
                        .findViewById(R.id.addtime);
                holder.consignee = (TextView) convertView
                        .findViewById(R.id.consignee);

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

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing key reads as an empty string, so every field of this row is rebound.
            if (item != null) {

                String url = item.optString("productImage_300_300");
                String title = item.optString("product");
                final String orderNo = item.optString("orderNo");

                // For example, orderNo "A1" shows the prefix followed by A1; with an empty
                // replacement object, only the prefix appears.
                holder.tv_orderno.setText("订单号：" + item.optString("orderNo"));
                holder.mTitle.setText(title);

                mImageLoader.displayImage(url, holder.mHttpImage);
                holder.addtime.setText("下单时间："+item.optString("addtime"));
                holder.consignee.setText("收货人："+item.optString("consignee"));
                holder.mPrice.setText("价格：" + item.optString("productPrice"));
                holder.mCount.setText("数量：" + item.optString("quantity"));
                
                String specs= item.optString("specs");
                // Visibility is set in both branches, because a recycled view may still be hidden
                // or shown from its previous row.
                if(TextUtils.isEmpty(specs)){
                	holder.mSpecs.setVisibility(View.GONE);
                }else{
                	holder.mSpecs.setVisibility(View.VISIBLE);
                	holder.mSpecs.setText(specs);
                }
                
                
                // The fragment, as this button's listener, receives the order object through the
                // tag.
                holder.tv_transport.setTag(item);
                holder.tv_transport.setOnClickListener(fragment);

                // Set anew on each bind so that a recycled row opens the order it now shows; a
                // failure to start the activity is swallowed.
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

        // Returned even when binding stopped on an exception.
        return convertView;
    }

    class ViewHolder {
        ImageView mHttpImage;
        TextView mTitle;
        TextView mPrice;
        TextView mCount;
        TextView mSpecs;

        TextView tv_orderno;
        TextView addtime;
        TextView consignee;
        TextView tv_transport;

    }
}
