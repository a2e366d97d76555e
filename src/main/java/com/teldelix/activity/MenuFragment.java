/*
 * Side-menu panel whose items open help, task list, password change and about screens, clear the
 * cached image folder, or show the logout dialog. After any click it closes the hosting activity's
 * sliding pane, so it must be hosted in a BaseSlidingPaneLayout activity, or the cast fails.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldelix.R;
import com.teldelix.util.Contents;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.UiUtils;

import java.io.File;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private View currentView;

	public View getCurrentView() {
		return currentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.layout_reside_menu, container, false);
		currentView.findViewById(R.id.menu_sliding_clear).setOnClickListener(this);
		currentView.findViewById(R.id.menu_sliding_update).setOnClickListener(this);
		currentView.findViewById(R.id.menu_sliding_changepassword).setOnClickListener(this);
		currentView.findViewById(R.id.menu_sliding_help).setOnClickListener(this);
		currentView.findViewById(R.id.menu_sliding_logoutuser).setOnClickListener(this);
		currentView.findViewById(R.id.menu_sliding_mytask).setOnClickListener(this);
		return currentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_sliding_help:
			getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		case R.id.menu_sliding_mytask:
			getActivity().startActivity(new Intent(getActivity(), MyTasksActivity.class));
			break;
		case R.id.menu_sliding_changepassword:
			getActivity().startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
			break;
		case R.id.menu_sliding_update:
			getActivity().startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.menu_sliding_clear:
			clearImageFile();
			// The success toast is shown whether or not every file was actually deleted, because
			// deleteFile ignores the result of each delete.
			UiUtils.ToastMessage(getActivity(), getString(R.string.set_menu_clear_cache_success));
			break;
		case R.id.menu_sliding_logoutuser:
			LoginStatusUtil.showLogoutDialog(getActivity());
			break;

		default:
			break;
		}
		((BaseSlidingPaneLayout) getActivity()).getSlidingPaneLayout().closePane();
	}

	/**
	 * 清除图片文件
	 */
	private void clearImageFile() {
		// Contents.imagepath is the root folder of the cached images.
		File file = new File(Contents.imagepath);
		deleteFile(file);
	}

	/**
	 * 递归删除文件夹中的文件
	 */
	public void deleteFile(File file) {
		// Works depth-first and deletes only files; folders, even empty ones, are left in place. A
		// path that does not exist does nothing.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] childFile = file.listFiles(); // 目录下所有的文件
				// listFiles returns null when the folder cannot be read, and that folder is then
				// skipped.
				if (childFile != null) {
					for (File f : childFile) { // 遍历目录下所有的文件
						deleteFile(f); // 把每个文件用这个方法进行迭代
					}
				}
			}
		}
	}

}
