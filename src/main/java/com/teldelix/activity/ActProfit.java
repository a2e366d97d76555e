/*
 * Shows the store's profit summary and account balances and lets the user ask for a withdrawal.
 * onCreate calls myProfitTasktask, which starts a MyProfitAsyncTask that replies through the
 * shared Handler and also posts a balance request whose callback fills the three balance views and
 * stores the available amount. The withdraw button opens an amount dialog only when that stored
 * amount exceeds 50. The entered amount goes to a WithdrawaBalanceTask, which replies through the
 * same Handler, and a successful reply reloads profit and balances. A non-null task field blocks a
 * second concurrent run, and the Handler nulls it when the reply arrives.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teldelix.R;
import com.teldelix.dialog.InputMoneyDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.MyProfitAsyncTask;
import com.teldelix.task.WithdrawaBalanceTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtilsAsync;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.ZteUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益界面
 */
@SuppressLint("HandlerLeak")
public class ActProfit extends BaseActivity {
	 TextView available_money;

	 TextView Already_Money, disable_money;
	 /**
	  * Holds the "Data" object of the last successful profit reply; it stays null until one
	  * arrives, and the details click does nothing until then.
	  */
	 JSONObject	object;
	 String disable, available, already;

	private Button withdrawals;
        
	private MyProfitAsyncTask myProfitAsyncTask = null;
	private WithdrawaBalanceTask  withdrawaBalanceTask=null;
	
	
	/**
	 * Defaults to "0.0" so the withdraw check can parse it before the balance reply arrives; that
	 * default is rejected as not over 50.
	 */
	private String withdrawaBalanceAccount="0.0";

	
	protected String tag = "ActProfit";

	SharedPreferencesUtil sharedPreferences = SharedPreferencesUtil
			.getInstance(mContext);

