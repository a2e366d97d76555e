/*
 * Lets the user pick a quantity between one and a stock given as a string, and on confirm sends it
 * to the caller's Handler as a message with what 215 and the Integer as obj. The constructor seeds
 * the field from num, wires all four buttons to onClick and attaches a watcher that re-parses the
 * text after every edit, storing it in mNum and restyling the minus and add buttons. The plus and
 * minus buttons only rewrite the text, so the watcher is what keeps mNum and the button states in
 * step.
 */
package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldelix.R;

public class GoodNumerDialog extends Dialog implements View.OnClickListener {
	private EditText et_num;
	private Button btn_common_dialog_negative;
	private Button btn_common_dialog_positive;
	private ImageButton ib_add, ib_minus;
	private View mDialogView;
	private Context context;
	private Handler mhandler;
	/**
	 * Last quantity that parsed; empty or non-numeric text leaves the previous value.
	 */
	private int mNum = 1;
	protected String mStockString;

	public GoodNumerDialog(final Context context, Handler handler, String stockString, int num) {
		super(context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_good_num, null);
		setContentView(mDialogView);
		this.context = context;
		mhandler = handler;
		mNum = num;
		mStockString = stockString;
		btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
		btn_common_dialog_negative.setOnClickListener(this);
		btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
		btn_common_dialog_positive.setOnClickListener(this);
		ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
		ib_minus.setOnClickListener(this);
		// Minus starts disabled when the quantity is below two, so it cannot take the count under
		// one.
		if (num < 2) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
			ib_minus.setEnabled(false);
		} else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
			ib_minus.setEnabled(true);
		}

		et_num = (EditText) mDialogView.findViewById(R.id.et_num);
		et_num.setFocusable(true);
		et_num.setText(mNum + "");
		// The cursor is moved to the end so typed digits append to the number.
		CharSequence text = et_num.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Posted so the keyboard request runs after the constructor has returned.
		et_num.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(et_num, 0);
			}
		});
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int oldnum = Integer.parseInt(et_num.getText().toString());
					mNum = oldnum;
					if (oldnum < 2) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
						ib_minus.setEnabled(true);
					}
					// Add only turns gray at or above stock and stays enabled; with stock "5" and
					// text "5" a further tap reaches onClick, where 6 > 5 shows the stock toast.
					if (oldnum >= Integer.parseInt(mStockString)) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
					} else {
						ib_add.setBackgroundResource(R.drawable.bt_add_num);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_negative) {
				this.dismiss();
				return;
			}
			// Parsed before the switch, so with empty or non-numeric text every other button
			// does nothing.
			int oldnum = Integer.parseInt(et_num.getText().toString());
			switch (v.getId()) {
			case R.id.btn_negative:
				this.dismiss();
				break;
			case R.id.btn_positive:
				// Uses mNum, which the watcher has already set from the same text; a quantity of 0
				// shows the smaller-than-one toast and nothing is sent.
				if (mNum > Integer.parseInt(mStockString)) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock),
							Toast.LENGTH_SHORT).show();
				} else if (mNum > 0) {
					setGoodNumberBack();
					this.dismiss();
				} else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.ib_add:
				if (oldnum + 1 <= Integer.parseInt(mStockString)) {
					et_num.setText((oldnum + 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				} else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ib_minus:
				// Compared as text, so "1" stops here; with text "3" this writes "2", and the
				// watcher then updates mNum and keeps minus enabled.
				if (!et_num.getText().toString().equals("1")) {
					et_num.setText((oldnum - 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * mNum is boxed into an Integer for obj; a null handler throws here, onClick's catch swallows
	 * it, and the dismiss after this call is skipped.
	 */
	private void setGoodNumberBack() {
		Message msg = new Message();
		msg.what = 215;
		msg.obj = mNum;
		mhandler.sendMessage(msg);
	}
}
