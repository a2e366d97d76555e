/*
 * Shows a form for adding or changing the user's bank card: holder name, bank, branch, card number
 * typed twice, and a province/city/area region. On creation a MyProfitAsyncTask loads the saved
 * account, and its reply (message 28) fills the form. The save button asks for confirmation,
 * validates the fields and starts a BandbankaccountTask, whose reply (message 292) ends the
 * screen. Both tasks report through the one shared handler, and each task field doubles as an
 * in-flight guard that is nulled on completion or by stopAllTask. The "addbank" intent extra
 * switches on add mode: add title, visible skip button, a back key that does not finish, and
 * MainActivity after saving.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.ChoiseAreaDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.BandbankaccountTask;
import com.teldelix.task.MyProfitAsyncTask;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.util.FontManager;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加和修改银行卡页面
 * 
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AddBankNumActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	private EditText et_person_name, et_bank_num, et_bank_num_retype,
			et_bank_branch;
	private Spinner spinner_account_open_bank;
	private TextView tv_save_info, tv_skip, account_bank_view, tv_tips,
			tv_address;
	// Region parts start empty and are replaced either by a full selection in the area dialog or
	// by the server reply; they go to the save task as separate parameters.
	private String province = "", city = "", area = "";
	// True only when the launching intent carries addbank=true; read in initTopBar and used by
	// initView, onBackPressed and the save reply.
	private boolean addbank = false;
	// Filled from the server reply in message 28; bank_branch stays null when the stored bank name
	// has no space to split on.
	private String bankaccount = null, bankname = null, masterName = null,
			bank_branch = null;
	// Bank names from R.array.banks; a popup row position indexes directly into this array.
	private String[] banks = null;
	// Held so the row click listener can dismiss the popup it belongs to and drop the reference.
	private PopupWindow pop = null;
	// Non-null while a save is running, which stops chgBankAccount from starting a second one;
	// cleared by the save reply, by an error reply to message 292, or by stopAllTask.
	private BandbankaccountTask bandbankaccountTask = null;

	// One listener serves the bank picker, save, skip and back views, switching on the clicked
	// view's id.
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.account_bank_view:
				showBankPop();
				break;
			case R.id.tv_save_info:
				chgBankAccountDialog();
				break;
			// Skip leaves without saving and removes this screen from the back stack.
			case R.id.tv_skip:
				Intent intent = new Intent(AddBankNumActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.back_btn:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		mContext = this;
		// initTopBar must run before initView, because initView reads addbank to decide whether
		// the skip button is shown.
		initTopBar();
		initView();
		initValue();
	}

	private void initTopBar() {
		// A missing extra means edit mode.
		addbank = getIntent().getBooleanExtra("addbank", false);
		findViewById(R.id.back_btn).setOnClickListener(myOnClickListener);
		if (addbank) {
			setToolBar(getString(R.string.AddBankNum_add_bank));
		} else {
			setToolBar(getString(R.string.AddBankNum_chg_bank));
		}
	}

	private void initView() {
		FontManager.changeFonts((ScrollView) findViewById(R.id.lay_bankinfo),
				this, "fonts/xiyuan.ttf");
		et_person_name = (EditText) findViewById(R.id.et_person_name);
		spinner_account_open_bank = (Spinner) findViewById(R.id.spinner_account_open_bank);
		et_bank_num = (EditText) findViewById(R.id.et_bank_num);
		et_bank_num_retype = (EditText) findViewById(R.id.et_bank_num_retype);
		et_bank_branch = (EditText) findViewById(R.id.et_bank_branch);
		tv_save_info = (TextView) findViewById(R.id.tv_save_info);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		account_bank_view = (TextView) findViewById(R.id.account_bank_view);
		account_bank_view.setOnClickListener(myOnClickListener);
		tv_save_info.setOnClickListener(myOnClickListener);
		FontManager.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
		tv_skip.setOnClickListener(myOnClickListener);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_person_name.addTextChangedListener(mynameTextWatcher);
		et_bank_branch.addTextChangedListener(mybranchTextWatcher);
		FontManager.setFont(tv_skip, this, "fonts/zhunyuan.ttf");
		if (addbank) {
			tv_skip.setVisibility(View.VISIBLE);
		}
		// The area dialog is created with the currently stored province, city and area each time
		// the address view is tapped.
		tv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,
						province, city, area, true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDialog != null) {
							mDialog.cancel();
						}
					}
				});
				mDialog.setOkBtnListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A partial region is rejected with a toast and the dialog stays open; the
						// stored region changes only on a full selection.
						if (!mDialog.isFullArea()) {
							Toast.makeText(mContext,
									getString(R.string.choise_full_area),
									Toast.LENGTH_LONG).show();
						} else {
							province = mDialog.getProvince();
							city = mDialog.getCity();
							area = mDialog.getCounty();
							tv_address.setText(mDialog.getProvince() + " "
									+ mDialog.getCity() + " "
									+ mDialog.getCounty());
							if (mDialog != null) {
								mDialog.cancel();
							}
						}
					}
				});
				mDialog.show();
			}
		});
		FontManager.setFont(et_person_name, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_num, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_num_retype, this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_bank_branch, this, "fonts/xiyuan.ttf");
		FontManager.setFont(account_bank_view, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_tips, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_skip, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_save_info, this, "fonts/zhunyuan.ttf");
	}

	/** 初始化数据 */
	private void initValue() {
		// The null check keeps a second load from starting; the loading dialog is dismissed when
		// the handler receives any message.
		if (mMyProfitTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			mMyProfitTask = new MyProfitAsyncTask(mContext, handler);
			mMyProfitTask.execute("");
		}
		// The spinner is bound to the same bank array, but its selection callbacks are empty, so
		// the bank that is saved comes from the popup-driven account_bank_view.
		Resources res = getResources();
		ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				res.getStringArray(R.array.banks));
		apModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_account_open_bank.setAdapter(apModeAdapter);
		spinner_account_open_bank.setOnItemSelectedListener(this);
		banks = res.getStringArray(R.array.banks);
	}

	private MyProfitAsyncTask mMyProfitTask;

	// Strips forbidden characters as they are typed. When the filter removes something, setText
	// fires this watcher again with clean text, which matches its filter and ends the loop, and
	// the caret goes to where the edit began. Example: typing ' at position 2 of "ab" gives
	// start=2, the text resets to "ab" and the caret goes to 2. For a plain insertion of "c" at 2
	// (before=0, count=1), the caret moves to 3, after the new character. For a deletion
	// (before>0), the caret stays at start.
	TextWatcher mynameTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_person_name.getText().toString();
			String filtered_editable = stringFilter(editable);
			if (!editable.equals(filtered_editable)) {
				et_person_name.setText(filtered_editable);
				et_person_name.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_person_name.setSelection(start + count);
				} else {
					et_person_name.setSelection(start);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// Applies the same filtering and caret rules as the name watcher to the branch field.
	TextWatcher mybranchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_bank_branch.getText().toString();
			String filtered_editable = stringFilter(editable);
			if (!editable.equals(filtered_editable)) {
				et_bank_branch.setText(filtered_editable);
				et_bank_branch.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_bank_branch.setSelection(start + count);
				} else {
					et_bank_branch.setSelection(start);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Removes every comma, single quote and double quote, e.g. "O'Neil, J" becomes "ONeil J"; the
	// pattern is compiled again on each call.
	public String stringFilter(String str) throws PatternSyntaxException {
		// 去掉逗号、单引号和双引号
		String regEx = "[,'\"]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	// Hides the keyboard for all four text fields. It finishes the screen only in edit mode, so in
	// add mode the back key leaves the user here until they save or skip.
	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_person_name.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_num.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_num_retype.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(et_bank_branch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (!addbank) {
			finish();
		}
	}

	// Shared callback for both tasks. The loading dialog is dismissed on every message. When a
	// body is present it is parsed as JSON, and any ResultCode other than 1000 shows the server
	// Message and stops there; for a save (292) the task guard is also cleared so the user can
	// retry.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			super.handleMessage(msg);
			try {
				JSONObject json = null;
				if (msg.obj != null) {
					json = new JSONObject(msg.obj.toString());
					if (json.getInt("ResultCode") != 1000) {
						Toast.makeText(AddBankNumActivity.this,
								json.getString("Message"), Toast.LENGTH_SHORT)
								.show();
						if (msg.what == 292) {
							bandbankaccountTask = null;
						}
						return;
					}
				}
				switch (msg.what) {
				// Message 0 is handled as a network timeout and cancels both tasks.
				case 0:
					Toast.makeText(AddBankNumActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 获取数据
				case 28:
					JSONObject jsondata = json.getJSONObject("Data");
					bankaccount = jsondata.getString("bankaccount").trim();
					bankname = jsondata.getString("bankname").trim();
					masterName = jsondata.getString("masterName").trim();
					province = jsondata.getString("bank_province").trim();
					city = jsondata.getString("bank_city").trim();
					area = jsondata.getString("bank_area").trim();
					// 如果银行名称中有" "那么分开开户行和支行
					int len = bankname.indexOf(" ");
					if (len > 0) {
						bank_branch = bankname.substring(len + 1,
								bankname.length());
						bankname = bankname.substring(0, len);
					}
					et_person_name.setText(masterName);
					et_bank_branch.setText(bank_branch);
					setMyBankName();
					// The title follows whether an account number came back, which can differ from
					// the addbank extra.
					if (!TextUtils.isEmpty(bankaccount)) {
						setToolBar(getString(R.string.AddBankNum_chg_bank));
						et_bank_num.setText(bankaccount);
					} else {
						setToolBar(getString(R.string.AddBankNum_add_bank));
						et_bank_num.setText(bankaccount);
					}
					// The address text is replaced only when at least one part is non-empty;
					// otherwise the layout's own text stays.
					if (!TextUtils.isEmpty(province)
							|| !TextUtils.isEmpty(city)
							|| !TextUtils.isEmpty(area))
						tv_address.setText(province + " " + city + " " + area);
					break;
				// With a body present, reaching this case means ResultCode was 1000. Add mode
				// continues to MainActivity, while edit mode calls onBackPressed, which finishes
				// because addbank is false.
				case 292:
					bandbankaccountTask = null;
					if (json.getInt("ResultCode") == 1000) {
						if (addbank) {
							Intent intent = new Intent(AddBankNumActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							onBackPressed();
						}
						Toast.makeText(
								AddBankNumActivity.this,
								getString(R.string.AddBankNum_save_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddBankNumActivity.this,
								json.getString("Message"), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// Message 155 only cancels the running tasks.
				case 155:
					stopAllTask();
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddBankNumActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	/** 弹出窗口选择银行类别 */
	private void showBankPop() {
		// Hides the keyboard and, 300 ms later, builds and shows a dropdown of bank names under
		// account_bank_view. Any exception is only printed.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(account_bank_view.getWindowToken(), 2);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					View view = LayoutInflater.from(AddBankNumActivity.this)
							.inflate(R.layout.view_menu_bank, null);
					ListView listview = (ListView) view
							.findViewById(R.id.listview);
					listview.setAdapter(new ListAdapter(AddBankNumActivity.this));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The chosen name becomes the bank sent on save and is drawn in red,
							// then the popup is dismissed and released.
							account_bank_view.setText(banks[position]);
							account_bank_view.setTextColor(getResources()
									.getColor(R.color.top_background_red));
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					pop = new PopupWindow();
					pop.setFocusable(true);
					pop.setOutsideTouchable(true);
					pop.setContentView(view);
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					@SuppressWarnings("deprecation")
					int width = wm.getDefaultDisplay().getWidth();
					@SuppressWarnings("deprecation")
					int height = wm.getDefaultDisplay().getHeight();
					// Height is three fifths of the screen, e.g. 1920 px gives 1152 px. The
					// full-screen width set here is replaced by the anchor view's width just
					// before showing.
					pop.setWidth(width);
					pop.setHeight(height * 3 / 5);
					// Together with setOutsideTouchable, a background drawable lets a tap outside
					// close the popup.
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setAnimationStyle(R.style.activityAnimation);
					pop.setWidth(account_bank_view.getWidth());
					pop.showAsDropDown(account_bank_view, 0, 0);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 我的银行卡 */
	private void setMyBankName() {
		// When no bank name is stored, the placeholder string is shown in its default colour;
		// chgBankAccount treats that placeholder as "no bank chosen".
		if (bankname == null || bankname.equals("")) {
			account_bank_view
					.setText(getString(R.string.AddBankNum_china_bank));
		} else {
			account_bank_view.setText(bankname);
			account_bank_view.setTextColor(getResources().getColor(
					R.color.default_text_content));
		}
	}

	// Reads every field and runs one combined check. If any check fails, the first failing case in
	// the order name, bank, branch or address, retyped number, mismatch, length picks the toast,
	// and no request is sent.
	public void chgBankAccount() {
		String name = et_person_name.getText().toString();
		String bank_open = account_bank_view.getText().toString();
		String bank_num = et_bank_num.getText().toString();
		String bank_num_retype = et_bank_num_retype.getText().toString();
		String bank_branch = et_bank_branch.getText().toString();
		String address = tv_address.getText().toString();
		// The placeholder text counts as an empty bank choice.
		if (bank_open.equalsIgnoreCase(getString(R.string.AddBankNum_china_bank))) {
			bank_open = "";
		}
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bank_open)
				|| TextUtils.isEmpty(bank_num) || TextUtils.isEmpty(bank_branch)
				|| !UiUtils.isBankNumber(bank_num_retype)
				|| !UiUtils.isBankNumber(bank_num) || TextUtils.isEmpty(address)
				|| !bank_num.equals(bank_num_retype)) {
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this,
						getString(R.string.AddBankNum_input_bank_owner),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(bank_open)) {
				Toast.makeText(this,
						getString(R.string.AddBankNum_china_bank),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(bank_branch)
					|| TextUtils.isEmpty(address)) {
				Toast.makeText(this,
						getString(R.string.layout_activityaddbank_branch),
						Toast.LENGTH_SHORT).show();
			} else if (!UiUtils.isBankNumber(bank_num_retype)) {
				Toast.makeText(this,
						getString(R.string.AddBankNum_input_card_id),
						Toast.LENGTH_SHORT).show();
			} else if (!bank_num.equals(bank_num_retype)) {
				Toast.makeText(this,
						getString(R.string.AddBankNum_input_card_id_dif),
						Toast.LENGTH_SHORT).show();
			} else if (bank_num.length() < 8) {
				Toast.makeText(this,
						getString(R.string.AddBankNum_conform_card_id),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Joins bank and branch with a space, e.g. "BankA" and "BranchB" give "BankA BranchB";
		// message 28 splits this back apart on load.
		bank_open = bank_open + " " + bank_branch;
		if (bandbankaccountTask == null) {
			bandbankaccountTask = new BandbankaccountTask(this, handler);
			// The parameter order is name, card number, bank with branch, province, city, area,
			// then an empty string.
			String[] params = new String[] { name, bank_num, bank_open,
					province, city, area, "" };
			bandbankaccountTask.execute(params);
		}
	}

	// Asks for confirmation before saving; the positive button closes the dialog first and then
	// runs validation, so validation toasts appear with the dialog already gone.
	public void chgBankAccountDialog() {
		final CommonDialog mDialog = new CommonDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.AddBankNum_conform_modify_card_info));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
				chgBankAccount();
			}
		});
		mDialog.show();
	}

	// Cancels both tasks and nulls their fields, so a later load or save is allowed to start
	// again.
	private void stopAllTask() {
		if (bandbankaccountTask != null) {
			bandbankaccountTask.cancel(true);
			bandbankaccountTask = null;
		}
		if (mMyProfitTask != null) {
			mMyProfitTask.cancel(true);
			mMyProfitTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		// The running tasks are cancelled when the screen is destroyed.
		stopAllTask();
	}

	// Passes the activity, the ll_add_back view and the name field to VpAux.destroyView.
	private void destoryImageBackGround() {
		VpAux.destroyView(AddBankNumActivity.this);
		VpAux.destroyView(findViewById(R.id.ll_add_back));
		VpAux.destroyView(findViewById(R.id.et_person_name));
	}

	// Builds the popup rows from the banks array. getItem returns null and every id is 0, so
	// clicks rely on position alone.
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ItemView {
			TextView tv_text;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Reuses a recycled row through its tagged holder, so inflation and font setup happen
			// only once per row view.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_integral_one, null);
				itemView.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				FontUtil.setFont(itemView.tv_text, mContext,
						"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			itemView.tv_text.setText(banks[position]);
			return convertView;
		}
	}
}
