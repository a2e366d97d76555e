package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.teldelix.R;
import com.teldelix.activity.AddWishActivity;
import com.teldelix.util.SharedPreferencesUtil;

/**
 * 许愿之前的提醒："go on" opens AddWishActivity; with "do not remind" ticked it also sets the pref
 * wishRemind, so the next wish goes straight there.
 */
public class WishTipDialog extends Dialog {

	public WishTipDialog(final Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		setContentView(R.layout.dialog_wish_tip);
		final CheckBox cb_remind = (CheckBox) findViewById(R.id.cb_remind);
		findViewById(R.id.btn_add_Wish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_remind.isChecked()) {
					SharedPreferencesUtil.getInstance(context).putBooleanValue("wishRemind", true);
				}
				context.startActivity(new Intent(context, AddWishActivity.class));
				dismiss();
			}
		});
	}
}
