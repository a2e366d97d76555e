/*
 * Shows an order detail layout and sets up its own top bar: back closes the screen with a slide
 * animation, the title is fixed text, and share only shows a toast.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;

/******************************************
 * 类描述：订单详情界面
 * 
 ******************************************/
public class OrderDetailActivity extends BaseActivity {
	
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private LinearLayout img_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_order_detail);
		initTopView();
	}
	
	@Override
	protected void initTopView() {
		// Does not call super, so this method itself looks up and shows the three top-bar views.
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		img_share=(LinearLayout) findViewById(R.id.img_share);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		img_share.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so that the closing screen slides out with these animations.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		tv_top_title.setText("孙二娘的店铺");
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "分享该晒单", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
