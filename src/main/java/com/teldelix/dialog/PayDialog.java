package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldelix.R;

/**
 * 支付结果: the outcome of a payment (a status image and two lines) above the order it was for
 * (consignee, phone, address, amount, order number).
 */
public class PayDialog extends Dialog {
	private View mDialogView;
	private ImageView iv_pay_status;
	private TextView tv_first_line, tv_second_line, tv_name, tv_tel, tv_address, tv_money, tv_order_no;
	private Button btn_positive, btn_negative;

	public PayDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
		setContentView(mDialogView);
		iv_pay_status = (ImageView) mDialogView.findViewById(R.id.iv_pay_status);
		tv_first_line = (TextView) mDialogView.findViewById(R.id.tv_first_line);
		tv_second_line = (TextView) mDialogView.findViewById(R.id.tv_second_line);
		tv_name = (TextView) mDialogView.findViewById(R.id.tv_pay_name);
		tv_tel = (TextView) mDialogView.findViewById(R.id.tv_pay_tel);
		tv_address = (TextView) mDialogView.findViewById(R.id.tv_pay_address);
		tv_money = (TextView) mDialogView.findViewById(R.id.tv_pay_money);
		tv_order_no = (TextView) mDialogView.findViewById(R.id.tv_pay_order_no);
		btn_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
		btn_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setTvNameContent(String name) {
		tv_name.setText(name);
	}

	public void setTvTelContent(String tel) {
		tv_tel.setText(tel);
	}

	public void setTvAddressContent(String address) {
		tv_address.setText(address);
	}

	public void setTvMoneyContent(String money) {
		tv_money.setText(money);
	}

	public void setTvOrderNoContent(String orderNo) {
		tv_order_no.setText(orderNo);
	}

	public void setFirstLineContent(String text) {
		tv_first_line.setText(text);
	}

	public void setSecondLineContent(String text) {
		tv_second_line.setText(text);
	}

	/** The status image; success shows unless this sets another. */
	public void setImageBackground(int resId) {
		iv_pay_status.setBackgroundResource(resId);
	}

	/** 1 shows the confirm button alone, 2 adds a cancel button. */
	public void setButtonNum(int num) {
		btn_negative.setVisibility(num == 2 ? View.VISIBLE : View.GONE);
	}

	/** The listener of the confirm button; the dialog does not close by itself. */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}

	/** The listener of the cancel button (shown by setButtonNum(2)). */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_negative.setOnClickListener(listener);
	}
}
