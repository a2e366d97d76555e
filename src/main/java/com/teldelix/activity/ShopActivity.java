/*
 * Runs the seller's own shop screen: a header with shop details, a paged product list, and menus
 * for sorting, filtering by category, sharing, copying and taking products off sale. Each network
 * request is an async task that reports back through the shared handler, and the handler
 * dispatches on the message code. Each task field is non-null only while that task runs, so the
 * run methods never start a second one of the same kind. Paging state is kept across calls:
 * pageIndex, temporaryIndex, sort, sequence, categoryId, and the accumulated mJsonArray. Shop info
 * and the category tree are also cached in shared preferences, so the header can be filled before
 * the network replies.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.adapter.ShopActivityAdapter;
import com.teldelix.bean.Category;
import com.teldelix.bean.SubCategory;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.DeleteProductAllTask;
import com.teldelix.task.DeleteProductAsyncTask;
import com.teldelix.task.GetCategoryTask;
import com.teldelix.task.GetStoreLevelTask;
import com.teldelix.task.GetStoreProductListTask;
import com.teldelix.task.GetStoreTask;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.Contents;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.UiUtils;
import com.teldelix.util.ZteUtil;

import java.util.ArrayList;

/**我的店铺Activity
 */
public class ShopActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener{

	private final String TAG = GetStoreProductListTask.class.getName();
	public static boolean needRefresh = false;
	/**
	 * Null while no product-list request is running. runStoreProductListTask starts a task only
	 * when this is null, and the handler sets it back to null once the result is handled.
	 */
	private GetStoreProductListTask mGetStoreProductListTask = null;
	private PullToRefreshListView mPullListView;
	private ShopActivityAdapter mAdapter;
	private RadioGroup mSortGroup;
	private RadioButton mRadioLatest, mRadioSale, mRadioPrice, mRadioRebate;
	private Button mEmptyView;  //ShopActivity没有商品时显示的“发布新商品”按钮

	/**	pageIndex	分页页码	默认 1
	 pageSize	分页大小	默认 10
	 sort	排序方式(1：默认排序，2：销量排序，6：最新发布，7：价格，8：佣金)
	 sequence	排序值(0或1)*/
	private int pageIndex = 1;
	/**
	 * Holds the page that was current before the latest load began. onJsonProcessing copies it
	 * back into pageIndex when a load fails or returns nothing. For example, on page 2 a pull-up
	 * sets this to 2 and pageIndex to 3; an empty reply then returns pageIndex to 2.
	 */
	private int temporaryIndex = 1;
	private int pageSize = 10;
	/**
	 * The sort code sent with every list request. It starts at 6, matching the initially active
	 * "latest" button, and onSortClickListener replaces it with 6, 2, 8, 7 or 1.
	 */
	protected int sort = 6;
	/**
	 * Sort direction, either 0 or 1. onChangeSortState shows arrow_down for 0 and arrow_up for
	 * anything else.
	 */
	private int sequence = 0;
	/**
	 * Category filter sent with list requests. Choosing the first ("all goods") parent entry sets
	 * it back to 0.
	 */
	private int categoryId = 0;
	/**
	 * Holds every product object loaded since the last reset, across all pages. Pull-down,
	 * sorting, category choice and a result of 1011 replace it with an empty array before
	 * reloading from page 1. onDelete looks up product ids by position in this array.
	 */
	private JSONArray mJsonArray = new JSONArray();
	/**
	 * Collects product ids from every page received, each followed by a comma. The delete-all
	 * action sends its contents without the final comma.
	 */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * The parsed category tree. Its first entry is always the synthetic "all goods" item added by
	 * parseCategory. It stays null until a category result or cached data has been parsed.
	 */
	private ArrayList<Category> category = null;
	/**商品分类左侧父级 一级分类按钮是否选择*/
	private boolean catgBTselect = false;
	/**用于显示一级分类菜单的父ListView*/
	private ListView listview_pars = null;
	/**用于显示二级分类菜单的子ListView*/
	private ListView listview_son = null;
	/**一级分类菜单父ListView的adapter*/
	private CatgFMenuListAdapter catgFlistAdp = null;
	/**一级分类被选择的项*/
	private String catgfmenu_select = null;
	/**二级级分类被选择的项*/
	private String smenu_select = null;
	/**商圈 一级分类按钮是否选择*/
	private boolean busiBTselect = false;
	/**二级分类菜单中ALL选项按钮是否被选中*/
	private boolean secdall = false;
	private GetCategoryTask getCategoryTask = null;

