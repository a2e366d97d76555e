/*
 * Shows a paged product list for the user to pick from, with sort buttons, brand and category
 * drop-down filters, per-row checkboxes and a batch-add button. onCreate wires the views, then
 * requests page 1 and loads brands and categories; every background task reports to the single
 * Handler, which switches on msg.what and changes allJsonArray, the array MyListAdapter reads.
 * Each request takes a seven-slot String array: store id, page, brand or "0", category or
 * subcategory id, search text, sort column and direction. freshfrom records which filter built the
 * current list, so pull-up paging and post-add reloads rebuild the same array. markCheckStatue
 * keys are row indices into allJsonArray, so it is cleared whenever that array is replaced.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.bean.Business;
import com.teldelix.bean.Category;
import com.teldelix.bean.SubCategory;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.GetBusinessTask;
import com.teldelix.task.GetCategoryTask;
import com.teldelix.task.getProductLibraryTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "HandlerLeak", "InflateParams" })
public class AddNewGoodsActivity extends BaseActivity {
	// Request code checked in onActivityResult; a RESULT_OK result with it removes one row locally
	// and reloads the list.
	private static final int RESULT_ADD_GOODS = 0x01;

	// The FRESH_FROM_* values are stored in freshfrom and pick which parameter array is rebuilt on
	// pull-up paging, on batch-add success and on onActivityResult.
	private static final int FRESH_FROM_DEFAULT = 1;
	private static final int FRESH_FROM_BUSINESS = 2;
	private static final int FRESH_FROM_CATEGORY = 3;
	private static final int FRESH_FROM_SEARCH = 4;
	private static final int FRESH_FROM_Type = 5;

	private String TAG = "lihe";

	private ImageView img_dropmenu_left, img_dropmenu_right;
	private LinearLayout ll_title_left, ll_title_right;
	private LinearLayout ll_null_goods;
	private int priceCurrSequence = 1;// 价格筛选(1:升序,0:降序)
	private int rebateCurrSequence = 1;// 返利筛选(1:升序,0:降序)
	private int salenumCurrSequence = 1;// 销量筛选(1:升序,0:降序)
	private int stockCurrSequence = 1;// 库存筛选(1:升序,0:降序)

	// Each sort column has three flags. State is the value the next click flips. Swift is set when
	// another column was clicked last. LastState remembers State as it was before the column's
	// most recent click. onClick uses them so that repeated clicks flip the direction, while
	// coming back from another column restores the saved direction.
	private boolean clickPriceState = false;// 价格点击状态(初始为0)
	private boolean clickRebateState = false;// 返利点击状态(初始为0)
	private boolean clickSaleNumState = false;// 销量点击状态(初始为0)
	private boolean clickStockState = false;// 库存点击状态(初始为0)

	private boolean clickPriceSwift = false;// 价格点击状态切换
	private boolean clickRebateSwift = false;// 返利点击状态切换
	private boolean clickSaleNumSwift = false;// 销量点击状态切换
	private boolean clickStockSwift = false;// 库存点击状态切换

	private boolean clickPriceLastState = false;// 价格点击之前的状态(初始为0)
	private boolean clickRebateLastState = false;// 返利点击之前的状态(初始为0)
	private boolean clickSaleNumLastState = false;// 销量点击之前的状态(初始为0)
	private boolean clickStockLastState = false;// 库存点击之前的状态(初始为0)

	// Copied from the clicked column's *CurrSequence and sent as the seventh request slot by the
	// sort and FRESH_FROM_Type builders.
	private int sequence = 1;// 序列方式(1:升序,0:降序)
	// Set only by setTextColor for the four sort labels; MyListAdapter also uses it to choose what
	// the second text line of each row shows.
	private int sequenceType = 0;// 序列类型(1:库存,2:返利,3:价格,4:销量)

	// Sent as the first slot of every product-library request built in this class.
	private int storeId = 0;
	// One-based page counter. Pull-up paging increments it before building the request. Filter and
	// sort changes reset it to 1, as do handler codes 74 and 75.
	private int page = 1;

	// Index of the row onActivityResult drops from allJsonArray before reloading. It is copied
	// from pop_index_for_addbackground only when the returned id is positive.
	private int pop_index = 0;
	private int pop_index_for_addbackground = 0;
	public String productId = null;

	private MyListAdapter adapter = null;

	private TextView tvStock = null;// 库存
	private TextView tvRebates = null;// 返利
	private TextView tvPrice = null;// 价格
	private TextView tvSales = null;// 销量
	private TextView tv_title_type = null;// 分类
	private TextView tv_title_brand = null;// 品牌

	private String categoryParentName = null;
	private String busParentName = null;

	// Set on batch-add success; onBackPressed then finishes with result code 1011 instead of no
	// result.
	private boolean isAddProductsSeccess = false;
	private List<JSONObject> listjson = new ArrayList<JSONObject>();
	// Rows currently listed. Several paths replace it with a new JSONArray, and
	// MyListAdapter.getCount reads its length live, so each replacement has to be followed by
	// notifyDataSetChanged.
	private JSONArray allJsonArray = new JSONArray();
	private ListView listview_pars = null, listview_son = null;
	private CatgFMenuListAdapter catgFlistAdp = null;
	private BusinessFMenuListAdapter busFlistAdp = null;

	private LinearLayout lay_menu_bg = null, lay_menu = null;

	private PullToRefreshListView ll_pullview;// 上拉加载
	private Button btn_onekeyadd;// 一键上架

	// First-level brand id chosen in the brand menu; goes in slot 2 of buildRefreshParmsFromBusi.
	private String busifmenu_select = null;
	// First-level category id; buildRefreshParmsFromCatg sends it in slot 3 when secdall is true.
	private String catgfmenu_select = null;
	// Second-level id from SecdMenuListOnItemClickListener; used by both builders when secdall is
	// false.
	private String smenu_select = null;

	// True while the brand or category menu is open. drawbackAllMenu and the drawback* methods
	// clear these flags. The Handler and SecdMenuListOnItemClickListener read them to decide which
	// menu a result belongs to.
	private boolean busiBTselect = false;
	private boolean catgBTselect = false;

	private ArrayList<Business> business = null;
	private ArrayList<Category> category = null;

	private String addProIDs = null;

	// Starts as FRESH_FROM_DEFAULT. It changes when a filter, sort or "all goods" item is chosen,
	// and later refreshes follow it.
	private int freshfrom = FRESH_FROM_DEFAULT;
	private String searchText = null;
	// Sort column code passed to getProductLibraryBySort (1 stock, 2 rebates, 3 price, 4 sales);
	// sent in slot 5 as text.
	private int mSort = 0;
	private boolean secdall = false;// 当前选中为二级菜单的"全部"项
	private boolean addgoodSuc = false;// 是否主动加入商品
	private AddProductsTask addProductsTask = null;
	private GetBusinessTask getBusinessTask = null;
	private GetCategoryTask getCategoryTask = null;
	// Only the most recent product-library task is kept here; runGetAddGoodsTask cancels it before
	// starting another.
	private getProductLibraryTask getProductLibraryTask_ = null;

	ListView actualListView = null;
	// Checkbox state reported for rows that have no entry in markCheckStatue.
	private boolean chChoiseChecked = false;
	// Maps row position to true for each checked row; unchecked rows are removed rather than
	// stored as false, so the key set is exactly the checked rows.
	private HashMap<Integer, Boolean> markCheckStatue = new HashMap<Integer, Boolean>();
	private CheckBox cb_selectAll = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case RESULT_ADD_GOODS:
			if (resultCode == Activity.RESULT_OK) {
				int addproductid = 0;
				if (data != null) {
					String addid = data.getStringExtra("add_goods_id");
					if (addid != null) {
						addproductid = Integer.parseInt(addid);
					}
				}
				// Only a positive parsed id moves pop_index; with no extra, or an id of 0, the
				// previous pop_index is used.
				if (addproductid > 0) {
					pop_index = pop_index_for_addbackground;
				}
				addgoodSuc = true;
				// Rebuilt the same way as in the pull-to-refresh listener, so the reload keeps the
				// active brand, category, search or sort.
				String[] par = null;
				switch (freshfrom) {
				case FRESH_FROM_DEFAULT:
					par = new String[] { String.valueOf(storeId),
							String.valueOf(page), null, null, null, null, null };
					break;
				case FRESH_FROM_BUSINESS:
					par = buildRefreshParmsFromBusi();
					break;
				case FRESH_FROM_CATEGORY:
					par = buildRefreshParmsFromCatg();
					break;
				case FRESH_FROM_SEARCH:
					par = new String[] { String.valueOf(storeId),
							String.valueOf(page), null, null, searchText, null,
							null };
					break;

				case FRESH_FROM_Type:
					par = new String[] { String.valueOf(storeId),
							String.valueOf(page), null, null, searchText,
							"" + mSort, String.valueOf(sequence) };
					break;
				default:
					break;
				}
				// Copies every row except pop_index. For example, with 5 rows and pop_index 2,
				// rows 0, 1, 3 and 4 remain and the list shrinks to 4 before the reload arrives.
				JSONArray tmpJA = new JSONArray();
				for (int i = 0; i < allJsonArray.length(); i++) {
					if (i == pop_index)
						continue;
					try {
						tmpJA.put(allJsonArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				allJsonArray = tmpJA;
				runGetAddGoodsTask(par);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_add_newgoods);
		// Set before initView, because FontManager and the adapters take mContext.
		mContext = this;
		setToolBar2(getString(R.string.addgoods_activity_add_goods));

		// initView must run first. It creates adapter and ll_pullview, which the Handler uses when
		// the requests started by initValue report back.
		initView();
		initValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the statistics service sees this screen's visible
		// time.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化控件方法
	 */
	private void initView() {
		cb_selectAll = (CheckBox) getView(R.id.cb_selectAll);
		// The click case for this checkbox in mListener does nothing.
		cb_selectAll.setOnClickListener(mListener);
		img_dropmenu_left = (ImageView) findViewById(R.id.img_drop_menu_left);
		img_dropmenu_right = (ImageView) findViewById(R.id.img_drop_menu_right);
		ll_title_left = (LinearLayout) findViewById(R.id.title_layout_left);
		ll_title_right = (LinearLayout) findViewById(R.id.title_layout_right);
		ll_null_goods = (LinearLayout) findViewById(R.id.ll_null_goods);
		tv_title_type = (TextView) findViewById(R.id.tv_title_type);// 分类
		FontManager.setFont(tv_title_type, mContext, "fonts/zhunyuan.ttf");
		tv_title_brand = (TextView) findViewById(R.id.tv_title_brand);// 品牌
		FontManager.setFont(tv_title_brand, mContext, "fonts/zhunyuan.ttf");
		btn_onekeyadd = (Button) findViewById(R.id.btn_onekeyadd);
		btn_onekeyadd.setOnClickListener(mListener);
		ll_title_left.setOnClickListener(mListener);
		ll_title_right.setOnClickListener(mListener);

		lay_menu_bg = (LinearLayout) findViewById(R.id.lay_menu_bg);
		lay_menu = (LinearLayout) findViewById(R.id.lay_menu);
		listview_pars = (ListView) findViewById(R.id.list_menu_parents);
		listview_son = (ListView) findViewById(R.id.list_menu_son);

		lay_menu_bg.setOnClickListener(mListener);
		lay_menu.setOnClickListener(mListener);

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_add_list);
		// Pulling up asks for the next page. page is incremented first, and the parameters are
		// rebuilt from freshfrom so the new page uses the current filter. The rows arrive through
		// the Handler, where code 76 appends them.
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						page++;
						String[] par = null;
						switch (freshfrom) {
						case FRESH_FROM_DEFAULT:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null, null,
									null, null };
							break;
						case FRESH_FROM_BUSINESS:
							par = buildRefreshParmsFromBusi();
							break;
						case FRESH_FROM_CATEGORY:
							par = buildRefreshParmsFromCatg();
							break;
						case FRESH_FROM_SEARCH:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null,
									searchText, null, null };
							break;
						case FRESH_FROM_Type:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null,
									searchText, "" + mSort,
									String.valueOf(sequence) };
							break;
						default:
							break;
						}
						runGetAddGoodsTask(par);
					}
				});

		adapter = new MyListAdapter();
		// PULL_FROM_END means only pulling up at the bottom of the list triggers onRefresh.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		actualListView.setAdapter(adapter);

		tvStock = (TextView) findViewById(R.id.tv_stock);
		FontManager.setFont(tvStock, mContext, "fonts/xiyuan.ttf");
		tvStock.setOnClickListener(mListener);

		tvRebates = (TextView) findViewById(R.id.tv_rebates);
		FontManager.setFont(tvRebates, mContext, "fonts/xiyuan.ttf");
		tvRebates.setOnClickListener(mListener);

		tvPrice = (TextView) findViewById(R.id.tv_price);
		FontManager.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		tvPrice.setOnClickListener(mListener);

		tvSales = (TextView) findViewById(R.id.tv_sales);
		FontManager.setFont(tvSales, mContext, "fonts/xiyuan.ttf");
		tvSales.setOnClickListener(mListener);
	}

	/**
	 * 初始化数据方法
	 */
	private void initValue() {
		getMenuInitValue();
	}

	/**
	 * 初始化数据方法初始数据
	 */
	private void getMenuInitValue() {
		// First load: page 1 with every filter slot null.
		String[] par = { String.valueOf(storeId), String.valueOf(page), null,
				null, null, null, null };
		runGetAddGoodsTask(par);

		runGetBusinessTask();

		initCategoryData();
	}

	// Uses the category JSON cached under "category_data" (written by Handler code 72) when
	// present. Otherwise it fetches from the network. If the cached text fails to parse, category
	// stays as it was and no fetch is started.
	private void initCategoryData() {
		String list = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("category_data");
		if (list != null && list.length() > 0) {
			try {
				category = parseCategory(new JSONArray(list));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			runGetCategoryTask();
		}
	}

	private void runGetCategoryTask() {
		// The null check stops duplicate requests. Handler code 72 and stopAllTask clear the
		// field, which allows a later fetch.
		if (getCategoryTask == null) {
			String[] categoryPar = { "1", "1" };
			getCategoryTask = new GetCategoryTask(mContext, handler);
			getCategoryTask.execute(categoryPar);
		}
	}

	/**
	 * 网络访问方法，加载品牌数据
	 */
	private void runGetBusinessTask() {
		// The field is cleared only by stopAllTask, so once a task has been created, later calls
		// start nothing until then.
		if (getBusinessTask == null) {
			getBusinessTask = new GetBusinessTask(mContext, handler);
			getBusinessTask.execute(new String[0]);
		}
	}

	/**
	 * 初始化菜单方法,初始化文本内容
	 */
	private void initMenu() {
		// Puts the default brand and category titles back, used when a sort column replaces a
		// brand or category filter.
		tv_title_brand.setText(R.string.CkGoods_title_brand);
		tv_title_type.setText(R.string.CkGoods_title_type);
	}

	/**
	 * 设置颜色方法,判断要设置的颜色
	 */
	private void setTextColor(int id) {
		// For the two title ids it only recolours text. For the four sort ids it also sets
		// sequenceType (stock 1, rebates 2, price 3, sales 4), gives the chosen label the
		// corners_bg background and clears the other three backgrounds.
		switch (id) {
		case R.id.tv_title_type:// 分类的
			tvStock.setTextColor(getResources().getColor(R.color.gray));
			tvRebates.setTextColor(getResources().getColor(R.color.gray));
			tvPrice.setTextColor(getResources().getColor(R.color.gray));
			tvSales.setTextColor(getResources().getColor(R.color.gray));
			tv_title_brand.setTextColor(getResources().getColor(R.color.gray));
			tv_title_type.setTextColor(getResources().getColor(R.color.black));
			break;

		case R.id.tv_title_brand:// 品牌的
			tvStock.setTextColor(getResources().getColor(R.color.gray));
			tvRebates.setTextColor(getResources().getColor(R.color.gray));
			tvPrice.setTextColor(getResources().getColor(R.color.gray));
			tvSales.setTextColor(getResources().getColor(R.color.gray));
			tv_title_brand.setTextColor(getResources().getColor(R.color.black));
			tv_title_type.setTextColor(getResources().getColor(R.color.gray));
			break;

		case R.id.tv_sales:
			sequenceType = 4;
			tvStock.setTextColor(getResources().getColor(R.color.gray));
			tvStock.setBackground(null);
			tvRebates.setTextColor(getResources().getColor(R.color.gray));
			tvRebates.setBackground(null);
			tvPrice.setTextColor(getResources().getColor(R.color.gray));
			tvPrice.setBackground(null);
			tvSales.setTextColor(getResources().getColor(R.color.white));
			tvSales.setBackgroundResource(R.drawable.corners_bg);
			tv_title_brand.setTextColor(getResources().getColor(R.color.gray));
			tv_title_type.setTextColor(getResources().getColor(R.color.gray));
			break;

		case R.id.tv_rebates:
			sequenceType = 2;
			tvStock.setTextColor(getResources().getColor(R.color.gray));
			tvStock.setBackground(null);
			tvRebates.setTextColor(getResources().getColor(R.color.white));
			tvRebates.setBackgroundResource(R.drawable.corners_bg);
			tvPrice.setTextColor(getResources().getColor(R.color.gray));
			tvPrice.setBackground(null);
			tvSales.setTextColor(getResources().getColor(R.color.gray));
			tvSales.setBackground(null);
			tv_title_brand.setTextColor(getResources().getColor(R.color.gray));
			tv_title_type.setTextColor(getResources().getColor(R.color.gray));
			break;

		case R.id.tv_price:
			sequenceType = 3;
			tvStock.setTextColor(getResources().getColor(R.color.gray));
			tvStock.setBackground(null);
			tvRebates.setTextColor(getResources().getColor(R.color.gray));
			tvRebates.setBackground(null);
			tvPrice.setTextColor(getResources().getColor(R.color.white));
			tvPrice.setBackgroundResource(R.drawable.corners_bg);
			tvSales.setTextColor(getResources().getColor(R.color.gray));
			tvSales.setBackground(null);
			tv_title_brand.setTextColor(getResources().getColor(R.color.gray));
			tv_title_type.setTextColor(getResources().getColor(R.color.gray));
			break;

		case R.id.tv_stock:
			sequenceType = 1;
			tvStock.setTextColor(getResources().getColor(R.color.white));
			tvStock.setBackgroundResource(R.drawable.corners_bg);
			tvRebates.setTextColor(getResources().getColor(R.color.gray));
			tvRebates.setBackground(null);
			tvPrice.setTextColor(getResources().getColor(R.color.gray));
			tvPrice.setBackground(null);
			tvSales.setTextColor(getResources().getColor(R.color.gray));
			tvSales.setBackground(null);
			tv_title_brand.setTextColor(getResources().getColor(R.color.gray));
			tv_title_type.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
	}

	// Switches to sorted mode. Rows and checks are cleared and the list redrawn before the
	// request, so rows from the previous order never show under the new sort. Slot 4 is null here,
	// while later FRESH_FROM_Type refreshes put searchText there.
	private void getProductLibraryBySort(int sort) {
		initMenu();
		freshfrom = FRESH_FROM_Type;
		mSort = sort;
		page = 1;
		String[] par = new String[] { String.valueOf(storeId),
				String.valueOf(page), null, null, null, "" + mSort,
				String.valueOf(sequence) };
		allJsonArray = new JSONArray();// 将数据清空

		markCheckStatue.clear();
		adapter.notifyDataSetChanged();// 刷新

		runGetAddGoodsTask(par);
	}

	/*
	 * 设置点击监听器方法,匹配要监听的东西
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		// Handles the two title buttons, the dimmed menu background, the four sort labels and the
		// batch-add button.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_selectAll:

				break;

			// 标题栏左按钮
			case R.id.title_layout_left:
				// Closes the brand menu first, because both menus share lay_menu_bg and
				// listview_pars. It then toggles the category menu, or loads categories if none
				// are held yet.
				setTextColor(R.id.tv_title_type);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				} else {
					if (category != null && category.size() > 0) {
						expandCatgMenu();
					} else {
						initCategoryData();
					}
				}
				break;

			// 标题栏右按钮
			case R.id.title_layout_right:
				// Mirror of the left button: closes the category menu, then toggles the brand menu
				// or loads brands.
				setTextColor(R.id.tv_title_brand);
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				if (busiBTselect) {
					drawbackBusinessBT();
				} else {
					if (business != null && business.size() > 0) {
						expendBusMenu();
					} else {
						getBusinessInitValue();
					}
				}
				break;

			case R.id.lay_topbar:
				drawbackAllMenu();
				break;

			// Tapping the dimmed area outside the lists closes whichever menu is open.
			case R.id.lay_menu_bg:
				drawbackAllMenu();
				break;

			case R.id.tv_sales:
				// Worked trace, starting with all flags false. First sales click: State false →
				// ascending (1), State true. Second click: LastState true, State true → descending
				// (0), State false. After the first click only, clicking another column sets
				// clickSaleNumSwift. Coming back restores State from LastState (false), so the
				// direction is ascending again, the same as that column's last request.
				if (clickSaleNumSwift)
					clickSaleNumState = clickSaleNumLastState;// 如果点击的按钮发生改变
															// 则将点击之前的状态赋给当前的点击状态

				clickSaleNumLastState = clickSaleNumState;// 当前的点击状态赋给点击之前的状态

				if (!clickSaleNumState) {
					salenumCurrSequence = 1;// 升序
					clickSaleNumState = true;
				} else {
					salenumCurrSequence = 0;// 降序
					clickSaleNumState = false;
				}
				sequence = salenumCurrSequence;

				// Flags the other three columns as left, so their next click restores their saved
				// state instead of flipping it.
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = false;
				clickStockSwift = true;

				setTextColor(R.id.tv_sales);
				// Menus are closed before the reload so the sorted list is not hidden behind an
				// open menu.
				if (busiBTselect) {
					drawbackBusinessBT();// 先处理品牌
				}
				if (catgBTselect) {
					drawbackCategoryBT();// 处理分类
				}
				getProductLibraryBySort(4);// 销量
				break;

			case R.id.tv_rebates:
				// Same toggle scheme as sales, using the rebate flags.
				if (clickRebateSwift)
					clickRebateState = clickRebateLastState;

				clickRebateLastState = clickRebateState;

				if (!clickRebateState) {
					rebateCurrSequence = 1;
					clickRebateState = true;
				} else {
					rebateCurrSequence = 0;
					clickRebateState = false;
				}
				sequence = rebateCurrSequence;

				clickPriceSwift = true;
				clickRebateSwift = false;
				clickSaleNumSwift = true;
				clickStockSwift = true;

				setTextColor(R.id.tv_rebates);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(2);// 返利
				break;

			case R.id.tv_price:
				// Same toggle scheme as sales, using the price flags.
				if (clickPriceSwift)
					clickPriceState = clickPriceLastState;

				clickPriceLastState = clickPriceState;

				if (!clickPriceState) {
					priceCurrSequence = 1;
					clickPriceState = true;
				} else {
					priceCurrSequence = 0;
					clickPriceState = false;
				}
				sequence = priceCurrSequence;

				clickPriceSwift = false;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = true;

				setTextColor(R.id.tv_price);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(3);// 价格
				break;

			case R.id.tv_stock:
				// Same toggle scheme as sales, using the stock flags.
				if (clickStockSwift)
					clickStockState = clickStockLastState;

				clickStockLastState = clickStockState;

				if (!clickStockState) {
					stockCurrSequence = 1;
					clickStockState = true;
				} else {
					stockCurrSequence = 0;
					clickStockState = false;
				}
				sequence = stockCurrSequence;

				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = false;

				setTextColor(R.id.tv_stock);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(1);// 库存
				break;

			case R.id.btn_onekeyadd:
				onAddGoods();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 为GetBusinessTask加载器 设置初始参数
	 */
	private void getBusinessInitValue() {
		// Same guarded start as runGetBusinessTask; it is a no-op while getBusinessTask is
		// non-null.
		if (getBusinessTask == null) {
			getBusinessTask = new GetBusinessTask(mContext, handler);
			getBusinessTask.execute(new String[0]);
		}
	}

	/**
	 * 重置控件方法
	 */
	private void drawbackAllMenu() {
		// Only the flags and the overlay are reset; the adapters and the child list's visibility
		// are left as they were.
		catgBTselect = false;
		busiBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);

	}

	private void drawbackBusinessBT() {
		busiBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);

	}

	private void drawbackCategoryBT() {
		catgBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);

	}

	// Every task posts here with a JSON string in msg.obj; a message with a null obj is ignored
	// completely. Any exception while handling a message, including a missing JSON key, shows the
	// timeout toast and cancels all tasks.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj != null) {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					// Page 1 replaces the rows and later pages append them. An empty "product"
					// array leaves the rows unchanged.
					case 18:
						JSONArray array = jsonObject.getJSONArray("product");
						if (array.length() != 0) {
							if (page == 1)
								allJsonArray = array;
							else {
								int arraylength = array.length();
								if (arraylength > 0) {

									for (int i = 0; i < arraylength; i++) {
										allJsonArray
												.put(array.getJSONObject(i));
									}

								}
							}
						}
						break;
					case 70:
						// If parsing fails, business becomes null. The menu opens here only when
						// the brand button is already marked open.
						business = parseBusiness(jsonObject);
						if (busiBTselect) {
							expendBusMenu();
						}
						break;
					case 72:
						// Clearing the field allows runGetCategoryTask to start again later.
						getCategoryTask = null;
						SharedPreferencesUtil sharedUtil = SharedPreferencesUtil
								.getInstance(mContext);
						// The raw Data text is cached, so initCategoryData can rebuild the menu
						// next time without a request.
						String data = jsonObject.getString("Data");
						sharedUtil.putStringValue("category_data", data);
						category = parseCategory(jsonObject
								.getJSONArray("Data"));
						if (catgBTselect) {
							expandCatgMenu();
						}
						break;

					case 74:
						try {
							LoadingDialog.dismissProgressDialog();
							listjson.clear();
							// Replaces the whole list. A Data value that is the text "null" or
							// empty leaves an empty list, which shows ll_null_goods instead of the
							// list.
							allJsonArray = new JSONArray();
							if (!jsonObject.getString("Data")
									.equalsIgnoreCase("null")
									&& jsonObject.getString("Data").length() > 0) {
								JSONArray ja = jsonObject.getJSONArray("Data");
								allJsonArray = ja;
							}

							page = 1;

							if (allJsonArray.length() == 0) {
								ll_null_goods.setVisibility(View.VISIBLE);
								ll_pullview.setVisibility(View.GONE);
							} else {
								ll_null_goods.setVisibility(View.GONE);
								ll_pullview.setVisibility(View.VISIBLE);
							}
							// Checks are cleared because their keys are positions in the array
							// that was just replaced.
							markCheckStatue.clear();
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							Toast.makeText(mContext,
									R.string.common_network_timeout,
									Toast.LENGTH_SHORT).show();
						}
						break;

					case 75:
						LoadingDialog.dismissProgressDialog();
						// The page counter goes back to 1 while the shown rows stay as they were.
						page = 1;
						Toast.makeText(mContext,
								R.string.common_network_timeout,
								Toast.LENGTH_SHORT).show();
						ll_pullview.onRefreshComplete();
						break;

					case 76:
						LoadingDialog.dismissProgressDialog();
						try {
							// Appends the next page. An empty Data shows the no-more-goods toast
							// and stops the pull indicator. The break inside the try leaves the
							// switch.
							JSONArray j = new JSONArray();
								if (!jsonObject.getString("Data").equalsIgnoreCase("null")
										&& jsonObject.getString("Data") .length() > 0) {
									j = jsonObject.getJSONArray("Data");
								}
								if (j.length() == 0) {
									Toast.makeText(
											mContext,
											R.string.addgoods_nomore_goods,
											Toast.LENGTH_SHORT).show();
									ll_pullview.onRefreshComplete();
									break;
								}
								if (j.length() > 0) {
									// An item is skipped when its JSON text already appears in the
									// whole array's text. For example, with rows [{"id":"7"}] and
									// an incoming {"id":"7"}, the row is not added twice. Added
									// items go at index, which starts at the current length, so
									// they are appended in order.
									int index = allJsonArray.length();
									for (int i = 0; i < j.length(); i++) {
										if (!allJsonArray.toString().contains(
												j.get(i).toString())) {
											allJsonArray.put(index, j.get(i));
											index++;
										}
									}
									adapter.notifyDataSetChanged();
									ll_pullview.onRefreshComplete();
								}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
						break;

					case 77:
						LoadingDialog.dismissProgressDialog();
						// Stops the pull-up indicator and shows the timeout toast; page is not
						// reset here.
						ll_pullview.onRefreshComplete();
						Toast.makeText(mContext,
								R.string.common_network_timeout,
								Toast.LENGTH_SHORT).show();
						break;

					case 124:
						// Batch add succeeded. The task field is cleared to allow another batch,
						// isAddProductsSeccess makes back press return 1011, and the checked rows
						// are removed locally before the current page is requested again with the
						// active filter.
						addgoodSuc = true;
						addProductsTask = null;

						String[] par = null;
						ShopFragment.setNeedRefreshMyGoods();
						isAddProductsSeccess = true;
						switch (freshfrom) {
						case FRESH_FROM_DEFAULT:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null, null,
									null, null };
							break;
						case FRESH_FROM_BUSINESS:
							par = buildRefreshParmsFromBusi();
							break;
						case FRESH_FROM_CATEGORY:
							par = buildRefreshParmsFromCatg();
							break;
						case FRESH_FROM_SEARCH:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null,
									searchText, null, null };
							break;
						case FRESH_FROM_Type:
							par = new String[] { String.valueOf(storeId),
									String.valueOf(page), null, null,
									searchText, "" + mSort,
									String.valueOf(sequence) };
							break;
						default:
							break;
						}
						// Keeps only unchecked rows. For example, with 5 rows and rows 1 and 3
						// checked, rows 0, 2 and 4 remain.
						JSONArray tmpJA = new JSONArray();
						Set<Integer> positionSet = markCheckStatue.keySet();
						for (int i = 0; i < allJsonArray.length(); i++) {
							if (positionSet.contains(i))
								continue;
							tmpJA.put(allJsonArray.get(i));
						}
						// Cleared after filtering, because the old positions no longer match rows
						// in the new array.
						markCheckStatue.clear();
						allJsonArray = tmpJA;

						runGetAddGoodsTask(par);
						Toast.makeText(mContext,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						break;

					case 125:
						// Clears the field so the user can retry the batch add; the server's
						// Message text is shown.
						addProductsTask = null;
						Toast.makeText(mContext,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						break;

					case 155:
						stopAllTask();
						break;

					case 0:// 超时
						Toast.makeText(mContext,
								R.string.common_network_timeout,
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;

					default:
						// Any other code hides the loading dialog and the pull indicator.
						LoadingDialog.dismissProgressDialog();
						ll_pullview.onRefreshComplete();
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.common_network_timeout,
						Toast.LENGTH_SHORT).show();
				stopAllTask();

			}
		}
	};

	@Override
	public void onBackPressed() {
		// The first back press only closes an open menu; a later one leaves the screen.
		if (busiBTselect || catgBTselect) {
			drawbackAllMenu();
		} else {
			if (addgoodSuc) {
				addgoodSuc = false;
			}

			// Result 1011 tells the caller that at least one batch add succeeded during this
			// visit.
			if (isAddProductsSeccess) {
				setResult(1011);
				finishWithAnim();
			} else {
				finishWithAnim();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (addgoodSuc) {
			addgoodSuc = false;
		}

		try {
			// Tasks are cancelled first so none reports to the Handler while the views are torn
			// down.
			stopAllTask();
			// Only the row views currently attached to the list are visited.
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				destroyView(actualListView.getChildAt(i)
						.findViewById(R.id.iv_image));
			}
			actualListView.removeAllViewsInLayout();
			actualListView.destroyDrawingCache();

			ll_pullview.removeAllViewsInLayout();
			ll_pullview.destroyDrawingCache();
			destroyView(tvStock);
			destroyView(tvRebates);
			destroyView(tvPrice);
			destroyView(tvSales);
			destroyView(img_dropmenu_left);
			destroyView(img_dropmenu_right);
			destroyView(ll_title_left);
			destroyView(ll_title_right);
			destroyView(lay_menu);

			getResources().flushLayoutCache();

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * 展开品牌菜单
	 */
	public void expendBusMenu() {
		// The flag is set even when the list is empty, but the overlay only appears for a
		// non-empty list. A new adapter is made each time, so the highlighted row resets to none.
		busiBTselect = true;
		if (business.size() > 0) {

			lay_menu_bg.setVisibility(View.VISIBLE);
			listview_pars.setVisibility(View.VISIBLE);
			listview_son.setVisibility(View.GONE);
			listview_pars
					.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
			busFlistAdp = new BusinessFMenuListAdapter(mContext);
			listview_pars.setAdapter(busFlistAdp);

		}
	}

	/**
	 * 展开分类菜单
	 */
	public void expandCatgMenu() {
		// Same as expendBusMenu for categories. Callers check that category is non-null and
		// non-empty before calling.
		catgBTselect = true;
		if (category.size() > 0) {

			lay_menu_bg.setVisibility(View.VISIBLE);
			listview_pars.setVisibility(View.VISIBLE);
			listview_son.setVisibility(View.GONE);
			listview_pars
					.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
			catgFlistAdp = new CatgFMenuListAdapter(mContext);
			listview_pars.setAdapter(catgFlistAdp);

		}
	}

	/**
	 * 加载全部商品方法
	 */
	private void selectAllGoods() {
		// Used by the "all goods" header rows of both menus. It clears rows and checks, then
		// requests page 1 with "0" in the brand slot, where the first load sends null.
		page = 1;
		String[] par = new String[] { String.valueOf(storeId),
				String.valueOf(page), "0", null, null, null, null };
		allJsonArray = new JSONArray();// 将数据清空

		markCheckStatue.clear();
		adapter.notifyDataSetChanged();

		runGetAddGoodsTask(par);

		// freshfrom is set after the request starts, so paging and post-add reloads afterwards use
		// the default parameter array.
		freshfrom = FRESH_FROM_DEFAULT;
		drawbackAllMenu();
	}

	// When secdall is true, only the brand is sent. Otherwise the second-level id goes in slot 3
	// as well. For example, brand "12", sub "34" and page 2 give [storeId, "2", "12", "34", null,
	// null, null].
	private String[] buildRefreshParmsFromBusi() {
		String[] par;
		if (secdall) {
			par = new String[] { String.valueOf(storeId),
					String.valueOf(page), busifmenu_select, null, null, null,
					null };
		} else {
			par = new String[] { String.valueOf(storeId),
					String.valueOf(page), busifmenu_select, smenu_select, null,
					null, null };
		}
		return par;
	}

	// Category requests leave slot 2 null and send one id in slot 3: the first-level id when the
	// second-level "all" row was chosen, otherwise the second-level id.
	private String[] buildRefreshParmsFromCatg() {
		String[] par;
		if (secdall) {
			par = new String[] { String.valueOf(storeId),
					String.valueOf(page), null, catgfmenu_select, null, null,
					null };
		} else {
			par = new String[] { String.valueOf(storeId),
					String.valueOf(page), null, smenu_select, null, null, null };
		}
		return par;
	}

	/**
	 * 停止网络访问方法
	 */
	private void stopAllTask() {
		// Each field is nulled after cancel(true), so the null guards in the run* methods allow a
		// fresh task afterwards.
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (getBusinessTask != null) {
			getBusinessTask.cancel(true);
			getBusinessTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
		if (getProductLibraryTask_ != null) {
			getProductLibraryTask_.cancel(true);
			getProductLibraryTask_ = null;
		}
	}

	/**
	 * 解析分类数据方法
	 */
	private ArrayList<Category> parseCategory(JSONArray ja) {
		// Builds the category menu model. An "all goods" entry with empty id goes first, added on
		// the first element, so an empty array gives an empty list with no header. Each category
		// gets its own "all" child with empty id ahead of its Childs, which are read as text and
		// parsed again. Any exception returns null rather than a partial list.
		ArrayList<Category> list;
		try {
			list = new ArrayList<Category>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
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
				JSONArray subja = new JSONArray(jo.getString("Childs"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";
				cg.subcategory.add(scg);
				for (int j = 0; j < subja.length(); j++) {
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
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	HashMap<String, ArrayList<SubCategory>> subsMap = new HashMap<String, ArrayList<SubCategory>>();

	/**
	 * 解析品牌数据方法
	 */
	private ArrayList<Business> parseBusiness(JSONObject json) {
		// Builds the brand menu model. Each brand's Categorys become children, with an "all" child
		// of id "0" inserted at index 0. A header brand of id "0" is put first. For example, Data
		// with 2 brands gives 3 entries. Data that is "null" or empty gives an empty list with no
		// header, and any exception gives null.
		ArrayList<Business> list;
		try {
			subsMap.clear();
			list = new ArrayList<Business>();
			JSONObject jo = json;
			if (!jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				JSONArray ja = new JSONArray(jo.getString("Data"));
				for (int i = 0; i < ja.length(); i++)
				{
					Business bs = new Business();
					bs.id = ja.getJSONObject(i).getString("BrandId");
					bs.businessName = ja.getJSONObject(i).getString("BrandName");
					bs.businessSortId = ja.getJSONObject(i).getString("BrandId");
					JSONArray subja = ja.getJSONObject(i).getJSONArray("Categorys");
					for (int j = 0; j < subja.length(); j++)
					{
						JSONObject temp = subja.getJSONObject(j);
						SubCategory scg = new SubCategory();
						scg.subCategoryId = temp.getString("Id");
						scg.subCategoryName = temp.getString("Name");
						scg.subCategorySortId = "0";
						bs.subcategory.add(scg);
					}
					SubCategory scg = new SubCategory();
					scg.subCategoryId = "0";
					scg.subCategoryName = getString(R.string.CkGoods_all_goods);
					scg.subCategorySortId = "0";
					bs.subcategory.add(0, scg);
					list.add(bs);
				}
				Business bs = new Business();
				bs.id = "0";
				bs.businessName = getString(R.string.CkGoods_title_brand);
				bs.businessSortId = "0";
				list.add(0, bs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	// Despite the name, this only reads: the saved state for the position, or chChoiseChecked when
	// there is none.
	private boolean setMarkCheckedState(int position) {
		if (markCheckStatue == null)
			return chChoiseChecked;
		return markCheckStatue.containsKey(position) ? markCheckStatue
				.get(position) : chChoiseChecked;// 如果position包含在markStatue中，返回markStatue中指定key
													// 的值
	}

	/**
	 * 批量上架商品方法
	 */
	private void onAddGoods() {
		// With nothing checked it only shows a toast. Otherwise it joins the "id" of each checked
		// row, in HashMap key order rather than list order.
		if (markCheckStatue.isEmpty()) {
			Toast.makeText(mContext, R.string.add_goods_null,
					Toast.LENGTH_SHORT).show();
		} else {
			StringBuilder sb = new StringBuilder();
			try {
				Set<Integer> positionSet = markCheckStatue.keySet();

				for (Integer position : positionSet) {
					String id = allJsonArray.getJSONObject(position).getString(
							"id");
					sb.append(id).append(",");
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Drops the trailing comma. For example, checked rows holding ids "5" and "9" give
			// "5,9," and then "5,9".
			addProIDs = sb.substring(0, sb.length() - 1);
			runAddProductsTask();
		}
	}

	/**
	 * 执行批量上架商品任务
	 */
	private void runAddProductsTask() {
		// Only one batch add runs at a time. The field is cleared by Handler codes 124 and 125 and
		// by stopAllTask, and a second tap before then only shows a toast.
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(this, handler);
			String[] params = new String[] { addProIDs };
			addProductsTask.execute(params);
		} else {
			Toast.makeText(mContext, R.string.common_network_exist,
					Toast.LENGTH_SHORT).show();
		}
	}

	// The loading dialog is only shown when it is not already up. Each call cancels the previous
	// task before starting a new one, so only the most recent request can deliver a result.
	private void runGetAddGoodsTask(String[] par) {
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext);
		}

		if (getProductLibraryTask_ != null) {
			getProductLibraryTask_.cancel(true);
			// Ends the pull indicator of the cancelled request, since its result will not arrive
			// to end it.
			ll_pullview.onRefreshComplete();
		}
		getProductLibraryTask_ = new getProductLibraryTask(mContext, handler);
		getProductLibraryTask_.execute(par);
	}

	/**
	 * 一级品牌菜单的适配器
	 */
	@SuppressLint("InflateParams")
	public class BusinessFMenuListAdapter extends BaseAdapter {
		/**
		 * -1 means no row is highlighted. getCount reads the activity's business list directly, so
		 * that list must stay non-null while this adapter is attached.
		 */
		private int selectedPosition = -1;// 选中的位置
		LayoutInflater layoutInflater;

		public BusinessFMenuListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return business.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry their Business in the view tag instead, which is where the click listener
			// reads it from.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 选中
		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			BusParsItemView itemView;
			if (convertView == null) {
				itemView = new BusParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu,
						null);
				itemView.tv_parents_munu = (TextView) convertView
						.findViewById(R.id.tv_parents_munu);
				FontManager
						.setFont(itemView.tv_parents_munu, mContext,
								"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (BusParsItemView) convertView.getTag();
			}

			Business busin = business.get(position);
			itemView.tv_parents_munu.setText(" " + busin.businessName);
			// Stored in the holder so BusFirstMenuListOnItemClickListener can get the brand from
			// v.getTag().
			itemView.business = busin;

			setSelectBGColor(position, itemView);

			return convertView;
		}

		/**
		 * Both states are set on every bind, because a recycled view would otherwise keep the
		 * highlight of the row it showed before.
		 */
		private void setSelectBGColor(int position, BusParsItemView itemView) {
			// 更新背景
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {// 其他不被选项
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}
		}
	}

	private class BusParsItemView {
		Business business;
		TextView tv_parents_munu;
	}

	/**
	 * 一级分类的适配器
	 * 
	 */
	@SuppressLint("InflateParams")
	public class CatgFMenuListAdapter extends BaseAdapter {
		/**
		 * Same scheme as BusinessFMenuListAdapter, reading the activity's category list and
		 * highlighting selectedPosition.
		 */
		private int selectedPosition = -1;// 选中的位置
		LayoutInflater layoutInflater;

		public CatgFMenuListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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

		// 选中
		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CatgParsItemView itemView;
			if (convertView == null) {

				itemView = new CatgParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu,
						null);
				itemView.tv_parents_munu = (TextView) convertView
						.findViewById(R.id.tv_parents_munu);
				FontManager
						.setFont(itemView.tv_parents_munu, mContext,
								"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (CatgParsItemView) convertView.getTag();
			}

			// The Category is kept in the holder for CatgFirstMenuListOnItemClickListener.
			itemView.category = category.get(position);
			itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);

			// 更新背景
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {// 其他不被选项
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}

			return convertView;
		}
	}

	/**
	 * 一级分类的ViewHolder
	 */
	private class CatgParsItemView {
		Category category;
		TextView tv_parents_munu;
	}

	class BusFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {

			// notifyDataSetInvalidated rebinds every row, so the highlight moves to the tapped
			// position.
			busFlistAdp.setSelectedPosition(pos);
			busFlistAdp.notifyDataSetInvalidated();

			// Position 0 is the header entry that parseBusiness inserts, so it shows all goods
			// instead of opening a second level.
			if (pos == 0) {
				selectAllGoods();

				tv_title_brand.setText(R.string.CkGoods_title_brand);
				setTextColor(R.id.tv_title_brand);

			} else {
				Business busniss = ((BusParsItemView) v.getTag()).business;
				busifmenu_select = busniss.id;
				busParentName = busniss.businessName;
				// Nothing is requested yet. Choosing a second-level row triggers the load.
				// parseBusiness gives each brand at least its "all" child, so the second list
				// opens for parsed brands.
				if (busniss.subcategory.size() > 0) {
					freshfrom = FRESH_FROM_BUSINESS;
					listview_son.setVisibility(View.VISIBLE);
					listview_son
							.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					listview_son.setAdapter(new SecondMenuListAdapter(
							mContext, busniss.subcategory));
				}
			}
		}
	}

	class CatgFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {

			catgFlistAdp.setSelectedPosition(pos);
			catgFlistAdp.notifyDataSetInvalidated();

			if (pos == 0) {
				// 全部
				selectAllGoods();

				tv_title_type.setText(R.string.CkGoods_title_type);
				tv_title_type.setTextColor(getResources().getColor(
						R.color.default_color_main));
				setTextColor(R.id.tv_title_type);
			} else {
				// The first-level id is saved now; the request waits for a second-level choice, as
				// with brands.
				Category category = ((CatgParsItemView) v.getTag()).category;
				catgfmenu_select = category.categoryId;
				if (category.subcategory.size() > 0) {
					freshfrom = FRESH_FROM_CATEGORY;
					// Saved so that choosing the second-level "all" row can show the parent name
					// as the title.
					categoryParentName = category.categoryName;
					listview_son.setVisibility(View.VISIBLE);
					listview_son
							.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					listview_son.setAdapter(new SecondMenuListAdapter(
							mContext, category.subcategory));
				}
			}
		}
	}

	class SecdMenuListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {
			// Row 0 of every second list is the synthetic "all" entry, so pos 0 sets secdall and
			// the builders send the first-level id instead of this row's id.
			SubCategory subc = ((SonItemView) v.getTag()).subCategory;
			smenu_select = subc.subCategoryId;
			String categoryName = subc.subCategoryName;
			String[] par = null;

			if (pos == 0) {
				secdall = true;
				// 全部
			} else {
				secdall = false;
			}
			tvStock.setTextColor(getResources().getColor(
					R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(
					R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(
					R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(
					R.color.default_text_content));

			// 如果分类的按钮被选中了
			if (catgBTselect) {
				tv_title_brand.setTextColor(getResources().getColor(
						R.color.default_text_content));
				tv_title_type.setTextColor(getResources().getColor(
						R.color.default_color_main));
				if (pos == 0) {
					tv_title_type.setText(categoryParentName);
				} else {
					tv_title_type.setText(categoryName);
				}
				tv_title_brand.setText(R.string.CkGoods_title_brand);

				page = 1;
				par = buildRefreshParmsFromCatg();
			} else if (busiBTselect) {
				// 如果品牌按钮被选中了
				tv_title_brand.setTextColor(getResources().getColor(
						R.color.default_color_main));
				tv_title_type.setTextColor(getResources().getColor(
						R.color.default_text_content));
				if (pos == 0) {
					tv_title_brand.setText(busParentName);
				} else {
					tv_title_brand.setText(categoryName);
				}
				tv_title_type.setText(R.string.CkGoods_title_type);

				page = 1;
				par = buildRefreshParmsFromBusi();
			}

			// Rows and checks are cleared before the request, so old positions cannot be sent in a
			// batch add.
			allJsonArray = new JSONArray();// 将数据清空

			markCheckStatue.clear();
			adapter.notifyDataSetChanged();

			runGetAddGoodsTask(par);

			drawbackAllMenu();

		}
	}

	private static class SonItemView {
		SubCategory subCategory;
		TextView tv_son_munu;
	}

	/**
	 * 二级分类的适配器
	 * 
	 */
	public class SecondMenuListAdapter extends BaseAdapter {

		ArrayList<SubCategory> subcategory = null;
		LayoutInflater layoutInflater;

		/**
		 * Holds the subcategory list passed in, so each second list shows the children of one
		 * brand or category.
		 */
		public SecondMenuListAdapter(Context context,
				ArrayList<SubCategory> subcategory) {
			layoutInflater = LayoutInflater.from(context);
			this.subcategory = subcategory;
		}

		@Override
		public int getCount() {
			return subcategory.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SonItemView itemView;
			if (convertView == null) {

				itemView = new SonItemView();
				convertView = layoutInflater.inflate(R.layout.item_son_menu,
						null);
				itemView.tv_son_munu = (TextView) convertView
						.findViewById(R.id.tv_son_munu);
				FontManager
						.setFont(itemView.tv_son_munu, mContext,
								"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (SonItemView) convertView.getTag();
			}

			// Kept in the holder so SecdMenuListOnItemClickListener can read the chosen
			// SubCategory from the row's tag.
			itemView.subCategory = subcategory.get(position);
			itemView.tv_son_munu.setText("   "
					+ itemView.subCategory.subCategoryName);

			return convertView;
		}
	}

	// View holder for one product row, stored in the row's tag.
	private static class ItemView {
		LinearLayout ll_goods;
		ImageView iv_header;
		TextView tv_name;
		TextView tv_sales;
		TextView tv_price;
		CheckBox cb_add_good;
	}

	private class MyListAdapter extends BaseAdapter {

		public MyListAdapter() {
		}

		/**
		 * Reads allJsonArray live, so a replaced array shows up only after notifyDataSetChanged.
		 */
		public int getCount() {
			return allJsonArray.length();
		}

		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = allJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_goods, null);
				itemView.ll_goods = (LinearLayout) convertView
						.findViewById(R.id.ll_goods);
				itemView.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				itemView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				itemView.tv_sales = (TextView) convertView
						.findViewById(R.id.tv_sales);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				FontManager.setFont(itemView.tv_name, mContext,
						"fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_sales, mContext,
						"fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_price, mContext,
						"fonts/zhunyuan.ttf");
				itemView.cb_add_good = (CheckBox) convertView
						.findViewById(R.id.cb_add_good);
				convertView.setTag(itemView);

			} else {

				itemView = (ItemView) convertView.getTag();
			}
			JSONObject json;
			try {
				// Each row needs productName, id, productPrice, sales and productImage, plus stock
				// or rebates for those sort types. A missing key is only logged, and a recycled
				// view then keeps whatever it showed before.
				json = allJsonArray.getJSONObject(position);
				String productName = json.getString(("productName"));
				final String id = json.getString(("id"));
				String productPrice = json.getString(("productPrice"));
				final String sales = json.getString(("sales"));
				String productImage = json.getString(("productImage"));

				// 定义DisplayImageOptions对象
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader
						.displayImage(productImage, itemView.iv_header, options);
				itemView.tv_name.setText(productName);
				// The second line follows the active sort: 1 shows stock, 2 rebates, 3 price, 4
				// sales. Any other value, including the initial 0, shows sales with a slightly
				// different label.
				switch (sequenceType) {
				case 1:// 库存
					itemView.tv_sales.setText("库存：" + json.getString(("stock"))
							+ "件");
					break;

				case 2:// 返利
					itemView.tv_sales.setText("返利："
							+ json.getString(("rebates")) + "元");
					break;

				case 3:// 价格
					itemView.tv_sales.setText("价格："
							+ json.getString(("productPrice")) + "元");
					break;

				case 4:
					itemView.tv_sales.setText("销量：" + sales + "件");
					break;

				default:
					itemView.tv_sales.setText("销量" + sales + "件");
					break;
				}
				itemView.tv_price.setText(getResources().getString(
						R.string.SortSaleActivity_unit_yuan)
						+ productPrice);

				// Tapping the row body opens that product's details; the checkbox handles
				// selection separately.
				itemView.ll_goods.setTag(position);// 商品添加位置
				itemView.ll_goods
						.setOnClickListener(new GoodsOnClickListener(id));

				// The new listener is attached before setChecked. Otherwise, on a recycled view,
				// setChecked would fire the old listener with the previous row's position and move
				// its mark. With this order, the call writes back the same state it just read.
				itemView.cb_add_good
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								inputMarkCheckedState(position, isChecked);

							}
						});
				itemView.cb_add_good.setChecked(setMarkCheckedState(position));

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		/**
		 * Only true is stored. Unchecking removes the entry, so onAddGoods can treat every key as
		 * a checked row.
		 */
		private void inputMarkCheckedState(int position, boolean isCheck) {
			if (markCheckStatue.containsKey(position))
				markCheckStatue.remove(position);
			if (isCheck)
				markCheckStatue.put(position, isCheck);// 将要添加的商品放入到要添加的markStatue里边

		}

		@SuppressWarnings("unused")
		/*
		 * 全选
		 */
		private void setCheckAll(Boolean b) {
			// Only entries already in the map change, and with inputMarkCheckedState those are
			// only checked rows.
			for (Map.Entry<Integer, Boolean> item : markCheckStatue.entrySet())
				item.setValue(b);
		}
	}

	// 商品点击监听，打开商品详情
	class GoodsOnClickListener implements View.OnClickListener {

		/**
		 * Product id from the row's JSON, sent to ActGoodsDetail as the "id" extra.
		 */
		String id;

		public GoodsOnClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Started with startActivity, so this path does not lead to onActivityResult.
			Intent intent = new Intent(mContext, ActGoodsDetail.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

}
