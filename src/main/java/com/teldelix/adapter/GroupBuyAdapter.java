/*
 * Drives a list in one of two modes chosen by fragType. Mode 0 shows goods two per row, and any
 * other value shows one group-buy entry per row with prices, state and a share button. getCount
 * and getView both read fragType and the same JSON array, so updateData switches them together,
 * and the holder type in a recycled view's tag tells getView whether that view fits the current
 * mode. The context is held weakly and fetched at each use. The share methods build an OnekeyShare
 * from text, image and link, set its panel buttons and then show it.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.util.Contents;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * 0 means two goods per row; any other value means one group-buy entry per row.
     */
    private int fragType;
    private JSONArray groupBuyJsonArray;
    /**
     * Held weakly and read through get() at each use, so the adapter does not keep the context
     * alive on its own.
     */
    private WeakReference<Context> mWRContext;
    private String TAG = GroupBuyAdapter.class.getName();

    public GroupBuyAdapter(int type, JSONArray groupBuyJsonArray, WeakReference<Context> context) {
        this.fragType = type;
        this.groupBuyJsonArray = groupBuyJsonArray;
        this.mWRContext = context;
    }

    /**
     * Changes data and mode together but does not notify; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void updateData(int type, JSONArray newGroupBuyData) {
        this.groupBuyJsonArray = newGroupBuyData;
        this.fragType = type;
    }

    @Override
    public int getCount() {
        // In mode 0 the count is the length divided by two and rounded up, so 5 goods give 3 rows
        // and 4 goods give 2. The other mode has one row per entry.
        int count;
        if (fragType == 0) {
            int length = groupBuyJsonArray.length();
            if (length % 2 == 0) {
                count = length / 2;
            } else {
                count = length / 2 + 1;
            }
        } else {
            count = groupBuyJsonArray.length();
        }
        return count;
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
        ItemGroupBuy itemGoods = null;
        ItemMyGroupBuy itemMy = null;
        // A recycled view is rebuilt when its holder type does not match the mode. For example,
        // after switching from mode 0 to mode 1 a view tagged ItemGroupBuy gives false != true and
        // is inflated again.
        if (convertView == null || (fragType == 0) != (convertView.getTag() instanceof ItemGroupBuy)) {
            if (fragType == 0) {
                itemGoods = new ItemGroupBuy();
                convertView = LayoutInflater.from(mWRContext.get()).inflate(R.layout.item_groupbuy_goods, null);
                itemGoods.ivleftimage = (ImageView) convertView.findViewById(R.id.img_left);
                itemGoods.ivrightimage = (ImageView) convertView.findViewById(R.id.img_right);
                itemGoods.frameleft = (FrameLayout) convertView.findViewById(R.id.frame_left);
                itemGoods.frameright = (FrameLayout) convertView.findViewById(R.id.frame_right);
                itemGoods.tv_left_goodsname = (TextView) convertView.findViewById(R.id.tv_left_goodsname);
                itemGoods.tv_right_goodsname = (TextView) convertView.findViewById(R.id.tv_right_goodsname);
                itemGoods.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
                itemGoods.tv_left_salenum = (TextView) convertView.findViewById(R.id.tv_left_salenum);
                itemGoods.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
                itemGoods.tv_right_salenum = (TextView) convertView.findViewById(R.id.tv_right_salenum);
                convertView.setTag(itemGoods);
            } else {
                itemMy = new ItemMyGroupBuy();
                convertView = LayoutInflater.from(mWRContext.get()).inflate(R.layout.item_mytogetherbuy, null);
                itemMy.iv_head = (ImageView) convertView.findViewById(R.id.iv_goods_head);
                itemMy.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goods_name);
                itemMy.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_now_price);
                itemMy.tv_groupprice = (TextView) convertView.findViewById(R.id.tv_togetherprice);
                itemMy.iv_groupbuy_share = (ImageView) convertView.findViewById(R.id.iv_group_share);
                itemMy.tv_group_fail = (TextView) convertView.findViewById(R.id.tv_group_fail);
                itemMy.tv_group_success = (TextView) convertView.findViewById(R.id.tv_group_success);
                // The layout's original text and background are kept so rows that are not in state
                // 1 can get them back after an earlier bind turned the label blue.
                itemMy.successText = itemMy.tv_group_success.getText();
                itemMy.successBackground = itemMy.tv_group_success.getBackground();
                convertView.setTag(itemMy);

            }
        } else {
            if (fragType == 0) {
                itemGoods = (ItemGroupBuy) convertView.getTag();
            } else {
                itemMy = (ItemMyGroupBuy) convertView.getTag();
            }
        }

        try {
            if (fragType == 0) {
                int length = groupBuyJsonArray.length();
                // Row indexes become array indexes of the left item: row 2 shows items 4 and 5.
                position = position * 2;
                JSONObject joleft = groupBuyJsonArray.getJSONObject(position);
                itemGoods.frameleft.setOnClickListener(this);
                // The array index is stored on the clickable frame so onClick can find the item it
                // belongs to.
                itemGoods.frameleft.setTag(position);
                itemGoods.tv_left_goodsname.setText(joleft.getString("Article_Title"));
                itemGoods.tv_left_price.setText("￥ " + String.valueOf(joleft.getInt("Article_Sell_Price")));
                itemGoods.tv_left_salenum.setText("已售" + String.valueOf(joleft.getInt("salenum")));
                itemGoods.ivleftimage.setBackgroundResource(R.drawable.ic_launcher);

                // The right cell is filled only when there is an item after the left one. For
                // example, with length 5 and position 4 the right cell is hidden.
                if (position + 1 < length) {
                    JSONObject joright = groupBuyJsonArray.getJSONObject(position + 1);
                    itemGoods.frameright.setVisibility(View.VISIBLE);
                    itemGoods.frameright.setOnClickListener(this);
                    itemGoods.frameright.setTag(position + 1);
                    itemGoods.tv_right_goodsname.setText(joright.getString("Article_Title"));
                    itemGoods.tv_right_price.setText("￥ " + String.valueOf(joright.getInt("Article_Sell_Price")));
                    itemGoods.tv_right_salenum.setText("已售" + String.valueOf(joright.getInt("salenum")));
                    itemGoods.ivrightimage.setBackgroundResource(R.drawable.ic_launcher);
                } else {
                    // INVISIBLE keeps the right cell's space, so a lone left item keeps its place
                    // in the row.
                    itemGoods.frameright.setVisibility(View.INVISIBLE);
                }
            } else {
                JSONObject jo = groupBuyJsonArray.getJSONObject(position);
                itemMy.iv_head.setBackgroundResource(R.drawable.ic_launcher);
                itemMy.tv_goodsname.setText(jo.getString("goodsname"));
                // The failure label is hidden for every entry in this mode.
                itemMy.tv_group_fail.setVisibility(View.INVISIBLE);
                itemMy.tv_groupprice.setText("组团价 ￥" + String.valueOf(jo.getInt("grbuy")));
                itemMy.tv_nowprice.setText("现价 ￥" + String.valueOf(jo.getInt("currprice")));
                itemMy.iv_groupbuy_share.setTag(position);
                itemMy.iv_groupbuy_share.setOnClickListener(this);
                // For state 1 the saved background is copied and mutated before it is tinted blue,
                // so the color does not reach other views that share its constant state. The cast
                // requires the layout's background to be a GradientDrawable.
                if (jo.getInt("groupbuystate") == 1) {
                    GradientDrawable becomePrice =
                            (GradientDrawable) itemMy.successBackground.getConstantState().newDrawable().mutate();
                    becomePrice.setColor(Color.BLUE);
                    itemMy.tv_group_success.setBackgroundDrawable(becomePrice);
                    itemMy.tv_group_success.setText("正在组团");
                    itemMy.tv_group_success.setOnClickListener(this);
                    itemMy.tv_group_success.setTag(position);
                } else {
                    // Every other state puts back the saved background and text, which undoes a
                    // blue label left on a recycled row.
                    itemMy.tv_group_success.setBackgroundDrawable(itemMy.successBackground);
                    itemMy.tv_group_success.setText(itemMy.successText);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 分享组团链接出去
     */
    public void onShareGroupBuy(String imageurl, String goodsurl, String info) {
        // Builds the share with flag true and empty store, product, rebate and integral values,
        // sets the panel title, and passes false for all four buttons so none of them is hidden.
        // Any exception is logged rather than thrown.
        try {
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener =
                    new MySharePlatformView.ShareDialogOnClickListener() {
                        @Override
                        public void onClick(int itembtn) {
                        }
                    };
            OnekeyShare oks = setshareParam(info, imageurl, goodsurl,
                    shareDialogOnClickListener, true, "", "", "", "");
            oks.setTvShareTitle(mWRContext.get().getString(R.string.MyShopActivity_share_to));

            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Collects share text, link, image and ids into a new OnekeyShare without showing it. flag
     * decides the text: true sends the group-share string plus the URL, false sends info plus the
     * URL.
     */
    public OnekeyShare setshareParam(String info, String img, String url,
                                     MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
                                     boolean flag, String sid, String pid, String rebates, String integ) {
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mWRContext.get());
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        // Notification相关属性
        oks.setNotification(R.drawable.ic_launcher,
                mWRContext.get().getResources().getString(R.string.app_name));
        // title标题
        oks.setTitle(info);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        if (flag) {
            oks.setText(mWRContext.get().getString(R.string.MyShopActivity_group_share) + " " + url);
        } else {
            oks.setText(info + " " + url);
        }
        oks.setFlag(flag);

        // imageUrl是图片的网络路径
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif") && img.startsWith("http://")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl(Contents.url_image
                    + "images/ic_launcher.png");
        }

        oks.setUrl(url);
        oks.setSite(mWRContext.get().getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.setComment(mWRContext.get().getString(R.string.MyShopActivity_share_des));

        oks.setProductId(pid);
        oks.setStoreId(sid);
        // 是否直接分享(true则直接分享)
        oks.setSilent(false);

        // The shareAppGoods caller is set only when a non-empty product id was given.
        if (pid != null && !pid.equals("")) {
            oks.setCaller("shareAppGoods");
        }

        oks.setRebate(rebates);
        oks.setIntegral(integ);

        return oks;
    }

    /**
     * 设置分享面板 的按钮是否显示
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks,
                                           boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden,
                                           boolean isBtnDelHidden) {
        // The four hide flags are set before show, because show is the last step and opens the
        // panel with them.
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        oks.show(mWRContext.get());
    }

    @Override
    public void onClick(View v) {
        // Each clickable view carries the array index set in getView, and the view's id says which
        // kind of cell was clicked.
        switch (v.getId()) {
            case R.id.frame_left:
                int position = (Integer) v.getTag();
                break;
            case R.id.frame_right:
                int position1 = (Integer) v.getTag();
                break;
            case R.id.iv_group_share:
                int iposition = (Integer) v.getTag();
                String goodurl = null;
                try {
                    // The share button's index selects the entry whose H5GroupUrl is read; a
                    // missing key leaves goodurl null.
                    JSONObject localJSONObject = groupBuyJsonArray.getJSONObject(iposition);
                    goodurl = localJSONObject.getString("H5GroupUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Holder for a mode-0 row that caches the views of its left and right cells.
     */
    class ItemGroupBuy {
        ImageView ivleftimage;
        ImageView ivrightimage;
        FrameLayout frameleft;
        FrameLayout frameright;
        TextView tv_left_goodsname;
        TextView tv_right_goodsname;
        TextView tv_right_price;
        TextView tv_right_salenum;
        TextView tv_left_price;
        TextView tv_left_salenum;

    }

    /**
     * Holder for one group-buy row; besides the views it keeps the success label's original text
     * and background for restoring recycled rows.
     */
    class ItemMyGroupBuy {
        ImageView iv_head;
        ImageView iv_groupbuy_share;
        TextView tv_goodsname;
        TextView tv_nowprice;
        TextView tv_group_fail;
        TextView tv_group_success;
        TextView tv_groupprice;
        CharSequence successText;
        Drawable successBackground;
    }

}
