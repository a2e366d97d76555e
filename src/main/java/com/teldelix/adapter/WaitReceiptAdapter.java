/*
 * Binds a JSONArray of orders to list rows built from layout_waitpay_item, one JSONObject per row.
 * addJsonArray only swaps the array and does not notify, so visible rows change only after
 * notifyDataSetChanged is called on this adapter. getView reuses recycled views through a
 * ViewHolder tag and fills the title, image, price, quantity, time, consignee and order number. It
 * also hands clicks on both action buttons to the owning fragment, with the order object as each
 * button's tag. A click on the row itself opens ActOrderInfo2 with the order number.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
public class WaitReceiptAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private JSONArray mItems;

    JSONObject item;

    private BaseFragment fragment;

    private ImageLoader mImageLoader;

    public WaitReceiptAdapter(BaseFragment fra) {
        // The fragment must be attached when this runs, because LayoutInflater.from needs a
        // non-null context.
        mContext = fra.getActivity();
        inflater = LayoutInflater.from(mContext);
        fragment = fra;
        // Read once from BaseActivity's static field, so a later reassignment of that field is not
        // seen by this adapter.
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // A null array, as before the first addJsonArray, counts as zero rows.
        return mItems == null ? 0 : mItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        try {
            // Any failure, such as a null array or an out-of-range position, is swallowed and null
            // is returned.
            o = mItems.get(position);
        } catch (Exception e) {
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an order when the array changes.
        return position;
    }

    public void addJsonArray(JSONArray array) {
        mItems = array;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A non-object element throws ClassCastException here, and the outer catch leaves the
            // row as inflated or recycled.
            item = (JSONObject) mItems.get(position);
            ViewHolder holder;
            // Only a fresh view gets lookups, visibility and typefaces; recycled views keep them,
            // so per-row values must not be set in this block.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_waitpay_item,
                        null);
                holder = new ViewHolder();

                holder.mHttpImage = (ImageView) convertView
                        .findViewById(R.id.http_image);
                holder.mTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mPrice = (TextView) convertView.findViewById(R.id.price);
                holder.mCount = (TextView) convertView.findViewById(R.id.count);
                holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);

                holder.orderNo = (TextView) convertView
                        .findViewById(R.id.tv_orderno);
                holder.consignee = (TextView) convertView
                        .findViewById(R.id.consignee);
                holder.addtime = (TextView) convertView
                        .findViewById(R.id.addtime);

                holder.tv_transport = (TextView) convertView
                        .findViewById(R.id.tv_transport);
                holder.tv_suredelivery = (TextView) convertView
                        .findViewById(R.id.tv_suredelivery);
                // Fixed once per fresh view: the transport button is shown and the delivery button
                // hidden, and later binds change neither.
                holder.tv_transport.setVisibility(View.VISIBLE);
                holder.tv_suredelivery.setVisibility(View.GONE);

                FontUtil.setFont(holder.mTitle, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mPrice, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mCount, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.mSpecs, mContext,
                        "fonts/xiyuan.ttf");

                FontUtil.setFont(holder.orderNo, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.consignee, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.addtime, mContext,
                        "fonts/xiyuan.ttf");
                FontUtil.setFont(holder.tv_transport, mContext,
                        "fonts/zhunyuan.ttf");
                FontUtil.setFont(holder.tv_suredelivery, mContext,
                        "fonts/zhunyuan.ttf");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing key reads as an empty string, so the rest of the binding for this row
            // still runs.
            if (item != null) {

                String url = item.optString("productImage_300_300");
                String title = item.optString("product");
                final String orderNo = item.optString("orderNo");

                holder.mTitle.setText(title);

                mImageLoader.displayImage(url, holder.mHttpImage);

                holder.mPrice.setText("价格：" + item.optString("productPrice"));
                holder.mCount.setText("数量：" + item.optString("quantity"));

                holder.addtime.setText("下单时间："+item.optString("addtime"));
                holder.consignee.setText("收货人："+item.optString("consignee"));
                // For example, orderNo "A1" becomes the label prefix followed by A1; a missing key
                // leaves only the prefix.
                holder.orderNo.setText("订单编号："+orderNo);

                // The same object becomes the tag of both buttons, so the fragment, listening to
                // both, reads the order and its row index from whichever is clicked; the second
                // put rewrites the same value.
                item.put("position", position);
                holder.tv_transport.setTag(item);
                holder.tv_transport.setOnClickListener(fragment);

                item.put("position", position);
                holder.tv_suredelivery.setTag(item);
                holder.tv_suredelivery.setOnClickListener(fragment);

                // Replaced on every bind, so a recycled row opens the order it currently shows;
                // orderNo is final so the anonymous class can capture it.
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

        // Returned even if binding threw part way through.
        return convertView;
    }

    /**
     * Caches the row's child views on the view's tag so a recycled row is rebound without
     * searching its layout again.
     */
    class ViewHolder {
        ImageView mHttpImage;
        TextView mTitle;
        TextView mPrice;
        TextView mCount;
        TextView mSpecs;

        public TextView orderNo;
        TextView consignee;
        TextView addtime;

        TextView tv_transport;
        TextView tv_suredelivery;

    }
}
