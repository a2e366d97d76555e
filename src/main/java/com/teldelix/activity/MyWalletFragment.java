/*
 * Shows a wallet screen with profit totals, a sales-order ratio drawn as a ring sector, and one
 * finance product with a buy action. Loading is lazy: setUserVisibleHint runs initValue and
 * refreshSalesOrderValue when the fragment is shown, and destroyValue when it is hidden after
 * having been shown. Four background tasks report back through the single handler, which switches
 * on msg.what. Each task field is null while idle; the run methods start a task only when its
 * field is null, and the stop methods cancel it and null the field so a later request can run.
 * Parsed sales and profit JSON is kept in fields and also written to shared preferences.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainFinanceIndexTask;
import com.teldelix.task.GainFinanceProductTask;
import com.teldelix.task.GetSalesOrderAsyncTask;
import com.teldelix.task.MyProfitAsyncTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.MUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends BaseFragment {
	private LinearLayout ll_wallet;

	/**
	 * Cached sales-order data, or null when none has been loaded. While it is null,
	 * refreshSalesOrderValue fetches it and the diamond click starts that fetch instead of opening
	 * the next screen.
	 */
	private JSONObject SALES_JSON = null;
	/**
	 * Profit data from the last successful response. While it is null, initValue and a click on
	 * the ring request it again.
	 */
	private JSONObject PROFIT_JSON = null;
	private ImageView img_color;

	private String now = null;

	SharedPreferencesUtil sharedPreferencesHelper = null;

	private TextView tv_sales_profit_total;
	private LinearLayout ll_scroll;
	private TextView tv_all_profit, tv_allprofit_des, tv_task_income, tv_sale_income, tv_fund_income, tv_make_money, tv_myinvest;
	private LinearLayout ll_total_profit, ll_month_profit, ll_my_diamond, ll_my_invest;
	private MyProfitAsyncTask myProfitAsyncTask = null;
	private RelativeLayout img_ground;
	private ImageView img_color_ground;
	/**
	 * Set true on the first show and false again when destroyValue runs. It gates
	 * refreshSalesOrderValue, so onResume fetches nothing before the page has been shown.
	 */
	private boolean TAG_VISIBLE = false;//第一次进来是不加载的 只有切过去才加载
	/**
	 * Raw product-list response, stored whether or not it succeeded. initValue requests the list
	 * only while this is empty, so even an error reply stops later refetches.
	 */
	String FINANCE_PRODUCT = null;//初始化的时候缓存一下数据 然后直接去获取就好 不然太耗时了
	/**
	 * A "1000" result opens WebActivity with Data as its url. Any other code shows the server
	 * Message. If parsing fails, the product area is reset to the no-product state.
	 */
	protected void handleGainFinanceIndex(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			String resultcode = jo.getString("ResultCode");
			if (!resultcode.equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), 0).show();
			} else {
				String buy_url = jo.getString("Data");//暂时不考虑非正常情况的提示

    			Intent strategyIntent = new Intent(mContext, WebActivity.class);
				strategyIntent.putExtra("title",mContext.getString(R.string.app_name));
				strategyIntent.putExtra("url",buy_url);
				mContext.startActivity(strategyIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}

		} catch (Exception e) {
			refreshFinanceProForNull();
			e.printStackTrace();
		}
	}

	/**
	 * The string is stored before parsing, so a malformed reply still counts as fetched for
	 * initValue.
	 */
	protected void handleGainFinanceProduct(String value) {//无论成功与否  先记录字符串 方便从服务器从新获取显示
		FINANCE_PRODUCT = value;
		try {
			JSONObject jo = new JSONObject(value);
			String resultcode = jo.getString("ResultCode");
			if (!resultcode.equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), 0).show();
			} else {

				JSONArray financeProduct = jo.getJSONArray("Data");
				reflashFinanceProduct(financeProduct);

			}

		} catch (Exception e) {
			refreshFinanceProForNull();
			e.printStackTrace();
		}
	}

	/**
	 * Only the first array element is used. It supplies borrowId and marks the product as buyable.
	 * For a title "T" and annualRate "8.5", the label reads "T 8.5%". A null or empty array falls
	 * back to refreshFinanceProForNull.
	 */
	private void reflashFinanceProduct(JSONArray financeProduct) throws JSONException {
		if (financeProduct!=null&&financeProduct.length()!=0) {
			JSONObject product = financeProduct.getJSONObject(0);
			String borrowTitle = product.getString("borrowTitle");
			String annualRate = product.getString("annualRate");
			borrowId = product.getString("borrowId");

			borrowStatus=FINANCE_STATUS_BUY_AVIABLE;
			if (!TextUtils.isEmpty(borrowTitle))
				tv_fund_income.setText(borrowTitle + " " + annualRate + "%");
			tv_make_money.setText(R.string.fragment_mysales_begin);
		}else {
			refreshFinanceProForNull();
		}
	}

	/**
	 * An empty borrowId means no product, and the tv_make_money click then does nothing at all.
	 */
	private String borrowId;//标的id
	private static final int FINANCE_STATUS_BUY_AVIABLE=1;//可购买
	private static final int FINANCE_STATUS_BUY_UNAVIABLE=0;//不可购买
	private int borrowStatus;
	/**
	 * Static, so the flag is shared by every instance of this fragment. It is set through
	 * setNeedRefreshDiamond and cleared by refreshSalesOrderValue once that method starts a fetch.
	 */
	private static boolean needRefreshSalesOrder=false;
	/**
	 * Clearing borrowId together with the status makes the buy click a no-op until a product is
	 * parsed again.
	 */
	private void refreshFinanceProForNull() {
		tv_fund_income.setText(R.string.fragment_mysales_finance_no_product);
		tv_make_money.setText(R.string.fragment_mysales_finance_wait);
		borrowStatus=FINANCE_STATUS_BUY_UNAVIABLE;
		borrowId="";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mywallet, container, false);
		// mContext must be set before initView, because the font calls there use it.
		mContext = getActivity();
		initView(v);

		return v;
	}
	/**
	 * When shown, initValue first loads cached sales JSON. refreshSalesOrderValue then fetches
	 * only if that cache did not parse or a refresh was requested. Hiding tears down only if the
	 * page was shown before.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			initValue();//只有切过去之后 才从缓存中读取一些值
			refreshSalesOrderValue();
		}else {//至少切过去过一次才这样走
			if (TAG_VISIBLE) {//如果在Activity走到destory之前就有走到这里了
				TAG_VISIBLE=false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.ll_month_profit:
				{
					Intent intent = new Intent(mContext, RebateDetailActivity.class);
					now = MUtil.getStringMonth();
					intent.putExtra("cur_month", now);
					startActivity(intent);
				}
				break;
				case R.id.ll_my_diamond:
				{//跳转到钻石界面
					// With no sales data, this click only starts a fetch; the user has to tap
					// again once the data arrives.
					if (SALES_JSON == null) {
						refreshSalesOrderValue();
						break;
					}
					Intent intent = new Intent(mContext, DiamondActivity.class);
					intent.putExtra("sales_json", SALES_JSON.toString());
					startActivity(intent);
				}
				break;
				case R.id.ll_my_invest:{//跳转到我的投资界面
					Intent intent = new Intent(mContext, MyInvestActivity.class);
					startActivity(intent);
				}
				break;
				case R.id.tv_make_money:{//赚点小钱花花
					// The buy link is requested only for a known product whose status is buyable.
					// The loading dialog is dismissed when any handler message arrives.
					if (!TextUtils.isEmpty(borrowId)) {
						if (borrowStatus!=FINANCE_STATUS_BUY_AVIABLE) {
							Toast.makeText(mContext, R.string.fragment_mysales_finance_buy_unaviable, 0).show();
							break;
						}
						LoadingDialog.showProgressDialog(mContext,handler);
						runGainFinanceIndexTask();
					}
				}
				break;
				case R.id.img_ground://点击圆环
				{
					// With no profit data yet, the ring click fetches it behind a loading dialog
					// instead of opening RebateActivity.
					if (PROFIT_JSON == null) {
						LoadingDialog.showProgressDialog(mContext, handler);
						myProfitTasktask();
						break;
					}
					Intent intent = new Intent(mContext, RebateActivity.class);
					intent.putExtra("sales_json", PROFIT_JSON.toString());
					startActivity(intent);
				}
				default:
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one index request runs at a time; the handler's stop call reopens this guard.
	 */
	private void runGainFinanceIndexTask() {
		if (myGainFinanceIndexTask==null) {
			myGainFinanceIndexTask=new GainFinanceIndexTask(mContext, handler);
			myGainFinanceIndexTask.execute(borrowId);
		}
	}

	private void initView(View v) {
		img_ground = (RelativeLayout) v.findViewById(R.id.img_ground);
		ll_wallet = (LinearLayout) v.findViewById(R.id.ll_wallet);
		ll_total_profit = (LinearLayout) v.findViewById(R.id.ll_total_profit);
		ll_month_profit = (LinearLayout) v.findViewById(R.id.ll_month_profit);
		ll_scroll = (LinearLayout) v.findViewById(R.id.ll_scroll);
		ll_my_diamond = (LinearLayout) v.findViewById(R.id.ll_my_diamond);
		ll_my_invest = (LinearLayout) v.findViewById(R.id.ll_my_invest);
		img_ground.setOnClickListener(this);
		ll_total_profit.setOnClickListener(this);
		ll_month_profit.setOnClickListener(this);
		ll_my_diamond.setOnClickListener(this);
		ll_my_invest.setOnClickListener(this);
		tv_allprofit_des = (TextView) v.findViewById(R.id.tv_allprofit_des);
		tv_all_profit = (TextView) v.findViewById(R.id.tv_all_profit);
		tv_task_income = (TextView) v.findViewById(R.id.tv_task_income);
		tv_sale_income = (TextView) v.findViewById(R.id.tv_sale_income);
		tv_fund_income = (TextView) v.findViewById(R.id.tv_fund_income);
		tv_make_money = (TextView) v.findViewById(R.id.tv_make_money);
		tv_myinvest = (TextView) v.findViewById(R.id.tv_myinvest);

		tv_make_money.setOnClickListener(this);
		img_color = (ImageView) v.findViewById(R.id.img_color);
		img_color_ground = (ImageView) v.findViewById(R.id.img_color_ground);


		// Backgrounds start empty here and are set in initValue only when the page is first shown.
		ll_wallet.setBackgroundResource(0);
		img_color_ground.setBackgroundResource(0);

		FontManager.setFont(tv_sales_profit_total, mContext, "fonts/zhunyuan.ttf");

		FontManager.setFont(tv_all_profit, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_allprofit_des, mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_task_income, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_make_money, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_myinvest, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_sale_income, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_fund_income, mContext, "fonts/zhunyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_month), mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(v.findViewById(R.id.tv_diamond), mContext, "fonts/xiyuan.ttf");
		
	}
	/**
	 * Profit is either fetched or redrawn from memory. Sales JSON is then read from preferences;
	 * if the stored value does not parse, the exception skips reflashSalesOrder and SALES_JSON
	 * stays as it was. The product request sits outside the try, so it still runs.
	 */
	private void initValue() {
		try {
			ll_wallet.setBackgroundResource(R.drawable.bg_wallet_blue);
			img_color_ground.setBackgroundResource(R.drawable.ic_sales_ground_color_blue);
			// handlerSalesProfit and the handler write through this helper, so it must be set
			// before those responses arrive.
			sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
			if (PROFIT_JSON == null) {//切换到这个页面才去 请求
				LoadingDialog.showProgressDialog(mContext, handler);
				myProfitTasktask();
			} else {
				reflashSalesProfit();
			}
			SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
			reflashSalesOrder();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(FINANCE_PRODUCT)) {
			LoadingDialog.showProgressDialog(mContext,handler);
			runGainFinanceProductTask();
		}
	}

	private void runGainFinanceProductTask() {
		if (myGainFinanceProductTask==null) {
			myGainFinanceProductTask=new GainFinanceProductTask(mContext, handler);
			myGainFinanceProductTask.execute();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshSalesOrderValue();
	}

	private void refreshSalesOrderValue() {
		// A fetch needs the page to have been shown, plus either no data or a pending refresh
		// request.
		if (TAG_VISIBLE&&(SALES_JSON==null||needRefreshSalesOrder)) {
			Log.d("tracer", "need to reflash sales order");
			LoadingDialog.showProgressDialog(mContext,handler);
			runSalesOrderTask();
			// The flag is cleared even when a fetch is already running and no new task starts.
			needRefreshSalesOrder = false;
		}
	}

	private void runSalesOrderTask() {
		if (salesOrderAsyncTask == null) {
			// 一天前的时间
			long yesterday = new Date().getTime() - 86400000L;
			String day = MUtil.getStringTime(yesterday);
			salesOrderAsyncTask = new GetSalesOrderAsyncTask(mContext, handler);
			salesOrderAsyncTask.execute(day);
		}
	}
	public static void setNeedRefreshDiamond(boolean needRefreshDiamond) {
		MyWalletFragment.needRefreshSalesOrder = needRefreshDiamond;
	}
	/**
	 * Strips everything from "%" onward. For "37.5 %", the value becomes 37.5 and the sweep is
	 * (int)(360*37.5/100) = 135 degrees, starting at -90, which is the top of the ring. A missing
	 * key or a non-numeric value leaves the ring unchanged.
	 */
	private void reflashSalesOrder() {
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("devtag", "strMyRate="+strMyRate);
			String myrate = null;
			if(strMyRate.contains("%")){
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			}else{
				myrate = strMyRate.trim();
			}
			double percent = Double.valueOf(myrate);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_sales_ground_color);
			img_color.setBackgroundDrawable(new BitmapDrawable(getSector(((BitmapDrawable) drawable).getBitmap(), -90, (int) (360 * percent / 100))));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a "1000" result replaces PROFIT_JSON, redraws it and caches it under "profit_json". Any
	 * other code keeps the old data and shows the server Message.
	 */
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			String resultcode = jo.getString("ResultCode");
			if (!resultcode.equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), 0).show();
			} else {
				PROFIT_JSON = jo.getJSONObject("Data");
				 
				
				reflashSalesProfit();

				sharedPreferencesHelper.putStringValue("profit_json", PROFIT_JSON.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the total, task and sales text fields. Each monthSummary entry shorter than seven
	 * characters gets a "0" inserted after its fifth character, turning a yyyy-M value into
	 * yyyy-MM. On any failure it shows the timeout toast and stops all tasks.
	 */
	private void reflashSalesProfit() {
		try {
			tv_all_profit.setText(PROFIT_JSON.getString("profit"));
			tv_task_income.setText(getString(R.string.fragment_mysales_task_profit) + PROFIT_JSON.getString("taskTotalRebate"));
			tv_sale_income.setText(getString(R.string.fragment_mysales_sale_profit) + PROFIT_JSON.getString("salesTotalRebate"));
			
			JSONArray ja = new JSONArray(PROFIT_JSON.getString("monthSummary"));
			JSONArray value = new JSONArray();
			now = MUtil.getStringMonth();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				if (month.length() < 7) {
					month = month.substring(0, 5) + "0" + month.substring(5); //这个数据的月份不补0
					
					j.remove("month");
					j.put("month", month);
				}
				value.put(i, j);
				if (now != null && now.equals(month)) {
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), 0).show();
			stopAllTask();
		}
	}

	/**
	 * Every message first dismisses the loading dialog. The success cases stop their own task,
	 * which nulls its field so it can be requested again.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
					// A failed request stops every task, so every run guard is open for the next
					// try.
					case 0://请求失败
						stopAllTask();
						Toast.makeText(mContext, getString(R.string.common_network_timeout), 0).show();
						break;
					// Code 155 stops every task without showing a toast.
					case 155://网络缓慢
						stopAllTask();
						break;
					// countOrderList and totalSales are removed before caching, so the stored
					// "sales_json" and the JSON handed to DiamondActivity never contain them.
					case 36://销售订单获取成功
						stopSalesOrderTask();
						Toast.makeText(mContext, getString(R.string.common_network_data_success), 0).show();
						SALES_JSON = new JSONObject(msg.obj.toString());
						SALES_JSON.remove("countOrderList");
						SALES_JSON.remove("totalSales");
						sharedPreferencesHelper.putStringValue("sales_json", SALES_JSON.toString());
						reflashSalesOrder();
						break;
					case 28://收益获取成功
						stopMyProfitTask();
						handlerSalesProfit(msg.obj.toString());

						break;
					case 298://理财产品获取成功
						stopMyGainFinanceProductTask();
						handleGainFinanceProduct(msg.obj.toString());
						break;
					case 301://理财购买地址获取成功
						stopGainFinanceIndexTask();
						handleGainFinanceIndex(msg.obj.toString());
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopAllTask();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), 0).show();
			}
		}

	};
	/**
	 * Each task field is non-null only while that request is in flight; it is reset by its stop
	 * method.
	 */
	private GetSalesOrderAsyncTask salesOrderAsyncTask=null;
	private GainFinanceIndexTask myGainFinanceIndexTask=null;
	private GainFinanceProductTask myGainFinanceProductTask=null;


	/**
	 * Starts a profit request only if none is running. The result arrives in the handler as code
	 * 28.
	 */
	private void myProfitTasktask() {
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}

	/**
	 * 绘制图形
	 * @param bitmap 原图片
	 * @param fromDegree 起始角度
	 * @param toDegree 转过的角度
	 * @return Bitmap
	 */
	public Bitmap getSector(Bitmap bitmap, float fromDegree, float toDegree) {
		// Paints a white filled wedge, then draws the source with SRC_IN, so only the part under
		// the wedge is kept. The output has the source's size and is transparent elsewhere.
		// toDegree is a sweep measured clockwise from fromDegree, not an end angle.
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);// 背景透明
		paint.setColor(Color.WHITE);// 颜色设置
		paint.setAntiAlias(true);// 抗锯齿
		canvas.drawArc(rectF, fromDegree, toDegree, true, paint);// 扇形
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 只保留扇形区域内的原图
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 让画布的图像变的更清晰（抗锯齿、位图无损）
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	/**
	 * Cancels and clears all four tasks, so each run method can start a new request.
	 */
	private void stopAllTask() {
		stopMyProfitTask();
		stopSalesOrderTask();
		stopMyGainFinanceProductTask();
		stopGainFinanceIndexTask();
	}

	/**
	 * cancel(true) may interrupt the running work; nulling the field is what lets
	 * runGainFinanceIndexTask start again.
	 */
	private void stopGainFinanceIndexTask() {
		if (myGainFinanceIndexTask != null) {
			myGainFinanceIndexTask.cancel(true);
			myGainFinanceIndexTask = null;
		}
	}

	private void stopMyGainFinanceProductTask() {
		if (myGainFinanceProductTask != null) {
			myGainFinanceProductTask.cancel(true);
			myGainFinanceProductTask = null;
		}
	}

	private void stopSalesOrderTask() {
		if (salesOrderAsyncTask != null) {
			salesOrderAsyncTask.cancel(true);
			salesOrderAsyncTask = null;
		}
	}

	private void stopMyProfitTask() {
		if (myProfitAsyncTask != null) {
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}
	/**
	 * Called only from setUserVisibleHint when a shown page is hidden. It stops every task and
	 * releases the listed views. The layout cache flush and the GC request run even if a step
	 * throws.
	 */
	private void destroyValue() {//慎重使用 除非退出app 及没办法了
		try {
			stopAllTask();
			destroyView(ll_wallet);
			destroyView(ll_scroll);
			destroyView(img_color_ground);
			destroyView(img_color);
			
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

}
