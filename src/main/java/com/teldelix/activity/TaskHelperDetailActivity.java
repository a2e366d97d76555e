/*
 * Shows one strategy entry's web page. onCreate takes the H5StrategyUrl extra, sets up the back
 * button and title, configures the WebView for scripts, zoom and caching, and loads the URL. Back
 * closes the screen with a slide animation.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;

/**
 * 任务帮助详情
 */
public class TaskHelperDetailActivity extends BaseActivity {
    private LinearLayout ll_back;//返回
    private TextView tv_top_title;//标题
    private WebView wv_task_helper_detail;//网页
    /**
     * URL from the "H5StrategyUrl" extra set by the list screen; it is loaded once, at the end of
     * initView.
     */
    private String H5StrategyUrl;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_task_helper_detail, TypefaceHelper.FONT_BOLD));

        Bundle intent = this.getIntent().getExtras();
        H5StrategyUrl = intent.getString("H5StrategyUrl");
        initTopView();
        initView();
        initEvent();
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTopView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);

        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        tv_top_title.setText(R.string.task_help_detail);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        wv_task_helper_detail = (WebView) findViewById(R.id.wv_task_helper_detail);

        wv_task_helper_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        wv_task_helper_detail.getSettings().setJavaScriptEnabled(true);// 允许使用js代码
        // A wide viewport combined with overview mode lays the page out at its own declared width,
        // then zooms out so the whole width fits the screen.
        wv_task_helper_detail.getSettings().setUseWideViewPort(true);
        wv_task_helper_detail.getSettings().setLoadWithOverviewMode(true);
        wv_task_helper_detail.getSettings().setSupportZoom(true); // 支持缩放
        // Built-in zoom controls work together with setSupportZoom; without support enabled, pinch
        // zoom would not apply.
        wv_task_helper_detail.getSettings().setBuiltInZoomControls(true);// 设置出现缩放工具

        // Storage and cache settings are applied before loadUrl so that they take effect for the
        // first load.
        html5Config();

        wv_task_helper_detail.loadUrl(H5StrategyUrl);
    }

    private void html5Config() {
        // H5
        WebSettings webseting = wv_task_helper_detail.getSettings();
        webseting.setDomStorageEnabled(true);// 开启DomStorage缓存
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webseting.setAppCacheMaxSize(8 * 1024 * 1024);// 缓存大小8m
        // The cache lives in a private app directory returned by getDir, which creates the
        // directory if it does not exist.
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir); // 设置缓存路径
        webseting.setAllowFileAccess(true);// 支持文件读取
        webseting.setAppCacheEnabled(true);// 开启缓存
        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches them from
        // the network.
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
    }

    private void initEvent() {

    }
}
