package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldelix.R;

/**
 * 提示: the app's tip and question dialog. A head of two lines, or one content text in their place,
 * an optional "do not remind" box, and a confirm button with or without a cancel button. Neither
 * button closes the dialog by itself.
 */
public class CommonDialog extends Dialog {
	private View ll_head;
	private TextView tv_first_line, tv_second_line, tv_one_content;
	private CheckBox cb_remind;
	private Button btn_positive, btn_negative;

	public CommonDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
		setContentView(view);
		ll_head = view.findViewById(R.id.ll_head);
		tv_first_line = (TextView) view.findViewById(R.id.tv_first_line);
		tv_second_line = (TextView) view.findViewById(R.id.tv_second_line);
		tv_one_content = (TextView) view.findViewById(R.id.tv_one_content);
		cb_remind = (CheckBox) view.findViewById(R.id.cb_remind);
		btn_positive = (Button) view.findViewById(R.id.btn_positive);
		btn_negative = (Button) view.findViewById(R.id.btn_negative);
	}

	public void setContainHeadVisi(int visibility) {
		ll_head.setVisibility(visibility);
	}

	public void setFirstLineContent(String text) {
		tv_first_line.setText(text);
	}

	public void setSecondLineContentVisi(int visibility) {
		tv_second_line.setVisibility(visibility);
	}

	public void setOneContentViewVisi(int visibility) {
		tv_one_content.setVisibility(visibility);
	}

	public void setOneContentViewText(String text) {
		tv_one_content.setText(text);
	}

	public void setOneContentViewGravity(int gravity) {
		tv_one_content.setGravity(gravity);
	}

	public void setCheckBoxVisible(boolean visible) {
		cb_remind.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getCheckBoxChecked() {
		return cb_remind.isChecked();
	}

	/** 1 shows the confirm button alone, 2 (as built) adds the cancel button. */
	public void setButtonNum(int num) {
		btn_negative.setVisibility(num == 2 ? View.VISIBLE : View.GONE);
	}

	public void setPositiveBtnBg(int resId) {
		btn_positive.setBackgroundResource(resId);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_negative.setOnClickListener(listener);
	}
}
