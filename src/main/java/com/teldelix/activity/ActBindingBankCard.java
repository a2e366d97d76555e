/*
 * Lets the user view and change the bank card tied to their account. On creation the title bar and
 * bank spinner are set up, then MyProfitAsyncTask fetches the saved details, and the handler fills
 * in the name, card number, bank and region from message 28. The region can be replaced through
 * RegionalDialogFragment, which reports back through onResultCallBack. Submitting checks the
 * fields, including the Luhn test, and then BindBankCardTask posts to the same handler: 35 closes
 * the screen with a success toast, and 1035 shows the server message. mBindTask stays set while a
 * submission is pending, so extra taps start nothing.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.BindBankCardTask;
import com.teldelix.task.MyProfitAsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要是调用修改银行卡接口设置用户银行信息。
 */
@SuppressLint("HandlerLeak")
public class ActBindingBankCard extends BaseActivity implements
        AdapterView.OnItemSelectedListener, RegionalDialogFragment.ResultCallBack {

    public static final int VISA = 1;   //Visa卡
    public static final int MASTERCARD = 0;//MasterCard
    public static final int AMEX = 2;//American Express
    public static final int DISCOVER = 3;   //Discover
    public static final int DINERS = 4;
    /**
     * Card type codes, listed here by value with MasterCard first since its code is 0.
     */
    public static final int[] CARDS = {MASTERCARD, VISA, AMEX, DISCOVER, DINERS};

    private TextView mTopTitle;
    private LinearLayout mBackBtn;
    private Button mSubmitBtn;
    private MyProfitAsyncTask mMyProfitTask ;
    private BindBankCardTask mBindTask;

    /**
     * Values copied from the saved-details response in message 28, each one trimmed.
     */
    private String bankaccount = null;
    private String bankname = null;
    private String masterName = null;
    private String bank_branch = null;
    private String[] banks = null;
    private String province = "";
    private String city = "";
    private String area = "";
    public int validatedType = -1;
    private EditText mAddName;
    private EditText mBankNum;
    private EditText mBankNums;
    private Spinner mBankName;
    private Button mBankRegional;
    /**
     * Region sent with a submission: filled from the saved details in message 28, then overwritten
     * by whatever the region dialog returns.
     */
    private CharSequence mProvince;
    private CharSequence mCity;
    private CharSequence mCounty;
    /**
     * Bank chosen in the spinner, which is what a submission sends; the server's bankname above
     * only sets the initial selection.
     */
    private String bankName;

    /**
     * Both tasks post to this handler on the main thread, and the loading dialog is closed first
     * for every message, whatever its code.
     */
    Handler handler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                // The body is parsed only when the message carries one; codes 28 and 1035 read
                // from it.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 28:
                        // getString throws JSONException when a key is absent, and the catch below
                        // takes it, leaving the fields after the missing key unchanged.
                        JSONObject jsondata = jsonObject.getJSONObject("Data");
                        bankaccount = jsondata.getString("bankaccount").trim();
                        bankname = jsondata.getString("bankname").trim();
                        masterName = jsondata.getString("masterName").trim();
                        province = jsondata.getString("bank_province").trim();
                        city = jsondata.getString("bank_city").trim();
                        area = jsondata.getString("bank_area").trim();
                        mAddName.setText(masterName);
                        mBankNum.setText(bankaccount);
                        // A bank the list lacks, or none yet, keeps the first one.
                        mBankName.setSelection(Math.max(0, ((ArrayAdapter<String>) mBankName.getAdapter()).getPosition(bankname)), false);
                        // Kept as the region to send, so a submit without opening the region
                        // dialog resends the saved region.
                        mProvince = province;
                        mCity = city;
                        mCounty = area;
                        // The label is replaced only if at least one part is non-empty, and the
                        // parts are joined with spaces; province "A" with the others empty shows
                        // "A" followed by two spaces.
                        if (!TextUtils.isEmpty(province)||!TextUtils.isEmpty(city)||!TextUtils.isEmpty(area)){
                            mBankRegional.setText(province + " " + city + " "+ area);
                        }
                        break;
                    case 35:
                        // Clearing the task lets a later submit start a new one; after finish the
                        // toast still shows through the activity context.
                        mBindTask = null;
                        finish();
                        UiUtils.ToastMessage(mContext, getString(R.string.AddBankNum_save_success), 0);
                        break;
                    case 1035:
                        // The failure leaves the screen open and clears the task, so the user can
                        // correct the fields and submit again.
                        mBindTask = null;
                        UiUtils.ToastMessage(mContext, jsonObject.getString("Message"));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.layout_binding_bankcard,TypefaceHelper.FONT_NORMAL));
        mContext = this;
        mAddName = (EditText)findViewById(R.id.add_name);
        mBankNum = (EditText)findViewById(R.id.bank_num);
        mBankNums = (EditText)findViewById(R.id.bank_nums);
        mBankName = (Spinner)findViewById(R.id.bank_name);
        mSubmitBtn = (Button)findViewById(R.id.submit_btn);
        mBankRegional = (Button)findViewById(R.id.bank_regional);

        // The activity is the click listener for the region, submit and back buttons; onClick
        // passes each click to BaseActivity first.
        mBankRegional.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // initTitleBar also builds the spinner adapter, which must exist before the saved details
        // arrive because message 28 casts that adapter to find the bank's position.
        initTitleBar();
        runMyProfitTask();
    }
    /**
     * down load data from the Internet.
     */
    private void runMyProfitTask() {
        // The task field is never cleared in this class, so the saved details are fetched at most
        // once per activity instance.
        if(mMyProfitTask == null){
            LoadingDialog.showProgressDialog(mContext);
            mMyProfitTask = new MyProfitAsyncTask(mContext, handler);
            mMyProfitTask.execute("");
        }
    }

    private void initView() {
        Resources res = this.getResources();
        ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,res.getStringArray(R.array.banks));
        apModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBankName.setAdapter(apModeAdapter);
        mBankName.setOnItemSelectedListener(this);

    }

    private void initTitleBar() {
        mTopTitle = (TextView) findViewById(R.id.tv_top_title);
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);

        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);

        mTopTitle.setText(getString(R.string.card));

        mBackBtn.setOnClickListener(this);
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                // A submit goes ahead only when HttpUtil.isWiFiActive returns true; otherwise a
                // network-timeout toast is shown and nothing is sent.
                if (HttpUtil.isWiFiActive(this)){
                    onBindingBankCard();
                }else {
                    UiUtils.ToastMessage(this,getString(R.string.common_network_timeout));
                }
                break;
            case R.id.bank_regional:
                // A new dialog is shown on each tap, and its choice arrives in onResultCallBack.
                final RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
                dialogFragment.show(getSupportFragmentManager(),"RegionalDialogFragment");
                break;
            case R.id.ll_back:
                finishWithAnim();
                break;
            default:
                break;
        }
    }

    /**绑定银行卡*/
    private void onBindingBankCard() {
        String name = mAddName.getText().toString().trim();
        String bankNum = mBankNum.getText().toString().trim();
        String bankNums = mBankNums.getText().toString().trim();

        // All three fields must be non-empty after trimming. The card number must then pass the
        // Luhn check and the two card-number entries must match exactly before anything is sent.
        if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(bankNum)&&!TextUtils.isEmpty(bankNums)){
            if (!validateCardNumber(bankNum)){
                UiUtils.ToastMessage(this,getString(R.string.AddBankNum_conform_card_id));
            } else if (!TextUtils.equals(bankNum,bankNums)){
                UiUtils.ToastMessage(this,getString(R.string.AddBankNum_input_card_id_dif));
            }else {
                // A non-null task means a submission is pending, so further taps pass validation
                // and then do nothing more.
                if(mBindTask == null){
                    LoadingDialog.showProgressDialog(this);
                    mBindTask = new BindBankCardTask(this);
                    mBindTask.mHandler = handler;
                    // Argument order is name, card number, spinner bank, province, city, county.
                    mBindTask.execute(new String[]{name,bankNum,bankName,String.valueOf(mProvince),String.valueOf(mCity),String.valueOf(mCounty)});
                }
            }
        }else {
            UiUtils.ToastMessage(this,"未填写完整");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // The selected row is a TextView from simple_spinner_item, so the cast holds; it is
        // recoloured and given the normal font.
        TextView textView = (TextView) view;
        textView.setTextColor(getResources().getColor(R.color.top_background_red));
        TypefaceHelper.getInstance().setTypeface(textView,TypefaceHelper.FONT_NORMAL);
        bankName = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResultCallBack(CharSequence... values) {
        // At least three values are needed, in the order province, city, county; fewer throws
        // ArrayIndexOutOfBoundsException. This label joins them with hyphens, while loaded data is
        // joined with spaces.
        this.mProvince = values[0];
        this.mCity = values[1];
        this.mCounty = values[2];
        mBankRegional.setText(values[0]+"-"+values[1]+"-"+values[2]);
    }

    /**Luhn 校验
     * <br>从右到左，每隔一位把数字乘以2（乘积大于9则减9），所有数字相加的总和是10的倍数，则卡号有效
     * @throws NumberFormatException
     */
    public static boolean validateCardNumber(String cardNumber) throws NumberFormatException {
        int sum = 0;
        boolean flag = false;
        for(int i = cardNumber.length()-1; i >= 0; i--){
            int k = Integer.parseInt(cardNumber.substring(i, i+1));
            if(flag){
                if((k *= 2) > 9){
                    k -= 9;
                }
            }
            sum += k;
            flag = !flag;
        }
        if(sum%10 == 0){
            return true;
        }else {
            return false;
        }
    }


    /**
     * 校验银行卡卡号<br>判断最后一位校验位是否与计算出的校验位一致
     * @return 合法true 非法false
     */
    public static boolean checkBankCard(String cardId) {
        char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        return cardId.charAt(cardId.length()-1) == bit;
    }
    /**
     * 根据不含校验位的银行卡号计算校验位
     * getBankCardCheckCode
     * @return char
     * @Exception IllegalArgumentException if nonCheckCodeCardId not match
     *             \\d+
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        // Null, blank, or anything other than one or more digits is rejected before parsing.
        if (nonCheckCodeCardId == null
                || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            throw new IllegalArgumentException("Bank card code must be number!");
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