	/**
	 * Both tasks report here, and both showed the loading dialog before starting, so every message
	 * dismisses it first.
	 */
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			
			case 28:// 获取我的收益
				myProfitAsyncTask = null;
				handlerSalesProfit(msg.obj.toString());
				break;
			// Only the profit task reference is cleared here, so a later myProfitTasktask call can
			// start it again.
			case 0:
				myProfitAsyncTask = null;
				Toast.makeText(ActProfit.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			case 2296:
				withdrawaBalanceTask = null;
				handelWithdrawaBalance(msg.obj.toString());
				break;
			}

		}

		private void handelWithdrawaBalance(String obj) {
			JSONObject jo;
			try {
				jo = new JSONObject(obj);
				String resultCode = jo.getString("ResultCode");
				// On "1000" the server message is shown and profit and balances are reloaded, so
				// the screen reflects the new amounts.
				if (resultCode.equals("1000")) {
					Toast.makeText(mContext, jo.getString("Message"),
							Toast.LENGTH_SHORT).show();
					myProfitTasktask();
			
				}
				else  if(resultCode.equals("3001"))
				{
					 Toast.makeText(mContext, "亲，实名认证通过审核并且提现账户绑定成功才能提现哦。", Toast.LENGTH_SHORT).show();
					
				}
				else {
					Toast.makeText(mContext, jo.getString("Message"),
							Toast.LENGTH_SHORT).show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/*
		 * 处理我的收益返回的消息
		 */
		private void handlerSalesProfit(String obj) {
			JSONObject jo;
			try {
				jo = new JSONObject(obj);
				// Only "1000" stores the data and refreshes the views; any other code shows the
				// server message and leaves the earlier object in place.
				if (jo.getString("ResultCode").equals("1000")) {
					object = jo.getJSONObject("Data");
					Log.e("reflashSalesOrderForNewData", "Json===" + obj);
					    
					reflashSalesProfit(object);
				} else {
					Toast.makeText(mContext, jo.getString("Message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/*
		 * 更新收益数据显示到界面
		 */
		private void reflashSalesProfit(JSONObject object) {

			try {
				
			
				String totleRebate = object.getString("profit");
				String salesRebate = object.getString("salesTotalRebate");
				
				Log.e("reflashSalesProfit", "totleRebate：     " + totleRebate);
			
				Log.e("reflashSalesProfit", "salesRebate：     " + salesRebate);
			
				// The contribution amount is total profit minus sales rebate, e.g. "12.50" and
				// "3.20" give "9.30" through sub with two decimals.
				String contributeRebate = sub(totleRebate, salesRebate, 2);

				((TextView) findViewById(R.id.pro_num)).setText(totleRebate);
				((TextView) findViewById(R.id.sales_rebate)).setText("¥"
						+ salesRebate);
				((TextView) findViewById(R.id.contribute_rebate)).setText("¥"
						+ contributeRebate);

			

				// Clearing the reference lets myProfitTasktask start a fresh load. The handler
				// also clears it when a result or a timeout arrives.
				if (myProfitAsyncTask != null) {
					myProfitAsyncTask.cancel(true);
					myProfitAsyncTask = null;
				}

			} catch (JSONException e) {
				Log.e("Rebate", "Rebate：     " + e.getMessage());

				return;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_profit2, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		setToolBar2("我的收益");
		initView();

		findViewById(R.id.profit_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Guards against opening details before any profit data has loaded.
						if (object == null) return;
						Intent intent = new Intent(ActProfit.this,
								RebateActivity.class);
						intent.putExtra("sales_json", object.toString());
						startActivity(intent);
						Log.e("RebateActivity", "详情=====  " + object.toString());
					}
				});

		withdrawals = (Button) findViewById(R.id.withdrawals);

		withdrawals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// compareTo(...) > 0 means exactly 50 is rejected: "50.00" shows the toast,
				// "50.01" opens the dialog.
				BigDecimal b50=new BigDecimal(50);
				BigDecimal  withdraw=new BigDecimal(withdrawaBalanceAccount);
				if(withdraw.compareTo(b50)>0){
					showWithDrawDialog();
				}else{
                 ZteUtil.showToast(mContext,"返利小于￥50，不能提现" , Toast.LENGTH_SHORT);
				}

			}
		});
		
		myProfitTasktask();

	}

	/**
	 * Reads the "myshop" JSON string from preferences and returns its bankBinded flag; an
	 * unparsable string or missing key returns false.
	 */
	private Boolean isBankBinded() {

		String myshop = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("myshop");
		Boolean  b;
		try {

			JSONObject localJSONObject = new JSONObject(myshop);

			b = localJSONObject.getBoolean("bankBinded");

			if(b)
			{
				return true;
			}else{
				return false;
			}
		

		} catch (JSONException e) {
			e.printStackTrace();

			return false;
		}
	
	}
	
	
	protected void showWithDrawDialog() {

	
		final InputMoneyDialog dialog = new InputMoneyDialog(this);

		dialog.setGiveupOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setWithDrawOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The raw dialog text is passed as the task argument and the dialog closes right
				// after the task is started.
				String withdraw = dialog.getEditText();
				runWithdrawalsTask(withdraw);
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
	
		available_money = (TextView) findViewById(R.id.available_money);
		Already_Money = (TextView) findViewById(R.id.Already_Money);
		disable_money = (TextView) findViewById(R.id.disable_money);
		
	}

	/**
	 * 获取余额
	 */
	private void gainBalance() {
		RequestParams params = new RequestParams();
		// 店铺ID
		String storeId = sharedPreferences.getStringValue("storeid");
		params.put("guid", storeId);

		// The store ID from preferences is sent as "guid"; the three balance strings in the
		// reply's "Data" object are shown as received.
		HttpUtilsAsync.post(Contents.URL_FINANCE + "/FinanceServer/Finance/GetAcountByGuid",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {

                            Log.i(tag, response.toString());
                            JSONObject json = response.getJSONObject("Data");
                            disable = json.getString("Disable_Money");
                            available = json.getString("Available_Money");
                            already = json.getString("Already_Money");
                            // Copied before the empty check; an empty or "null" available value
                            // is stored as "0.0" for the withdraw check.
                            withdrawaBalanceAccount=available;
                            if (TextUtils.isEmpty(withdrawaBalanceAccount) || "null".equals(withdrawaBalanceAccount)) {
                                withdrawaBalanceAccount = "0.0";
                            }
                            if (TextUtils.isEmpty(already)) {
                                already = "0.00";
                            }

                            disable_money.setText(disable); // 锁定余额
                            available_money.setText(available); // 可用余额
                            Already_Money.setText(already); // 累计提现

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failure leaves the balance views and the stored available amount as they
                    // were.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                });

	}

	private void myProfitTasktask() {

		// The profit load is skipped while a previous one is pending, but the balance request
		// below is always sent.
		if (myProfitAsyncTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			myProfitAsyncTask = new MyProfitAsyncTask(this, handler);
			myProfitAsyncTask
					.execute(new String[] {});
		}
		
		gainBalance();

	}

	private void runWithdrawalsTask(String withdraw) {
		// A second withdrawal is ignored while one is pending, and the reference is cleared only
		// when code 2296 reaches the Handler.
		if (withdrawaBalanceTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			withdrawaBalanceTask = new WithdrawaBalanceTask(this, handler);
			withdrawaBalanceTask.execute(new String[] {
					withdraw });

		}
	}

	
	/**
	 * double 减法
	 *
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @param scale
	 *            保留小数位
	 * @return
	 */
	public static String sub(String v1, String v2, int scale) {
		// Builds the DecimalFormat pattern first, so a negative scale throws before any parsing.
		String m_strFormat = validate(scale);

		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);

		// The exact BigDecimal difference is turned into a double before formatting, and the
		// format then rounds it to the requested number of decimals.
		double res = b1.subtract(b2).doubleValue();

		DecimalFormat mformat = new DecimalFormat(m_strFormat);

		return mformat.format(res);
	}

	/**
	 * Validation
	 *
	 * @param scale
	 * @return m_strFormat
	 */
	public static String validate(int scale) {
		// Scale 0 keeps "##0" (no decimal point); scale 2 gives "##0.00".
		String m_strFormat = "##0";

		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		} else if (scale > 0) {
			m_strFormat += ".";
			for (int i = 0; i < scale; i++) {
				m_strFormat += "0";
			}
		}
		return m_strFormat;
	}

}
