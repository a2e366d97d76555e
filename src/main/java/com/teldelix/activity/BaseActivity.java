/*
 * Base for the app's activities: it registers each activity with WeiApplication on create and
 * removes it on destroy, sets up one image loader and its display options shared by all
 * activities, and adds a slide animation to every activity start. Subclasses also get helpers for
 * toasts, checking JSON server replies by their ResultCode, Data and Message fields, sorting a
 * JSON array in descending order by one key, building share dialogs and wiring toolbars. The
 * toolbar helpers look up fixed view ids in the subclass's layout. The sort keeps its key in the
 * key_comparator field, which the comparator reads.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.teldelix.R;
import com.teldelix.WeiApplication;
import com.teldelix.dialog.ChangePriceDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.util.Contents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class, so calls such as setBackground in destroyView are
 * guarded by hand with an SDK_INT check.
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static, so the options and loader built by the first activity are shared by all later ones;
     * initImageLoader builds only what is still null.
     */
    public static DisplayImageOptions mOptions;
    public static ImageLoader mImageLoader;

    /**
     * Key the comparator reads; sortJsonArray sets it right before sorting.
     */
    public String key_comparator = "";
    /**
     * One Toast shared by both showToast overloads, created on the first call.
     */
    protected Toast mToast;
    protected Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        WeiApplication.getInstance().addActivity(this);
        // Runs on every create but builds options and loader only while the static fields are
        // null.
        initImageLoader();
    }


    //toast
    public void showToast(String msg) {
        // Reuses the one Toast so a new message replaces the shown text instead of queueing
        // another toast.
        if(mToast==null){
            mToast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }else{
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    /**
     * Returns true only when ResultCode is "1000" and, if datatag is set, Data is not the text
     * "null" and is longer than six characters. Unlike handleHttpResult, it toasts Message on
     * every failure code, and on success only when showtag is set. Null input returns false
     * without a toast.
     */
    public Boolean handleHttpResult2(Object obj,boolean datatag,boolean showtag)
    {
        boolean result = false;
        if (obj == null)
        {
            result = false;
        }
        else
        {
            try
            {
                // Unparseable text, or a missing key that gets read, throws and is caught below,
                // making the result false even if it was already set true.
                JSONObject jo = new JSONObject(obj.toString());

                if(jo.getString("ResultCode").equals("1000"))
                {
                    if(!datatag)
                    {
                        result =  true;
                    }
                    else
                    {
                        // Example: Data "[]" has length 2 and fails; Data {"a":1} has length 7 and
                        // passes.
                        if((!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6 ) || !datatag)
                        {
                            result =  true;
                        }
                        else
                        {
                            result =  false;
                        }
                    }

                }
                else
                {
                    result =  false;
                }

                // Failure codes always show the server Message; success shows it only when showtag
                // asks.
                if(!jo.getString("ResultCode").equals("1000")){
                    Toast.makeText(mContext,jo.getString("Message"),Toast.LENGTH_SHORT).show();
                }else{
                    if(showtag){
                        Toast.makeText(mContext,jo.getString("Message"),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception e)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Same reuse as the String overload, with the text taken from a string resource.
     */
    public void showToast(int resId) {
        String msg=getResources().getString(resId);
        if(mToast==null){
            mToast=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }else{
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * 处理HTTP请求结果
     * @param result
     * @param showtag
     * @return
     */
    protected Boolean handleHttpResult(String result,boolean datatag,boolean showtag)
    {
        // A parse failure or a missing key lands in the catch and returns false.
        boolean bresult =  false;

        try
        {
            JSONObject jo = new JSONObject(result);
            if(jo.getString("ResultCode").equals("1000"))
            {
                // With datatag false, any "1000" reply passes. With it true, Data must also not be
                // "null" and must exceed six characters, so an empty array "[]" counts as failure.
                if((!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length()> 6)||!datatag)
                {
                    bresult =  true;
                }
                else
                {
                    bresult =  false;
                }
            }
            else
            {
                bresult =  false;
            }

            // Only failures are toasted, through the shared showToast, and only when showtag is
            // set.
            if(!bresult){
                if(showtag){
                    showToast(jo.getString("Message"));
                }

            }
        }
        catch (Exception e)
        {
            bresult =  false;
        }

        return bresult;
    }

    /**
     * Options and loader are static, so only the first activity to get here builds them and later
     * calls skip both blocks. Errors are printed and swallowed, which can leave the loader null;
     * the lifecycle methods check for that.
     */
    private void initImageLoader() {
        try {
            ImageLoaderConfiguration config = null;
            if (mOptions == null) {

                ImageLoaderConfiguration.Builder builder = new  ImageLoaderConfiguration.Builder(
                        this).defaultDisplayImageOptions(mOptions).writeDebugLogs();
                // The loadb drawable is shown while loading, for an empty URI and on failure.
                // Images are cached in memory and on disk and decoded as RGB_565.
                mOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).displayer(new SimpleBitmapDisplayer())
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.loadb)
                        .showImageForEmptyUri(R.drawable.loadb)
                        .showImageOnFail(R.drawable.loadb).cacheOnDisk(true)
                        .considerExifParams(true).build();
                config = builder.build();
            }
            // init receives the config built above, which is non-null only when the options block
            // ran in this same call.
            if (mImageLoader == null) {
                mImageLoader = ImageLoader.getInstance();
                mImageLoader.init(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition must follow the start call to apply to it; overriding here
        // gives every launch from a subclass the slide animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Same slide animation for launches that expect a result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    /***
     * 跳转activity
     * @param classz 对应参数的activity
     */
    public void turnToActivity(Class<?> classz){
        startActivity(new Intent(this,classz));
    }

    /**
     * Starts the target and, when isFinish is set, also finishes this activity with animation so
     * it leaves the back stack.
     */
    public void turnToActivity(Class<?> classz, boolean isFinish) {
        startActivity(new Intent(this, classz));
        if (isFinish){
            finishWithAnim();
        }
    }

    public void finishWithAnim() {
        finish();
        // Called right after finish so the transition applies to this exit; the toolbar back
        // buttons end the activity through here.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for null because initImageLoader may have failed. The loader is then resumed only
        // when isInited() returns false, the same test used in onPause, onStop and onDestroy.
        if (mImageLoader != null) {
            if (!mImageLoader.isInited()) {
                mImageLoader.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate.
        WeiApplication.getInstance().removeActivity(this);
        if (mImageLoader != null) {
            if (!mImageLoader.isInited()) {
                mImageLoader.destroy();
            }
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        if (mImageLoader != null) {
            if (!mImageLoader.isInited()) {
                mImageLoader.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mImageLoader != null) {
            if (!mImageLoader.isInited()) {
                mImageLoader.stop();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    protected void initTopView() {

    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException where the result is
     * assigned, not here.
     */
    protected<T extends View> T getView(int id) {
        return (T)findViewById(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Removes the fragments the system restored under these tags, so only the ones added next
     * are shown.
     */
    public static void removeRestoredFragments(FragmentManager manager, FragmentTransaction transaction, String... tags)
    {
        // Tags with no fragment are skipped. Nothing is committed here, so the caller must commit
        // the transaction.
        for (String tag : tags)
        {
            Fragment restored = manager.findFragmentByTag(tag);
            if (restored != null)
            {
                transaction.remove(restored);
            }
        }
    }

    /**
     * Detaches a view's background and, for an ImageView, its image, clearing each drawable's
     * callback so the drawable no longer references the view. Null views are ignored, and any
     * exception is printed and swallowed.
     */
    protected void destroyView(View v)
    {
        if(v != null)
        {
            try
            {
                Drawable d= v.getBackground();
                if(d != null)
                {
                    d.setCallback(null);
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16)
                    {
                        v.setBackgroundDrawable(null);
                    }
                    else
                    {
                        v.setBackground(null);
                    }
                    v.setBackgroundResource(0);

                }

                if(v instanceof ImageView)
                {
                    Drawable dw = ((ImageView)v).getDrawable();
                    if(dw != null)
                    {
                        dw.setCallback(null);
                        ((ImageView)v).setImageDrawable(null);
                        ((ImageView)v).setImageResource(0);
                    }
                }

                v.destroyDrawingCache();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理HTTP请求结果
     * @param jo
     * @param showtag
     * @return
     */
    protected Boolean handleHttpResult(JSONObject jo,boolean datatag,boolean showtag)
    {
        boolean result =  false;

        try
        {


            // Same rule as the String overload but on an already parsed object; a null jo throws
            // inside the try and returns false.
            if(jo.getString("ResultCode").equals("1000"))
            {
                if(!datatag)
                {
                    result =  true;
                }
                else
                {
                    if((!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length()> 6)  || !datatag)
                    {
                        result =  true;
                    }
                    else
                    {
                        result =  false;
                    }

                }

            }
            else
            {
                result =  false;
            }

            if(!result){
                if(showtag)
                {
                    // Toasts directly through mContext, unlike the String overload, which goes
                    // through showToast.
                    Toast.makeText(mContext,jo.getString("Message"),Toast.LENGTH_SHORT).show();
                }
            }

        }
        catch (Exception e)
        {
            result =  false;
        }

        return result;
    }

    //排序比较器

    protected JSONArray sortJsonArray(JSONArray ja,String key)
    {
        // Each element is turned into its string form, sorted, and parsed back into a JSONObject,
        // so every element must be a JSON object. Otherwise the loop stops and the array built so
        // far, possibly empty, is returned.
        JSONArray result = new JSONArray();

        try
        {
            // The comparator reads this field, so it must be set before sorting; it stays set
            // after return.
            key_comparator = key;
            ArrayList<String> value = new ArrayList <String>();

            for (int i = 0; i < ja.length(); i++)
            {
                value.add(ja.getString(i));
            }

            // Collections.sort is stable, so elements the comparator treats as equal keep their
            // input order.
            Collections.sort(value, comparator);

            for(int i = 0 ; i<value.size() ; i++)
            {
                result.put(new JSONObject(value.get(i)));
            }

        }
        catch (Exception e) {}

        return result;
    }

    /**
     * Compares the key_comparator values as strings with the operands swapped, giving descending
     * text order. Example: values "b", "c", "a" sort as "c", "b", "a", and "9" comes before "10".
     * Elements that fail to parse or lack the key compare as equal.
     */
    Comparator<String> comparator = new Comparator<String>()
    {

        public int compare(String lhs, String rhs)
        {
            int result = 0;
            try
            {
                JSONObject j1 = new JSONObject(lhs);
                JSONObject j2 = new JSONObject(rhs);

                result = j2.getString(key_comparator).compareTo(j1.getString(key_comparator));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }
    };

    protected void onShareDialog(String sid, String pid, String scName, String pName, String imageurl, String price, String rebate, String type){

        // Opens a ChangePriceDialog for the given store and product; its give-up button cancels
        // it.
        final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, sid, pid,scName, pName, imageurl, price, rebate, type);

        mdialog.setGiveupOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mdialog.cancel();
            }
        });
        mdialog.show();
    }


    /**
     * 快捷分享对话框
     */
    public OnekeyShare setShareParam(String title, String msg, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean showEditText, String storeId, String productId, String rebates, String integral, String shareType) {
        // Builds the share but does not show it: the caller passes the result to
        // setShareFrameBtnVisibility, which sets the button flags and then calls show.
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        oks.setTitle(title);
        oks.setTitleUrl(url);
        // With showEditText set, msg is replaced by the fixed myshop_share_text string, and the
        // same flag is passed on through setFlag.
        if (showEditText) {
            oks.setText(getString(R.string.myshop_share_text));
        } else {
            oks.setText(msg);
        }
        oks.setFlag(showEditText);
        // Null, empty or .gif image URLs fall back to the launcher icon under Contents.url_image;
        // for example "a.gif" gets that icon.
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
        }
        oks.setUrl(url);
        oks.setSite(getResources().getString(R.string.app_name));// 分享连接的名字
        oks.setSiteUrl(url);// 分享链接
        oks.setComment(getString(R.string.MyShopActivity_share_des));// 对该分享内容的评论文字。
        oks.setProductId(productId);
        oks.setStoreId(storeId);
        oks.setSilent(false);

        // shareAppGoods is set as caller only for a non-empty product id and is left unset
        // otherwise.
        if (productId != null && !productId.equals("")) {
            oks.setCaller("shareAppGoods");
        }

        oks.setShareType(shareType);

        oks.setRebate(rebates);
        oks.setIntegral(integral);
        return oks;
    }

    /**
     * Package-private. The four hidden flags are applied before show, so show stays the last call.
     */
    void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        oks.show(mContext);
    }


    //统一的toolbar设置
    public void setToolBar2(CharSequence title){
        ((TextView) findViewById(R.id.title_txt)).setText(title);
        // title_txt is read without a null check, so the layout must contain it. The back button
        // is optional; when present, it is shown and finishes this activity with animation.
        ImageButton backBtn= (ImageButton) findViewById(R.id.back_btn);
        if(backBtn!=null){
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithAnim();
                }
            });
        }
    }

    /**
     * Alias for the one-argument setToolBar2.
     */
    public void setToolBar(CharSequence title){
        setToolBar2(title);
    }

    //统一的toolbar设置
    public void setToolBarSearch(String title, OnClickListener searchListener){
        // Nothing happens unless search_txt exists. When it does, title_txt2 must exist too, and
        // it takes the title text.
        ImageButton searchBtn= (ImageButton) findViewById(R.id.search_txt);
        if(searchBtn!=null){
            searchBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.title_txt2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title_txt2)).setText(title);
            searchBtn.setOnClickListener(searchListener);
        }
    }

    //统一的toolbar设置

    public void setToolBarSearch2(String title, OnClickListener searchListener, OnClickListener backListener){


        // Wires only when both search_txt and back_btn exist. title_txt2 is then required, and
        // clicking the title or the search button runs searchListener.
        ImageButton searchBtn= (ImageButton) findViewById(R.id.search_txt);
        ImageButton backBtn = ((ImageButton) findViewById(R.id.back_btn));
        TextView title_txt2 = ((TextView) findViewById(R.id.title_txt2));
        if (searchBtn != null && backBtn != null){
            searchBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.title_txt2).setVisibility(View.VISIBLE);
            title_txt2.setText(title);
            title_txt2.setOnClickListener(searchListener);
            searchBtn.setOnClickListener(searchListener);
            backBtn.setOnClickListener(backListener);
        }
    }

    //统一的toolbar设置
    public void setToolBarAction(CharSequence title, CharSequence actionTxt, OnClickListener searchListener){
        ((TextView) findViewById(R.id.title_txt)).setText(title);
        // title_txt must exist. action_txt is optional; when present, it is shown with
        // searchListener as its click handler.
        Button actionBtn= (Button) findViewById(R.id.action_txt);
        if(actionBtn!=null){
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setOnClickListener(searchListener);
        }
    }

    public void setToolBar2(CharSequence title, CharSequence actionTxt, OnClickListener onClickListener) {
        ((TextView) findViewById(R.id.title_txt)).setText(title);
        // The back button gets the finishing handler, but its visibility is left as the layout
        // sets it, unlike the one-argument overload.
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        if (backBtn != null) {

            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithAnim();
                }
            });
        }
        // Here action_btn is read as a Button carrying actionTxt. setToolBar3 and
        // setToolBarActionIcon read the same id as an ImageButton, so the layout's view type
        // decides which helper fits.
        Button action = (Button) findViewById(R.id.action_btn);
        if (action != null) {
            action.setVisibility(View.VISIBLE);
            action.setText(actionTxt);
            action.setOnClickListener(onClickListener);
        }

    }

    public void setToolBar3(CharSequence title, int resId, OnClickListener onActionClickListener) {
        ((TextView) findViewById(R.id.title_txt)).setText(title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        if (backBtn != null) {

            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithAnim();
                }
            });
        }
        // Shows action_btn with the given icon; setToolBarActionIcon can swap the icon later
        // without touching the listener.
        ImageButton action = (ImageButton) findViewById(R.id.action_btn);
        if (action != null) {
            action.setVisibility(View.VISIBLE);
            action.setImageResource(resId);
            action.setOnClickListener(onActionClickListener);
        }
    }

    public void setToolBarActionIcon(int resId) {
        ImageButton action = (ImageButton) findViewById(R.id.action_btn);
        if (action != null) {
            action.setImageResource(resId);
        }
    }

}
