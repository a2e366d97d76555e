/*
 * Builds a sales dashboard with three seven-day line charts (orders, turnover, visits) and a
 * circular progress ring showing a percentage rank. After the panels are set up, initValue shows a
 * loading dialog, starts three background tasks on a shared three-thread pool, and animates the
 * ring from a JSON string cached in shared preferences. Every task gets the same handler, which
 * dismisses the dialog, checks the JSON reply's ResultCode and routes by message code: 20, 21 and
 * 22 store the reply and chart it, and 1020 to 1022 chart a zero series. Code 36 re-animates the
 * ring, while 0, 155 and parse failures shut the pool down. The stored replies are what each
 * panel's "all" link passes to the detail screen.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.bean.XYSeries;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.DailyOrderAsyncTask;
import com.teldelix.task.DailyTuenoverAsyncTask;
import com.teldelix.task.DailyVisitAsyncTask;
import com.teldelix.ui.widget.CircularProgressBar;
import com.teldelix.ui.widget.SalesChartView;
import com.teldelix.util.FontManager;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.MUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the main thread: the handler is created during construction with the default Handler
 * constructor, so it is bound to the main looper, and every view update it triggers is allowed.
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class SaleActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = SaleActivity.class.getName();

	private LinearLayout order_view;
	private LinearLayout amount_view;
	private LinearLayout visit_view;
	private LinearLayout item_view;
	LinearLayout ll_back;
	private TextView title;
	private TextView text_view;
	private TextView date_view;
	private TextView image_view;
	private CircularProgressBar seekBar;
	// Latest successful replies for codes 20 (orders), 22 (turnover) and 21 (visits). They stay
	// null until such a reply arrives, and the detail links read them to decide between a toast
	// and opening the detail screen.
	private JSONObject jsonOrder = null;
	private JSONObject jsonMoney = null;
	private JSONObject jsonPeoper = null;
	// Sized to match the three tasks started in initValue, so all of them can run at once. The
	// handler and onDestroy null it after shutdown, which is why every shutdown site checks for
	// null first.
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView and initValue, because both look up views by
		// id and would get null otherwise.
		setContentView(R.layout.layout_sale);
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		setToolBar2(getString(R.string.fragment_mysales_sales));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回按钮
			onBackPressed();
			break;

		default:
			break;
		}
	}

	// The three panels share one sub-layout, so each panel's title, icon and detail link are found
	// inside that panel rather than on the activity. A different background colour tells the
	// panels apart.
	private void initView() {
		order_view = (LinearLayout) this.findViewById(R.id.ll_my_sales_order);
		order_view.setBackgroundColor(getResources().getColor(R.color.white));
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) order_view.findViewById(R.id.iv_my_sales_title), R.drawable.chartb);
		title.setText(getString(R.string.SaleActivity_order_title));
		// The title field is reused to hold the panel's detail link, so after this line title no
		// longer points at the heading.
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, this, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_order_all));
		title.setOnClickListener(orderListener);

		amount_view = (LinearLayout) this.findViewById(R.id.ll_my_sales_amount);
		amount_view.setBackgroundColor(getResources().getColor(R.color.color_daily_trade));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) amount_view.findViewById(R.id.iv_my_sales_title), R.drawable.charta);
		title.setText(getString(R.string.SaleActivity_amount_title));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, this, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_amount_all));
		title.setOnClickListener(amountListener);

		visit_view = (LinearLayout) this.findViewById(R.id.ll_my_sales_visit);
		visit_view.setBackgroundColor(getResources().getColor(R.color.color_daily_access));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
		FontManager.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView) visit_view.findViewById(R.id.iv_my_sales_title), R.drawable.chartc);
		title.setText(getString(R.string.SaleActivity_visit_title));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_detail);
		FontManager.setFont(title, this, "fonts/xiyuan.ttf");
		title.setText(getString(R.string.SaleActivity_visit_all));
		title.setOnClickListener(visitListener);
	}

	// Uses the deprecated drawable and background calls, which work on every API level, instead of
	// the newer overloads.
	@SuppressWarnings("deprecation")
	private void setImageViewIcon(ImageView iv, int res) {
		Drawable img = getResources().getDrawable(res);
		iv.setBackgroundDrawable(img);
	}

	// The dialog is shown before the tasks start, so it is already visible when the first reply
	// reaches the handler.
	private void initValue() {
		LoadingDialog.showProgressDialog(this, handler);
		// Runs in parallel on the shared pool instead of AsyncTask's default serial executor. All
		// three tasks report to the same handler, so their replies can arrive in any order.
		new DailyOrderAsyncTask(this, handler).executeOnExecutor(threadPool, new String[] {});
		new DailyTuenoverAsyncTask(this, handler).executeOnExecutor(threadPool, new String[] {});
		new DailyVisitAsyncTask(this, handler).executeOnExecutor(threadPool, new String[] {});
		try {
			SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(this);
			// If no valid JSON is cached under "sales_json", the JSONException is caught and
			// logged, and the ring is left unanimated until a code 36 message arrives.
			JSONObject json = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
			GetSalesOrderForNew(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Any non-null msg.obj must parse as JSON with ResultCode 1000. Otherwise the server's Message
	// is toasted and the handler returns before routing, so that panel keeps its previous state.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the first of the three replies closes the dialog even
			// while the other two are still loading.
			LoadingDialog.dismissProgressDialog();
			if (!HttpUtil.isWiFiActive(SaleActivity.this)) {
				Toast.makeText(SaleActivity.this, getString(R.string.Default_check_net_conact), Toast.LENGTH_SHORT).show();
			}
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("ResultCode") != 1000) {
						Toast.makeText(SaleActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Codes 1020 to 1022 are the no-data variants of 20 to 22, and each one draws a
				// flat zero series on the matching panel. 21 is the visits panel and 22 the
				// turnover panel, matching the detail links' type extras.
				switch (msg.what) {
				case 1020:
					dailyNull(20);
					break;
				case 1021:
					dailyNull(21);
					break;
				case 1022:
					dailyNull(22);
					break;
				case 20:
					jsonOrder = jsonObject;
					dailyData(jsonObject, 20);
					break;
				case 21:
					jsonPeoper = jsonObject;
					dailyData(jsonObject, 21);
					break;
				case 22:
					jsonMoney = jsonObject;
					dailyData(jsonObject, 22);
					break;
				case 36:
					GetSalesOrderForNew(jsonObject);
					break;
				// shutdown lets tasks already running finish but accepts no new ones. Nulling the
				// field keeps onDestroy and later messages from shutting it down again.
				case 0:
					Toast.makeText(SaleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					if (threadPool != null && !threadPool.isShutdown()) {
						threadPool.shutdown();
						threadPool = null;
					}
					break;
				case 155:
					if (threadPool != null && !threadPool.isShutdown()) {
						threadPool.shutdown();
						threadPool = null;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks ResultCode, ends up here. It is
				// reported as a network timeout and stops the pool, just like code 0.
				e.printStackTrace();
				Toast.makeText(SaleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				if (threadPool != null && !threadPool.isShutdown()) {
					threadPool.shutdown();
					threadPool = null;
				}
			}

		}
	};

	// Builds the same seven day labels as dailyData but with every value "0". max is 1.0 so the
	// chart keeps a non-zero scale. An unknown type draws nothing and shows the data-error toast
	// instead.
	private void dailyNull(int type) {
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Date t = new Date();
		Double max = 1.0;
		// Counts down from 6 to 0 days before now, so the oldest day is first and today is the
		// seventh entry. With a 7-day gap between the oldest and newest labels, the x-axis reads
		// left to right in time.
		for (int i = 6; i >= 0; i--) {
			Date yesterday = new Date(t.getTime() - (long) i * (long) 86400000);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}
		switch (type) {
		case 20:
			drawViewNew(order_view, drawkey, drawvalue, max);
			break;
		case 21:
			drawViewNew(visit_view, drawkey, drawvalue, max);
			break;
		case 22:
			drawViewNew(amount_view, drawkey, drawvalue, max);
			break;
		default:
			Toast.makeText(this, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// The reply must hold a "Data" object. For each of the last seven days, addDrawValue appends
	// one value and returns the running maximum, so drawkey and drawvalue stay the same length and
	// aligned by index.
	private void dailyData(JSONObject value, int type) {
		try {
			JSONObject jsonObject = value.getJSONObject("Data");
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			Date t = new Date();
			// Starts at 0.0 instead of 1.0. If every day is zero, drawViewNew replaces the 0.0
			// with 1.0 before scaling.
			Double max = 0.0;
			for (int i = 6; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - (long) i * (long) 86400000);
				String temp = MUtil.getStringDate(yesterday.getTime());
				// Re-parses the label with yyyy-MM-dd so it can be compared with the dates in the
				// reply as Date objects instead of as strings.
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max = addDrawValue(drawvalue, jsonObject, type, tempdate, max);
			}
			switch (type) {
			case 20:
				drawViewNew(order_view, drawkey, drawvalue, max);
				break;
			case 21:
				drawViewNew(visit_view, drawkey, drawvalue, max);
				break;
			case 22:
				drawViewNew(amount_view, drawkey, drawvalue, max);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Any failure, such as a missing "Data" object or list, or a null reply, falls back to
			// a zero chart so the panel still shows seven days.
			e.printStackTrace();
			dailyNull(type);
			Toast.makeText(this, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}
	}

	// Feeds the seven points to the panel's SalesChartView as a line chart. The chart's total is
	// the series maximum, and the margins and bar height are fixed.
	@SuppressWarnings("deprecation")
	private void drawViewNew(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(LinearLayout.VISIBLE);
			// A maximum of zero would leave the chart with no scale, so it is raised to 1.0. For
			// example, seven zero days chart against a total of 1.0.
			if (max.equals(0.0)) {
				max = 1.0;
			}
			SalesChartView chartView = (SalesChartView) item_view.findViewById(R.id.view_chart);
			ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
			for (int i = 0; i < key.size(); i++) {
				// For a yyyy-MM-dd key, substring(5) drops the "yyyy-" prefix, so a key like
				// 2000-03-07 is labelled 03-07. Values must parse as doubles, or the catch below
				// leaves the chart as it was.
				mapList.add(new XYSeries(key.get(i).substring(5), Double.parseDouble(value.get(i))));
			}
			chartView.setTotalvalue(max);
			chartView.setPjvalue(1);
			chartView.setMap(mapList);
			chartView.setMargint(5);
			chartView.setMarginb(50);
			chartView.setBheight(200);
			chartView.setMstyle(SalesChartView.Mstyle.Line);
			chartView.setC(0);
			chartView.setLineColor(getResources().getColor(R.color.toolbar_bg));
			// Schedules a redraw, which picks up the new series and settings.
			chartView.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Appends exactly one entry to drawvalue per call: the matching day's value, or "0" if no
	// entry matches. It returns the larger of max and that value. Types 20 and 22 search
	// "orderList" by "day", and 21 searches "dayvisits" by "clickdate".
	private Double addDrawValue(ArrayList<String> drawvalue, JSONObject jsonObject, int type, Date date, Double max) throws JSONException {
		boolean iscontain = false;
		String containvalue = "";
		switch (type) {
		case 20:
		case 22:
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("day");
				Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				// Date.equals compares exact instants, so a day matches only if both strings parse
				// to the same moment. The first matching entry wins because of the break.
				if (date.equals(objorderdate)) {
					iscontain = true;
					// Orders are read as int and turnover as double, so a turnover value such as
					// 12.5 keeps its fraction while an order count becomes a whole number.
					if (type == 20) {
						containvalue = String.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						containvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					break;
				}
			}
			break;
		case 21:
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson = jsonarray.getJSONObject(i);
				String clickdate = itemjson.getString("clickdate");
				// Visit dates use slashes (yyyy/MM/dd), unlike the dashed order dates, so they
				// need their own pattern to parse.
				Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				if (date.equals(clickd)) {
					iscontain = true;
					containvalue = String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
		default:
			break;
		}
		if (iscontain) {
			drawvalue.add(containvalue);
			// Keeps the running maximum. For values 3, 7 and 5 over three calls, max goes from 0.0
			// to 3.0, then 7.0, and stays 7.0.
			if (max < Double.parseDouble(containvalue)) {
				max = Double.parseDouble(containvalue);
			}
		} else {
			drawvalue.add("0");
		}
		return max;
	}

	// Treats the reply's top-level keys as dates whose values are visit counts. It stores the
	// reply as the visits data, then draws the last seven days as bars with drawView, using 0 for
	// days that are missing.
	private void dailyVisit(JSONObject jsonObject) {
		this.jsonPeoper = jsonObject;
		ArrayList<String> listkey = new ArrayList<String>();
		ArrayList<String> listvalue = new ArrayList<String>();
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Iterator<String> iterator = jsonPeoper.keys();
		ArrayList<String> list = new ArrayList<String>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		// Sorting the keys puts them in date order. "Count" is left out because it is not a day
		// entry.
		Collections.sort(list);
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			if (key != null && !key.equals("Count")) {
				listkey.add(key);
				try {
					listvalue.add(jsonObject.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			Date t = new Date();
			Double max = 0.0;
			for (int i = 6; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - (long) i * (long) 86400000);
				String temp = MUtil.getStringDate(yesterday.getTime());
				drawkey.add(temp);
				// Checks for the day's text anywhere in the serialized reply before reading it as
				// a top-level key. If the key is absent, getString throws and the catch ends the
				// whole drawing.
				if (jsonObject.toString().contains(temp)) {
					drawvalue.add(jsonObject.getString(temp));
					if (max < Double.parseDouble(jsonObject.getString(temp))) {
						max = Double.parseDouble(jsonObject.getString(temp));
					}
				} else {
					drawvalue.add("0");
				}
			}
			drawView(visit_view, drawkey, drawvalue, max);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// GONE removes the panel's item area from the layout entirely, not just from view.
	private void invisiableView(LinearLayout v) {
		item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
		item_view.setVisibility(LinearLayout.GONE);
	}

	// Fills seven fixed bar slots (text, date and bar views numbered 1 to 7). Missing values show
	// as "0", but key must hold at least seven labels. The outer catch stops at the first failing
	// slot.
	private void drawView(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			int valuesize = value.size();
			String drawvalue;
			item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(LinearLayout.VISIBLE);
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
			// Bars can use at most 52% of the panel's current height. Before the panel is laid out
			// that height is 0, so every bar gets height 0.
			int Height = (int) (v.getHeight() * 0.52);
			if (valuesize >= 1) {
				drawvalue = value.get(0);
			} else {
				drawvalue = "0";
			}
			text_view.setText(drawvalue);
			date_view.setText(key.get(0).substring(5));
			// Exact comparison: only a bar equal to the maximum keeps its own background, and all
			// the others are greyed with the description colour.
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			// Bar height grows in proportion to value over max. For example, with Height 200,
			// value 5 and max 10, the bar is (int)(200*5/10) = 100 pixels tall.
			int h = (int) (Height * Double.parseDouble(drawvalue) / max);
			ViewGroup.LayoutParams p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
			if (valuesize >= 2) {
				drawvalue = value.get(1);
			} else {
				drawvalue = "0";
			}
			text_view.setText(drawvalue);
			date_view.setText(key.get(1).substring(5));
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			if (valuesize >= 3) {
				drawvalue = value.get(2);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
			text_view.setText(drawvalue);
			date_view.setText(key.get(2).substring(5));
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			if (valuesize >= 4) {
				drawvalue = value.get(3);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
			text_view.setText(drawvalue);
			date_view.setText(key.get(3).substring(5));
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			if (valuesize >= 5) {
				drawvalue = value.get(4);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
			text_view.setText(drawvalue);
			date_view.setText(key.get(4).substring(5));
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			if (valuesize >= 6) {
				drawvalue = value.get(5);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
			text_view.setText(drawvalue);
			date_view.setText(key.get(5).substring(5));
			if (Double.parseDouble(drawvalue) != max) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);

			if (valuesize >= 7) {
				drawvalue = value.get(6);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);

			// The seventh slot (today) is sized like the others but skips the grey recolouring, so
			// it keeps its layout background whatever its value.
			text_view.setText(drawvalue);
			date_view.setText(key.get(6).substring(5));
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(TextView.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 事件
	private OnClickListener orderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the detail screen only after the orders reply has arrived. It passes the raw
			// JSON, the panel title and type 20, the same code the handler used for that reply.
			switch (v.getId()) {
			case R.id.ll_my_sales_detail:
				Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
				if (jsonOrder == null) {
					Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra("title", getString(R.string.SaleActivity_order_title));
					intent.putExtra("data", jsonOrder.toString());
					intent.putExtra("type", 20);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

	};

	private OnClickListener amountListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same as the orders link, but for the turnover reply with type 22.
			switch (v.getId()) {
			case R.id.ll_my_sales_detail:
				if (jsonMoney == null) {
					Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
					intent.putExtra("title", getString(R.string.SaleActivity_amount_title));
					intent.putExtra("data", jsonMoney.toString());
					intent.putExtra("type", 22);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener visitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same as the orders link, but for the visits reply with type 21.
			switch (v.getId()) {
			case R.id.ll_my_sales_detail:
				if (jsonPeoper == null) {
					Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SaleActivity.this, SaleDetailActivity.class);
					intent.putExtra("title", getString(R.string.SaleActivity_visit_title));
					intent.putExtra("data", jsonPeoper.toString());
					intent.putExtra("type", 21);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

	};

	// This is read by the animation's finish callback, so it must still hold the last parsed rate
	// when the animation ends. It starts at "0.0" and keeps its previous value if the field is
	// missing.
	private String myrate = "0.0";

	// Each call re-attaches a fresh ranking listener to the three views and restarts the ring
	// animation from 0. It can run both from the cached preference and from a code 36 reply.
	private String GetSalesOrderForNew(JSONObject SALES_JSON) {
		seekBar = (CircularProgressBar) this.findViewById(R.id.circular_seekbar);
		((TextView) this.findViewById(R.id.ll_sales_order)).setOnClickListener(new Top100ClickListener());
		((TextView) this.findViewById(R.id.sale_top_l)).setOnClickListener(new Top100ClickListener());
		((TextView) this.findViewById(R.id.sale_top_r)).setOnClickListener(new Top100ClickListener());
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("sales_dev", "strMyRate=" + strMyRate);
			// Removes a trailing percent sign and spaces. For example, "35.6 %" becomes "35.6" and
			// "35.6" stays as it is.
			if (strMyRate.contains("%")) {
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			} else {
				myrate = strMyRate.trim();
			}
			String strs = getString(R.string.layout_activitysale_rankbegin) + "\n" + myrate + "%";
			String pro = myrate.replace("%", "").trim();
			BigDecimal bg = new BigDecimal(pro);
			// Rounding mode 4 is BigDecimal's half-up rounding, so "35.6" animates to 36 and
			// "12.5" to 13. A non-numeric rate throws NumberFormatException, which the catch below
			// logs.
			BigDecimal progress = bg.setScale(0, 4);
			int end = strs.length();
			SpannableStringBuilder style = new SpannableStringBuilder(strs);
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 圆形进度条
			seekBar.animateProgressTo(0, progress.intValue(), new CircularProgressBar.ProgressAnimationListener() {

				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationProgress(int progress) {
					// While the animation runs, the title shows the whole-number step the
					// animation has reached.
					seekBar.setTitle(progress + "%");
				}

				@Override
				public void onAnimationFinish() {
					// When the animation ends, the rounded figure is replaced by the exact parsed
					// rate. For example, the title shows "35.6%" rather than "36%".
					seekBar.setTitle(myrate + "%");
					seekBar.setSubTitle("被您击败");
				}
			});
		} catch (JSONException | NumberFormatException e) {
			Log.i(TAG, "json parse error=" + e.getMessage());
			e.printStackTrace();
		}
		return myrate;
	}

	// Works out a percentage from the user's rank and the total store count. Both fall back to 1,
	// and a rank of 0 gives 0%. It then builds the ranking text with the figure highlighted.
	private void GetSalesOrder(JSONObject jsonObject) throws JSONException {
		try {
			((LinearLayout) this.findViewById(R.id.ll_click_top100)).setOnClickListener(new Top100ClickListener());
			int myOrder = 1;
			if (jsonObject.getString("myOrder") != null) {
				myOrder = Integer.parseInt(jsonObject.getString("myOrder"));
			}
			double totalPerson = 1;
			double percent = 0;
			String totalSales = jsonObject.getString("storesNumber");
			if (totalSales != null && !"".equals(totalSales)) {
				totalPerson = Double.valueOf(totalSales);
			}
			if (totalPerson != 0) {
				if (myOrder == 0) {
					percent = 0;
				} else {
					// The share of stores at or below this rank. For example, with 200 stores and
					// rank 11, (200 - 10) / 200 * 100 = 95.0, formatted as "95.0".
					percent = (totalPerson - (myOrder - 1)) / totalPerson * 100;
				}
			}
			// String.format with no locale uses the device locale, so the decimal separator can be
			// a comma.
			String s = String.format("%.1f", percent);
			String strs = getString(R.string.layout_activitysale_rankbegin) + s + "%";
			int end = strs.length();

			SpannableStringBuilder style = new SpannableStringBuilder(strs);
			style.setSpan(new ForegroundColorSpan(Color.YELLOW), 4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			Log.i(TAG, "json parse error=" + e.getMessage());
		}
	}

	// Shuts the pool down before the views are torn down, so no new task can start after this
	// point. It then clears the background of each panel's item area and flushes the layout cache.
	@Override
	protected void onDestroy() {
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		destroyView(order_view.findViewById(R.id.ll_my_sales_item));
		destroyView(amount_view.findViewById(R.id.ll_my_sales_item));
		destroyView(visit_view.findViewById(R.id.ll_my_sales_item));
		this.getResources().flushLayoutCache();
		super.onDestroy();
	}

	// Does nothing when the view is null or has no background.
	@Override
	@SuppressWarnings("deprecation")
	protected void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					// Clears the drawable's callback so the drawable no longer holds a reference
					// back to the view. Only then is the background removed.
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Opens the sales ranking screen. GetSalesOrderForNew attaches a new instance to three views,
	// and GetSalesOrder attaches one to a fourth.
	class Top100ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SaleActivity.this, SalesOrderActivity.class);
			startActivity(intent);
		}
	}
}
