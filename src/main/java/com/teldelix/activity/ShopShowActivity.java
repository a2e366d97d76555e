/*
 * Shows one store's page: the store info, up to eight categories and a paged list of goods. The
 * store id comes from the intent, and three background tasks fetch the data on a shared
 * three-thread pool. Each task posts its JSON reply to the one Handler. The Handler routes it to a
 * parse method that feeds the adapter and then calls addListview. Each task field is non-null only
 * while its request runs, and the run methods start a task only when the field is null. page and
 * categoryId are shared state that the pull-up, category clicks and failures all change before the
 * next goods request reads them.
 */
package com.teldelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.StarStoreFirstPageAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.dialog.ShopDetailDialog;
import com.teldelix.dialog.ShopLabelDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.GainStoreInfoTask;
import com.teldelix.task.GetStoreCategoryTask;
import com.teldelix.task.GetStoreProductListTask;
import com.teldelix.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星店流式
 */
public class ShopShowActivity extends BaseActivity {
	private static final String TAG = "ShopShowActivity";
	private String tag = "ShopShowActivity";

	
	private TextView tv_shop_name;
	private TextView tv_shop_nickname;
	private TextView tv_shop_detail;
	private TextView tv_shop_label;
	private ImageView iv_shop;
	private ImageView iv_level;

	
	private JSONArray value = null;
	private JSONObject data = null;
	private String storeid = null;
	private String storeName = null;
	private String storeLogo = null;
	/**
	 * Stays 0 until a category click sets it from the category's "id". It is sent as the third
	 * argument of every goods request.
	 */
	private int categoryId = 0;
	/**
	 * A 1-based goods page. It rises by one on each pull-up, goes back to 1 on a category click,
	 * and drops by one when a later page's request fails.
	 */
	private int page = 1;
	private String storeArea = null;
	private String TotalOrder = null;
	private String SaleAmount = null;
	private String StoreUrl = null;

	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private StarStoreFirstPageAdapter adapter;
	private ListView lv_shop;
	/**
	 * The info, category and goods tasks share this pool of three threads, so all three can run at
	 * once. onDestroy shuts it down, and initValue and the pull-up listener make a new one if it
	 * is shut down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);
	/**
	 * These three fields act as in-flight guards. The Handler and stopAllTask set them back to
	 * null, which lets the run methods start a new task.
	 */
	private GainStoreInfoTask gainStoreInfoTask = null;
	private GetStoreCategoryTask getStoreCategoryTask = null;
	private GetStoreProductListTask getStoreProductListTask = null;

	/**
	 * Holds the last successful info reply's Data. The store-info click reads its
	 * "ListBackgroundImgs" from here.
	 */
	private JSONObject starShopJsonObject = new JSONObject();
	private JSONObject starShopInfoJsonObject = new JSONObject();
	/**
	 * Holds at most eight categories after onSetType trims the reply.
	 */
	private JSONArray categoryJsonArray = new JSONArray();
	/**
	 * The goods shown so far. onSetGoods replaces it and onRefresh appends to it; onGoods indexes
	 * into it by the clicked view's tag.
	 */
	private JSONArray productJsonArray = new JSONArray();
	private JSONArray otherStarStoreJsonArray = new JSONArray();

	public List<String> list = new ArrayList<String>();

	private static long oneTime = 0;
	private static long twoTime = 0;

	/**
	 * One Toast is kept and its text reset, so repeated messages about missing goods replace one
	 * another instead of queuing.
	 */
	private Toast mToast = null;

