package com.teldelix.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.teldelix.R;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

/**
 * 使用帮助: the shop guide page that login gave as storeStrategyUrl, under a fixed title. Without
 * one it shows a note and closes.
 */
public class HelpActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = SharedPreferencesUtil.getInstance(this).getStringValue("storeStrategyUrl");
		getIntent().putExtra("url", url);
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(url)) {
			UiUtils.ToastMessage(this, getString(R.string.help_no_guide));
			finish();
		}
	}

	@Override
	protected String title() {
		return getString(R.string.help_title);
	}
}
