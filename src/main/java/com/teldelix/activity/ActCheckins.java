/*
 * Shows the user's points and lets them sign in once. onCreate starts GetCheckinsAsyncTask for the
 * points figures, onStart asks IsCheckinsAsyncTask whether the user has already signed in, and the
 * button starts AddStoreSignTask. All three tasks post to one handler, which routes by message
 * code, updates the labels and isCheckins, and clears each finished task's field so its runner
 * method can start it again. A successful sign-in reloads the points.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.AddStoreSignTask;
import com.teldelix.task.GetCheckinsAsyncTask;
import com.teldelix.task.IsCheckinsAsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.CustomView2Xfermode;
import com.teldelix.util.UiUtils;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分界面，用户签到
 */
@SuppressLint("HandlerLeak")
public class ActCheckins extends BaseActivity{
    protected static final String TAG = "ActCheckins";
    private GetCheckinsAsyncTask mCheckinsTask = null;
    private IsCheckinsAsyncTask isCheckinsTask = null;
    private CustomView2Xfermode mCheckinsBtn;
    /**
     * Starts true, so the button refuses to sign in until a status reply with ResultCode 1000 and
     * Data other than "1" sets it false.
     */
    private boolean isCheckins = true;
    private AddStoreSignTask mAddStoreSignTask;
    /**
     * Show the points in, out and total, filled from the points reply.
     */
    private TextView tv_tatal, tv_in, tv_out;


    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            // Every message closes the loading dialog first, including codes that are then handled
            // with no further action.
            LoadingDialog.dismissProgressDialog();
            try {
                switch (msg.what) {
                    // A network failure clears the points, status and sign-in tasks so that they
                    // can be started again.
                    case 0:
                        Toast.makeText(ActCheckins.this, ActCheckins.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        if (isCheckinsTask != null) {
                            isCheckinsTask.cancel(true);
                            isCheckinsTask = null;
                        }
                        if (mAddStoreSignTask != null) {
                            mAddStoreSignTask.cancel(true);
                            mAddStoreSignTask = null;
                        }
                        break;
                    // Clears only the points task; the status and sign-in tasks keep their fields.
                    case 155:
                        stopAllTask();
                        break;
                    // Marks the user as signed in, clears the sign-in task, then reloads the
                    // points; runCheckinsTask starts only if mCheckinsTask was cleared by an
                    // earlier reply or by stopAllTask.
                    case 246: {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String message = jsonObject.getString("Message");
                        UiUtils.ToastMessage(ActCheckins.this, message);
                        isCheckins = true;
                        if (mAddStoreSignTask!=null){
                            mAddStoreSignTask.cancel(true);
                            mAddStoreSignTask = null;
                        }
                        runCheckinsTask();
                        } break;
                    // Shows the server message and clears the sign-in task but leaves isCheckins
                    // as it was, so the user can tap again.
                    case 247: {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String message = jsonObject.getString("Message");
                        UiUtils.ToastMessage(ActCheckins.this, message);
                        if (mAddStoreSignTask!=null){
                            mAddStoreSignTask.cancel(true);
                            mAddStoreSignTask = null;
                        }
                    } break;
                    case 2273:
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        onJsonProcessing(jsonObject);
                        break;
                    // Status reply: only ResultCode 1000 changes isCheckins and the label, and
                    // Data "1" means already signed in. The finally block clears the task either
                    // way, so the next onStart can query again.
                    case 2281:
                        Log.e("IS_CHECKINS_RESULT","isCheckins：     "+msg.obj.toString());
                        try {
                            JSONObject resultJson = new JSONObject(msg.obj.toString());
                            if (TextUtils.equals(resultJson.getString("ResultCode"), "1000")){
                                if (TextUtils.equals(resultJson.getString("Data"),"1")){
                                    isCheckins = true;
                                    ((TextView)findViewById(R.id.checkins_txt)).setText("已签到");
                                }else {
                                    isCheckins = false;
                                    ((TextView)findViewById(R.id.checkins_txt)).setText("签到");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            LoadingDialog.dismissProgressDialog();
                            if (isCheckinsTask != null) {
                                isCheckinsTask.cancel(true);
                                isCheckinsTask = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Toast.makeText(ActCheckins.this,ActCheckins.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }
        }

        // Data holds three values split on "|" in the order in, out, total. "10|3|7" sets in to
        // 10, out to 3 and total to 7, and tokens past the third are ignored.
        private void onJsonProcessing(JSONObject json) {
            try {
                String code = json.getString("ResultCode");
                String msg = json.getString("Message");
                if (TextUtils.equals(code, "1000")) {
                    String data = json.getString("Data");

                    StringTokenizer tokenizer = new StringTokenizer(data, "|");

                    tv_in.setText(tokenizer.nextToken());
                    tv_out.setText(tokenizer.nextToken());
                    tv_tatal.setText(tokenizer.nextToken());

                    // Re-applies the signed-in label, since isCheckins can already be true before
                    // any status reply arrives.
                    if (isCheckins) {
                        ((TextView)findViewById(R.id.checkins_txt)).setText("已签到");
                    }

                } else {
                    UiUtils.ToastMessage(ActCheckins.this, msg);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                UiUtils.ToastMessage(ActCheckins.this, "数据解析失败");
            } finally {
                // The points task is cleared after every reply, success or not, so the points can
                // be reloaded later.
                stopAllTask();
            }
        }

    // Cancels and clears only the points task.
    private void stopAllTask()  {
            LoadingDialog.dismissProgressDialog();
            if (mCheckinsTask != null) {
                mCheckinsTask.cancel(true);
                mCheckinsTask = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.layout_checkins,TypefaceHelper.FONT_NORMAL));

        setToolBar("我的积分");

        initView();
        initValue();

    }
    /**
     * 初始化界面
     */
    private void initView(){
        mCheckinsBtn = (CustomView2Xfermode)findViewById(R.id.checkins_btn);
        tv_tatal = (TextView)findViewById(R.id.tv_tatal);
        tv_in = (TextView)findViewById(R.id.tv_in);
        tv_out = (TextView)findViewById(R.id.tv_out);

        mCheckinsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // A tap while isCheckins is true, including before the status reply has arrived,
                // only shows a toast.
                if (isCheckins){
                    UiUtils.ToastMessage(ActCheckins.this,"您已签到过了。");
                    return;
                }
                runAddStoreSignTask();
            }
        });
    }

    @Override
    protected void onStart() {
        // The status is queried each time the screen becomes visible; the null check skips a query
        // that is still running.
        super.onStart();
        isCheckinsTask();
    }

    /**
     * 启动签到数据任务
     */
    private void initValue() {
        runCheckinsTask();
    }

    /**
     * 启动获取签到数据任务
     */
    private void runCheckinsTask() {
        // Unlike sign-in, the points and status fetches open no loading dialog here.
        if(mCheckinsTask == null){
            mCheckinsTask = new GetCheckinsAsyncTask(this, handler);
            mCheckinsTask.execute();
        }
    }
    private void isCheckinsTask() {
        if(isCheckinsTask == null){
            isCheckinsTask = new IsCheckinsAsyncTask(this, handler);
            isCheckinsTask.execute();
        }
    }
    /**
     * 启动提交签到任务
     */
    private void runAddStoreSignTask() {
        if(mAddStoreSignTask == null){
            LoadingDialog.showProgressDialog(this,handler);
            mAddStoreSignTask = new AddStoreSignTask(this, handler);
            mAddStoreSignTask.execute();
        }
    }





}
