/*
 * Single-field input dialog whose caller reads the entry through getEditText and supplies the
 * click handlers for its two text buttons. The constructor inflates the layout, initView looks up
 * the field and buttons and applies the fonts, and initEvent then attaches a text watcher.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontManager;

import java.text.DecimalFormat;

public class InputMoneyDialog extends Dialog {
	private static final String TAG = "ChangePriceDialog";
	private View mDialogView;
	private Context context;
	private EditText et_getmoney;
	private TextView tv_withdraw, tv_giveup;

	public InputMoneyDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_inputmoney, null);
		setContentView(mDialogView);
		this.context = context;
		initView();
		initEvent();
	}

	/**
	 * Trimmed, so input of only spaces comes back as an empty string; no numeric check is made
	 * here.
	 */
	public String getEditText(){
		return et_getmoney.getText().toString().trim();
	}
	
	private void initEvent() {
		et_getmoney.addTextChangedListener(new TextWatcher() {
			DecimalFormat df = new DecimalFormat("#.0");

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void initView() {
		et_getmoney = (EditText) mDialogView.findViewById(R.id.et_drawcontents);
		tv_giveup = (TextView) mDialogView.findViewById(R.id.tv_giveup);
		tv_withdraw = (TextView) mDialogView.findViewById(R.id.tv_withdraw);
		FontManager.setFont(et_getmoney, context, "fonts/xiyuan.ttf");
		FontManager.setFont(mDialogView.findViewById(R.id.tv_sharetofriends), context, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_giveup, context, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_withdraw, context, "fonts/zhunyuan.ttf");
	}
	
	/**
	 * The dialog attaches no listener of its own to these views, so the caller's listener decides
	 * whether the dialog closes; both setters work only after construction, since the views are
	 * looked up in initView.
	 */
	public void setGiveupOnClickListener(View.OnClickListener listener){
		tv_giveup.setOnClickListener(listener);
	}
	
	public void setWithDrawOnClickListener(View.OnClickListener listener){
		tv_withdraw.setOnClickListener(listener);
	}
}
