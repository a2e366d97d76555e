/*
 * Shows one statistic for the last seven days as a line chart, plus a list of every day the server
 * returned. onCreate reads the title extra and binds the views, then posts a runnable that parses
 * the data extra about 199 ms later. dailyData fills listkey and listvalue from orderList or
 * dayvisits, depending on the type extra. It then builds seven day keys ending today, gets each
 * day's value and the running maximum from addDrawValue, and hands them to drawViewNew for
 * SalesChartView. If that step throws, dailyNull draws seven zero points instead, and ListAdapter
 * reads both lists by position.
 */
package com.teldelix.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.bean.XYSeries;
import com.teldelix.ui.widget.SalesChartView;
import com.teldelix.util.FontManager;
import com.teldelix.util.MUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailActivity extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	private JSONObject json = null;
	private String title = null;
	TextView text_view = null;// 表头
	/**
	 * Row dates and row values for the list are appended together in dailyData, so index i of both
	 * lists belongs to the same server entry.
	 */
	private List<String> listkey = new ArrayList<String>();
	private List<String> listvalue = new ArrayList<String>();
	private int chartType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);
		// initTitleBar must run before initView, because initView copies the title it stores into
		// the header text.
		initTitleBar();
		initView();
		// 延迟加载数据
		Handler handler = new Handler();
		// The Handler is created on the main thread, so initValue runs on the UI thread about 199
		// ms after onCreate, once the content view is set.
		handler.postDelayed(r, 199);
	}

	//初始化标题栏
	private void initTitleBar(){
		title = getIntent().getStringExtra("title");
		setToolBar2(title);
	}
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		
		text_view = (TextView) findViewById(R.id.tv_sale_info_tag);
		text_view.setText(title);
		FontManager.setFont(text_view, this,"fonts/zhunyuan.ttf");
		TextView tv_sale_time = (TextView) findViewById(R.id.tv_sale_time);
		FontManager.setFont(tv_sale_time, this,"fonts/zhunyuan.ttf");
	}
	// 运行初始化数据的任务
	private Runnable r = new Runnable() {
		public void run() {
			initValue();
		}
	};
	// 加载值
	private void initValue() {
		try {
			// A malformed data extra or a missing Data object jumps to the catch below, which
			// shows the network-failure toast, and then no adapter is set on the list.
			json = new JSONObject(getIntent().getStringExtra("data"));// 得到的json值
			// Type 20 reads order counts and 22 reads order amounts, both from orderList, while 21
			// reads clicks from dayvisits. The default 0 matches no case, so the list stays empty
			// and the chart shows seven zeros.
			int type = getIntent().getIntExtra("type", 0);//参数判断显示统计数据
			chartType = type;
			JSONObject jsonObject = json.getJSONObject("Data");
			// 各类数据，处理与展示
			dailyData(jsonObject, type);
			// 加载listview
			listview.setAdapter(new ListAdapter(this));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.common_network_data_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	// 各类数据，处理与展示
	private void dailyData(JSONObject jsonObject, int type) {
		String orderdate;
		String clickdate;
		// The list gets one row per array entry, in server order; it is neither sorted nor limited
		// to seven days.
		switch (type) {
		//订单
		case 20:
		case 22:
			// If an entry lacks a field, the loop stops there, but rows added before it remain and
			// the chart step below still runs.
			try {  
				JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
				for(int i =0;i < orderjsonarray.length();i ++){
					JSONObject itemjson = orderjsonarray.getJSONObject(i);
					orderdate = itemjson.getString("day");
					String addvalue = "";
					if(type == 20){
						addvalue = String.valueOf(itemjson.getInt("orders"));
					}else if(type == 22){
						addvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					listkey.add(orderdate);
					listvalue.add(addvalue);
				}
			} catch (Exception e) {  
				e.printStackTrace();
			} 
			break;
		//访客
		case 21:
			try {  
				JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
				for(int i =0;i < jsonarray.length();i ++){
					JSONObject itemjson = jsonarray.getJSONObject(i);
					// The visit date is kept exactly as sent, while addDrawValue parses it with a
					// yyyy/MM/dd pattern rather than the yyyy-MM-dd pattern used for orders.
					clickdate = itemjson.getString("clickdate");
					String clicks = String.valueOf(itemjson.getInt("clicks"));
					listkey.add(clickdate);
					listvalue.add(clicks);
				}
			} catch (Exception e) {  
				e.printStackTrace();
			} 
			break;
		default:
			break;
		}
		
		//处理数据
		try {
			//基础的数据：从当前时间开始计算，往前推6天，保存日期
			//和各自对应的销售数据，如果没有则默认为0
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			Date t= new Date(); 
		    Double max = 0.0;
	        // i runs from 6 down to 0, so keys go oldest first and the last key is today. For i =
	        // 6 the offset is 6 × 86,400,000 = 518,400,000 ms, which still fits in an int.
	        for (int i = 6; i>=0 ; i--) {
				//当前时间往前推i天
				Date yesterday = new Date(t.getTime() - (1000 * 60 * 60 * 24 *i));
				String temp = MUtil.getStringDate(yesterday.getTime());
				// The formatted day is parsed back with the yyyy-MM-dd pattern, giving the Date
				// that addDrawValue compares with Date.equals against dates parsed from the server
				// strings.
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				
				//key为日期
				drawkey.add(temp);
				// max is passed through each call and comes back as the largest value found so
				// far. Days without data add "0" and leave max unchanged.
				max = addDrawValue(drawvalue, jsonObject, type, tempdate, max);
			}
	        //开始展示
        	drawViewNew(drawkey,drawvalue,max);
	        
        } catch (Exception e) {
			// Reached when addDrawValue throws, for example when Data lacks the array for this
			// type. The chart is then redrawn with zeros by dailyNull.
			e.printStackTrace();
			//如果取不到后台数据则使用默认数据
        	dailyNull();
        	//报错提示
        	Toast.makeText(this,getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}  
	}
	
	//使用框架进行绘图处理
	private void drawViewNew(ArrayList<String> key,ArrayList<String> value,Double totalvalue){
		try {
    		// A zero maximum, from no data or all-zero values, is replaced by 1 so the chart is
    		// never given a zero total.
    		if(totalvalue.equals(0.0)){
    			totalvalue = 1d;
    		}
    		//获取XML中的id 进行对图表进行操作
    		SalesChartView chartView = (SalesChartView) findViewById(R.id.view_chart);
    		ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
    		
    		for(int i =0;i<key.size();i++){
    			// Labels drop the first five characters of each key, so a yyyy-MM-dd key shows as
    			// MM-dd. Every value string must parse as a double, and value needs at least as
    			// many entries as key; otherwise the catch below skips the whole chart update.
    			mapList.add(new XYSeries(key.get(i).substring(5),Double.parseDouble(value.get(i))));
    		}
    		
    		//设置表格数据
    		chartView.setTotalvalue(totalvalue);
    		chartView.setPjvalue(1);
    		chartView.setMap(mapList);
    		chartView.setMargint(5);
    		chartView.setMarginb(50);
    		chartView.setBheight(200);
    		chartView.setMstyle(SalesChartView.Mstyle.Line);
    		chartView.setC(0);
    		chartView.setLineColor(getResources().getColor(R.color.toolbar_bg));
    		// postInvalidate asks the chart to redraw with the new data and may be called from any
    		// thread.
    		chartView.postInvalidate();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//对需要展示的图表数据值进行处理
	private Double addDrawValue(ArrayList<String> drawvalue,JSONObject jsonObject,int type,Date date,Double max) throws JSONException{
		//循环时是否有找到对应的日期
		boolean iscontain = false;
		// Only the first entry whose parsed day equals date is used; if none matches, the day gets
		// "0". A missing orderList or dayvisits array throws JSONException up to dailyData, which
		// then falls back to dailyNull.
		String containvalue = "";
		String orderdate;
		Date objorderdate;
		
		switch (type) {
		//订单
		case 20:
		case 22:
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
		
			for(int i =0;i < orderjsonarray.length();i ++){
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				orderdate = itemjson.getString("day");
				// Date.equals compares exact instants, so a server day matches only when it parses
				// to the same instant as the chart day built in dailyData.
				objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				
				//是否匹配日期
				  if(date.equals(objorderdate)){
					iscontain = true;
					//订单数据
					if(type == 20){
						containvalue = String.valueOf(itemjson.getInt("orders"));
					}else if(type == 22){
						//销售数据
						containvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					break;
				  }
			}
			break;
		//访客
		case 21:
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for(int i =0;i < jsonarray.length();i ++){
				JSONObject itemjson = jsonarray.getJSONObject(i);
				String clickdate = itemjson.getString("clickdate");
				// Visit dates use slashes, so they are parsed with yyyy/MM/dd before the same
				// exact comparison.
				Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				if(date.equals(clickd)){
					iscontain = true;
					containvalue = String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
		default:
			break;
		}
		
		//处理数据
		//是否取到值的判断
		if(iscontain){
			//存在，直接使用
			drawvalue.add(containvalue);
			//查找最大的数作为Y的最大值
			if(max < Double.parseDouble(containvalue)){
				// For example, a found value of 12 after a max of 8 raises max to 12, while a
				// later value of 5 leaves it at 12.
				max = Double.parseDouble(containvalue);
			}
		}else{
			//没找到，使用默认值
			drawvalue.add("0");
		}
		return max;
	}
	//-----------------------------------------------
	private void dailyNull(){
		//基础的数据：从当前时间开始计算，往前推6天，保存日期
		//和各自对应的销售数据，全部默认为0
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Date t= new Date(); 
		// Starts at 1 because every value here is zero, matching the replacement drawViewNew
		// applies to a zero maximum.
		Double max = 1.0;//当获得是0的时候将其设置为1
	    for (int i = 6; i>=0 ; i--) {
			//当前时间往前推i天
			Date yesterday = new Date(t.getTime() - (1000 * 60 * 60 * 24 *i));
			// Builds the same seven keys as dailyData, oldest first, but skips reparsing because
			// no matching against server dates is needed here.
			String temp = MUtil.getStringDate(yesterday.getTime());
			
			//key为日期
			drawkey.add(temp);
			//无对应日期取0
			drawvalue.add("0");
		}
	    //开始展示
		drawViewNew(drawkey,drawvalue,max);
	        
	}
		
	//具体进行展示的部分
	private void drawView(LinearLayout v,ArrayList<String> key,ArrayList<String> value,Double max){
		try {
			LinearLayout item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			
			TextView t = (TextView) item_view.findViewById(R.id.ll_my_sales_title);
			FontManager.setFont(t, this,"fonts/zhunyuan.ttf");
			t.setText(title);
			
			//第一条数据
			//获得数据框
			TextView text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			//获得日期框
			TextView date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			//获得图形框
			TextView image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
			//获得规定好的图形框的最大高度
			int Height=image_view.getHeight();

			
			//检查是否存在数据
			String drawvalue;
			int size = value.size();
			if(size!=0)
				drawvalue = value.get(0);
			else
				drawvalue = "0";
			
			
			//找到数据框，将数据赋值下
			text_view.setText(drawvalue);
			
			//找到日期框，将日期赋值下,只取从5到结束的值
			date_view.setText(key.get(0).substring(5));
			
			//如果当前值不是最大值，背景设为灰色
			if(Double.parseDouble(drawvalue)!=max)
				image_view.setBackgroundResource(R.color.default_text_description);
			
			//图形的高度是通过当前占最大的比例进行计算的
			int h = (int)(Height * Double.parseDouble(drawvalue)/max);
			ViewGroup.LayoutParams p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
			
				
			//第二条数据
			TextView text_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			TextView date_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			TextView image_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
			
			Height=image_view1.getHeight();
			
			if(size!=0)
				drawvalue = value.get(1);
			else
				drawvalue = "0";
			
			text_view1.setText(drawvalue);
			date_view1.setText(key.get(1).substring(5));
			if(Double.parseDouble(drawvalue)!=max)
				image_view1.setBackgroundResource(R.color.default_text_description);
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view1.getLayoutParams();
			p.height = h;
			image_view1.setLayoutParams(p);
			image_view1.setVisibility(View.VISIBLE);
			
			
				
			//第三条数据
			TextView text_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			TextView date_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			TextView image_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
			
			Height=image_view2.getHeight();
			
			if(size!=0)
				drawvalue = value.get(2);
			else
				drawvalue = "0";
				
			text_view2.setText(drawvalue);
			date_view2.setText(key.get(2).substring(5));
			if(Double.parseDouble(drawvalue)!=max)
				image_view2.setBackgroundResource(R.color.default_text_description);
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view2.getLayoutParams();
			p.height = h;
			image_view2.setLayoutParams(p);
			image_view2.setVisibility(View.VISIBLE);
				
			//第四条数据
			TextView text_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			TextView date_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			TextView image_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
			
			Height=image_view3.getHeight();
			
			if(size!=0)
				drawvalue = value.get(3);	
			else
				drawvalue = "0";
				
			text_view3.setText(drawvalue);
			date_view3.setText(key.get(3).substring(5));
			if(Double.parseDouble(drawvalue)!=max)
				image_view3.setBackgroundResource(R.color.default_text_description);
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view3.getLayoutParams();
			p.height = h;
			image_view3.setLayoutParams(p);
			image_view3.setVisibility(View.VISIBLE);
				
			//第五条数据
			TextView text_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			TextView date_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			TextView image_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
			
			Height=image_view4.getHeight();
			
			if(size!=0)
				drawvalue = value.get(4);
			else
				drawvalue = "0";
				
			text_view4.setText(drawvalue);
			date_view4.setText(key.get(4).substring(5));
			if(Double.parseDouble(drawvalue)!=max)
				image_view4.setBackgroundResource(R.color.default_text_description);
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view4.getLayoutParams();
			p.height = h;
			image_view4.setLayoutParams(p);
			image_view4.setVisibility(View.VISIBLE);
			
			//第六条数据	
			TextView text_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			TextView date_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			TextView image_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
			
			Height=image_view5.getHeight();
			image_view5.setVisibility(View.VISIBLE);
			
			if(size!=0)
				drawvalue = value.get(5);
			else
				drawvalue = "0";
				
			text_view5.setText(drawvalue);
			date_view5.setText(key.get(5).substring(5));
			if(Double.parseDouble(drawvalue)!=max)
				image_view5.setBackgroundResource(R.color.default_text_description);
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view5.getLayoutParams();
			p.height = h;
			image_view5.setLayoutParams(p);
			image_view5.setVisibility(View.VISIBLE);
				
			//第七条数据
			TextView text_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			TextView date_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			TextView image_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);
			
			Height=image_view6.getHeight();
			
			
			if(size!=0)
				drawvalue = value.get(6);
			else
				drawvalue = "0";
				
			text_view6.setText(drawvalue);
			date_view6.setText(key.get(6).substring(5));
			//颜色不需要额外校验
			h = (int)(Height * Double.parseDouble(drawvalue)/max);
			p = image_view6.getLayoutParams();
			p.height = h;
			image_view6.setLayoutParams(p);
			image_view6.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 页面销毁队列
	@Override
	protected void onDestroy() {
		// Removes cached loaded layout resources from this Resources object before the base class
		// finishes destroying the activity.
		getResources().flushLayoutCache();
		super.onDestroy();
	}

	// 销毁view
	@Override
	protected void destroyView(View v) {
		// Does nothing for a null view or one without a background. Otherwise it detaches the
		// drawable's callback from the view, clears the background and requests garbage
		// collection.
		if (v == null) return;
		
		try {
			Drawable d = v.getBackground();
			if (d != null) {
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
	//列表的数据
	public class ListAdapter extends BaseAdapter {
		/**
		 * Shows one row per entry in listkey; getCount uses its size and getView reads listvalue
		 * at the same position.
		 */
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listkey.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A row is inflated only when there is no view to recycle. The fonts and holder are
			// set once at that point, and recycled rows get the holder back from the tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales, null);
				itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				itemView.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
				FontManager.setFont(itemView.tv_time, SaleDetailActivity.this,"fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_sales, SaleDetailActivity.this,"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			//日期
			itemView.tv_time.setText(" " + listkey.get(position));
			//当日数值
			itemView.tv_sales.setText(" " + listvalue.get(position));
			return convertView;
		}

		class ItemView {
			TextView tv_time;
			TextView tv_sales;
		}
	}

}
