/*
 * Shows the gem total that the caller passes in. onCreate sets mContext before initView, which
 * hands it to FontUtil, and initValue then parses the sales_json string extra and writes its
 * totalgem value followed by "KL" into tv_diamond. The back bar returns to the previous screen.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontUtil;

import org.json.JSONObject;

public class DiamondActivity extends BaseActivity {

	private LinearLayout ll_back;
	private TextView tv_title, tv_diamond;
	private JSONObject SALES_JSON;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_diamond);
		initView();
		initValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// The shared title view is set to the card title before leaving.
			tv_title.setText(R.string.card_title);
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.fragment_mysales_diamond);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_diamond = (TextView) findViewById(R.id.tv_diamond);

		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_diamond, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_tip1), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_des1), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_tip2), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_des2), mContext, "fonts/xiyuan.ttf");
	}

	private void initValue() {

		// Any exception while parsing the extra or reading totalgem is only printed, so tv_diamond
		// keeps the text it has from the layout.
		try {
			SALES_JSON = new JSONObject(getIntent().getStringExtra("sales_json"));
			tv_diamond.setText(SALES_JSON.getString("totalgem") + "KL");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
