/*
 * Screen for editing a bound bank card: on start it fetches the card by the intent's id and fills
 * the fields, the user edits them and picks the address through an area dialog, and the commit
 * button validates and submits. Both network tasks report to mHandler on the main thread with
 * codes 0 (timeout), 401 (card details) and 402 (save result). Each task field doubles as an
 * in-flight guard, and the handler clears both after any message. A successful save flags the card
 * list for refresh, opens the done screen and closes this one.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.ChoiseAreaDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainBindBankByIdTask;
import com.teldelix.task.SetBindBankTask;
import com.teldelix.ui.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 * 
 */
public class BindcardActivity extends BaseActivity {

	protected static final String TAG = "BindcardActivity";
	

	private TitleEditView tev_bankcard_account;
	private TitleEditView tev_bankcard_type;
	private TitleEditView tev_bankcard_number;
	private TitleEditView tev_bankcard_start;
	private TitleEditView tev_bankcard_address;
	private TitleEditView tev_bankcard_branch;
	private Button btn_commit;
	
	/**
	 * Read from the "id" extra, defaulting to 0, and sent both in the lookup and in the save
	 * request.
	 */
	private int id = 0;
	
	private String accountholder = "";
	private String bankType = "";
	private String bankCardcode = "";
	private String bankName = "";
	private String bankSubbranch = "";
	/**
	 * province, city and area are kept apart from the address text and sent as separate fields;
	 * bankAddress holds only the joined display text and is used just for the empty check.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	private String bankAddress = "";

	/**
	 * Non-null while a save is running; runSetBindBankTask starts one only when it is null, so
	 * repeated taps during a request do nothing.
	 */
	private SetBindBankTask setBindBankTask = null;

	private GainBindBankByIdTask gainBindBankByIdTask = null;

	/**
	 * Each message first dismisses the loading dialog, and the finally block cancels and clears
	 * both tasks, so after any result a new request can start.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0: // network timeout
					showToast(getString(R.string.common_network_timeout));
					break;
				case 402: // bind bank card result
					refreshSetBindBank(msg.obj);
					break;
				case 401: // bound bank card details
					refreshGainBindBankById(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				stopAllTask();
			}
		}

		// Fields are filled only when handleHttpResult2 returns true; the card lives under the
		// "Data" object of the response.
		private void refreshGainBindBankById(Object obj) {
			if (handleHttpResult2(obj, false, true)) {
				try {
					JSONObject oJsonObject = new JSONObject(obj.toString());		
					JSONObject mJsonObject = oJsonObject.getJSONObject("Data");
					
					tev_bankcard_account.setText(mJsonObject.getString("accountholder"));
					tev_bankcard_type.setText(mJsonObject.getString("bankType"));
					tev_bankcard_number.setText(mJsonObject.getString("bankCardcode"));
					tev_bankcard_start.setSelectContent(mJsonObject.getString("bankName"));
					tev_bankcard_branch.setText(mJsonObject.getString("bankSubbranch"));
					
					province = mJsonObject.getString("province");
					city = mJsonObject.getString("city");
					// The response key is "Area" with a capital A, while the save request writes
					// it under "area".
					area = mJsonObject.getString("Area");
					tev_bankcard_address.setText(province + " " + city + " " + area);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	};

	/**
	 * Sends the id and eight card fields as one JSON string; a JSONException is only logged and
	 * the request is still sent with whatever was put.
	 */
	private void runSetBindBankTask() {
		if (setBindBankTask == null) {
			// The dialog shown here is dismissed by mHandler when a result arrives.
			LoadingDialog.showProgressDialog(mContext, mHandler);
			setBindBankTask = new SetBindBankTask(mContext, mHandler);
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("id", this.id);
				mJsonObject.put("accountholder", accountholder);
				mJsonObject.put("bankType", bankType);
				mJsonObject.put("bankCardcode", bankCardcode);
				mJsonObject.put("bankName", bankName);
				mJsonObject.put("bankSubbranch", bankSubbranch);
				mJsonObject.put("province", province);
				mJsonObject.put("city", city);
				mJsonObject.put("area", area);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			setBindBankTask.execute(mJsonObject.toString());
		}
	}

	/**
	 * * 关闭所有异步任务
	 */
	protected void stopAllTask() {
		// cancel(true) may interrupt the running task; the field is reset to null so the next run
		// can create a fresh task.
		if (setBindBankTask != null) {
			setBindBankTask.cancel(true);
			setBindBankTask = null;
		}

		if (gainBindBankByIdTask != null) {
			gainBindBankByIdTask.cancel(true);
			gainBindBankByIdTask = null;
		}
	}

