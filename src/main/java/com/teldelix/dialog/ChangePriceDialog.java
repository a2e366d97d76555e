/*
 * A dialog that shows a product's price, name, image and maximum rebate, and lets the user type an
 * amount up to that rebate. The resulting price is recalculated on every keystroke. The product
 * data goes into one shareItem, built either from separate strings or from a JSON object. Each
 * constructor builds that item first, then binds the views, then attaches listeners, since each
 * step reads what the previous one set. The share button sends the rebates2Friend value that the
 * text watcher keeps up to date into an OnekeyShare panel, then dismisses the dialog.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.util.Contents;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePriceDialog extends Dialog {
        private static final String TAG = "ChangePriceDialog";
        private Context context;
        private View mDialogView;
        private ImageView iv_goodsimage;
        private EditText et_changeprice;
        private TextView tv_goodsprice;
        private TextView tv_goodsname;
        private TextView tv_rebate;
        private TextView tv_realprice;
        private Button btn_giveup;
        private Button btn_shareout;
        /**
         * Holds every product string that the dialog reads; it stays null until a constructor
         * fills it.
         */
        private shareItem item = null;
        /**
         * Used by the share button's listener to dismiss this dialog after showing the share
         * panel.
         */
        private ChangePriceDialog mDialog;

        /**
         * Every value is kept as a String. The price and rebate must parse as doubles, or the live
         * price update and the share step only log errors.
         */
        public ChangePriceDialog(Context context, String sid, String pid, String name, String img, String url,
                        String price, String rebate, String type) {
            super(context, R.style.WeidianAlertDialogTheme);
            mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_changeprice, null);
            setContentView(mDialogView);
            this.context = context;
            mDialog = this;
            item = new shareItem(sid, pid, name, img, url, price, rebate, type);
            initView();
            initEvent();
        }

        /**
         * The item comes from initData, with the type fixed to "product" and the store id read
         * from the "storeid" preference.
         */
        public ChangePriceDialog(Context context, final JSONObject jo) {
            super(context, R.style.WeidianAlertDialogTheme);
            mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_changeprice, null);
            setContentView(mDialogView);
            this.context = context;
            mDialog = this;
            initData(jo);
            initView();
            initEvent();
        }

        /**
         * Only the input field and the share button get listeners here. The give-up button stays
         * inert until setGiveupOnClickListener is called.
         */
        private void initEvent() {
            et_changeprice.addTextChangedListener(new TextWatcher() {
                // Formats with at most one digit after the point and no forced leading zero, so
                // 0.5 becomes ".5". Half values round to even.
                DecimalFormat df = new DecimalFormat("#.0");

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The input and item.rebate are parsed as doubles; text that is not a number
                    // (such as a lone ".") is ignored and leaves the price as it was.
                    if (!TextUtils.isEmpty(s)) {
                        try {
                        // For example, with price 100 and rebate 20, typing 30 shows the tip and
                        // resets the field to "20".
                        if (Double.parseDouble(s.toString()) > Double.parseDouble(item.rebate)) {
                            Toast.makeText(context, R.string.change_price_tip, Toast.LENGTH_SHORT).show();
                            item.rebates2Friend = item.rebate;
                            // setText fires this watcher again at once with "20". That pass takes
                            // the else branch and sets rebates2Friend to "80.0" before this branch
                            // writes the same price to the view.
                            et_changeprice.setText(item.rebate);
                            tv_realprice.setText(
                                            df.format(
                                                            Double.parseDouble(item.price)
                                                                            - Double.parseDouble(item.rebate))
                                                            + context.getString(R.string.shop_money_yuan));
                        } else {                           
                            // rebates2Friend stores the price after the discount, not the discount
                            // itself. Price 100 with input 5 gives "95.0". An empty rebates string
                            // makes every non-empty input fail to parse, so it leaves the price
                            // unchanged.
                            item.rebates2Friend = df.format(Double.parseDouble(item.price)
                                            - Double.parseDouble(s.toString()));
                            tv_realprice.setText(item.rebates2Friend + context.getString(R.string.shop_money_yuan));
                        }
                        } catch (NumberFormatException e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        // Clearing the field restores the full, unformatted price, so sharing then
                        // sends a rebate of 0.
                        item.rebates2Friend = item.price;
                        et_changeprice.setHint("0.0");
                        tv_realprice.setText(df.format(Double.parseDouble(item.price))
                                        + context.getString(R.string.shop_money_yuan));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            btn_shareout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareGoods();
                    mDialog.dismiss();
                }
            });
        }

        // 分享商品
        protected void onShareGoods() {
            try {
                MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                    @Override
                    public void onClick(int itembtn) {
                    }
                };

                // 分享标题:店铺名称 + 商品名称
                String storename = SharedPreferencesUtil.getInstance(context).getStringValue("storeName");
                // The store name comes from the "storeName" preference; the share title string and
                // the product name follow it.
                String sharetitle = storename + context.getString(R.string.myshop_goods_share_title) + item.name;

                OnekeyShare oks = setshareParam(sharetitle, item.img, item.url, shareDialogOnClickListener, true,
                                item.sid, item.pid, (int) (Double.parseDouble(item.price) - Double.parseDouble(item.rebates2Friend)) + "", item.type);
                oks.setTvShareTitle(context.getResources().getString(R.string.MyShopActivity_share_to));
                // This call also shows the panel, so it must come after all share parameters are
                // set. All four hide flags are false.
                setShareFrameBtnVisibility(oks, false, false, false, false);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * For each field, the camelCase key is tried first and the capitalised key second. If
         * neither is present, the field falls back to "0" for price and id and to "" for the rest.
         * For example, {"SellPrice":"59"} gives price "59".
         */
        private void initData(JSONObject json) {
            try {
                String price = "0";
                if (json.has("productPrice")) {
                    price = json.getString("productPrice");
                } else if (json.has("SellPrice")) {
                    price = json.getString("SellPrice");
                }

                String id = "0";
                if (json.has("id")) {
                    id = json.getString("id");
                } else if (json.has("Id")) {
                    id = json.getString("Id");
                }

                String productName = "";
                if (json.has("productName")) {
                    productName = json.getString("productName");
                } else if (json.has("ProductName")) {
                    productName = json.getString("ProductName");
                }

                String img = "";
                if (json.has("productImage_300_300")) {
                    img = json.getString("productImage_300_300");
                } else if (json.has("Image_300_300")) {
                    img = json.getString("Image_300_300");
                }

                String url = "";
                if (json.has("url")) {
                    url = json.getString("url");
                } else if (json.has("Url")) {
                    url = json.getString("Url");
                }

                String rebates = "";
                if (json.has("rebates")) {
                    rebates = json.getString("rebates");
                } else if (json.has("Rebates")) {
                    rebates = json.getString("Rebates");
                }

                item = new shareItem(SharedPreferencesUtil.getInstance(context.getApplicationContext())
                                .getStringValue("storeid"), id, productName, img, url, price, rebates,
                                "product");
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Needs item to be set already, since it writes item's price, name and rebate into the
         * views right after finding them.
         */
        private void initView() {
            tv_goodsprice = (TextView) mDialogView.findViewById(R.id.tv_goodsprice);
            tv_goodsname = (TextView) mDialogView.findViewById(R.id.tv_goodsname);
            tv_rebate = (TextView) mDialogView.findViewById(R.id.tv_rebate);
            tv_realprice = (TextView) mDialogView.findViewById(R.id.tv_realprice);
            iv_goodsimage = (ImageView) mDialogView.findViewById(R.id.iv_goodsimage);
            btn_giveup = (Button) mDialogView.findViewById(R.id.btn_giveup);
            btn_shareout = (Button) mDialogView.findViewById(R.id.btn_shareout);
            et_changeprice = (EditText) mDialogView.findViewById(R.id.et_changeprice);

            // 初始化数据
            tv_goodsprice.setText(String.format(context.getResources().getString(R.string.money_unit), item.price));
            tv_goodsname.setText(item.name);
            tv_rebate.setText(item.rebate + context.getString(R.string.shop_money_yuan));
            // The hint shows the allowed range, for example "0-20" when the rebate is 20.
            et_changeprice.setHint("0-" + item.rebate);
            // Shows the raw price string; the one-decimal format only applies once the text
            // watcher runs.
            tv_realprice.setText(item.price + context.getString(R.string.shop_money_yuan));

            FontManager.setFont(tv_goodsprice, context, "fonts/xiyuan.ttf");
            FontManager.setFont(tv_goodsname, context, "fonts/xiyuan.ttf");
            FontManager.setFont(tv_realprice, context, "fonts/xiyuan.ttf");
            FontManager.setFont(et_changeprice, context, "fonts/xiyuan.ttf");
            FontManager.setFont(tv_rebate, context, "fonts/xiyuan.ttf");
            FontManager.setFont(mDialogView.findViewById(R.id.tv_sharetofriends), context, "fonts/xiyuan.ttf");
            FontManager.setFont(mDialogView.findViewById(R.id.tv_rebate_desc), context, "fonts/xiyuan.ttf");
            FontManager.setFont(mDialogView.findViewById(R.id.tv_realprice_desc), context, "fonts/xiyuan.ttf");
            FontManager.setFont(btn_giveup, context, "fonts/zhunyuan.ttf");
            FontManager.setFont(btn_shareout, context, "fonts/zhunyuan.ttf");

            // 显示图片
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Loads the image asynchronously through Universal Image Loader, using the shared
            // options from UILApplication.
            imageLoader.displayImage(item.img, iv_goodsimage, options);

        }

        /**
         * The dialog does not dismiss itself on give-up; the caller's listener decides what
         * happens.
         */
        public void setGiveupOnClickListener(android.view.View.OnClickListener listener) {
            btn_giveup.setOnClickListener(listener);
        }

        // 分享设置
        public OnekeyShare setshareParam(String info, String img, String url,
                        MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid,
                        String rebates, String type) {
            OnekeyShare oks = new OnekeyShare();
            // 给予分享的界面
            oks.setMyShopActvity(context);
            // 面板监听
            oks.setShareDialogOnClickListener(shareDialogOnClickListener);
            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.app_name));
            // title标题
            oks.setTitle(info);

            oks.setTitleUrl(url);
            // text是分享文本
            if (flag) {
                oks.setText(context.getString(R.string.myshop_share_text));
            } else {
                oks.setText(info);
            }

            oks.setFlag(flag);
            // imageUrl是图片的网络路径，gif或空时使用默认图标
            if ((img == null) || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
                oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
            } else {
                oks.setImageUrl(img);
            }
            oks.setUrl(url);
            // site是分享此内容的网站名称
            oks.setSite(context.getResources().getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl(url);
            // comment是对这条分享的评论
            oks.setComment(context.getString(R.string.MyShopActivity_share_des));
            // 增加产品的id
            oks.setProductId(pid);
            // 增加店铺id
            oks.setStoreId(sid);
            // 非静默分享
            oks.setSilent(false);
            // The "shareAppGoods" caller is set only when a non-empty product id is present.
            if ((pid != null) && (!pid.equals(""))) {
                oks.setCaller("shareAppGoods");
            }
            oks.setShareType(type);
            oks.setRebate(rebates);
            oks.setIntegral("0");
            return oks;
        }

        /* 设置分享面板上的按钮 */
        public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
                        boolean isBtnEditHidden, boolean isBtnDelHidden) {
            oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
            oks.setBtnPreHidden(isBtnPreHidden);
            oks.setBtnEditHidden(isBtnEditHidden);
            oks.setBtnDelHidden(isBtnDelHidden);
            oks.show(context);
        }

        /**
         * Holds one product's share data. rebates2Friend starts equal to the price, so sharing
         * without typing sends a rebate of 0.
         */
        private class shareItem {
            public String sid;
            public String pid;
            public String name;
            public String img;
            public String url;
            public String price;
            public String rebate;
            public String type;
            private String rebates2Friend;

            public shareItem(String tsid, String tpid, String tname, String timg, String turl, String tprice,
                            String trebate, String ttype) {
                sid = tsid;
                pid = tpid;
                name = tname;
                img = timg;
                url = turl;
                price = tprice;
                rebate = trebate;
                type = ttype;
                rebates2Friend = tprice;
            }
        }

}
