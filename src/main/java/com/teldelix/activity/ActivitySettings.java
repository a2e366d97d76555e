/*
 * Lists the settings entries and handles each tap by view id. Four entries open other screens, one
 * wipes the image cache folder and one shows the logout dialog. Clearing runs on the main thread,
 * and the success toast shows whatever the deletes return.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;

import com.teldelix.R;
import com.teldelix.util.Contents;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.UiUtils;

import java.io.File;

/** 设置: the entries of the old side menu (MenuFragment): clear the image cache, about, help, my tasks, change password; and log out. */
public class ActivitySettings extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mContext = this;
		setToolBar2(getString(R.string.settings_title));
		findViewById(R.id.ll_clear_cache).setOnClickListener(this);
		findViewById(R.id.ll_about).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.ll_my_tasks).setOnClickListener(this);
		findViewById(R.id.ll_change_pwd).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_clear_cache:
			deleteFiles(new File(Contents.imagepath));
			UiUtils.ToastMessage(mContext, getString(R.string.set_menu_clear_cache_success));
			break;
		case R.id.ll_about:
			turnToActivity(AboutUsActivity.class);
			break;
		case R.id.ll_help:
			turnToActivity(HelpActivity.class);
			break;
		case R.id.ll_my_tasks:
			turnToActivity(MyTasksActivity.class);
			break;
		case R.id.ll_change_pwd:
			turnToActivity(ModifyPwdActivity.class);
			break;
		case R.id.ll_logout:
			LoginStatusUtil.showLogoutDialog(mContext);
			break;
		}
	}

	/** Deletes the files under the folder; the folders stay. */
	private void deleteFiles(File file) {
		// listFiles gives null for a plain file or a path that cannot be listed, so that branch
		// deletes it. A folder's children are walked recursively. An empty folder gives an empty
		// array, so nothing is removed.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		} else {
			file.delete();
		}
	}
}
