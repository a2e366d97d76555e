/*
 * Stores the result of a login and moves the user on. A login response whose "Data" object has a
 * non-empty "id" has its fields written through SharedPreferencesUtil, its token and id written
 * into SignCookie, and its token set in Contents.TOKEN. The user is then sent to MainActivity or
 * FillShopperInfoActivity, and the calling Activity is finished. Two confirmation dialogs, built
 * on CommonDialog, handle exit and logout. Both stop DownloadExcutor when it has a thread.
 */
package com.teldelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.teldelix.R;
import com.teldelix.WeiApplication;
import com.teldelix.activity.FillShopperInfoActivity;
import com.teldelix.activity.LoginActivity;
import com.teldelix.activity.MainActivity;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.download.DownloadExcutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 登录成功工具类
 */

public class LoginStatusUtil {

    private static String tag = LoginStatusUtil.class.getSimpleName();

    /**
     * Wipes every stored preference before saving the new login. The hot_time_share value is read
     * first so it survives the wipe, and it is restored only when it was non-null. The netRemind
     * and oneint flags are reset to true.
     */
    public static void onLoginSuccessFromLoginActivity(Context ctx,JSONObject value, String username, String password) throws JSONException {
        SharedPreferencesUtil sharedPreferencesHelper=SharedPreferencesUtil.getInstance(ctx);
        String hotTimeShare = sharedPreferencesHelper.getStringValue("hot_time_share");
        sharedPreferencesHelper.clearPreference();
        sharedPreferencesHelper.putBooleanValue("netRemind", true);
        sharedPreferencesHelper.putBooleanValue("oneint", true);
        if(null != hotTimeShare) {
            sharedPreferencesHelper.putStringValue("hot_time_share", hotTimeShare);
        }
        onLoginSuccess(ctx,value,username,password);

    }


    /**
     * The value argument must hold a "Data" object, or getJSONObject throws and the JSONException
     * reaches the caller. When "id" is missing or empty, only the SignCookie state and the
     * credentials are saved, and no navigation happens.
     */
    public static void onLoginSuccess(Context ctx,JSONObject value,
                                      String username,String password) throws JSONException {
        final Context mContext = ctx;
        onSign(value);
        SharedPreferencesUtil sharedPreferencesHelper=SharedPreferencesUtil.getInstance(mContext);
        sharedPreferencesHelper.putStringValue(" username", username);
        sharedPreferencesHelper.putStringValue(" password", password);
        // Any missing required field below, such as storeName or token, throws before the activity
        // switch. This leaves some keys already written.
        JSONObject jsonObject = value.getJSONObject("Data");

        if (jsonObject.has("id") && !"".equals(jsonObject.getString("id"))) {
            sharedPreferencesHelper.putStringValue("myshop", jsonObject.toString());
            sharedPreferencesHelper.putStringValue("storeid", jsonObject.getString("id"));
            sharedPreferencesHelper.putStringValue("storeName", jsonObject.getString("storeName"));
            sharedPreferencesHelper.putStringValue("myorderrate", jsonObject.getString("myorderrate"));
            sharedPreferencesHelper.putStringValue("storeStrategyUrl", jsonObject.getString("storeStrategyUrl"));
            sharedPreferencesHelper.putStringValue("levelNo", jsonObject.getString("levelNo"));

            // The jpush fields are optional. If one is absent, the failure is only logged and the
            // login continues.
            try {
                sharedPreferencesHelper.putStringValue("jpushid", jsonObject.getString("jpushid"));
                sharedPreferencesHelper.putStringValue("jpushGroupId", jsonObject.getString("jpushGroupId"));
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }

            JSONObject js = new JSONObject();
            js.put("myOrder", jsonObject.getString("myOrder"));
            js.put("storesNumber", jsonObject.getString("storesNumber"));
            sharedPreferencesHelper.putStringValue("sales_json", jsonObject.toString());
            sharedPreferencesHelper.putStringValue("token", jsonObject.getString("token"));
            // The token is kept both in preferences and in memory.
            Contents.TOKEN = jsonObject.getString("token");
            // ctx must be an Activity, because it is cast for the transition and finish. Finishing
            // removes the login screen from the back stack.
            Intent goToNav = new Intent(mContext, MainActivity.class);
            mContext.startActivity(goToNav);
            ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            ((Activity)mContext).finish();
        }

    }

