package com.teldelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;

/** 联系我们: the customer service number, which the button opens in the dialer. */
public class ActFeedback extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		setToolBar2(getString(R.string.feedback_title));
		((TextView) findViewById(R.id.tv_customer_phone)).setText(getString(R.string.customer_phone));
		findViewById(R.id.btn_dial).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dial) {
			// ACTION_DIAL only fills in the number; the user places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_phone))));
		}
	}
}
