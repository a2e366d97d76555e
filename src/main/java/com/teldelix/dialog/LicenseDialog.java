/*
 * Dialog with one text area and one button whose text and click listener the caller sets; the
 * constructor inflates the layout, finds both views and applies the same font to each.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontUtil;

public class LicenseDialog extends Dialog {
	private View mDialogView;
	private Context context;
	private TextView tvContent;
	private Button tvPositive;
	
	public LicenseDialog(Context context) {
		super(context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_license, null);
		setContentView(mDialogView);
		this.context = context;
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		ChangeFont();
	}

	private void ChangeFont() {
		FontUtil.setFont(tvContent, context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPositive, context, "fonts/xiyuan.ttf");
	}

	public void setOneContentViewText(String text) {
		tvContent.setText(text);
	}
	
	public void setPositiveBtnStr(String str){
		tvPositive.setText(str);
	}

	/**
	 * No other listener is attached, so unless the caller's listener dismisses the dialog, the
	 * button leaves it open.
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}
	
}
