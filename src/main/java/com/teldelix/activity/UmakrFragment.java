/*
 * Builds a home tab with an ad carousel in the list header above a pull-to-refresh list, whose
 * adapter holds star stores, theme data and recommended products. runHttpTask starts up to four
 * loading tasks on a shared five-thread pool. Every task replies through the one Handler, whose
 * msg.what picks a parsing method; that method stores the JSON array, passes it to the adapter and
 * nulls the task field so a later load can start. Clicks on views tagged with JSON reach onClick
 * and open detail screens, copy links, share, or add or remove a product, after which
 * recommendations reload. Becoming visible loads data; becoming hidden cancels the tasks and shuts
 * the pool down, and runHttpTask rebuilds the pool on its next call.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.UmakrAdapter2;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.AddStoreSignTask;
import com.teldelix.task.DeleteProductAsyncTask;
import com.teldelix.task.GainAdvertisementListTask;
import com.teldelix.task.GetStarStoreTask;
import com.teldelix.task.GetTodayRecommedTask;
import com.teldelix.task.TodayRecommedV4Task;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UiUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is an anonymous inner class holding this fragment, and the list header is inflated
 * without a parent; the two suppressions cover those cases.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class UmakrFragment extends BaseFragment implements AbsListView.OnScrollListener {
	
	private static final String TAG = "UmakrFragment";

	/** 开通明星店铺   */
	private AddStoreSignTask mAddStoreSignTask = null;
	/** 推荐商品   */
	private TodayRecommedV4Task todayRecommedTask = null;
	/**广告banner  */
	private GainAdvertisementListTask advTask = null;
	/** 主题广场 */
	private GetTodayRecommedTask getTodayRecommedTask = null;
	/** 明星店铺 */
	private GetStarStoreTask getStarStoreTask = null;
	
	/**明星店铺数据  */
	private JSONArray mStarStoreJsonArry = new JSONArray() ;
	/**主题广场数据  */
	private JSONArray mJsonArray = null;
	/** 推荐商品 */
	public static boolean refreshRecommend = false;
    /**推荐商品数据  */
	private JSONArray mRecommendJsonArray = new JSONArray();
	
	// Built with the star-store and recommendation arrays as they stand in initView; later replies
	// assign new arrays to those fields, so each refresh method must also push the new array with
	// its matching setter.
	private UmakrAdapter2 mAdapter;
	/**下拉刷新 */
	private PullToRefreshListView ll_pullview = null;
	/** 添加推荐商品商品 */
	private AddProductsTask addProductsTask;
	/** 删除推荐商品商品 */
	private DeleteProductAsyncTask mDeleteAsyncTask;
	/** 顶部广告轮播  */
	private SliderLayout mSliderLayout;
	/**广告栏数据  */
	private JSONArray adveJsonArray = null;
	/** 顶部 */
	private ImageView img_top;
	// Row index read from the tag of the last clicked iv_pic, iv_shangjia or iv_share view; the
	// delete dialog's confirm button reads this field, so it must still hold the row of the
	// iv_shangjia click that opened the dialog.
	int position;
	// Shared by the four loading tasks and AddProductsTask, so the four loads can run at the same
	// time; destroyValue and onDestroy shut it down and null it, and runHttpTask builds a new one
	// when needed.
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_firstpage, container, false);
		// mContext must be set before initView, because initView ends in runHttpTask, which passes
		// mContext to every task and to the loading dialog.
		mContext = getActivity();
		initView(v);
		//搜索按钮
		setToolBarSearch(v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				// The search screen opens with an empty keyword; the user types the query there.
				intent.putExtra("keyWord", "");
				startActivity(intent);
			}
		});
		return v;
	}
	
	private void initValue() {
		runHttpTask(false);
	}
	
	private void initView(View v) {
		img_top =(ImageView) v.findViewById(R.id.img_top);
		img_top.setVisibility(View.GONE);
		// The fragment handles this click itself; the img_top case in onClick scrolls the list
		// back to the first row.
		img_top.setOnClickListener(this);
		v.findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent buyIntent = new Intent(getActivity(), ShoppingCart.class);
				buyIntent.putExtra("isToCart", true);
				getActivity().startActivity(buyIntent);
			}
		});
		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
		// Both arrays start empty, so the list shows no rows until the first replies arrive.
		mAdapter = new UmakrAdapter2(this,mStarStoreJsonArry,mRecommendJsonArray);
		View header = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_umakr_header, null);
		initSliderView(header);
		// On older Android versions a ListView header has to be added before setAdapter, so this
		// order must stay.
		ll_pullview.getRefreshableView().addHeaderView(header);
		ll_pullview.setAdapter(mAdapter);
		ll_pullview.setOnScrollListener(this);
		// Only pulling down from the top triggers a refresh; that refresh passes true, which skips
		// the cache checks in runHttpTask.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runHttpTask(true);
			}
		});
		// The first load passes false, so any data set that already has items is not requested
		// again.
		initValue();
	}
	
	// Every task reply arrives here on the main thread. msg.what selects the work: 0 shows the
	// timeout text and stops all tasks; 2280, 2276, 103 and 170 go to the ad, theme,
	// recommendation and star-store parsers; 124 and 40 clear the add or delete task and reload
	// the recommendations; 171 clears the delete task without a reload.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				// A reply that comes after the fragment has left its screen has nowhere to show.
				if (!isAdded()) {
					return;
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
					// Clearing every task field here lets the next visit or pull start all of the
					// requests again.
					onStopAllTask();
					break;
				case 2280:
					onAdvJsonProcessing(msg.obj.toString());
					break;
				case 2276:
					refreshTypeData(msg.obj.toString());
					break;
				case 103:
					refreshRecommendData(msg.obj.toString());
					break;
				case 124: // 添加产品后返回结果
					// A reply without a Message field throws here, and the catch below shows the
					// timeout text and stops all tasks.
					JSONObject jsonObject2 = new JSONObject(msg.obj
							.toString());
					Toast.makeText(mContext,
							jsonObject2.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAddProductsTask();
					// 重新加载推荐
					runRecommendTask();
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
					break;
					
				case 40: // 删除操作后有结果，需要重新加载列表
					ll_pullview.onRefreshComplete();
					if (mDeleteAsyncTask != null) {
						mDeleteAsyncTask.cancel(true);
						mDeleteAsyncTask = null;
					}

					// The list is reloaded after a delete so that row flags and positions match
					// the server again.
					runRecommendTask();
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
					break;
				case 171:
					ll_pullview.onRefreshComplete();
					if(mDeleteAsyncTask != null){
						mDeleteAsyncTask.cancel(true);
						mDeleteAsyncTask = null;
					}
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
					break;
				case 170:
					refreshStarStore(msg.obj.toString());
					break;
				}
			} catch (Exception e) {
				// Any failure here, including a null msg.obj whose toString throws, ends in the
				// timeout text and a full task stop.
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				onStopAllTask();
			} finally {
				// This also runs after the early return above, so the pull indicator and dialog
				// are closed even when the fragment is no longer added.
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}
		}
	};
	/** 初始化SliderView  */
	private void initSliderView(View v) {
		// The null guard keeps a single slider configured once, however often this is called.
		if (mSliderLayout == null) {
			mSliderLayout = (SliderLayout) v.findViewById(R.id.slider);
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);// 效果
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());// 描述
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible runs a load that honours the cache checks; becoming hidden cancels the
		// tasks and shuts the pool.
		if(isVisibleToUser) {
			runHttpTask(false);
		} else {
			
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// A product put on my shelf elsewhere (its detail) raises refreshRecommend: the
	// recommendations reload when the tab shows again, to show it as mine.
	@Override
	public void onResume() {
		super.onResume();
		if (refreshRecommend) {
			refreshRecommend = false;
			runRecommendTask();
		}
	}

	private void destroyValue() {
		onStopAllTask();
		// Nulling the field makes runHttpTask build a fresh pool when the tab is shown again.
		if(threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		
	}
    /**运行推荐商品  */
	private void runRecommendTask(){
		// execute uses AsyncTask's default executor rather than threadPool, so this reload still
		// works after the pool has been shut down; the null check allows only one recommendation
		// load at a time.
		if (todayRecommedTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
			todayRecommedTask.execute("");
		}
	}

	/**开启任务  */
	private void runHttpTask(boolean isReferesh) {
		// The pool may have been shut down by destroyValue or onDestroy, and a shut-down executor
		// rejects new tasks.
		if(threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(5);
		}
		if (!isReferesh) {
			// Only the first load shows the dialog; on a pull-to-refresh the pull indicator
			// already shows progress.
			LoadingDialog.showProgressDialog(mContext ,handler);
			// Each of the four blocks follows one rule: on a first load, skip the request if that
			// array already holds items; on a refresh, always request unless a task of that kind
			// is still running. For example, returning to the tab with recommendations, ads and
			// themes cached but no star stores starts only GetStarStoreTask.
			if (mRecommendJsonArray != null
					&& mRecommendJsonArray.length() > 0) {
				// 已经有数据了就不再请求数据
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			} else { 
				if (todayRecommedTask == null) {
					todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
					todayRecommedTask.executeOnExecutor(threadPool, "");
				} else {
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			}
		} else {
			if (todayRecommedTask == null) {
				todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
				todayRecommedTask.executeOnExecutor(threadPool ,"");
			} else {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}
		}
		
		if (!isReferesh) {
			if (adveJsonArray != null && adveJsonArray.length() > 0) {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			} else {
				// 请求数据
				if (advTask == null) {
					advTask = new GainAdvertisementListTask(mContext, handler);
					advTask.executeOnExecutor(threadPool, "");
				} else {
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			}
		} else {
			// 请求数据
			if (advTask == null) {
				advTask = new GainAdvertisementListTask(mContext, handler);
				advTask.executeOnExecutor(threadPool, "");
			} else {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}
		}
		
		if (!isReferesh) {
			// mJsonArray starts as null rather than empty, so it fails this check until
			// refreshTypeData has stored a reply.
			if (mJsonArray != null && mJsonArray.length() > 0) {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			} else {
				if (getTodayRecommedTask == null) {
					getTodayRecommedTask = new GetTodayRecommedTask(mContext,
							handler);
					getTodayRecommedTask.executeOnExecutor(threadPool, "");
				} else {
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			}
		} else {
			if (getTodayRecommedTask == null) {
				getTodayRecommedTask = new GetTodayRecommedTask(mContext,
						handler);
				getTodayRecommedTask.executeOnExecutor(threadPool, "");
			} else {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}
		}
		
		if (!isReferesh) {
			Log.i("devlog", "getStarStoreTask1");
			// mStarStoreJsonArry starts as an empty array, so the first load always requests star
			// stores.
			if (mStarStoreJsonArry != null && mStarStoreJsonArry.length() > 0) {
				Log.i("devlog", "getStarStoreTask4");
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			} else {
				if (getStarStoreTask == null) {
					Log.i("devlog", "getStarStoreTask2");
					getStarStoreTask = new GetStarStoreTask(mContext,
							handler, 1);
					getStarStoreTask.executeOnExecutor(threadPool, "");
				} else {
					Log.i("devlog", "getStarStoreTask3");
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			}
		} else {
			if (getStarStoreTask == null) {
				Log.i("devlog", "getStarStoreTask5");
				getStarStoreTask = new GetStarStoreTask(mContext,
						handler, 1);
				getStarStoreTask.executeOnExecutor(threadPool, "");
			} else {
				Log.i("devlog", "getStarStoreTask6");
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
			}
		}
	}

	// Cancels each task and sets its field to null, so the null checks in runHttpTask and
	// runAddProductsTask allow new ones to start. Only the six tasks listed here are cleared.
	public void onStopAllTask() {
		LoadingDialog.dismissProgressDialog();
		if (ll_pullview != null) {
			ll_pullview.onRefreshComplete();
		}
		if (todayRecommedTask != null) {
			todayRecommedTask.cancel(true);
			todayRecommedTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (advTask != null) {
			advTask.cancel(true);
			advTask = null;
		}
		if (mAddStoreSignTask != null) {
			mAddStoreSignTask.cancel(true);
			mAddStoreSignTask = null;
		}
		if (getStarStoreTask != null) {
			getStarStoreTask.cancel(true);
			getStarStoreTask = null;
		}
		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;
		}
		
	}

	@Override
	public void onDestroy() {
		if (threadPool != null) {
			// shutdown lets tasks already handed to the pool finish but accepts no new ones; their
			// replies still reach the handler, which returns early once the fragment is no longer
			// added.
			threadPool.shutdown();
			threadPool = null;
		}
		super.onDestroy();
	}
    /**处理广告数据  */
	protected void onAdvJsonProcessing(String str) {
		// An empty reply only shows a toast and leaves advTask set, so runHttpTask starts no new
		// ad task until onStopAllTask clears the field.
		if (!TextUtils.isEmpty(str)) {
			try {
				Log.e(TAG, "广告列表：    " + str);
				JSONObject json = new JSONObject(str.toString());
				// getString throws if ResultCode or Message is missing, which lands in the
				// parse-failure toast below.
				String code = json.getString("ResultCode");
				String message = json.getString("Message");
				if (TextUtils.equals(code, "1000")) {
					// The reply's Data array replaces the stored ads and rebuilds the carousel; on
					// any other code the previous ads stay.
					adveJsonArray = json.getJSONArray("Data");
					initSliderValus(adveJsonArray);
				} else {
					UiUtils.ToastMessage(getActivity(), message);
					LoadingDialog.dismissProgressDialog();
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(), "数据解析失败");
				e.printStackTrace();
			} finally {
				LoadingDialog.dismissProgressDialog();
				// Clearing the field in finally lets a later refresh start a new ad request,
				// whether parsing worked or not.
				if (advTask != null) {
					advTask.cancel(true);
					advTask = null;
				}
			}
		} else {
			UiUtils.ToastMessage(getActivity(), "获取数据失败");
		}
	}
   /**刷新明星店铺  */
	private void refreshStarStore(String str) {
		
		if (!TextUtils.isEmpty(str)) {
			try {
				Log.e(TAG, "明星店铺：    " + str);
				JSONObject tmpJO = new JSONObject(str.toString());
				String tmpResultCode = tmpJO.getString("ResultCode");
				// Data is first read as text, so an empty-string Data is refused before it is read
				// as an array; a non-empty Data that is not an array throws and keeps the old
				// stores.
				String tmpResultData = tmpJO.getString("Data");
				JSONArray tmpJA = new JSONArray();
				if (tmpResultCode.equalsIgnoreCase("1000")
						&& !tmpResultData.equalsIgnoreCase("")) {
					mStarStoreJsonArry = tmpJO.getJSONArray("Data");
					// Only the first three stores are kept, matching the three star-store click
					// ids in onClick; for example, five stores become indices 0, 1 and 2.
					if (mStarStoreJsonArry.length() > 3) {
						for (int i = 0; i < 3; i++) {
							tmpJA.put(mStarStoreJsonArry.getJSONObject(i));
						}
						mStarStoreJsonArry = tmpJA;
					} 
					mAdapter.setStarStoreData(mStarStoreJsonArry);
				} else {
					Toast.makeText(mContext, tmpJO.getString("Message"),
							Toast.LENGTH_SHORT).show();
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(), "数据解析失败");
				e.printStackTrace();
			} finally {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
				// Clearing the task field lets the next refresh request star stores again.
				if (getStarStoreTask != null) {
					getStarStoreTask.cancel(true);
					getStarStoreTask = null;
				}
			}
		} else {
			UiUtils.ToastMessage(getActivity(), "获取数据失败");
		}
	
	}
	/**刷新  推荐商品数据 */
	protected void refreshRecommendData(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				Log.e(TAG, "推荐商品：    " + str);
				JSONObject jo = new JSONObject(str.toString());
				String code = jo.getString("ResultCode");
				String message = jo.getString("Message");
				if (TextUtils.equals(code, "1000")) {
					// A reply with code "1000" but TotalCount of 0 shows its Message and keeps the
					// previous recommendations.
					int count = jo.getInt("TotalCount");
					if (count > 0) {
						// This array is the one that onClick and delete index by row position, so
						// it must match what the adapter shows.
						mRecommendJsonArray = jo.getJSONArray("Data");
						mAdapter.setRecommendData(mRecommendJsonArray);
					} else {
						UiUtils.ToastMessage(getActivity(), message);
						ll_pullview.onRefreshComplete();
						LoadingDialog.dismissProgressDialog();
					}
				} else {
					UiUtils.ToastMessage(getActivity(), message);
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(), "数据解析失败");
				e.printStackTrace();
			} finally {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
				if (todayRecommedTask != null) {
					todayRecommedTask.cancel(true);
					todayRecommedTask = null;
				}
			}
		} else {
			UiUtils.ToastMessage(getActivity(), "获取数据失败");
		}
	}
	       
	/**刷新  主题广场数据 */
	protected void refreshTypeData(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				Log.e(TAG, "主题广场：    " + str);
				JSONObject jo = new JSONObject(str.toString());
				String code = jo.getString("ResultCode");
				String message = jo.getString("Message");
				if (TextUtils.equals(code, "1000")) {
						// No count check here: any Data array, even an empty one, replaces
						// mJsonArray and makes it non-null.
						mJsonArray = jo.getJSONArray("Data");
						mAdapter.setTypeData(mJsonArray);
				} else {
					UiUtils.ToastMessage(getActivity(), message);
					ll_pullview.onRefreshComplete();
					LoadingDialog.dismissProgressDialog();
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(), "数据解析失败");
				e.printStackTrace();
			} finally {
				ll_pullview.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
				if (getTodayRecommedTask != null) {
					getTodayRecommedTask.cancel(true);
					getTodayRecommedTask = null;
				}
			}
		} else {
			UiUtils.ToastMessage(getActivity(), "获取数据失败");
		}
	}
   /**初始化Slider控件  */
	private void initSliderValus(JSONArray array) {
		// Clearing first makes a refresh replace the slides instead of adding to them.
		mSliderLayout.removeAllSliders();// 删除所有数
		try {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				final JSONObject json = ((JSONObject)array.get(i));
				DefaultSliderView textSliderView = new DefaultSliderView(mContext);
				// An item without activityImage throws and ends the loop; slides built before it
				// stay in the carousel.
				String imgUrl = json.getString("activityImage");
				textSliderView.description("")
						.image(imgUrl)
						.setScaleType(BaseSliderView.ScaleType.Fit)
						.setOnSliderClickListener(
								new BaseSliderView.OnSliderClickListener() {
									@Override
									public void onSliderClick(
											BaseSliderView slider) {
										try {
											// The click reads the item captured for this slide:
											// secondType "0" opens activityUrl in WebActivity, "1"
											// opens SalesBestSingleActivity with the product
											// fields, and "3" opens ActGoodsDetail with productID.
											String type = json.getString("secondType");
											if(type.equals("0")) {//网页
												Intent strategyIntent = new Intent(mContext, WebActivity.class);
												strategyIntent.putExtra("title", mContext.getString(R.string.app_name));
												strategyIntent.putExtra("url", json.getString("activityUrl"));
												mContext.startActivity(strategyIntent);
												((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
											}else if(type.equals("1")){//单品
												Intent intent=new Intent(mContext, SalesBestSingleActivity.class);
												intent.putExtra("hot_view", json.getString("productID"));
												intent.putExtra("isHotSale", "2");
												intent.putExtra("activityName", json.getString("activityName"));
												intent.putExtra("coverImage", json.getString("coverImage"));
												startActivity(intent);
												((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
											}else if(type.equals("2")){
												
											}else if(type.equals("3")){//直接商品详情
												 Intent intent=new Intent(mContext,ActGoodsDetail.class);
												 intent.putExtra("id", json.getString("productID"));
												 startActivity(intent);
												((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
				mSliderLayout.addSlider(textSliderView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			LoadingDialog.dismissProgressDialog();
			ll_pullview.onRefreshComplete();
			// onAdvJsonProcessing clears the same field in its own finally; clearing it twice is
			// harmless because of the null check.
			if (advTask != null) {
				advTask.cancel(true);
				advTask = null;
			}
		}
	}
		
	@Override
	public void onClick(View v) {
		// Product row tags are JSON text that is parsed here, while star-store tags are cast
		// directly to JSONObject.
		switch (v.getId()) {
		case R.id.iv_pic:// 点击商品图片，转向商品详情
			try {
				JSONObject json = new JSONObject(v.getTag().toString());
				// The tag's position must index a row of the current mRecommendJsonArray; an index
				// outside it throws and shows the start-failure toast.
				position = json.getInt("position");
				try {
					JSONObject jo = mRecommendJsonArray
							.getJSONObject(position);

					if (jo != null) {
						Intent intent = new Intent(getActivity(),
								ActGoodsDetail.class);
						intent.putExtra("id" ,jo.getString("id"));
						getActivity().startActivity(intent);
					}
				} catch (JSONException e) {
					UiUtils.ToastMessage(getActivity(),
							"启动详情失败：" + e.getMessage());
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(),
						"启动详情失败：" + e.getMessage());
			}
			break;
		case R.id.iv_copy:
			ClipboardManager cm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			try {
				// Only the previewUrl field of the tag is put on the clipboard, as plain text with
				// a label.
				String url = new JSONObject(v.getTag().toString()).getString("previewUrl");
				ClipData clip = ClipData.newPlainText("商品地址", url);
				cm.setPrimaryClip(clip);
				Toast.makeText(mContext, "商品复制成功", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.ll_starstore0:
		case R.id.ll_starstore1:
		case R.id.ll_starstore2: // 推荐店铺
			Log.e(TAG, "onclick starstore");
			try {
				// Any failure, including a tag that is not a JSONObject, is only logged.
				onShop((JSONObject) v.getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_starstore_more: // 明星店铺更多
			try {
				onShopMore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_shangjia:
			try {
				JSONObject json = new JSONObject(v.getTag().toString());
				position = json.getInt("position");
				int flage = json.getInt("flage");
				// flage 0 adds the product to the user's shop at once; any other value asks for
				// confirmation first and then deletes it.
				if (flage == 0) {
					addProduct(json);
				} else {
					onDelete(json);
				}
			} catch (JSONException e1) {
				UiUtils.ToastMessage(getActivity(), "数据解析失败");
			}
			break;

		case R.id.iv_share:
			try {
				JSONObject json = new JSONObject(v.getTag().toString());
				position = json.getInt("position");
				onShareHot(json);
			} catch (JSONException e1) {
				UiUtils.ToastMessage(getActivity(),
						"启动详情失败：" + e1.getMessage());
			}
			break;
		case R.id.img_top:
			// setSelection(0) moves the inner ListView to its first row; scrollTo only resets the
			// outer view's scroll offset.
			ll_pullview.scrollTo(0, 0);
			ll_pullview.getRefreshableView().setSelection(0);
			break;
		default:
			break;
		}
	}

	private void onShareHot(JSONObject json) {
		try {
			String productImage = json.getString("productImage_300_300");
			
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				
				@Override
				public void onClick(int itembtn) {
					
				}
			};
			String url = json.getString("previewUrl");
			String all = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName");
			
			// The title joins the stored storeName, the share-title text and productName; a
			// storeName of "A" and a productName of "B" give "A" + text + "B".
			String title = all+
					mContext.getString(R.string.myshop_goods_share_title)
					+ json.getString("productName");
			// The title, 300x300 product image and previewUrl are passed to setShareParam.
			OnekeyShare oks = setShareParam(
					title , "", 
					productImage, url,
					shareDialogOnClickListener, true, "", "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The back-to-top button appears once the first visible row index passes 5; index 6 shows
		// it and index 5 hides it again.
		if(firstVisibleItem <= 5){
			img_top.setVisibility(View.GONE);
		}else{
			img_top.setVisibility(View.VISIBLE);
		}
	}

	private void onDelete(final JSONObject json) {
		new AlertDialog.Builder(getActivity())
				.setMessage("确定要从我的店铺移除改商品吗？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(position);
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/** 不需要商品的时候执行 */
	private void delete(int position) {
		// A dialog may already be open from another load; this check avoids opening a second one.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}

		try {
			// The id comes from the row at position in the current recommendations; a bad index
			// throws and is only logged, so no delete starts.
			String id = mRecommendJsonArray.getJSONObject(position).getString("id");

			String[] params = { id };
			mDeleteAsyncTask = new DeleteProductAsyncTask(getActivity(), handler);
			// Runs on AsyncTask's default executor, not the pool; the handler's cases 40 and 171
			// cancel it and null the field.
			mDeleteAsyncTask.execute(params);
			/** 执行删除商品接口 */
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onShop(JSONObject jo) throws Exception {
		Log.e(TAG, "onShop");
		Log.e(TAG, "===========JSONObject===："+jo);
		Intent previewshopIntent = new Intent(mContext,
				WebActivity.class);
		previewshopIntent.putExtra("title", mContext.getString(R.string.preview_shop));
		String id = jo.getString("id");
		// For example, id "123" gives SHOP_URL_HTTP followed by "123.html", shown in WebActivity
		// under the preview-shop title.
		String url = Contents.SHOP_URL_HTTP+id+".html";
		Log.e(TAG, "===========URL===："+url);
		previewshopIntent.putExtra("url", url);
		mContext.startActivity(previewshopIntent);
	}
	
	private void onShop() throws Exception {
		Log.e(TAG, "onShop");
		Intent intent = new Intent(mContext, ShopShowActivity.class);
		intent.putExtra("storeid", "10014566");
		startActivity(intent);
	}
	/**明星店铺更多  */
	private void onShopMore() throws Exception {
		Intent intent = new Intent(mContext, MoreStarStoreActivity.class);
		startActivity(intent);
	}
    /**添加商品操作   */
	private void addProduct(JSONObject json) {
		try {
			// A tag without an id throws here and is only logged, so no add task starts.
			String pId = json.getString("id");
			runAddProductsTask(pId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 添加 商品到自己的推荐商品列次 */
	private void runAddProductsTask(String id) {
		// Only one add can run at a time; handler case 124 clears the field through
		// stopAddProductsTask and then reloads the recommendations.
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { id };
			addProductsTask.executeOnExecutor(threadPool, params);
		}
	}
	
	private void stopAddProductsTask() {
		// cancel(true) tries to interrupt the task; setting the field to null is what lets
		// runAddProductsTask start another.
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

}