    /**
     * Cancel only dismisses the dialog. Confirm shuts down any running download threads and then
     * kills the app's own process.
     */
    public static void showExitDialog(Context ctx) {
        final Context mContext = ctx;
        final CommonDialog mDialog=new CommonDialog(mContext);
        mDialog.setSecondLineContentVisi(View.GONE);
        mDialog.setOneContentViewText(mContext.getString(R.string.common_exit_tip));
        mDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if(DownloadExcutor.getInstance().hasThread()) {
                        DownloadExcutor.getInstance().shutdown();
                    }
                    //退出程序
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        mDialog.show();
    }

    /**
     * On confirm, signs out but keeps the stored user name so the login screen can reuse it. The
     * password is not restored.
     */
    public static void showLogoutDialog(Context ctx) {
        final Context mContext = ctx;
        final CommonDialog lmDialog=new CommonDialog(mContext);
        lmDialog.setSecondLineContentVisi(View.GONE);
        lmDialog.setOneContentViewText(mContext.getString(R.string.common_logout_tip));
        lmDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lmDialog.dismiss();
            }
        });
        lmDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lmDialog != null) {
                    SharedPreferencesUtil shareHelper= SharedPreferencesUtil.getInstance(mContext);
                    // These values must be read before clearPreference wipes them.
                    String userName = shareHelper.getStringValue(" username");
                    String hotTimeShare = shareHelper.getStringValue("hot_time_share");
                    shareHelper.clearPreference();
                    shareHelper.putStringValue(" username", userName);
                    shareHelper.putBooleanValue("netRemind", true);
                    shareHelper.putBooleanValue("oneint", true);
                    if(null != hotTimeShare) {
                        shareHelper.putStringValue("hot_time_share", hotTimeShare);
                    }
                    // The in-memory token is emptied along with the stored one, so later requests
                    // go without it.
                    Contents.TOKEN = "";
                    if(DownloadExcutor.getInstance().hasThread()) {
                        DownloadExcutor.getInstance().shutdown();
                    }
                    Intent goToNav = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(goToNav);
                    // Called only after LoginActivity has been started.
                    WeiApplication.getInstance().finishNoLoginActivity();
                }
            }
        });
        lmDialog.show();
    }


    /**
     * Records the sign state in SignCookie. setSign and setSignResult run before any parsing, so a
     * missing "Data", "token" or "id" leaves them set while the id and token setters are skipped.
     * The JSONException is only printed, so the caller continues.
     */
    private static void onSign(JSONObject value) {
        try {
            SignCookie.setSign(true);
            SignCookie.setSignResult(value.toString());

            JSONObject j = (JSONObject) value.get("Data");
            String token = j.getString("token");
            String id = j.getString("id");
            SignCookie.setUserID(id);// 签名需要存 id
            SignCookie.setSignToken(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does the same as onLoginSuccess but stores fewer store fields, writes jpush data after the
     * token, and opens FillShopperInfoActivity. Unlike onLoginSuccessFromLoginActivity, it does
     * not clear earlier preferences.
     */
    public static void onLoginSuccessToFillShopperInfo(Context ctx, JSONObject value, String userName,
                                                       String password) throws JSONException {
        final Context mContext = ctx;
        onSign(value);
        SharedPreferencesUtil shareHelper= SharedPreferencesUtil.getInstance(mContext);

        // 登录成功后将用户名、密码存入sharedPreferences
        shareHelper.putStringValue(" username", userName);
        shareHelper.putStringValue(" password", password);
        JSONObject jsonObj = value.getJSONObject("Data");
        if (jsonObj.has("id") && !"".equals(jsonObj.getString("id"))) {

            shareHelper.putStringValue("myshop", jsonObj.toString());
            shareHelper.putStringValue("storeid", jsonObj.getString("id"));
            JSONObject js = new JSONObject();
            js.put("myOrder", jsonObj.getString("myOrder"));
            js.put("storesNumber", jsonObj.getString("storesNumber"));
            shareHelper.putStringValue("sales_json",  jsonObj.toString());
            shareHelper.putStringValue("token",  jsonObj.getString("token"));
            Contents.TOKEN =jsonObj.getString("token");
            try {
                shareHelper.putStringValue("jpushid", jsonObj.getString("jpushid"));
                shareHelper.putStringValue("jpushGroupId", jsonObj.getString("jpushGroupId"));
            } catch (Exception e) {
                Log.e(tag,e.toString());
            }
            Intent goToNav = new Intent(mContext, FillShopperInfoActivity.class);
            mContext.startActivity(goToNav);
            ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
            ((Activity)mContext).finish();
        }
    }
}