	/**
	 * Created on the activity's thread, so replies are handled there. Every message, whatever its
	 * what, first dismisses the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				// 店铺信息
				case 272: {
					gainStoreInfoTask = null;
					onSetInfo(msg.obj);

					break;
				}
				// 店铺分类
				case 270: {
					getStoreCategoryTask = null;
					onSetType(msg.obj);
					break;
				}
				// Only the category task is cleared here; any info or goods request still in
				// flight carries on.
				case 271: {
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					getStoreCategoryTask = null;
					break;
				}
				// 店铺商品: a first page (or a category's) replaces the goods, a later one adds to them
				case 2291: {
					getStoreProductListTask = null;
					// After one pull-up page is 2, so the reply is appended through onRefresh.
					// After a category click page is 1, so onSetGoods replaces the list.
					if (page > 1) {
						onRefresh(msg.obj);
						break;
					}
					onSetGoods(msg.obj);
					break;
				}
				// This reply is always appended, whatever page is.
				case 80: {
					getStoreProductListTask = null;
					onRefresh(msg.obj);
					break;
				}
				case 0: {
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// A failed next-page request gives its page number back.
					if (getStoreProductListTask != null && page > 1) {
						page--;
					}
					// Cancels and clears all three tasks, so the next run call can start afresh.
					stopAllTask();
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initView looks up views, so it has to run after the layout is set.
		setContentView(R.layout.activity_starstore_firstpage);
		mContext = this;
		initView();
		// initView runs first, so the adapter exists before any request is started.
		initValue();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_type_0:
			case R.id.ll_type_1:
			case R.id.ll_type_2:
			case R.id.ll_type_3: {
				// The category view's tag has to be a JSONObject with an int "id". A wrong tag
				// throws, and the empty catch below drops it.
				onCategroy((JSONObject) v.getTag());
				break;
			}
			case R.id.rl_shop: {
				// 查看店铺信息
				JSONArray ListBackgroundArray = starShopInfoJsonObject
						.getJSONArray("ListBackgroundImgs");
				Log.i("shopdebug", "ListBackgroundArray == "
						+ ListBackgroundArray.toString());
				List<String> bgList = new ArrayList<String>();

				for (int i = 0; i < ListBackgroundArray.length(); i++) {
					bgList.add(ListBackgroundArray.getJSONObject(i).getString(
							"ImgUrl"));
				}

				Intent intentInfo = new Intent(mContext,
						StarShopInfoActivity.class);
				intentInfo.putExtra("name", storeName);
				intentInfo.putExtra("storeid", storeid);
				intentInfo.putStringArrayListExtra("bgArray",
						(ArrayList<String>) bgList);
				mContext.startActivity(intentInfo);
				break;
			}
			case R.id.ll_right:
			case R.id.ll_left: {
				// These views carry their product's position in productJsonArray as their tag.
				onGoods(v);
				break;
			}
			case R.id.tv_shop_detail: {
				showShopDetailDialog();
				break;
			}
			case R.id.tv_shop_label: {
				showShopLabelDiaglog();
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests and stops the pool before the activity goes away.
		stopAllTask();
		// shutdownNow also interrupts worker threads that are still running a request.
		threadPool.shutdownNow();
		super.onDestroy();
	}

	private void initView() {

		setToolBar3(getString(R.string.other_shop_star_title),
				R.drawable.ic_share, new View.OnClickListener() {
					public void onClick(View v) {
						// 分享

						onShareShop();
					}
				});

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_starstore_firstpage_list);
		// Only pulling up at the bottom of the list fires the refresh listener, which loads the
		// next page.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		adapter = new StarStoreFirstPageAdapter(this);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnScrollListener(new listViewScrollListener());
		
		//设置字体
		FontUtil.setFont(tv_shop_name,mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_shop_nickname,mContext, "fonts/xiyuan.ttf");
		
		FontUtil.setFont(tv_shop_detail,mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_shop_label,mContext, "fonts/zhunyuan.ttf");
	}

	private void initValue() {
		try {
			storeid = getIntent().getStringExtra("storeid");
			// The pool may have been shut down, so it is made again before the three requests
			// start.
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(3);
			}
			// Each run method shows the loading dialog, and whichever reply comes first dismisses
			// it.
			runGainStoreInfoTask();
			runGetStoreCategoryTask();
			runGetStoreGoodsTask();

		} catch (Exception e) {
		}
	}

	/**
	 * Called after each successful reply. It sets the refresh listener again (replacing the old
	 * one), redraws the adapter and ends any pull animation still running.
	 */
	public void addListview() {
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						if (threadPool == null || threadPool.isShutdown()) {
							threadPool = Executors.newFixedThreadPool(3);
						}
						// page is raised before the request so the request reads the new value;
						// for example, 1 becomes 2 and "2" is sent. A failure gives the page back
						// in the Handler's case 0.
						page++;
						runGetStoreGoodsTask();
					}
				});

		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	// 店铺信息
	private void runGainStoreInfoTask() {
		// The dialog is shown even when a task is already in flight and no new one starts.
		LoadingDialog.showProgressDialog(mContext, handler);
		if (gainStoreInfoTask == null) {
			gainStoreInfoTask = new GainStoreInfoTask(handler, mContext);
			String[] par = { storeid };
			gainStoreInfoTask.executeOnExecutor(threadPool, par);
		}
	}

	// 店铺分类
	private void runGetStoreCategoryTask() {
		LoadingDialog.showProgressDialog(mContext, handler);
		if (getStoreCategoryTask == null) {
			getStoreCategoryTask = new GetStoreCategoryTask(mContext, handler);
			// The store id is followed by two fixed values, passed by position to the task.
			String[] par = { storeid, "1", "1" };
			getStoreCategoryTask.executeOnExecutor(threadPool, par);
		}
	}

	// 商品
	private void runGetStoreGoodsTask() {
		LoadingDialog.showProgressDialog(mContext, handler);
		if (getStoreProductListTask == null) {
			getStoreProductListTask = new GetStoreProductListTask(handler,
					mContext);
			// The order of these arguments is positional for GetStoreProductListTask (page, page
			// size, category, sort, sequence, then this store). page and categoryId are read at call
			// time, so update them before calling.
			String[] par = { page + "", "20", String.valueOf(categoryId), "0",
					"0", storeid };
			getStoreProductListTask.executeOnExecutor(threadPool, par);
		}
	}

	// 店铺信息加载数据
	private void onSetInfo(Object obj) throws Exception {
		// obj is turned into text by concatenation; a null obj becomes "null", which fails as a
		// JSON object and reaches the Handler's catch.
		JSONObject jo = new JSONObject(obj + "");
		// Only "1000" counts as success; any other code shows the reply's Message.
		if (jo.getString("ResultCode").equals("1000")) {
			// Data is tested as text, so both a literal "null" and an empty value count as no
			// data.
			if (!jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {

				starShopInfoJsonObject = jo.getJSONObject("Data");

				Log.i(tag, jo.toString());
				JSONObject StoreInfo = starShopInfoJsonObject
						.getJSONObject("StoreInfo");
				storeName = StoreInfo.getString("StoreName");
				storeLogo = StoreInfo.getString("Logo");
				storeArea = StoreInfo.getString("storeArea");
				TotalOrder = StoreInfo.getString("TotalOrder");
				SaleAmount = StoreInfo.getString("SaleAmount");
				StoreUrl = StoreInfo.getString("StoreUrl");

				JSONArray ListboBookMarksArray = starShopInfoJsonObject
						.getJSONArray("ListboBookMarks");

				// list holds this screen's store labels. It is emptied before refilling, so it
				// holds only the latest reply's labels, which showShopLabelDiaglog reads.
				if (list.size() != 0) {
					list.clear();
				}

				for (int i = 0; i < ListboBookMarksArray.length(); i++) {
					JSONObject tem = ListboBookMarksArray.getJSONObject(i);
					list.add(tem.getString("BookName"));
				}

				adapter.setStarShopInforData(starShopInfoJsonObject);
				addListview();
			} else {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 店铺分类
	private void onSetType(Object obj) throws Exception {
		JSONObject jo = new JSONObject(obj + "");
		if (jo.getString("ResultCode").equals("1000")) {
			if (!jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				categoryJsonArray = jo.getJSONArray("Data");

				// 最多保留 8 个分类
				JSONArray tmpJA = new JSONArray();
				// With 11 categories only the first 8 are kept; with 8 or fewer the array is used
				// as it is.
				if (categoryJsonArray.length() > 8) {

					for (int i = 0; i < 8; i++) {
						tmpJA.put(categoryJsonArray.getJSONObject(i));
					}
					categoryJsonArray = tmpJA;
				}

				adapter.setStarShopTypeData(categoryJsonArray);
				addListview();
			} else {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
				// addListview is not reached on this path, so the pull animation is ended here.
				ll_pullview.onRefreshComplete();
			}

		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT)
					.show();
			ll_pullview.onRefreshComplete();
		}
	}

	// 商品
	private void onSetGoods(Object obj) throws Exception {
		JSONObject jo = new JSONObject(obj + "");
		if (jo.getString("ResultCode").equals("1000")) {
			if (!jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				// The first page, or a new category's page, replaces any goods shown before.
				productJsonArray = jo.getJSONArray("Data");

				adapter.setStarGoodsData(productJsonArray);

			} else {
				// 没有数据时
				if (mToast == null) {
					mToast = Toast.makeText(mContext, jo.getString("Message"),
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(jo.getString("Message"));
				}
				mToast.show();

				// An empty array clears the goods shown, so a category with no goods shows
				// nothing.
				JSONArray jon = new JSONArray();
				adapter.setStarGoodsData(jon);

			}
		} else {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT);
			} else {
				mToast.setText(jo.getString("Message"));
			}
			mToast.show();

			JSONArray jon = new JSONArray();
			adapter.setStarGoodsData(jon);
		}
		// Runs on every path, so the list redraws and the pull animation ends whether or not goods
		// came back.
		addListview();
	}

	// 商品
	private void onRefresh(Object obj) throws JSONException {

		// Unlike the other parse methods, this one does not check ResultCode; only Data decides
		// whether there are items.
		JSONObject jo = new JSONObject(obj.toString());
		JSONArray temp = new JSONArray();

		if (!jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			temp = jo.getJSONArray("Data");
		}
		
	      // An empty page ends the pull animation with a no-more-goods toast and leaves the list
	      // as it is.
	      if(temp.length()==0){
	            Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
	            ll_pullview.onRefreshComplete();
	        }
	        else if(temp.length() > 0){
	            // New items are written from the current end, so index grows by one for each item
	            // that is kept.
	            int index = productJsonArray.length();
	            for(int i=0;i<temp.length();i++){
	                
	                Log.i("shopdebug","temp.get(i) = "+temp.get(i).toString());
	              
	                // 跳过已存在的商品
	                if(!productJsonArray.toString().contains(temp.get(i).toString())){
	                    productJsonArray.put(index,temp.get(i));
	                    index++;
	                }

	            }
	            
	            adapter.setStarGoodsData(productJsonArray);
	            addListview();
	        }
	}

	// 停止网络访问
	private void stopAllTask() {
		// Each task is cancelled with interruption and then nulled, so its guard lets a later run
		// start a new one.
		if (getStoreCategoryTask != null) {
			getStoreCategoryTask.cancel(true);
			getStoreCategoryTask = null;
		}
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (gainStoreInfoTask != null) {
			gainStoreInfoTask.cancel(true);
			gainStoreInfoTask = null;
		}
	}

	// 商品详细信息
	private void onGoods(View v) throws JSONException {
		// The tag text is parsed as an int and used as a position in productJsonArray; a bad value
		// throws, and onClick's catch drops it.
		JSONObject json = productJsonArray.getJSONObject(Integer
				.parseInt(v.getTag().toString()));
		Intent intent = new Intent(mContext, ActGoodsDetail.class);
		intent.putExtra("storeId", String.valueOf(storeid));
		intent.putExtra("id", json.getString("id"));

		intent.putExtra("isFromStarStore", true);

		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	}

	// 分享
	private void onShareShop() {
		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				public void onClick(int itembtn) {
				}
			};

			// The title wraps storeName, and the image and link use storeLogo and StoreUrl; all
			// three are filled only by onSetInfo.
			String share_title = mContext
					.getString(R.string.MyShopActivity_welcome_start)
					+ storeName
					+ mContext.getString(R.string.MyShopActivity_welcome_end);
			String share_msg = "";

			// 网络图片
			String share_imgUrl = storeLogo;
			// 网络地址
			String share_url = StoreUrl;

			OnekeyShare oks = setShareParam(share_title, share_msg,
					share_imgUrl, share_url, shareDialogOnClickListener,
					true, String.valueOf(storeid), "", "", "", "");

			oks.setTvShareTitle(mContext
					.getString(R.string.MyShopActivity_share_to));

			// false表示不显示
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Shows the order total, sale amount and area from the last info reply; they are null until
	 * one arrives.
	 */
	private void showShopDetailDialog() {
		final ShopDetailDialog mDialog = new ShopDetailDialog(ShopShowActivity.this);
		// The dialog cannot be dismissed by cancelling; only its positive button closes it.
		mDialog.setCancelable(false);
		mDialog.setTotalOrder(TotalOrder);
		mDialog.setSaleAmount(SaleAmount);
		mDialog.setShopArea(storeArea);
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});

		mDialog.show();
	}

	private void showShopLabelDiaglog() {
		final ShopLabelDialog mDialog = new ShopLabelDialog(ShopShowActivity.this);
		mDialog.setCancelable(false);
		// Passes the label list that onSetInfo last filled.
		mDialog.setLabelList(list);
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});

		mDialog.show();
	}

	// 分类单击
	private void onCategroy(JSONObject jon) throws JSONException {

		// A new category starts again from page 1, so its reply goes to onSetGoods and replaces
		// the list.
		page = 1;
		categoryId = jon.getInt("id");
		// Cancels the in-flight goods task and clears its field, so the null guard in
		// runGetStoreGoodsTask lets the new category's request start.
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		runGetStoreGoodsTask();

	}

	/**
	 * Both callbacks are empty; paging comes from the pull-to-refresh listener instead.
	 */
	private class listViewScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}
}
