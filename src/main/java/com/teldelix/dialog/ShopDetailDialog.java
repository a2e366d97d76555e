/*
 * Fills three text fields with strings the caller has already formatted, and hands the single
 * button's click to a caller listener, which has to dismiss the dialog.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;

/**
 * 店铺详情: a star store's orders, sales and area, with one button that the caller closes it by.
 */
public class ShopDetailDialog extends Dialog {
	private TextView tv_total_order, tv_sale_amount, tv_shop_area;
	/**
	 * Kept as a plain View, so the layout may use any view type for this id.
	 */
	private View btn_positive;

	public ShopDetailDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_shop_detail, null);
		setContentView(view);
		tv_total_order = (TextView) view.findViewById(R.id.tv_total_order);
		tv_sale_amount = (TextView) view.findViewById(R.id.tv_sale_amount);
		tv_shop_area = (TextView) view.findViewById(R.id.tv_shop_area);
		btn_positive = view.findViewById(R.id.btn_positive);
	}

	public void setTotalOrder(String totalOrder) {
		tv_total_order.setText(totalOrder);
	}

	public void setSaleAmount(String saleAmount) {
		tv_sale_amount.setText(saleAmount);
	}

	public void setShopArea(String area) {
		tv_shop_area.setText(area);
	}

	/**
	 * Until this is called, pressing the button does nothing.
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}
}
