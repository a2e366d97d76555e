package com.teldelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows the fragment whose class name the extra "fragment" holds, filling the screen: the host of
 * the fragments no other screen adds.
 */
public class FragmentHostActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
		}
	}
}
