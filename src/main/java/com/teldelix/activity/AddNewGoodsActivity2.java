/*
 * Lists products from the product library in a pull-to-refresh list and re-queries it in different
 * sort orders. onCreate wires the title bar, the list and its adapter, and then starts
 * AddProductsTask once. AddProductsTask, GetCategoryTask and getProductLibraryTask all report to
 * the single mHandler. For message code 74 it swaps in the "Data" array and refreshes the adapter.
 * The two sort buttons keep per-button direction flags that flip on each press and are restored
 * when the user comes back from the other button. The chosen sort code and direction are then sent
 * as a new page-1 query.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.AddNewGoodsAdapter;
import com.teldelix.adapter.CatgFMenuListAdapter;
import com.teldelix.bean.Category;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.GetCategoryTask;
import com.teldelix.task.getProductLibraryTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewGoodsActivity2 extends FragmentActivity implements View.OnClickListener{
	
	private Context mContext;
	
	/** TitleBarLayout  **/
	private LinearLayout ll_back;
	private TextView tv_top_title;
	
	/** querytitlelayout  **/
	private RadioButton rdo_sort_type;
	private RadioButton rdo_sort_rebate;
	private RadioButton rdo_sort_sorts;
	
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private AddNewGoodsAdapter mAdapter;
	/**
	 * Holds the rows on display; the handler replaces this reference and passes the new array to
	 * the adapter.
	 */
	private JSONArray mJsonArray =new JSONArray();
	
	/**
	 * Each direction value is either 1 or 0, chosen in onClick by toggling that button's state
	 * flag.
	 */
	private int rebateCurrSequence =1;
	private int salenumCurrSequence=1;
	private int priceCurrSequence =1;
	private int stockCurrSequence =1;
	
	/**
	 * True means the button's last press chose direction 1.
	 */
	private boolean clickPriceState =false;
	private boolean clickRebateState =false;
	private boolean clickSaleNumState =false;
	private boolean clickStockState=false;
	
	/** 切换排序后需恢复上次状态 */
	private boolean clickPriceSwift=false;
	private boolean clickRebateSwift=false;
	private boolean clickSaleNumSwift=false;
	private boolean clickStockSwift=false;

	/**
	 * Each holds the state flag as it was just before that button's most recent toggle.
	 */
	private boolean clickPriceLastState=false;
	private boolean clickRebateLastState=false;
	private boolean clickSaleNumLastState=false;
	private boolean clickStockLastState=false;
	
	/** 排序方式 */
	private int mSort=0;
	/** 当前页面 **/
	private int page =1;
		
	/** 排序顺序 */
	private int sequence=1;

	/**
	 * Never reassigned in this class, so every query sends "0" as the store parameter.
	 */
	private int storeId=0;
	
	/**
	 * 添加到拓客宝的商品信息ids
	 */
	private String addProIDs=null;
	
	/**
	 * Non-null while the product load runs; a second call only shows the common_network_exist
	 * toast.
	 */
	private AddProductsTask mAddProductsTask;
	
	/** 商品类别 **/
	private ArrayList<Category> category = null;
	
	
	private getProductLibraryTask mGetProductLibraryTask;
	
	private ListView listview_pars = null;
	private CatgFMenuListAdapter catgFlistAdp = null;
	
	/** 获取任务 **/
	private GetCategoryTask getCategoryTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_newgoods2);
		this.mContext=this;
		initTitleBar();
		initView();
		// Runs after initView because the handler's result path uses mAdapter.
		initData();
		initEvent();
	}

	private void initView() {
		rdo_sort_type=(RadioButton) findViewById(R.id.rdo_sort_type);
		rdo_sort_rebate=(RadioButton) findViewById(R.id.rdo_sort_rebate);
		rdo_sort_sorts=(RadioButton) findViewById(R.id.rdo_sort_sorts);
		
		
		mPullListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only a pull at the end of the list triggers the refresh listener.
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView=mPullListView.getRefreshableView();
		mAdapter=new AddNewGoodsAdapter(mContext, mJsonArray);
		mListView.setAdapter(mAdapter);
		
	}
	
	private void initData() {
		runAddProductsTask();
	}
	
	private void initEvent(){
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		rdo_sort_type.setOnClickListener(this);
		rdo_sort_rebate.setOnClickListener(this);
		rdo_sort_sorts.setOnClickListener(this);
	}
	
	private void initTitleBar( ){
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_top_title=(TextView) findViewById(R.id.tv_top_title);
		
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		tv_top_title.setText(R.string.addgoods_activity_add_goods);
	}

	
	/**
	 * 
	 * <p>Title: runAddProductsTask</p>
	 * <p>Description: 运行查询所有商品任务</p>
	 */
	private void runAddProductsTask(){
		if (mAddProductsTask == null) {
			mAddProductsTask = new AddProductsTask(mContext, mHandler);
			// addProIDs is still null here, so the task gets an array holding one null.
			mAddProductsTask.execute(new String[]{addProIDs});
		} else {
			Toast.makeText(mContext, R.string.common_network_exist, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 停止运行任务
	 */
	protected void stopAllTask() {
		if (mAddProductsTask != null) {
			mAddProductsTask.cancel(true);
			mAddProductsTask = null;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog before the switch, including code 0 and
			// any unhandled code.
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject=null;
			switch (msg.what) {
				case 0:
					stopAllTask();
					break;
				case 74:
					try {
						if (msg.obj!=null) {
							 jsonObject = new JSONObject(msg.obj.toString());
						}
						// A literal "null" or empty Data keeps the previous rows. A null obj or a
						// missing key throws and ends in the timeout toast.
						if (jsonObject.getString("Data").equalsIgnoreCase("null")||jsonObject.getString("Data").length()<=0) {
						}else {
							JSONArray jsonArray =jsonObject.getJSONArray("Data");
							mJsonArray=jsonArray;
						}
						page=1;
						// The adapter gets the new array first and is then told to redraw.
						mAdapter.updateData(mJsonArray);
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
					}
					break;
					
				default:
					break;
			}
		};
	};
	
	
	public void onAddGoods(View v) {
	}
	
	
	@Override
	public void onClick(View v) {
	   switch (v.getId()) {
		case R.id.rdo_sort_type:
		//分类查詢	
		   	if (category != null && category.size()>0) {
		   		expandCatgMenu();
				}else{
				getCategoryInitValue();
			}
		
			break;
		case R.id.rdo_sort_rebate:
			// Rebate Method
			if (clickRebateSwift) {
				clickRebateState=clickRebateLastState;
			}
			clickRebateLastState=clickRebateState;
			if (clickRebateState==false) {
				rebateCurrSequence=1;
				clickRebateState=true;
			}else {
				rebateCurrSequence=0;
				clickRebateState=false;
			}
			sequence =rebateCurrSequence;
			clickRebateSwift=false;
			// A rebate press marks only the sales flags for restoring, while a sales press marks
			// the price, rebate and stock flags.
			clickSaleNumSwift=true;
			// Sort code 2 is used for rebate and code 4 for the sales button below.
			getProductLibraryBySort(2);
			break;
		case R.id.rdo_sort_sorts:
			// Sort  Method
			if (clickSaleNumSwift) {
				clickSaleNumState=clickSaleNumLastState;
			}
			clickSaleNumLastState=clickSaleNumState;
			if (clickSaleNumState==false) {
				salenumCurrSequence=1;
				clickSaleNumState=true;
			}else {
				salenumCurrSequence=0;
				clickSaleNumState=false;
			}
			
			sequence=salenumCurrSequence;
			
			clickPriceSwift=true;
			clickRebateSwift=true;
			clickSaleNumSwift=false;
			clickStockSwift=true;
			getProductLibraryBySort(4);
			break;

		default:
			break;
		}
	}
	
	public void expandCatgMenu(){
		
		// onClick only calls this after checking that the list is non-empty.
		if(category.size()>0){
			catgFlistAdp=new CatgFMenuListAdapter(mContext, category);
			listview_pars.setAdapter(catgFlistAdp);
		}
	}
	
	private void getCategoryInitValue() {
		getCategoryTask = new GetCategoryTask(mContext, mHandler);
		getCategoryTask.execute(new String[] {});
	}
	
	/**
	 * 
	 * <p>Title: getProductLibraryBySort</p>
	 * <p>Description:按指定方式排序查询商品库</p>
	 * @param sort
	 */
	private void getProductLibraryBySort(int sort)
	{
		// This dialog is closed by mHandler when any message arrives.
		LoadingDialog.showProgressDialog(mContext);
		this.mSort = sort;
		this.page =1;				
		// Parameters in order: store id, page 1, three nulls, sort code, direction.
		String[] par = new String[7];
		par[0] = String.valueOf(storeId);
		par[1] = String.valueOf(this.page);
		par[2] = null;
		par[3] = null;
		par[4] = null;
		par[5] = ""+this.mSort;
		par[6] = String.valueOf(this.sequence);
		mGetProductLibraryTask = new getProductLibraryTask(mContext, mHandler);
		mGetProductLibraryTask.execute(par);
		
	}
	
}
