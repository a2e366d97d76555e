package com.teldelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.teldelix.R;

/**
 * 我的任务: the host of the two task lists, a tab of new tasks (NewTaskFragment) and a tab of my
 * ongoing tasks (TaskManageFragment).
 */
public class MyTasksActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tasks);
		mContext = this;
		setToolBar2(getString(R.string.my_tasks_title));
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tasks);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(checkedId == R.id.rb_my_tasks ? new TaskManageFragment() : new NewTaskFragment());
			}
		});
		show(new NewTaskFragment());
	}

	private void show(Fragment tab) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_tasks, tab).commit();
	}
}
