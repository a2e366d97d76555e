/*
 * Shows the finished real-name verification screen: it sets the layout and the context, then runs
 * the inherited top-bar setup, and adds no behaviour of its own.
 */
package com.teldelix.activity;

import android.os.Bundle;

import com.teldelix.R;

/******************************************
 * 类描述：实名认证
 * 
 ******************************************/
public class NameAuthDoneActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_authentication_done);
		mContext=this;
		initTopView();
	}

	@Override
	protected void initTopView() {
		super.initTopView();

	}

}
