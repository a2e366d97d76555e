/*
 * Confirmation screen shown after a card is saved: it titles itself with the commit-succeeded
 * text, and its back button sets the card list's refresh flag before finishing.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldelix.R;

public class BindcardDoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard_done);
		mContext = this;
		initTopView();
	}
	
	@Override
	protected void initTopView() {
		super.initTopView();
		TextView name = (TextView) findViewById(R.id.title_txt);
		name.setText(mContext.getResources().getString(R.string.common_commit_succeed));

		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		// The layout may lack a back button, so the listener is attached only when one is found.
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BindcardListActivity.needRefresh = true;
					finish();
				}
			});
		}
	}
}