	protected void refreshSetBindBank(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			// Static flag read by the list screen so it reloads on return.
			BindcardListActivity.needRefresh = true;
			
			startActivity(new Intent(mContext,BindcardDoneActivity.class));
			// Finishing here means going back from the done screen skips this form.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard);
		mContext = this;
		initTopView();
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		Intent mIntent = getIntent();
		this.id = mIntent.getIntExtra("id", 0);
		
		runGainBindBankByIdTask();
	}

	private void runGainBindBankByIdTask() {
		if (gainBindBankByIdTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainBindBankByIdTask = new GainBindBankByIdTask(mContext, mHandler);
			gainBindBankByIdTask.execute(String.valueOf(this.id));
		}
	}

	private void initEvent() {
		// TYPE_NULL keeps the keyboard away, and the touch listener returns true for every event,
		// so the address field can only be changed through the dialog opened on ACTION_DOWN.
		tev_bankcard_address.setInputTypes(InputType.TYPE_NULL);
		tev_bankcard_address.getEditText().setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							showAddressSelect();
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						}
						return true;
					}
				});
	}

	protected void showAddressSelect() {
		// The dialog starts from the current province, city and area.
		final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,
				province, city, area, true);

		mDialog.setCancelBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		mDialog.setOkBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unless a full area is chosen, the toast shows and the dialog stays open with the
				// fields unchanged.
				if (!mDialog.isFullArea()) {
					Toast.makeText(mContext, getString(R.string.choise_full_area),
							Toast.LENGTH_LONG).show();
					return;
				}
				
				province = mDialog.getProvince();
				city = mDialog.getCity();
				area = mDialog.getCounty();
				tev_bankcard_address.setText(province + " " + city + " " + area);
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		mDialog.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initTopView(){
		super.initTopView();
		setToolBar2(mContext.getResources().getString(
				R.string.wallet_bankcard_bind_title));
	}
	
	private void initView() {
		tev_bankcard_account = (TitleEditView) findViewById(R.id.tev_bankcard_account);
		tev_bankcard_type = (TitleEditView) findViewById(R.id.tev_bankcard_type);
		// The type field is prefilled and not editable, though a loaded card can overwrite its
		// text.
		tev_bankcard_type.setText(getString(R.string.bankcard_type_jieji));
		tev_bankcard_type.getEditText().setEnabled(false);

		tev_bankcard_number = (TitleEditView) findViewById(R.id.tev_bankcard_number);
		tev_bankcard_start = (TitleEditView) findViewById(R.id.tev_bankcard_start);
		tev_bankcard_address = (TitleEditView) findViewById(R.id.tev_bankcard_address);
		tev_bankcard_branch = (TitleEditView) findViewById(R.id.tev_bankcard_branch);
		
		//限制输入的数据
		limitInput();
		btn_commit = (Button) findViewById(R.id.btn_commit);
		// Passing this routes taps to onClick below, which handles btn_commit.
		btn_commit.setOnClickListener(this);
	}

	private void limitInput() {
		// Holder name and card number take at most 20 characters; the card number accepts digits
		// only.
		tev_bankcard_account.getEditText().setFilters(new InputFilter[]{new LengthFilter(20)});		
		tev_bankcard_number.getEditText().setFilters(new InputFilter[]{new LengthFilter(20)});
		tev_bankcard_number.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_commit:
			commitBankCard();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all fields, then checks them in order and shows the toast for the first empty one
	 * only; with the holder filled and the number empty, bankcard_number_null is shown and nothing
	 * is sent.
	 */
	private void commitBankCard() {
		accountholder = tev_bankcard_account.getText();
		bankType = tev_bankcard_type.getText();
		bankCardcode = tev_bankcard_number.getText();
		bankName = tev_bankcard_start.getSelectContent();
		bankSubbranch = tev_bankcard_branch.getText();
		bankAddress = tev_bankcard_address.getText();

		if (TextUtils.isEmpty(accountholder)) {
			showToast(R.string.bankcard_account_null);
		} else if (TextUtils.isEmpty(bankType)) {
			showToast(R.string.bankcard_type_null);
		} else if (TextUtils.isEmpty(bankCardcode)) {
			showToast(R.string.bankcard_number_null);
		} else if (TextUtils.isEmpty(bankName)) {
			showToast(R.string.bankcard_start_null);
		} else if (TextUtils.isEmpty(bankSubbranch)) {
			showToast(R.string.bankcard_branch_null);
		} else if (TextUtils.isEmpty(bankAddress)) {
			showToast(R.string.bankcard_address_null);
		} else {
			runSetBindBankTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any running task so no result is handled after the screen is gone.
		stopAllTask();
	}

}
