/*
 * Shows a product's detail text: the intent's "url" extra is rendered as HTML into a TextView,
 * with a fixed message when it is empty or missing. The back button closes the screen with
 * finishWithAnim, and with no intent the screen finishes at once.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;

public class ActGoodsInfo extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_goods_info, TypefaceHelper.FONT_NORMAL));

		Intent intent = getIntent();
		if (intent != null) {
			// The value is passed to Html.fromHtml, so it is treated as markup, not loaded as a
			// page.
			String infoTxt = intent.getStringExtra("url");
			Log.e("ActGoodsInfo", "infoTxt：    " + infoTxt);
			if (!TextUtils.isEmpty(infoTxt)) {
				((TextView) findViewById(R.id.wv_goods_detail_more)).setText(Html.fromHtml(infoTxt));
			} else {
				((TextView) findViewById(R.id.wv_goods_detail_more)).setText("暂无相关数据。");
			}
			findViewById(R.id.iv_good_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithAnim();
				}
			});
		} else
			finishWithAnim();
	}
}
