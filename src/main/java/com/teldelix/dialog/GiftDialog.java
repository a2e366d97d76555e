/*
 * Shows up to eight gift images read from a JSON array saved in shared preferences under the key
 * mGiftJsonArray, plus a button that opens AddWishActivity and closes the dialog. The constructor
 * fixes the order: the layout is set as content, the views are gathered into mEditViews, initData
 * fills slot i from array entry i, and then the click listener is attached. Each constructed
 * dialog also becomes the one returned by the static getInstance.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.AddWishActivity;
import com.teldelix.ui.widget.ArcGiftView;
import com.teldelix.ui.widget.EditView;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物墙对话框
 */
public class GiftDialog extends Dialog {
    private static final String TAG = "GiftDialog";
    /**
     * Holds the most recently constructed dialog. getInstance goes through it; the add-wish
     * click dismisses its own dialog.
     */
    private static GiftDialog mDialog;
    private View mDialogView;
    private TextView tv_tip;
    private Button btn_add_Wish;
    private Context mContext;
    private ArcGiftView arc_gift;
    private EditView gift0;
    private EditView gift1;
    private EditView gift2;
    private EditView gift3;
    private EditView gift4;
    private EditView gift5;
    private EditView gift6;
    private EditView gift7;

    /**
     * Gift slots in fixed order gift0 to gift7; index i is the view for array entry i, so the list
     * holds eight entries once initView has run.
     */
    private List<EditView> mEditViews = new ArrayList<EditView>();

    public GiftDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
        setContentView(mDialogView);
        mContext = context;
        mDialog = this;
        // initView must come before initData, which indexes mEditViews and would fail on an empty
        // list.
        initView();
        initData();
        initEvent();
    }

    /**
     * Returns null until the first dialog is built; after that it returns the latest one, even
     * after that one has been dismissed.
     */
    public static GiftDialog getInstance() {
        return mDialog;
    }

    private void initEvent() {
        btn_add_Wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddWishActivity.class);
                mContext.startActivity(intent);
                GiftDialog.this.dismiss();
            }
        });
    }

    private void initData() {
        try {
            String json = SharedPreferencesUtil.getInstance(mContext).getStringValue("mGiftJsonArray");
            JSONArray mGiftJsonArray = new JSONArray(json);
            int giftCount;
            // Capped at eight to match the eight slots: an array of 11 entries fills gift0 to
            // gift7 and ignores the rest, while 3 entries fill gift0 to gift2 and leave the other
            // slots as the layout declares them.
            if (mGiftJsonArray.length() > 8) {
                giftCount = 8;
            } else {
                giftCount = mGiftJsonArray.length();
            }
            for (int i = 0; i < giftCount; i++) {
                // Each entry has its own try, so one malformed entry is logged and skipped while
                // later entries are still shown.
                try {
                    JSONObject jsonObject = mGiftJsonArray.getJSONObject(i);
                    mEditViews.get(i).setVisibility(View.VISIBLE);
                    DisplayImageOptions options = UILApplication.setOptions(90);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(jsonObject.getString("productImage"), mEditViews.get(i), options);
                    // The whole entry is kept as JSON text on the view, so a reader of the tag
                    // gets every field, not just the image address.
                    mEditViews.get(i).setTag(jsonObject.toString());
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void initView() {
        tv_tip = (TextView) mDialogView.findViewById(R.id.tv_tip);
        btn_add_Wish = (Button) mDialogView.findViewById(R.id.btn_add_Wish);
        arc_gift = (ArcGiftView) mDialogView.findViewById(R.id.arc_gift);
        // Looked up through the dialog rather than mDialogView, which finds them only because
        // setContentView has already run.
        gift0 = (EditView) findViewById(R.id.gift0);
        gift1 = (EditView) findViewById(R.id.gift1);
        gift2 = (EditView) findViewById(R.id.gift2);
        gift3 = (EditView) findViewById(R.id.gift3);
        gift4 = (EditView) findViewById(R.id.gift4);
        gift5 = (EditView) findViewById(R.id.gift5);
        gift6 = (EditView) findViewById(R.id.gift6);
        gift7 = (EditView) findViewById(R.id.gift7);
        mEditViews.add(gift0);
        mEditViews.add(gift1);
        mEditViews.add(gift2);
        mEditViews.add(gift3);
        mEditViews.add(gift4);
        mEditViews.add(gift5);
        mEditViews.add(gift6);
        mEditViews.add(gift7);
        FontManager.setFont(tv_tip, mContext, "fonts/zhunyuan.ttf");
        FontManager.setFont(btn_add_Wish, mContext, "fonts/zhunyuan.ttf");
    }
}
