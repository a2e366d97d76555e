/*
 * Sends a product question typed by the user. The product id comes from the launching intent's
 * "id" extra, and the text, capped at 500 characters, is checked for content before AddFaq2Task
 * posts it. The handler reads the reply from message 2287: ResultCode 1000 shows the server
 * message and closes the screen, and any other code shows the message followed by the code.
 * Whatever message arrives, the handler ends by closing the loading dialog and clearing the task,
 * which lets the user submit again.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.AddFaq2Task;
import com.teldelix.typeface.TypefaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActConsulting extends BaseActivity {
    private AddFaq2Task mAddFaqTask;
    private Button mCommonBtn;
    private EditText mContentEdit;
    /**
     * Stays null when the intent lacks the "id" extra, and is passed to the task as it is.
     */
    private String mProductId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_consulting, TypefaceHelper.FONT_NORMAL));
        Intent intent = getIntent();
        if(intent != null){
             mProductId = intent.getStringExtra("id");
        }
        initView();
    }

    private void initView() {
        setToolBar("商品咨询");
        mContentEdit = (EditText)findViewById(R.id.content);
        mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        mCommonBtn = (Button)findViewById(R.id.btn_common);
        mCommonBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_common:
               String content = mContentEdit.getText().toString().trim();
                // Content that is blank after trimming is rejected with a toast, and nothing is
                // sent.
                if (TextUtils.isEmpty(content)){
                    showToast("请输入咨询内容！");
                    return;
                }
                runHttpData(content);
                break;
            default:
                break;
        }
    }

    private void runHttpData(String content){
        // A task already running blocks a second submission; the else branch only closes the
        // dialog.
        if(mAddFaqTask == null){
            LoadingDialog.showProgressDialog(this, handler);

            mAddFaqTask = new AddFaq2Task(this,handler);
            // Arguments are the product id, then the question text.
            mAddFaqTask.execute(new String[]{mProductId,content});
        }else{
            LoadingDialog.dismissProgressDialog();
        }
    }
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // A network failure only shows a toast here; the finally block below still
                    // clears the task.
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        break;
                    case 155:
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        break;
                    case 2287:

                        String faqObj = msg.obj.toString();

                        onAddFAQProcessing(faqObj);
                        break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.common_network_timeout)+e.getMessage());
            }finally {
                LoadingDialog.dismissProgressDialog();
                stopAllTask();
            }
        }

        private void onAddFAQProcessing(String faqObj) {
            // An empty reply is reported as a failed submission.
            if (!TextUtils.isEmpty(faqObj)) {
                try {
                    JSONObject json = new JSONObject(faqObj);

                    String code = json.getString("ResultCode");

                    String txtMsg = json.getString("Message");

                    // Only 1000 counts as success; any other code, say 1002, shows the message
                    // followed by " 1002".
                    if (TextUtils.equals(code, "1000")) {
                        showToast( txtMsg);
                        finishWithAnim();
                    } else {
                        showToast( txtMsg+" "+code);
                    }

                } catch (JSONException e) {

                    showToast( "发布咨询失败！");
                }finally {
                    if(mAddFaqTask != null){
                        mAddFaqTask.cancel(true);
                        mAddFaqTask = null;
                    }
                }
            } else {
                showToast( "发布咨询失败！");
            }
        }

        private void stopAllTask() {
            if (mAddFaqTask != null) {
                mAddFaqTask.cancel(true);
                mAddFaqTask = null;
            }
        }

    };
}
