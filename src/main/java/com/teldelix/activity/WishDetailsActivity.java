/*
 * Shows the activity_sale_detail layout and nothing more, with no data or listeners.
 */
package com.teldelix.activity;

import android.os.Bundle;

import com.teldelix.R;

public class WishDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);
	}
	
}
