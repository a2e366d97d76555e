/*
 * Shows the user's profile and lets it be edited and saved. On creation it opens a loading dialog
 * and starts GetMyProfileTask, and the shared handler turns its reply (what 95) into form values
 * through setViewValue. On save, the form values go to ModifyProfileTask, whose reply (what 96)
 * closes the screen on result code 1000. The birthday is chosen in a DatePickerDialog and kept as
 * year/month/day text with a 1-based month, then checked against nowCal. The area comes from
 * ChoiseAreaDialog as three space-separated parts. Phone and email changes go to
 * ModifyPhoneEmailActivity, and onActivityResult forwards or applies their result codes.
 */
package com.teldelix.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.ChoiseAreaDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.FileUtils;
import com.teldelix.task.GetMyProfileTask;
import com.teldelix.task.ModifyProfileTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.VpAux;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 個人資料
 * 
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    /** 性別：男 */
    private static final int GENDER_MAIL = 1;
    /** 性別：女 */
    private static final int GENDER_FEMAIL = 2;

    /** 生日分割符 */
    private static final String BIRTHDAY_SEPERATER = " ";

    /**
     * Result code that ModifyPhoneEmailActivity returns after a phone change; onActivityResult
     * passes it on to this screen's own caller via setResult and then finishes.
     */
    public static final int MODIFY_PHONE_SUCCESS = 1;

    /**
     * Result code for an email change; onActivityResult then reads the new address from the
     * "modify_result" extra and keeps this screen open.
     */
    public static final int MODIFY_EMAIL_SUCCESS = 2;

    /** 獲取我的首頁Task */
    private GetMyProfileTask getMyProfileTask = null;
    /** 設置我的首頁Task */
    private ModifyProfileTask modifyProfileTask = null;

    /** 真实姓名 */
    private EditText  realName = null;
    /** 手機號碼 */
    private EditText etPhoneNum = null;

    /** 郵箱 */
    private EditText etEmail = null;

    /** 微信 */
    private EditText my_profile_wechat = null;

    private EditText my_profile_id = null;
    /** 暱稱 */
    private EditText etNickName = null;

    /** ID */
    private EditText etID = null;
    
    /**
     * Shows the area as "province city county" joined by single spaces; the click listener splits
     * it back on spaces, so both sides must keep the same format.
     */
    private TextView city;

    /** 生日 */
    private EditText etBirthday = null;

    /** 性別 */
    private RadioGroup rgGender = null;

    /** 性別：男 */
    private RadioButton rbMale = null;

    /** 性別：女 */
    private RadioButton rbFemail = null;

    /** 收入範圍 */
    private EditText etIncomeRange = null;

    /** 保存 */
    private TextView tvSave = null;
    private TextView tvModifyPhone = null;
    private TextView tvModifyEmail = null;
    /**
     * Set to this activity in onCreate; used by the toasts, dialogs and listeners below.
     */
    private Context mContext = null;

    /**
     * Reference for "today" in the birthday checks; taken once in initValue, so a screen left open
     * past midnight still compares against the day it was opened.
     */
    private Calendar nowCal = null;

    /**
     * Set to true by every date picker callback, even a rejected one, and cleared only after
     * checkBirthday passes; while false, saving skips the birthday check, so a birthday loaded
     * from the server is sent as it is.
     */
    private Boolean birthdayClick = false;

    /**
     * Last known area parts; reused as the dialog's starting selection when the displayed area
     * does not split into exactly three parts, and empty strings at first.
     */
    private String provice = "";
    private String cityName = "";
    private String county = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_myprofile, TypefaceHelper.FONT_NORMAL));
        mContext = this;

        //添加ToolBar
        setToolBar(getString(R.string.my_profile_title));
        findViewById(R.id.back_btn).setOnClickListener(this);
        // initView must run before initValue, because the handler that initValue's task reports to
        // writes into the views that initView looks up.
        initView();
        initValue();
    }
    
    private void getArea(String area){
    	city.setText(area);
    }

    private void initView() {
        // 画面产生时添加监听
        realName = (EditText)findViewById(R.id.realName);
        etPhoneNum = (EditText)findViewById(R.id.my_profile_phone_num);
        etEmail = (EditText)findViewById(R.id.my_profile_email);
        my_profile_wechat = (EditText)findViewById(R.id.my_profile_wechat);
        etNickName = (EditText)findViewById(R.id.my_profile_nickname);
        etID = (EditText)findViewById(R.id.my_profile_id);
        etBirthday = (EditText)findViewById(R.id.my_profile_birthday);
        rgGender = (RadioGroup)findViewById(R.id.my_profile_gender);
        rbMale = (RadioButton)findViewById(R.id.my_profile_gender_male);
        rbFemail = (RadioButton)findViewById(R.id.my_profile_gender_female);
        etIncomeRange = (EditText)findViewById(R.id.my_profile_income_range);
        tvSave = (TextView)findViewById(R.id.my_profile_save);
        tvModifyPhone = (TextView)findViewById(R.id.my_profile_modify_phone);
        tvModifyEmail = (TextView)findViewById(R.id.my_profile_modify_email);
        
        city = (TextView) findViewById(R.id.city);

        city.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
          	  // For example "P C D" gives three parts, taken as province, city and county; any
          	  // other count, such as empty text or a part containing a space, keeps the previous
          	  // values.
          	  String[] array = ((String) city.getText()).split(" ");
                  if(array.length == 3){
                	 provice = array[0];
               		 cityName = array[1];
               		 county = array[2];
                  }
                  
                  final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext, provice, cityName, county,true);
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
                          // The dialog stays open until all three levels are chosen; confirming
                          // early only shows a toast.
                          if (!mDialog.isFullArea()) {
                              Toast.makeText(mContext, getString(R.string.choise_full_area), 1).show();
                          } else {
                        	  provice = mDialog.getProvince();
                        	  cityName = mDialog.getCity();
                        	  county = mDialog.getCounty();
                              // Joined with single spaces so that the text splits back into the
                              // same three parts on the next click.
                              String area = provice;
                              
                              area += " " + cityName ;
                              area += " " + county;
                              
                              getArea(area);

                              if (mDialog != null) {
                                  mDialog.cancel();
                              }
                          }
                      }
                  });
                  
                  mDialog.show();
		  }
        });
        
        etNickName.addTextChangedListener(mynickNameTextWatcher);
        etIncomeRange.addTextChangedListener(myincomTextWatcher);

        // 给页面上的元素添加监听
        etBirthday.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvModifyPhone.setOnClickListener(this);
        tvModifyEmail.setOnClickListener(this);
        
        // Reacting to focus as well as clicks lets the picker open on the tap that first focuses
        // the field, not only on later taps.
        etBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    modifyBirthday();
                }
            }

        });
    }

    private void initValue() {
        // The loading dialog stays up until the handler's next message, which dismisses it
        // whatever its code.
        LoadingDialog.showProgressDialog(this, handler);
        getMyProfileTask = new GetMyProfileTask(this, handler);
        getMyProfileTask.execute();
        // nowCal must be set before any birthday check or picker callback reads it; both of those
        // run only after user input.
        nowCal = Calendar.getInstance();
    }

    /**
     * Cancels each running task and clears its reference; calling it again, or with no task
     * running, does nothing.
     */
    private void stopAllTask() {
        if (getMyProfileTask != null) {
            getMyProfileTask.cancel(true);
            getMyProfileTask = null;
        }
        if (modifyProfileTask != null) {
            modifyProfileTask.cancel(true);
            modifyProfileTask = null;
        }
    }

    /**
     * Returns "" when the key holds JSON null, rather than the text "null" that getString would
     * give; a missing key makes get throw JSONException.
     */
    private String textOf(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.get(key) == JSONObject.NULL ? "" : jsonObject.getString(key);
    }

    /**
     * Fields are filled in several try blocks so that a missing or malformed value skips only its
     * own block; every exception is swallowed, so the method does not throw despite its signature.
     */
    private void setViewValue(JSONObject jsonObject) throws JSONException {
    	// In this first block, a failure at any step, for example a missing "phoneNumber", skips
    	// all later steps of the block; email and passPort are set again below in their own
    	// blocks.
    	try{
    		String phoneNum = jsonObject.getString("phoneNumber");
    		// Both the empty string and the literal text "null" count as no value and leave the
    		// field as it was.
    		if (!"".equals(phoneNum) && !"null".equals(phoneNum)) {
    			etPhoneNum.setText(phoneNum);
    		}
    		etEmail.setText(textOf(jsonObject, "email"));
    		realName.setText(textOf(jsonObject, "realname"));
    		my_profile_wechat.setText(textOf(jsonObject, "weixin"));
    		etID.setText(textOf(jsonObject, "passPort"));
    		city.setText(textOf(jsonObject, "hb_area"));
    	}catch(Exception e){
    	}
    	
    	try {
            String email = jsonObject.getString("email");
            if (!"".equals(email) && !"null".equals(email)) {
                etEmail.setText(email);
            }
        } catch (Exception e) {
        }

    	
        try {
            String nickname = jsonObject.getString("nickname");
            if (!"".equals(nickname) && !"null".equals(nickname)) {
                etNickName.setText(nickname);
            }
        } catch (Exception e) {
        }
        
        try {
            String id = jsonObject.getString("passPort");
            if (!"".equals(id) && !"null".equals(id)) {
                etID.setText(id);
            }
        } catch (Exception e) {
        }

        try {
            String birthday = jsonObject.getString("birthday");
            if (!"".equals(birthday) && !"null".equals(birthday)) {
                // Only the part before the first space is kept, e.g. "1990/5/3 00:00:00" becomes
                // "1990/5/3", the year/month/day form that modifyBirthday and checkBirthday split
                // on "/".
                etBirthday.setText(birthday.split(BIRTHDAY_SEPERATER)[0]);
            }
        } catch (Exception e) {
        }

        try {
            String incomeRange = jsonObject.getString("incomeRange");
            if (!"".equals(incomeRange) && !"null".equals(incomeRange)) {
                etIncomeRange.setText(incomeRange);
            }
        } catch (Exception e) {
        }

        try {
            String gender = jsonObject.getString("gender");
            if (!"".equals(gender) && !"null".equals(gender)) {
                // Values other than GENDER_MAIL and GENDER_FEMAIL leave both buttons unchecked; a
                // non-numeric value throws NumberFormatException, which is caught below.
                if (Integer.parseInt(gender) == GENDER_MAIL) {
                    rbMale.setChecked(true);
                } else if (Integer.parseInt(gender) == GENDER_FEMAIL) {
                    rbFemail.setChecked(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // Both modify buttons open ModifyPhoneEmailActivity with request code 0, and tell the
        // target apart only by the "modify_type" extra: 1 for phone, 2 for email.
        case R.id.my_profile_modify_phone:
            Intent modifyPhoneIntent = new Intent(this, ModifyPhoneEmailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("modify_type", 1);
            modifyPhoneIntent.putExtras(bundle);
            startActivityForResult(modifyPhoneIntent,0);
            break;
        case R.id.my_profile_modify_email:
            Intent modifyEmailIntent = new Intent(this, ModifyPhoneEmailActivity.class);
            Bundle modifyEmailbundle = new Bundle();
            modifyEmailbundle.putInt("modify_type", 2);
            modifyEmailIntent.putExtras(modifyEmailbundle);
            startActivityForResult(modifyEmailIntent,0);
            break;
        case R.id.my_profile_birthday:
            modifyBirthday();
            break;
        case R.id.my_profile_save:
            saveMyProfile();
            break;
        case R.id.back_btn:
            finish();
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatch is on resultCode, not requestCode, since both launches use request code 0;
        // other result codes change nothing here.
        switch(resultCode){
        case MODIFY_PHONE_SUCCESS:
            Intent i = new Intent();
            setResult(MODIFY_PHONE_SUCCESS, i);
            finish();
            break;
        case MODIFY_EMAIL_SUCCESS:
            // Relies on the returned intent holding the new email under "modify_result".
            Bundle modifyResulatBundle = intent.getExtras();
            String email = modifyResulatBundle.getString("modify_result");
            etEmail.setText(email);
            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 修改生日
     */
    private void modifyBirthday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added here to match the 1-based month stored in
        // the field text, and subtracted again when the dialog is built.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String date = etBirthday.getText().toString().trim();
        if (!"".equals(date)) {
            // Expects "year/month/day" as written by dateListener or loaded from the server, e.g.
            // "1990/5/3" gives month 5, which is passed to the dialog as index 4.
            String[] tmp = date.split("/");
            year = Integer.parseInt(tmp[0]);
            month = Integer.parseInt(tmp[1]);
            day = Integer.parseInt(tmp[2]);
        }

        // 弹出系统的日期选择框
        new DatePickerDialog(this, dateListener, year, month - 1, day).show();
    }

    /**
     * 保存我的首頁点击事件
     */
    private void saveMyProfile() {
        String birthday = etBirthday.getText().toString().trim();
        // Saving stops with a toast when the picked birthday fails checkBirthday; the other fields
        // are sent without checks.
        if (!checkBirthday()) {
            String mes = mContext.getString(R.string.my_profile_birhtday_right);
            Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
        }else{
        	// 显示等待框
        	LoadingDialog.showProgressDialog(this, handler);

            // 獲取各控制項的參數
            String id = etID.getText().toString().trim();
            // Gender code sent to the server: "1" for male, "2" for female, "0" when neither
            // button is checked.
            String gender = "";
            int checkedId = rgGender.getCheckedRadioButtonId();
            if (R.id.my_profile_gender_male == checkedId) {
                gender += "1";
            } else if (R.id.my_profile_gender_female == checkedId) {
                gender += "2";
            } else {
                gender += "0";
            }
            String incomeRange = etIncomeRange.getText().toString().trim();
            String nickname = etNickName.getText().toString().trim();
            String cityname = city.getText().toString().trim();
            String wechat = my_profile_wechat.getText().toString().trim();
            String name = realName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String mobile = etPhoneNum.getText().toString().trim();

            // The order of this array is the order in which ModifyProfileTask receives its
            // parameters; changing it reorders what the task gets.
            String[] param = {id, gender, birthday, incomeRange, nickname, cityname, wechat, name, email, mobile};
            // 开始Task
            modifyProfileTask = new ModifyProfileTask(this, handler);
            // The reply comes back through the handler, where case 96 clears modifyProfileTask and
            // finishes the screen on success.
            modifyProfileTask.execute(param);
        	
        }
    }

    
    private boolean checkBirthday(){
    	// Only a date picked in this session is checked; otherwise the method returns true at
    	// once.
    	if(birthdayClick){
            String date = etBirthday.getText().toString().trim();
            System.out.println("birthday  =" + date);
            
            if (!"".equals(date)) {
            	
                // Here month is 1-based while nowMonth from Calendar is 0-based, hence nowMonth +
                // 1 in the comparisons below.
                String[] tmp = date.split("/");
                int year = Integer.parseInt(tmp[0]);
                int month = Integer.parseInt(tmp[1]);
                int day = Integer.parseInt(tmp[2]);
                
                // With nowCal in year Y, any year Y-100 or earlier fails, and so does any year
                // after Y; within Y, a later month fails, and so does today's month on today's day
                // or later, so the latest birthday allowed is yesterday.
                int nowYear = nowCal.get(Calendar.YEAR);
                int nowMonth = nowCal.get(Calendar.MONTH);
                int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
                
                // 生日须在百年之内且早于今天
                if (year <= nowYear - 100 || year > nowYear
                        || (year == nowYear && month > nowMonth + 1)
                        || (year == nowYear && month == nowMonth + 1 && day >= nowDay)) {
                    return false;
                }
            }
        
             
             // Cleared only on success, so after a failed check the next save checks the field
             // again.
             birthdayClick = false;
             
    	} 
    	return true;

    }

    /**
     * 验证输入的控制项
     * 
     * @return true表示没问题， false表示有问题
     */
    private boolean checkControlData() {
        // Stops at the first empty control, shows the input or check message followed by that
        // control's label, and returns false; it returns true only when phone, email, nickname,
        // ID, birthday, income range and a gender are all set.
        boolean result = false;

        String toastInput = mContext.getString(R.string.my_profile_input_mes);
        String toastCheck = mContext.getString(R.string.my_profile_check_mes);
        String toastMes;

        // 验证手機號碼
        if (etPhoneNum.length() <= 0) {
            toastMes = toastInput + mContext.getString(R.string.my_profile_phone_num);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证郵箱
        if (etEmail.length() <= 0) {
            toastMes = toastInput + mContext.getString(R.string.my_profile_email);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证暱稱
        if (etNickName.length() <= 0) {
            toastMes = toastInput + mContext.getString(R.string.my_profile_nickname);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证ID
        if (etID.length() <= 0) {
            toastMes = toastInput + mContext.getString(R.string.my_profile_id);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证生日
        if (etBirthday.length() <= 0) {
            toastMes = toastCheck + mContext.getString(R.string.my_profile_birthday);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证收入范围
        if (etIncomeRange.length() <= 0) {
            toastMes = toastInput + mContext.getString(R.string.my_profile_income_range);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }
        // 验证性別
        if (!rbMale.isChecked() && !rbFemail.isChecked()) {
            toastMes = toastCheck + mContext.getString(R.string.my_profile_gender);
            Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
            return result;
        }

        result = true;

        return result;
    }

    // 日期选择框监听
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        // 获得改变后的日期值，并显示在生日输入框上
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            
            // Set before validation, so a later save re-checks whatever the field holds, even when
            // this pick was rejected and the field kept its earlier value.
            birthdayClick = true;
            
            int nowYear = nowCal.get(Calendar.YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
            int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
            
            // Same rule as checkBirthday, but the picker's 0-based month is compared to nowMonth
            // directly: the year must be after nowYear - 100 and not after nowYear, and in the
            // current year the day must be before today.
            if ((year > nowYear - 100) && year <= nowYear) {

            	if(year == nowYear && month > nowMonth){
                	
                	
            		String mes = mContext.getString(R.string.my_profile_birhtday_right);
                    Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
            
                }else if(year == nowYear && month == nowMonth && dayOfMonth >= nowDay){


            		String mes = mContext.getString(R.string.my_profile_birhtday_right);
                    Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
                	
                }else{
                	
                    // Writes a 1-based month without zero padding, e.g. year 1990, month index 4
                    // and day 3 give "1990/5/3".
                    etBirthday.setText(year + "/" + ((month + 1)) + "/" + dayOfMonth);

                } 
               
                
            } else {

            	String mes = mContext.getString(R.string.my_profile_birhtday_right);
                Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Limits the nickname to what FileUtils.stringFilter lets through, and keeps the cursor where
     * the user was typing.
     */
    TextWatcher mynickNameTextWatcher = new TextWatcher() {
        private int cou = 0;
        int selectionEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = etNickName.getText().toString();
            // The whole text is filtered on each change; if the filter removed anything, setText
            // triggers this listener again, and that second pass sees filtered text and takes the
            // else branch.
            String str = FileUtils.stringFilter(editable);
            if (!editable.equals(str)) {
                etNickName.setText(str);
                // After filtering, the cursor goes back to where the edit began.
                etNickName.setSelection(start);
            } else {

                // A pure insertion (before <= 0) inside the text moves the cursor past the inserted
                // text. Deletions and replacements leave it at start.
                if (start < editable.length() && before <= 0) {
                    etNickName.setSelection(start + count);
                } else {
                    etNickName.setSelection(start);
                }
            }

            cou = etNickName.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same filtering and cursor handling as the nickname watcher, applied to the income range
     * field.
     */
    TextWatcher myincomTextWatcher = new TextWatcher() {
        private int cou = 0;
        int selectionEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = etIncomeRange.getText().toString();
            String str = FileUtils.stringFilter(editable);
            if (!editable.equals(str)) {
                etIncomeRange.setText(str);
                etIncomeRange.setSelection(start);
            } else {

                // For example, typing "ab" at position 2 of "xyzw" gives start 2, before 0 and
                // count 2, so the cursor moves to 4, right after the inserted text.
                if (start < editable.length() && before <= 0) {
                    etIncomeRange.setSelection(start + count);
                } else {
                    etIncomeRange.setSelection(start);
                }
            }

            cou = etIncomeRange.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Single callback for both tasks and the loading dialog; the what code selects the case, and
     * each message first dismisses the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            switch (msg.what) {
            // Code 0 is treated as a network timeout, and both tasks are cancelled.
            case 0:
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
                break;
            case 95:
                // 獲取我的首頁的返回结果处理
                getMyProfileTask = null;
                try {
                    if (msg.obj != null) {
                        // Result code "1000" means success; other codes leave the form as it was
                        // and show no message.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String code = jsonObject.getString("ResultCode");
                        if ("1000".equals(code)) {
                            JSONObject object = jsonObject.getJSONObject("Data");
                            setViewValue(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is reported to the user as a network timeout.
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                }
                break;
            case 96:
                // 設置我的首頁的返回结果处理
                modifyProfileTask = null;
                try {
                    if (msg.obj != null) {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String code = jsonObject.getString("ResultCode");
                        if ("1000".equals(code)) {
                            // The server's "Message" text is shown for success and failure alike;
                            // only success closes the screen.
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                }
                break;
            // Code 155 cancels both tasks without showing a message.
            case 155:
                // 失败处理
                stopAllTask();
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Cancels both tasks first, so no task is left running once the screen is gone.
        stopAllTask();
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    }
}
