/*
 * Two buttons start background tasks whose replies come back on one private handler: send asks for
 * a new SMS code, and confirm checks the trimmed code typed. Only a code check answered with
 * ResultCode 1000 closes the dialog and tells the caller. Every other reply shows its Message
 * text, and a reply that fails to parse shows the timeout text.
 */
package com.teldelix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.task.VerifyPhoneNumberTask;
import com.teldelix.task.VerifySignCodeTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 短信验证: asks for the SMS code sent to the account's phone (" username"), checks it with
 * VerifySignCodeTask and, when it is right, closes and sends 220 to the caller's handler, which
 * then commits.
 */
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Handler mCallerHandler;
	private String phone;
	private EditText et_code;
	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
	private VerifySignCodeTask verifySignCodeTask = null;

	/** 5 answers the code request, 7 the check; 0 is a timeout. */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both task fields are cleared on any reply, so afterwards either button can start a
			// new request.
			verifyPhoneNumberTask = null;
			verifySignCodeTask = null;
			try {
				if (msg.what == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jo = new JSONObject(msg.obj.toString());
				// A reply of 5 always lands in the else branch, so a code request only ever shows
				// the server's Message.
				if (msg.what == 7 && jo.getInt("ResultCode") == 1000) {
					dismiss();
					// 220 reaches the caller's handler only here, after a successful check.
					mCallerHandler.sendEmptyMessage(220);
				} else {
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public VerifyCodeDialog(Context context, Handler handler) {
		super(context, R.style.WeidianAlertDialogTheme);
		mContext = context;
		mCallerHandler = handler;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_verify_code, null);
		setContentView(view);
		// The phone number is read once here from shared preferences; it is both shown and sent
		// with both requests.
		phone = SharedPreferencesUtil.getInstance(context).getStringValue(" username");
		((TextView) view.findViewById(R.id.tv_verify_phone)).setText(context.getString(R.string.verify_code_sent_to) + phone);
		et_code = (EditText) view.findViewById(R.id.et_verify_code);
		view.findViewById(R.id.tv_verify_send).setOnClickListener(this);
		view.findViewById(R.id.tv_verify_confirm).setOnClickListener(this);
		view.findViewById(R.id.tv_verify_cancel).setOnClickListener(this);
		FontManager.setFont(et_code, context, "fonts/xiyuan.ttf");
	}

	@Override
	public void onClick(View v) {
		// A null task field doubles as a busy flag: a second tap while a request is out does
		// nothing.
		if (v.getId() == R.id.tv_verify_send && verifyPhoneNumberTask == null) {
			// smstype "4": the check before an order is committed
			verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
			verifyPhoneNumberTask.execute("4", phone);
		} else if (v.getId() == R.id.tv_verify_confirm && verifySignCodeTask == null) {
			// An empty or all-space code is refused locally with a hint instead of being sent.
			if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
				Toast.makeText(mContext, mContext.getString(R.string.verify_code_hint), Toast.LENGTH_SHORT).show();
			} else {
				verifySignCodeTask = new VerifySignCodeTask(mContext, handler);
				verifySignCodeTask.execute(et_code.getText().toString().trim(), phone);
			}
		} else if (v.getId() == R.id.tv_verify_cancel) {
			// Cancel closes the dialog without telling the caller.
			dismiss();
		}
	}
}
