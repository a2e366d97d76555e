/*
 * Shows a radio group of payment methods and keeps the code of the checked one in the public field
 * payment, updated on every change; the caller reads payment from its own confirm listener and
 * dismisses the dialog itself.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.teldelix.R;

/**
 * 选择支付方式: Alipay or UnionPay. payment is the code of the method picked (14 Alipay, 97
 * UnionPay), 0 while none is. Neither button closes the dialog by itself.
 */
public class PayTypeDialog extends Dialog {
	public int payment = 0;
	private Button btn_positive, btn_negative;

	public PayTypeDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type, null);
		setContentView(view);
		((RadioGroup) view.findViewById(R.id.rg_pay_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two radio buttons, such as -1 when the group is cleared,
				// resets payment to 0.
				payment = checkedId == R.id.rb_alipay ? 14 : checkedId == R.id.rb_unionpay ? 97 : 0;
			}
		});
		btn_positive = (Button) view.findViewById(R.id.btn_positive);
		btn_negative = (Button) view.findViewById(R.id.btn_negative);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_negative.setOnClickListener(listener);
	}
}
