/*
 * Shows the app version and lets the user start an update check or go back. onCreate inflates the
 * layout through TypefaceHelper with the normal font, sets the toolbar title, sends both clicks to
 * this activity's onClick, and fills in the version text. onDestroy passes the activity and two of
 * its views to VpAux.destroyView before the superclass teardown runs.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.WeiApplication;
import com.teldelix.download.DownloadSharedPreferences;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.UpdateOperation;
import com.teldelix.util.VpAux;

public class AboutUsActivity extends BaseActivity {

    private TextView check_view;
    private TextView version_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this,
                R.layout.activity_about, TypefaceHelper.FONT_NORMAL));
        setToolBar(getString(R.string.set_menu_aboutus));
        initView();
        initValue();
    }

    private void initView() {
        check_view = (TextView) findViewById(R.id.check_view);
        version_view = (TextView) findViewById(R.id.about_version);
        check_view.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    private void initValue() {
        // Joins the version label with getVersionName, e.g. the label followed by "V1.2"; if the
        // lookup fails, only the label shows.
        version_view.setText(getString(R.string.common_version)
                + WeiApplication.getInstance().getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_view:
                // The usercheck flag is written before checkUpdateNow, so it is already set while
                // the check runs.
                DownloadSharedPreferences.getInstance(this).putBooleanValue("usercheck", true);
                new UpdateOperation(this).checkUpdateNow();
                break;
            case R.id.back_btn:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Views are released before super.onDestroy, while findViewById can still reach them.
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.ll_about));
        VpAux.destroyView(findViewById(R.id.check_view));
    }

}
