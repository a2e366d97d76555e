/*
 * Shows a list of label strings through an adapter created with the dialog; the caller replaces
 * the list with setLabelList and closes the dialog from its own button listener.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.teldelix.R;
import com.teldelix.adapter.StarShopLabelAdapter;

import java.util.List;

/**
 * 店铺标签: a star store's labels, listed by StarShopLabelAdapter, with one button that the caller
 * closes it by.
 */
public class ShopLabelDialog extends Dialog {
	private StarShopLabelAdapter adapter;
	private View btn_positive;

	public ShopLabelDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_shop_label, null);
		setContentView(view);
		adapter = new StarShopLabelAdapter(context);
		((ListView) view.findViewById(R.id.lv_shop_label)).setAdapter(adapter);
		btn_positive = view.findViewById(R.id.btn_positive);
	}

	public void setLabelList(List<String> list) {
		// The adapter is told of the change so the ListView redraws its rows; without it the old
		// rows stay on screen.
		adapter.setLabelList(list);
		adapter.notifyDataSetChanged();
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}
}