	private DeleteProductAllTask mDeleteAllTask = null;
	private String shopName = null;
	private String backImg = null;
	private String shopLogo = null;
	private String shopUrl = null;
	private int shopId = 0;
	int saleAmount = 0;
	private GetStoreTask getStoreTask = null;
	private GetStoreLevelTask getStoreLevel = null;
	private DeleteProductAsyncTask mDeleteAsyncTask ;
	/**
	 * Runs on the thread that created the activity. Tasks post here with a result code in msg.what
	 * and the reply text in msg.obj.
	 */
	Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				JSONObject json = null;
				// json stays null when the reply text is empty. Any case that reads from it then
				// throws and lands in the catch below. A null msg.obj also throws here.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					json = JSON.parseObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Saves the raw Data array under "category_data", which initCategoryData reads
				// later. The menu opens at once only if the category button was already pressed.
				case 72://获取商品类别结果
					getCategoryTask=null;
					SharedPreferencesUtil sharedUtil = SharedPreferencesUtil.getInstance(mContext);
					String data = json.getString("Data");
					sharedUtil.putStringValue("category_data", data);
					category = parseCategory(json.getJSONArray("Data"));
					if (catgBTselect) {//如果分类按钮被选择,点击后直接弹出分类
						expandCatgMenu();
					}
					break;
				// position is the field last set by onClick from the tapped row's tag. It is the
				// row that onDelete sent for removal. After this case, execution falls into case
				// 171.
				case 40:
					mAdapter.remove(position);//ShopActivity删除商品adapter
					mPullListView.onRefreshComplete();
					if (mDeleteAsyncTask!=null) {
						mDeleteAsyncTask.cancel(true);
						mDeleteAsyncTask = null;
					}
					if (mAdapter!=null) {
						if (mAdapter.getCount()<=0) {
							addFooter(true);
						}else {
							addFooter(false);
						}
					}
					// 继续执行下面的收尾处理
				case 171:
					// Also reached from case 40. It ends the refresh spinner and releases the
					// delete task, so that onDelete can create a new one.
					mPullListView.onRefreshComplete();
					if (mDeleteAsyncTask!=null) {
						mDeleteAsyncTask.cancel(true);
						mDeleteAsyncTask = null;
					}
					break;
				// Store info reply. updateUserShopInfo fills the header and then requests the shop
				// level.
				case 15:
					updateUserShopInfo(json);
					break;
				// The list is cleared only when ResultCode is "1000", but the server's message is
				// shown either way. Clearing the task field lets runDelateAllTask start again.
				case 2290://下架全部商品结果
					String parseObject = json.getString("ResultCode");
					String message = json.getString("Message");
					if (TextUtils.equals(parseObject, "1000")) {
						mAdapter.clear();
						UiUtils.ToastMessage(mContext, message);
					}else {
						UiUtils.ToastMessage(mContext, message);
					}
					if (mDeleteAllTask!=null) {
						mDeleteAllTask.cancel(true);
						mDeleteAllTask = null;
					}
					if (mAdapter!=null) {
						if (mAdapter.getCount()<=0) {
							addFooter(true);
						}else {
							addFooter(false);
						}
					}
					break;
				// Codes 155 and 0 cancel both the list task and the single-delete task without
				// reading the reply.
				case 155:
				case 0:
					stopAllTask();
					break;
				// Product page reply.
				case 2291:
					onJsonProcessing(json);
					break;
				case 2284://获取商铺等级
					getStoreLevel = null;
					// The level reply also overwrites shopLevel, which the header's level screen
					// reads. Level 4 shows the diamond badge; every other number shows gold. Empty
					// or non-numeric text leaves the badge unchanged.
					shopLevel = json.getString("Data");
					if (!TextUtils.isEmpty(shopLevel)&&TextUtils.isDigitsOnly(shopLevel)) {
						Log.e("shopLevel", "shopLevel===  "+shopLevel);
						switch (Integer.parseInt(shopLevel)) {
						case 1:
							ShopActivity.this.levelButton.setBackground(mContext.getResources().getDrawable(R.drawable.ic_level_gold));
							break;
						case 2:
							ShopActivity.this.levelButton.setBackground(mContext.getResources().getDrawable(R.drawable.ic_level_gold));
							break;
						case 3:
							ShopActivity.this.levelButton.setBackground(mContext.getResources().getDrawable(R.drawable.ic_level_gold));
							break;
						case 4:
							ShopActivity.this.levelButton.setBackground(mContext.getResources().getDrawable(R.drawable.ic_level_diamond));
							break;
						default:
							ShopActivity.this.levelButton.setBackground(mContext.getResources().getDrawable(R.drawable.ic_level_gold));
							break;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any failure while handling a message, such as null json or a missing key,
				// cancels the list and delete tasks. This means a later request is not blocked by
				// a stale task field.
				stopAllTask();
			}finally{
				// This always runs, so the spinner and loading dialog end and the sort buttons are
				// hidden whenever the adapter has no rows.
				mPullListView.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
				if (mAdapter!=null) {
					if (mAdapter.getCount()<=0) {
						mSortGroup.setVisibility(View.GONE);
					}else {
						mSortGroup.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// Only ResultCode "1000" updates the header. The finally block always releases
		// getStoreTask, so runGetStoreTask can run again.
		private void updateUserShopInfo(JSONObject json) {
			try {
				if (json.getString("ResultCode").equals("1000")) {
					JSONObject jodata = json.getJSONObject("Data"); 
					setHeaderData(jodata);
					// Must come after setHeaderData, because the level request sends the shopId
					// that setHeaderData has just read.
					runGetStoreLevelTask();
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(mContext, "数据解析异常");
			}finally{
				mPullListView.onRefreshComplete();
				LoadingDialog.dismissProgressDialog();
				if (getStoreTask!=null) {
					getStoreTask.cancel(true);
					getStoreTask = null;
				}
			}
		}

		// Cancels and forgets only the list and single-delete tasks. The store, level, category
		// and delete-all tasks keep their fields.
		private void stopAllTask() {
			LoadingDialog.dismissProgressDialog();
			mPullListView.onRefreshComplete();
			if (mGetStoreProductListTask!=null) {
				mGetStoreProductListTask.cancel(true);
				mGetStoreProductListTask=null;
			}
			if (mDeleteAsyncTask!=null) {
				mDeleteAsyncTask.cancel(true);
				mDeleteAsyncTask = null;
			}
		}

		/**获得店铺的所有上架商品通用方法
		 * @param json
		 */
		private void onJsonProcessing(JSONObject json) {
			Log.e("JSONObject", "onJsonProcessing：    "+json);
			try {
				String parseObject = json.getString("ResultCode");
				String message = json.getString("Message");
				String dataStr = json.getString("Data");
				// A Data value of "null" or empty means there are no more products. The page
				// number is rolled back. The return below still runs the finally block, so footer
				// state and the task field are updated.
				if (dataStr.equalsIgnoreCase("null")||dataStr.equals("")||TextUtils.isEmpty(dataStr)) {
					pageIndex = temporaryIndex;
					Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
					LoadingDialog.dismissProgressDialog();
					mPullListView.onRefreshComplete();
					return;
				}
				// Only "1000" counts as success. Any other code rolls back the page and shows the
				// server's message.
				if (TextUtils.equals(parseObject, "1000")) {
					if (mJsonArray == null) {
						mJsonArray = new JSONArray();
					}

					JSONArray jsonA = json.getJSONArray("Data");
					int JSONArraySize = jsonA.size();
					Log.e(TAG, "=======JSONArraySize："+JSONArraySize);
					if (JSONArraySize>0) {
						Log.e(TAG, "=======JSONArraySize大于 false=====   "+JSONArraySize);
						// Each product is appended both to the running array and to the id buffer.
						// The whole accumulated array, not just this page, is then handed to the
						// adapter.
						for (int i = 0; i < JSONArraySize; i++) {
							JSONObject obj = jsonA.getJSONObject(i);
							String id = obj.getString("id");
							buffer.append(id);
							buffer.append(",");
							mJsonArray.add(obj);
						}
						mAdapter.addJsonArray(mJsonArray);
					}else{
						Log.e(TAG, "=======JSONArraySize小于----true=====   "+JSONArraySize);
						// An empty Data array is treated like the end of the list: the page number
						// rolls back and the message is shown.
						pageIndex = temporaryIndex;
						UiUtils.ToastMessage(mContext, message);
					}

				}else {
					pageIndex = temporaryIndex;
					LoadingDialog.dismissProgressDialog();
					mPullListView.onRefreshComplete();
					UiUtils.ToastMessage(mContext, message);
				}
			} catch (JSONException e) {
				pageIndex = temporaryIndex;
				LoadingDialog.dismissProgressDialog();
				mPullListView.onRefreshComplete();
				Log.e("JSONException", "数据解析错误"+e.getMessage());
			}finally{
				// Refreshes the empty-state button and pull mode from the adapter's row count. It
				// then drops the list task field so the next page or refresh can be requested.
				if (mAdapter!=null) {
					Log.e("onSortClickListener", "=======getCount!   "+mAdapter.getCount());
					if (mAdapter.getCount()<=0) {
						addFooter(true);
					}else {
						addFooter(false);
					}
				}
				LoadingDialog.dismissProgressDialog();
				mPullListView.onRefreshComplete();
				if (mGetStoreProductListTask != null) {
					mGetStoreProductListTask.cancel(true);
					mGetStoreProductListTask = null;
				}
			}
		}
	};

	/**
	 * Sets up the search toolbar, whose search action opens SearchMyActivity with an empty keyword
	 * and type "2", and whose back action finishes the screen. It then wires the empty-state
	 * button to the add-product screen and starts the first loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shop2);
		setToolBarSearch2("请输入商品关键词", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopActivity.this,
								SearchMyActivity.class);
						intent.putExtra("keyWord", "");
						intent.putExtra("type", "2");
						startActivity(intent);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finishWithAnim();
					}
				});
		// Has to be set before initView and initValue, because both pass mContext to views,
		// preferences and tasks.
		mContext = this;
		mEmptyView = (Button) findViewById(R.id.btn_add_product);
		mEmptyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentadd=new Intent(mContext, AddNewGoodsActivity.class);
				startActivityForResult(intentadd, 1011);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		initView();
		initValue();
	}

	/**
	 * Loads page 1 when no products are held, always asks for store info, and fetches categories
	 * only when none are parsed yet.
	 */
	private void initValue() {
		if (mJsonArray==null||mJsonArray.size()<=0) {
			mJsonArray = new JSONArray();
			pageIndex = 1;
			runStoreProductListTask();
		}
		runGetStoreTask();

		if (category==null||category.size() <= 0) {
			runGetCategoryTask();
		}
	}

	/**分类没有缓存时取商品分类*/
	private void runGetCategoryTask() {
		// Skips the request while one is already running; case 72 clears the field when the reply
		// arrives.
		if (getCategoryTask==null) {
			String[] categoryPar = new String[]{"1","1"};
			getCategoryTask = new GetCategoryTask(mContext,handler);
			getCategoryTask.execute(categoryPar);
		}
	}

	/**
	 * Builds the list with the shop header as its first header row. The list starts with pulling
	 * disabled until a non-empty page arrives through addFooter.
	 */
	private void initView() {
		lay_menu = (LinearLayout) findViewById(R.id.lay_menu);
		lay_menu.setOnClickListener(this);
		listview_pars = (ListView) findViewById(R.id.list_menu_parents);
		listview_son = (ListView) findViewById(R.id.list_menu_son);

		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		String json=SharedPreferencesUtil.getInstance(mContext).getStringValue("levelNo");
		// shopLevel is read from the cached "levelNo" before initHeaderView runs. This lets
		// setHeaderData, through setShopLevel, paint the badge from the cache.
		shopLevel =json;
		View header = LayoutInflater.from(mContext).inflate(R.layout.shop_header, null);
		initHeaderView(header);
		mPullListView.getRefreshableView().addHeaderView(header);
		// Any touch on the list closes the category menu. Returning false lets the list still
		// scroll and handle clicks.
		mPullListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("onTouch","==============onTouch");
				drawbackAllMenu();
				return false;
			}
		});
		mAdapter = new ShopActivityAdapter(this);
		mPullListView.setAdapter(mAdapter);
		mPullListView.setMode(Mode.DISABLED);

		mPullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Pull-down restarts from page 1 with an empty array. The old page is remembered
				// so that a failed refresh can restore it.
				mJsonArray = new JSONArray();
				temporaryIndex = pageIndex;
				pageIndex = 1;
				runStoreProductListTask();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Pull-up asks for the next page. Results are appended in onJsonProcessing, and
				// the page rolls back if nothing comes.
				temporaryIndex = pageIndex;
				pageIndex++;
				runStoreProductListTask();

			}
		});
		mPullListView.getRefreshableView().setOnItemClickListener(this);
	}

	/**
	 * 没有商品时显示发布商品按钮并关闭刷新，否则隐藏该按钮并开启上下拉刷新
	 */
	private void addFooter(boolean isNull){
		// With isNull true, pulling is disabled and the add-product button shows. Otherwise both
		// pull directions are enabled and the button is hidden.
		if (isNull) {
			mPullListView.setMode(Mode.DISABLED);
			mEmptyView.setVisibility(View.VISIBLE);
		}else {
			mPullListView.setMode(Mode.BOTH);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	private TextView ll_addgoods;
	
	/**
	 * Every sort click restarts from page 1 with an empty array. Clicking the same button again
	 * flips the direction.
	 */
	private View.OnClickListener onSortClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mJsonArray = null;
			mJsonArray = new JSONArray();
			pageIndex = 1;
			int checkedRadioButtonId = v.getId();
			boolean isClickSortState = false;
			switch (checkedRadioButtonId) {
			case R.id.rb_latest:
				Log.e("onSortClickListener", "=======rb_latest");
				// The direction sent is the button's state before the toggle. latestSortState
				// starts true, so the first click on "latest" sends sequence 1 and stores false;
				// the next click sends 0.
				isClickSortState = latestSortState;
				latestSortState = !latestSortState;
				sort = 6;
				break;

			case R.id.rb_sale:
				Log.e("onSortClickListener", "=======rb_sale");
				isClickSortState = saleSortState;
				saleSortState = !saleSortState;
				sort = 2;
				break;

			case R.id.rb_rebate:
				Log.e("onSortClickListener", "=======rb_rebate");
				isClickSortState = rebateSortState;
				rebateSortState = !rebateSortState;
				sort = 8;
				break;

			case R.id.rb_price:
				Log.e("onSortClickListener", "=======rb_price");
				isClickSortState = priceSortState;
				priceSortState = !priceSortState;
				sort = 7;
				break;

			default:
				Log.e("onSortClickListener", "=======default");
				sort = 1;
				break;
			}
			// Buttons outside the four known ids reach the default branch, which leaves the
			// direction from the previous value of isClickSortState, which is false, so sequence
			// becomes 0.
			if (isClickSortState) {
				sequence = 1;
			} else {
				sequence = 0;
			}
			runStoreProductListTask();
			// The arrow is drawn after sequence is set, so it shows the direction that was just
			// requested.
			onChangeSortState(checkedRadioButtonId);
		}
	};

	private TextView shopname;
	private ImageView im_back_img;
	private CustomShapeImageView logo;
	private TextView ll_togethersale;
	private TextView ll_share;
	private TextView ll_shop_zhuangxiu;
	private TextView ll_shop_yulan;
	private TextView ll_shop_delall;

	/**
	 * Finds the header views and wires their actions. It then shows cached shop info, so the
	 * header is filled before the store request returns.
	 */
	private void initHeaderView(View convertView) {
		View ll_shopname = convertView.findViewById(R.id.ll_shopname);
		ll_shopname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("shopLevel","shopLevel===  "+shopLevel);
				Intent shopLevelIntent = new Intent(mContext, ShopLevelActivity.class);
				Bundle data=new Bundle();
				// The level is passed only when shopLevel is all digits. The sales amount is
				// always passed, and is 0 until store info has been read.
				if (!TextUtils.isEmpty(shopLevel)&&TextUtils.isDigitsOnly(shopLevel)) {
					data.putInt("shopLevel", Integer.parseInt(shopLevel));
				}
				data.putInt("saleAmount", saleAmount);
				shopLevelIntent.putExtras(data);
				mContext.startActivity(shopLevelIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		im_back_img = (ImageView) convertView.findViewById(R.id.im_back_img);
		shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
		mSortGroup = (RadioGroup) convertView.findViewById(R.id.rdo_filtergoods);
		mRadioLatest = (RadioButton) convertView.findViewById(R.id.rb_latest);
		mRadioSale = (RadioButton) convertView.findViewById(R.id.rb_sale);
		mRadioPrice = (RadioButton) convertView.findViewById(R.id.rb_price);
		mRadioRebate = (RadioButton) convertView.findViewById(R.id.rb_rebate);

		mRadioLatest.setOnClickListener(onSortClickListener);
		mRadioSale.setOnClickListener(onSortClickListener);
		mRadioPrice.setOnClickListener(onSortClickListener);
		mRadioRebate.setOnClickListener(onSortClickListener);


		// Asks for confirmation before sending every collected product id to the delete-all task.
		// With an adapter present, its row count decides whether anything can be removed.
		ll_shop_delall = (TextView) convertView.findViewById(R.id.ll_shop_delall);
		ll_shop_delall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 全部下架
				if (mAdapter!=null) {
					if (mAdapter.getCount()<=0) {
						UiUtils.ToastMessage(mContext, "无商品时不能进行该项操作！");
					}else {
						new AlertDialog.Builder(mContext)
						.setMessage("确定要下架本店铺全部商品吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface o, int w) {
								o.dismiss();
							}
						})
						.setNeutralButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Log.e(TAG, "=======IDS："+String.valueOf(buffer));
								// Drops the trailing comma: a buffer of "12,15," becomes "12,15".
								String substringIDS = buffer.substring(0, buffer.length()-1);
								Log.e(TAG, "=======substringIDS："+substringIDS);
								runDelateAllTask(substringIDS);
							}
						}).create().show();
					}
				}else if (mJsonArray!=null&&mJsonArray.size()>0) {
					// This branch runs only when mAdapter is null. It then falls back to the
					// accumulated product array to decide whether products exist.
					new AlertDialog.Builder(mContext)
					.setMessage("确定要下架本店铺全部商品吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface o, int w) {
							o.dismiss();
						}
					})
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Log.e(TAG, "=======IDS："+String.valueOf(buffer));
							String substringIDS = buffer.substring(0, buffer.length()-1);
							Log.e(TAG, "=======substringIDS："+substringIDS);
							runDelateAllTask(substringIDS);
						}
					}).create().show();
				}else {
					UiUtils.ToastMessage(mContext, "无商品时不能进行该项操作！");
				}
			}
		});
		ll_addgoods = (TextView) convertView.findViewById(R.id.ll_addgoods);
		ll_addgoods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentadd = new Intent(mContext,AddNewGoodsActivity.class);
				startActivityForResult(intentadd, 1011);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});
		logo = (CustomShapeImageView) convertView.findViewById(R.id.user_header);
		logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditShopActivity2.class);
				intent.putExtra("type", "modify");
				startActivityForResult(intent, 1012);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		ll_togethersale = (TextView) convertView.findViewById(R.id.ll_togethersale);
		ll_togethersale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (busiBTselect) {//如果已点击商圈，应先drawback后展开分类菜单
					drawbackBusinessBT();
				}
				if (catgBTselect) {//如果已点击分类，则回收分类菜单
					drawbackCategoryBT();
				} else {
					if (category != null && category.size() > 0) {
						expandCatgMenu();
					} else {
						initCategoryData();
					}

				}
			}
		});

		ll_share = (TextView) convertView.findViewById(R.id.ll_shop_share);
		ll_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				onShareShop();
			}
		});

		ll_shop_zhuangxiu = (TextView) convertView.findViewById(R.id.ll_shop_zhuangxiu);
		ll_shop_zhuangxiu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentedit = new Intent(mContext, EditshopActivity.class);
				mContext.startActivity(intentedit);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});

		ll_shop_yulan = (TextView) convertView.findViewById(R.id.ll_shop_yulan);
		ll_shop_yulan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent previewshopIntent = new Intent(mContext, WebActivity.class);
				previewshopIntent.putExtra("title", mContext.getString(R.string.preview_shop));
				previewshopIntent.putExtra("url", shopUrl);
				mContext.startActivity(previewshopIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		levelButton = (ImageButton) convertView.findViewById(R.id.ib_mylevel);
		silver = (TextView) convertView.findViewById(R.id.silver);
		kim = (TextView) convertView.findViewById(R.id.kim);


		// getSavedStoreInfo may return null, and setHeaderData then returns without changes.
		setHeaderData(getSavedStoreInfo());
	}

	/**
	 * Ignores the request while a delete-all task is still running; case 2290 clears the field.
	 */
	private void runDelateAllTask(String substringIDS) {
		if (mDeleteAllTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			mDeleteAllTask = new DeleteProductAllTask(handler,mContext);
			String[] params = {substringIDS};
			mDeleteAllTask.execute(params);
		} else {
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}

	/**
	 * Reads the store JSON that setHeaderData last cached. Text that cannot be parsed yields null.
	 */
	private JSONObject getSavedStoreInfo() {
		JSONObject jsonObject;
		String myshop = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try {
			jsonObject = JSON.parseObject(myshop);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**分享我的店铺*/
	public void onShareShop() {
		// Shares the shop's name, logo and URL with the shop id and empty product fields.
		// Exceptions are only logged.
		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener =
					new MySharePlatformView.ShareDialogOnClickListener() {

						@Override
						public void onClick(int itembtn) {

						}
					};
					OnekeyShare oks = setshareParam(getString(R.string.MyShopActivity_welcome_start) + shopName
							+ getString(R.string.MyShopActivity_welcome_end), "", shopLogo, shopUrl, shareDialogOnClickListener,
							true,String.valueOf(shopId),"","","");
					oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
					setShareFrameBtnVisibility(oks,false,false,false,false);
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

	/**
	 * Builds the share sheet. When flag is true the fixed shop-share text replaces the text
	 * argument. A caller tag is set only when a product id is given.
	 */
	public OnekeyShare setshareParam(String info, String text, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(this);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(info);
		oks.setTitleUrl(url);
		if (flag) {
			oks.setText(getString(R.string.myshop_share_text));	
		}else {
			oks.setText(text);	
		}
		oks.setFlag(flag);
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif") || !img.startsWith("http://")) {
			oks.setImageUrl(Contents.url_image+"images/ic_launcher.png");
		}else {
			oks.setImageUrl(img);
		}
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		if (pid!=null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;
	}

	/**抽离出来的判断frame中的分享图标是否显示的方法，带四个参数，具体请查看OnekeyShare类对应的成员变量*/
	@Override
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden){
		// Applies the four hide flags and then shows the sheet. Every caller in this class passes
		// false for all four.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(this);
	}

	private ImageButton levelButton;
	private TextView silver;
	private TextView kim;
	private String shopLevel;
	/**
	 * Fills the header from a store JSON object, such as the Data of a store reply or the cached
	 * copy. It also stores the object back under "myshop" and the background URL under
	 * "mystorebg". A null argument changes nothing.
	 */
	private void setHeaderData(JSONObject json) {
		try {
			Log.e("shopLevel","json===  "+json);
			if (json == null) {
				return;
			}
			SharedPreferencesUtil.getInstance(mContext).putStringValue("myshop", json.toString());
			String defaultStoreBgImg = json.getString("defaultStoreBgImg");
			SharedPreferencesUtil.getInstance(mContext).putStringValue("mystorebg", defaultStoreBgImg);
			shopName = json.getString("storeName");
			shopLogo = json.getString("storeLogo");
			shopUrl = json.getString("storeUrl");
			// getIntValue yields 0 when "id" is absent, and that 0 would be the id sent by
			// runGetStoreLevelTask.
			shopId = json.getIntValue("id");

			shopname.setText(shopName);
			backImg = json.getString("defaultStoreBgImg");
			// Uses the current shopLevel field, which is set from preferences or by the latest
			// level reply, not from this JSON object.
			setShopLevel();
			DisplayImageOptions options2 = UILApplication.setOptions2(R.drawable.jys_logo);
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(shopLogo, logo, options2);
			loader.displayImage(backImg, im_back_img, options2);

			saleAmount = json.getIntValue("saleAmount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps level 4 to the diamond badge and any other number to gold. It leaves the badge alone
	 * when shopLevel is empty or not all digits.
	 */
	private void setShopLevel() {
		if (!TextUtils.isEmpty(shopLevel)&&TextUtils.isDigitsOnly(shopLevel)) {
			Log.e("shopLevel", "shopLevel===  "+shopLevel);
			switch (Integer.parseInt(shopLevel)) {
			case 1:
				this.levelButton.setBackgroundResource(R.drawable.ic_level_gold);
				break;
			case 2:
				this.levelButton.setBackgroundResource(R.drawable.ic_level_gold);
				break;
			case 3:
				this.levelButton.setBackgroundResource(R.drawable.ic_level_gold);
				break;
			case 4:
				this.levelButton.setBackgroundResource(R.drawable.ic_level_diamond);
				break;
			default:
				this.levelButton.setBackgroundResource(R.drawable.ic_level_gold);
				break;
			}
		}
	}
	/**
	 * Sends the current page, page size, category, sort and direction, in that order. If a list
	 * request is already running, no new one starts: only the spinner and dialog close. The state
	 * changed by the caller is then used by the next request.
	 */
	private void runStoreProductListTask() {

		Log.e("onSortClickListener", "=============Sort：    "+sort);
		Log.e("onSortClickListener", "=======sequence：   "+sequence);
		if (mGetStoreProductListTask == null) {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			String[] params = { String.valueOf(pageIndex),
					String.valueOf(pageSize), String.valueOf(categoryId),
					String.valueOf(sort), String.valueOf(sequence) };
			mGetStoreProductListTask = new GetStoreProductListTask(handler,mContext);
			mGetStoreProductListTask.execute(params);
		} else {
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}


	/**
	 * One direction flag per sort button. Only latest starts as true, matching the initial sort of
	 * 6.
	 */
	private boolean latestSortState = true, saleSortState = false, priceSortState = false , rebateSortState = false;
	private final String TAG2 = "onSortClickListener";
	/**
	 * Dispatches on resultCode, not requestCode, so the value the child screen sets as its result
	 * decides what happens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "====resultCode：  "+resultCode);
		switch (resultCode) {
		// 1011 reloads the product list from page 1 and shows the sort buttons straight away.
		case 1011:
			mJsonArray = new JSONArray();
			temporaryIndex = pageIndex;
			pageIndex = 1;
			runStoreProductListTask();
			mSortGroup.setVisibility(View.VISIBLE);
			break;

		case 1012:
			// Drops any running store task so runGetStoreTask can start a fresh one. The cached
			// header is then shown until the reply arrives.
			if (getStoreTask!=null) {
				getStoreTask.cancel(true);
				getStoreTask =null;
			}
			SharedPreferencesUtil.getInstance(mContext).putBooleanValue("NeedRefreshShop", true);
			runGetStoreTask();
			setHeaderData(getSavedStoreInfo());
			break;

		default:
			break;
		}
	}

	/**
	 * Only one store request runs at a time. A call made during a request just closes the spinner
	 * and dialog.
	 */
	private void runGetStoreTask() {
		if (getStoreTask==null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getStoreTask =new GetStoreTask(handler,mContext);
			getStoreTask.execute();
		}else {
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}

	/**
	 * Sends shopId as the only parameter. Case 2284 clears the field when the reply arrives.
	 */
	private void runGetStoreLevelTask() {
		if (getStoreLevel==null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			String[] par = new String[]{String.valueOf(shopId)};
			getStoreLevel =new GetStoreLevelTask(handler,mContext);
			getStoreLevel.execute(par);
		}else {
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}


	/**
	 * 验证http调用返回结果 返回false时表示无数据或操作失败
	 * 
	 * @param jo
	 *            返回json数据 必需包含字段resultCode 和 message
	 * @param datatag
	 *            是否验证本次调用包含data的数据数据 若是本次调用返回包含data数据则为true错则为false,
	 * @param showtag
	 *            是否显示提示message 信息 true 显示 否则不显示
	 *            <p>
	 *            如果验证通过返回true 否则返回false
	 */
	@SuppressWarnings("unused")
	protected Boolean handleHttpResult(JSONObject jo, boolean datatag,
			boolean showtag) {
		// Because && binds tighter than ||, a ResultCode other than "1000" always fails. The Data
		// check applies only when datatag is true. For example, Data "[]" has length 2, which is 6
		// or less, so it fails only with datatag set. Any exception, such as a missing key,
		// returns false.
		try {
			if (!jo.getString("ResultCode").equals("1000")
					|| (jo.getString("Data").equalsIgnoreCase("null")
					|| jo.getString("Data").length() <= 6) && datatag) { // 如果data数据为null或小于等于6
				if (showtag) {
					Toast.makeText(mContext, jo.getString("Message"),Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	JSONObject itemTag;
	private int position ;
	/**
	 * Row buttons carry a JSON tag with the row's position and product data. It is parsed into
	 * itemTag and position before the view id is switched on. Taps on views without a tag keep the
	 * values from the previous row.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			if (v.getTag() != null) {
				itemTag = JSON.parseObject(v.getTag().toString());
				position = itemTag.getIntValue("position");
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(mContext, "数据解析错误");
		}
		switch (v.getId()) {
		case R.id.lay_menu:
			drawbackAllMenu();
			break;
		case R.id.iv_copy://复制地址
			copyAddress(itemTag);
			break;
		case R.id.iv_shangjia://下架
			// The negative button, labelled to confirm, is the one that starts the removal. The
			// neutral button only closes the dialog.
			new AlertDialog.Builder(mContext)
			.setMessage("确定要从我的店铺移除该商品吗？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onDelete(position);
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create().show();
			break;
		case R.id.iv_share:
			onShareHot(itemTag);//分享
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the product's previewUrl on the system clipboard as plain text and shows a toast.
	 */
	private void copyAddress(JSONObject json) {
		ClipboardManager cm = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		String url = json.getString("previewUrl");

		ClipData clip = ClipData.newPlainText("商品地址",url);

		cm.setPrimaryClip(clip);
		Toast.makeText(mContext, "商品复制成功", Toast.LENGTH_SHORT).show();

	}

	/**
	 * With cached category JSON it only fills category, so the menu opens on a later tap. Parse
	 * errors are ignored. With no cache it fetches categories, and case 72 opens the menu only if
	 * the category button is already marked pressed.
	 */
	private void initCategoryData() {
		String list = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("category_data");

		if (list != null && list.length() > 0) {
			try {
				category = parseCategory(JSON.parseArray(list));
			} catch (JSONException e) {
			}
		} else {
			runGetCategoryTask();
		}
	}

	/**
	 * Builds a share title from the cached store name, a fixed joining text and the product name.
	 * It uses the 300x300 image and the preview URL. Failures are only printed.
	 */
	private void onShareHot(JSONObject object) {
		try {
			final String productImage = object.getString("productImage_300_300");
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener =
					new MySharePlatformView.ShareDialogOnClickListener() {

						@Override
						public void onClick(int itembtn) {

						}
					};
					String url = object.getString("previewUrl");
					String name =SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName")
							+ mContext.getString(R.string.myshop_goods_share_title)+object.getString("productName");
							OnekeyShare oks = setShareParam(name,"",productImage, url, shareDialogOnClickListener,true,"","","","","");

					oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
					setShareFrameBtnVisibility(oks,false,false,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the product id by position in the accumulated array and starts a single-product
	 * delete. A bad position or missing id closes the dialog and shows a parse-error toast
	 * instead.
	 */
	private void onDelete(int position) {
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}try {
			String id = mJsonArray.getJSONObject(position).getString("id");
			String[] params = {id};
			mDeleteAsyncTask = new DeleteProductAsyncTask(mContext,handler);

			mDeleteAsyncTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingDialog.dismissProgressDialog();
			UiUtils.ToastMessage(mContext, "数据解析错误");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Two rows precede the first product in the list's numbering: the pull-to-refresh header
		// and the shop header added in initView. Neither opens a product; list position 3 opens
		// adapter item 1.
		if (position > 1) {
			position = position - 2;
		JSONObject object = (JSONObject) mAdapter.getItem(position);
		// Opens the product detail screen with only the product id from the adapter row.
		Intent detailIntent = new Intent(mContext, ActGoodsDetail.class);
		try {
			detailIntent.putExtra("id", object.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(detailIntent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/** ctg分类菜单父项ViewHolder */
	private class CatgParsItemView {
		/**
		 * The parent category shown by this row. CatgFirstMenuListOnItemClickListener reads it
		 * back from the view tag.
		 */
		TextView tv_parents_munu;
		Category category;
	}

	/** 二级菜单项ViewHolder */
	private static class SonItemView {
		/**
		 * The subcategory shown by this row. SecdMenuListOnItemClickListener reads it back from
		 * the view tag.
		 */
		TextView tv_son_munu;
		SubCategory subCategory;
	}

	/**
	 * Lists the subcategories of the chosen parent, including the leading "all" entry that
	 * parseCategory adds.
	 */
	public class SecondMenuListAdapter extends BaseAdapter {
		ArrayList<SubCategory> subcategory = null;

		LayoutInflater layoutInflater;

		public SecondMenuListAdapter(Context context, ArrayList<SubCategory> subcategory) {
			layoutInflater = LayoutInflater.from(context);
			this.subcategory = subcategory;
		}

		@Override
		public int getCount() {
			return subcategory.size();
		}

		/**
		 * getItem and getItemId return placeholders. The click listeners take the data from each
		 * row's tag holder instead.
		 */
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
			SonItemView itemView = null;
			if (convertView == null) {
				itemView = new SonItemView();
				convertView = layoutInflater.inflate(R.layout.item_son_menu,
						null);
				itemView.tv_son_munu = (TextView) convertView
						.findViewById(R.id.tv_son_munu);
				FontManager.setFont(itemView.tv_son_munu, mContext,
						"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (SonItemView) convertView.getTag();
			}
			itemView.subCategory = subcategory.get(position);
			// Leading spaces indent child names under their parent.
			itemView.tv_son_munu.setText("   " + itemView.subCategory.subCategoryName);
			return convertView;
		}
	}

	/** 一级菜单父项供给相应的适配器 */
	@SuppressLint("InflateParams") 
	public class CatgFMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		/**
		 * The value -1 means no parent row is highlighted yet.
		 */
		private int selectedPosition = -1;// 选中的位置
		public CatgFMenuListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's category list directly, so it must be non-null whenever the
			// list is shown; expandCatgMenu sets this adapter only after checking its size.
			return category.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatgParsItemView itemView = null;
			if (convertView == null) {
				itemView = new CatgParsItemView();
				convertView = layoutInflater.inflate(
						R.layout.item_parents_menu, null);
				itemView.tv_parents_munu = (TextView) convertView
						.findViewById(R.id.tv_parents_munu);
				FontManager.setFont(itemView.tv_parents_munu, mContext,
						"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (CatgParsItemView) convertView.getTag();
			}
			itemView.category = (Category) category.get(position);
			itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);

			// Recycled rows are reset here too, so only the selected row stays highlighted.
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}
			return convertView;
		}
	}

	/** 点击一级菜单父项,二级菜单显示点击项的的子项 */
	class CatgFirstMenuListOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		/**
		 * Highlights the tapped parent. Row 0 is the synthetic "all goods" entry, so it clears the
		 * filter, reloads and closes the menu.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			catgFlistAdp.setSelectedPosition(pos);
			catgFlistAdp.notifyDataSetInvalidated();
			if (pos == 0) {
				// 全部商品：清除分类筛选并从第一页重新加载
				pageIndex = 1;
				categoryId = 0;
				mJsonArray = new JSONArray();
				runStoreProductListTask();
				drawbackAllMenu();
			} else {
				CatgParsItemView itemView = (CatgParsItemView) v.getTag();
				Category category = itemView.category;
				catgfmenu_select = category.categoryId;

				// Every parsed category has at least the "all" child, so the child list is shown
				// for any real parent.
				if (category.subcategory.size() > 0) {
					listview_son.setVisibility(View.VISIBLE);
					listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					listview_son.setAdapter(new SecondMenuListAdapter(mContext, category.subcategory));
				}
			}
		}
	}

	/** 点击二级菜单项 */
	class SecdMenuListOnItemClickListener implements
	android.widget.AdapterView.OnItemClickListener {

		/**
		 * Row 0 is the "all" child, whose id is empty. For that row the parent id is used instead
		 * of parsing an empty string.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			SonItemView itemView = (SonItemView) v.getTag();
			SubCategory section = itemView.subCategory;
			smenu_select = section.subCategoryId;
			if (pos == 0) {
				secdall = true;
			} else {
				secdall = false;
			}

			// With the category menu open, the filter becomes the parent id for "all" or the child
			// id otherwise. In the business branch, "all" keeps the current categoryId.
			if (catgBTselect) {
				pageIndex = 1;
				if (secdall) {
					categoryId = Integer.parseInt(catgfmenu_select);
				} else {
					categoryId = Integer.parseInt(smenu_select);
				}
			} else if (busiBTselect) {
				pageIndex = 1;
				if (!secdall) {
					categoryId = Integer.parseInt(smenu_select);
				}
			}
			// Clears the accumulated products, reloads from the current page index, and closes the
			// menus.
			mJsonArray = new JSONArray();
			mAdapter.notifyDataSetChanged();
			runStoreProductListTask();
			drawbackAllMenu();	
		}

	}

	private LinearLayout lay_menu;

	/**
	 * Closes the menu views before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		drawbackAllMenu();
		super.onDestroy();
	}

	/**
	 * drawback all menu
	 */
	private void drawbackAllMenu() {

		// Clears both menu flags and hides the overlay that holds both menus.
		catgBTselect = false;
		busiBTselect = false;
		lay_menu.setVisibility(View.GONE);
	}

	/**
	 * drawback business menu
	 */
	private void drawbackBusinessBT() {
		// 回收商圈
		busiBTselect = false;
		lay_menu.setVisibility(View.GONE);
	}

	/** 展示分类 */
	public void expandCatgMenu() {
		// Marks the category menu as open even when the list is empty. Only a non-empty list shows
		// the overlay, with a fresh parent adapter and the child list hidden until a parent is
		// tapped.
		catgBTselect = true;
		if (category.size() > 0) {
			lay_menu.setVisibility(View.VISIBLE);
			listview_pars.setVisibility(View.VISIBLE);
			listview_son.setVisibility(View.GONE);
			listview_pars.setOnItemClickListener(
					new CatgFirstMenuListOnItemClickListener());
			catgFlistAdp = new CatgFMenuListAdapter(mContext);
			listview_pars.setAdapter(catgFlistAdp);
		}
	}

	/** drawback category menu */
	private void drawbackCategoryBT() {
		// 回收分类
		catgBTselect = false;
		lay_menu.setVisibility(View.GONE);
	}

	/**
	 * Turns the server's category array into the menu model. Any exception, such as a missing
	 * "Childs" array, makes the whole result null. An empty array gives an empty list.
	 */
	private ArrayList<Category> parseCategory(JSONArray ja) {
		ArrayList<Category> list;
		try {

			list = new ArrayList<Category>();
			for (int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// The "all goods" entry is added only while reading the first element, so it leads
				// the list only when the server sent at least one category. For example, two
				// categories with three children each give 3 entries, and each real entry has 4
				// children.
				if (i == 0) {
					Category cg = new Category();				
					cg.categoryId = "";
					cg.categoryName = getString(R.string.CkGoods_all_goods);
					cg.categoryParentId = "0";
					cg.categorySortId = "0";
					list.add(cg);
				}
				Category cg = new Category();				
				cg.categoryId = jo.getString("Id");
				cg.categoryName = jo.getString("Name");
				cg.categoryParentId = jo.getString("Pid");
				cg.categorySortId = jo.getString("Id");
				// Each real category first gets an "all" child with an empty id, followed by its
				// server children in order.
				JSONArray subja = JSON.parseArray(jo.getString("Childs"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";	
				cg.subcategory.add(scg);
				for (int j = 0; j < subja.size(); j++) {
					jo = subja.getJSONObject(j);

					SubCategory scg1 = new SubCategory();
					scg1.subCategoryId = jo.getString("Id");
					scg1.subCategoryName = jo.getString("Name");
					scg1.subCategoryParentId = jo.getString("Pid");
					scg1.subCategorySortId = "0";
					cg.subcategory.add(scg1);
				}		
				list.add(cg);
			}
		} catch (Exception e) {
			// A partial list is never returned; callers treat null as "no categories".
			list = null;
		}
		return list;
	}

	/**
	 * Picks the arrow for the current direction and places it on the right of the clicked button.
	 * It removes the arrows from the other three buttons.
	 */
	private void onChangeSortState(int id) {
		Drawable right;
		if (sequence == 0) {
			right = getResources().getDrawable(R.drawable.arrow_down);
		} else {
			right = getResources().getDrawable(R.drawable.arrow_up);
		}
		// 这一步必须要做,否则不会显示.
		right.setBounds(0, 0, ZteUtil.dip2px(mContext, 10), ZteUtil.dip2px(mContext, 10));
		// Ids outside the four sort buttons leave every arrow as it was.
		switch (id) {
		case R.id.rb_latest:
			mRadioLatest.setCompoundDrawables(null, null, right, null);
			mRadioPrice.setCompoundDrawables(null, null, null, null);
			mRadioRebate.setCompoundDrawables(null, null, null, null);
			mRadioSale.setCompoundDrawables(null, null, null, null);
			break;

		case R.id.rb_sale:
			mRadioLatest.setCompoundDrawables(null, null, null, null);
			mRadioPrice.setCompoundDrawables(null, null, null, null);
			mRadioRebate.setCompoundDrawables(null, null, null, null);
			mRadioSale.setCompoundDrawables(null, null, right, null);
			break;

		case R.id.rb_rebate:
			mRadioLatest.setCompoundDrawables(null, null, null, null);
			mRadioPrice.setCompoundDrawables(null, null, null, null);
			mRadioRebate.setCompoundDrawables(null, null, right, null);
			mRadioSale.setCompoundDrawables(null, null, null, null);
			break;

		case R.id.rb_price:
			mRadioLatest.setCompoundDrawables(null, null, null, null);
			mRadioPrice.setCompoundDrawables(null, null, right, null);
			mRadioRebate.setCompoundDrawables(null, null, null, null);
			mRadioSale.setCompoundDrawables(null, null, null, null);
			break;

		default:
			break;
		}
	}
}
