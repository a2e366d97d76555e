/*
 * Shows the user's own store as a pull-to-refresh, single-column grid of products below a header
 * with the store name, logo, level badges, and buttons for adding goods, sorting and sharing.
 * Becoming visible resets paging and starts the store-info and first-page product requests;
 * pull-down repeats that reset and pull-up asks for the next page. Each task posts its reply to
 * the one handler field, which dispatches by message code. A task of each kind starts only while
 * its field is null, and reply handling clears the list, store and delete fields. temporaryIndex
 * lets a failed or empty page roll pageIndex back.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.adapter.ShopAdapter2;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.onekeyshare.MySharePlatformView.ShareDialogOnClickListener;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.DeleteProductAsyncTask;
import com.teldelix.task.GetStoreLevelTask;
import com.teldelix.task.GetStoreProductListTask;
import com.teldelix.task.GetStoreTask;
import com.teldelix.ui.widget.GridViewWithHeaderAndFooter;
import com.teldelix.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, as the click listener for item buttons whose tags
 * carry a JSON position, and as the grid's item-click listener.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ShopFragment2 extends BaseFragment implements OnRefreshListener2<GridViewWithHeaderAndFooter>, 
		OnClickListener,OnItemClickListener{

	// Non-null while a product-list request runs; runGetStoreProductListTask starts no other until
	// the handler clears it.
	private GetStoreProductListTask getStoreProductListTask = null;
	private ShopAdapter2 mAdapter2;
	private PullToRefreshGridViewHeaderAndFooter mPullGridView;
	private TextView shopname;
	private TextView ll_addgoods,ll_togethersale,ll_share;
	private CustomShapeImageView logo;
	// Badge views; the store-level reply gives one of them a level icon.
	private TextView copper,silver,kim;
	// A 1-based page number is sent with each list request. Pull-up increments it, and a failed or
	// empty reply restores it from temporaryIndex.
	private int pageIndex = 1; 		// 当前页
	// Holds the page number from before pageIndex changed, so it can be restored. For example, at
	// page 3 a pull-up sets temporaryIndex to 3 and pageIndex to 4, and an empty page-4 reply puts
	// pageIndex back to 3.
	private int temporaryIndex = 1; // 临时页
	private int pageSize = 10;      // 每页数量
	private String keyword = "";
	// Sort direction sent with sort; the sort popup sets 0 or 1 together with the sort key, and
	// two of its entries leave it as it was.
	private int sequence = 0;
	// Holds all product rows loaded so far across pages. It is replaced with an empty array
	// whenever the list restarts from page 1, and onDelete reads product ids from it by adapter
	// position.
	private JSONArray mJsonArray = new JSONArray();
	// Sort key sent with list requests; it starts at 0 until getAddtimeList or the popup sets it.
	protected int sort;
	// setHeaderData fills these store fields and the store share reuses them; shopId is also the
	// only argument of the level request.
	private String shopName = null;
	private String shopLogo = null;
	private String shopUrl = null;
	private int shopId = 0;
	// Adapter index of the item whose button was clicked last; onClick sets it, and the handler's
	// delete branch removes that row.
	private int position;
	JSONObject itemTag;
	int saleAmount = 0;
	private DeleteProductAsyncTask mDeleteAsyncTask;
	// The empty-list footer and whether it is attached to the grid; initView resets both, so a new
	// view gets a new footer.
	private View foot;
	private boolean footAdded = false;
	
	// Busy markers for the store-info and store-level requests, checked before starting each one.
	private GetStoreTask getStoreTask = null;
	private GetStoreLevelTask getStoreLevel = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before setUserVisibleHint(true), because the load paths use
		// mPullGridView and the header views.
		View view = inflater.inflate(R.layout.fragment_wishsun, container, false);
		mContext = getActivity();
		initView(view);
		// Calling the hint directly starts the first load as soon as the view exists.
		setUserVisibleHint(true);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the fragment becomes visible, it reloads the store info and restarts the list
		// from page 1. Hiding it calls destroyValue, which does nothing.
		if (isVisibleToUser) {
			refreshValue();
		} else {
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void destroyValue(){
	}

	private void refreshValue() {
		// When nothing is loaded, getAddtimeList sets sort 6 and starts a page-1 request. The
		// later runGetStoreProductListTask call then finds that task running and only ends the
		// pull indicator and dialog, so one list request goes out.
		if (mJsonArray == null || mJsonArray.length() <= 0) {
			getAddtimeList();
		}
		runGetStoreTask();
		// onJsonProcessing appends into mJsonArray, so keeping the old rows here would show them
		// twice after the reload.
		mJsonArray = new JSONArray();
		pageIndex = 1;
		runGetStoreProductListTask("0");
	}

	/**
	 * 初始化布局
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		mPullGridView = (PullToRefreshGridViewHeaderAndFooter)view.findViewById(R.id.pull_gridview);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		mPullGridView.setMode(Mode.BOTH);
		foot = null;
		footAdded = false;
		// One column makes the grid lay the products out as a list.
		mPullGridView.getRefreshableView().setNumColumns(1);
		
		//头布局
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.shop_header, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		initHeaderView(header);
		// The header becomes grid position 0, which is why onItemClick subtracts one before
		// reading the adapter.
		mPullGridView.getRefreshableView().addHeaderView(header);
		
		mAdapter2 = new ShopAdapter2(this);
		mPullGridView.getRefreshableView().setAdapter(mAdapter2);
		mPullGridView.setOnRefreshListener(this);
		mPullGridView.getRefreshableView().setOnItemClickListener(this);
		
	}
	
	/**
	 * 在adapter上添加底部布局
	 * @param isNull
	 */
	@SuppressWarnings("deprecation")
	private void addFooter(boolean isNull){
		// One footer view is inflated and reused. It is added to the grid once, when the list
		// has no goods, and hidden while it has some.
		if (foot == null) {
			foot = LayoutInflater.from(getActivity()).inflate(R.layout.view_shop_good_null, null);
		}
		// isNull is true when a page request came back with no rows. The button listener is set
		// again each time and replaces the previous one.
		if(isNull){
			foot.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			foot.setLayoutParams(params);
			foot.findViewById(R.id.btn_add_product).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// This starts through the activity without a request code, so returning from
					// it does not reach this fragment's onActivityResult reload.
					Intent intentadd = new Intent(getActivity(), AddNewGoodsActivity.class);
					getActivity().startActivity(intentadd);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			});
			
			if (!footAdded) {
				mPullGridView.getRefreshableView().addFooterView(foot);
				footAdded = true;
			}
			mAdapter2.notifyDataSetChanged();
		}else{
			mAdapter2.notifyDataSetChanged();
            	// The footer stays attached but hidden, so a later empty page can show it again
            	// without adding it a second time.
            	foot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化头部ui
	 * @param header
	 */
	private void initHeaderView(View header) {
		shopname = (TextView) header.findViewById(R.id.tv_shopname);
		
		ll_addgoods = (TextView) header.findViewById(R.id.ll_addgoods);
		ll_addgoods.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentadd = new Intent(getActivity(), AddNewGoodsActivity.class);
				// onActivityResult reloads page 1 when the result code is 1011.
				startActivityForResult(intentadd, 1011);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		logo  = (CustomShapeImageView) header.findViewById(R.id.user_header);
		logo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditShopActivity2.class);
				intent.putExtra("type","modify");
				// onActivityResult fetches the store info again and redraws the header when the
				// result code is 1012.
				startActivityForResult(intent, 1012);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		ll_togethersale = (TextView) header.findViewById(R.id.ll_togethersale);
		ll_togethersale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onShowSelectWindow(ll_togethersale);
			}
		});
		ll_share = (TextView) header.findViewById(R.id.ll_shop_share);
		ll_share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onShareShop();
			}
		});
		
		copper = (TextView) header.findViewById(R.id.copper);
		silver = (TextView) header.findViewById(R.id.silver);
		kim = (TextView) header.findViewById(R.id.kim);

		// Fills the header from the cached store JSON at once, before the network store request
		// answers; setHeaderData also starts the level request.
		setHeaderData(getSavedStoreInfo());
	}
	
	// Shows a drop-down of nine sort options under the anchor. Picking one clears the loaded rows,
	// sets sort and sequence, fetches page 1 and dismisses the popup.
	private void onShowSelectWindow(View anchor){
		ListView listView = new ListView(getActivity());
		listView.setCacheColorHint(android.R.color.transparent);
		listView.setDrawSelectorOnTop(true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(layoutParams);
		
		String[] items = { "默认排序", "价格由高到低", "价格由低到高", "返利由高到低", "返利由低到高",
				"销量由高到低", "销量由低到高", "上架时间由远及近", "上架时间由近及远" };
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, items));
		final PopupWindow popup = new PopupWindow(listView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); 
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mJsonArray = new JSONArray();
				// Maps the picked position to a sort and sequence. Position 0 gives sort 1 and
				// keeps sequence; 1 and 2 give sort 7 with 0 and 1; 3 and 4 give 8 with 0 and 1; 5
				// and 6 give 2 with 0 and 1; 7 gives 6 with 1; and 8 gives 6 with 0. For example,
				// the third entry sends sort 7 with sequence 1.
				switch (position) {
				case 0:
					sort =1;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 1:
					sequence = 0;
					sort = 7;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 2:
					sequence = 1;
					sort = 7;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 3:
					sequence = 0;
					sort = 8;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 4:
					sequence = 1;
					sort = 8;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 5:
					sequence = 0;
					sort = 2;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 6:
					sequence = 1;
					sort = 2;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 7:
					sequence = 1;
					sort = 6;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				case 8:
					sequence = 0;
					sort = 6;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				default:
					sort =1;
					pageIndex = 1;
					runGetStoreProductListTask("0");
					break;
				}
				if (popup != null)
					popup.dismiss();
			}
		});
		// The background drawable and setOutsideTouchable together let a touch outside the popup
		// dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor, 0, 0);
	}
	
	private JSONObject getSavedStoreInfo() {
		// Parses the store JSON cached under the "myshop" preference. If the text does not parse,
		// null is returned, and setHeaderData then leaves the header unchanged.
		String myshopInfo = SharedPreferencesUtil.getInstance(getActivity()).getStringValue("myshop");
		JSONObject object = null;
		try {
			object = new JSONObject(myshopInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 点击具体分享商城
	 */
	public void onShareShop() {
		try {
			ShareDialogOnClickListener l = new ShareDialogOnClickListener(){
				@Override
				public void onClick(int itembtn) {
				}
			};
			// The title wraps shopName in the two welcome strings. Because flag is true, the text
			// argument is replaced with the fixed share text, and the store id is passed while the
			// product fields stay empty.
			OnekeyShare oks = setshareParam(getString(R.string.MyShopActivity_welcome_start) + shopName
					+ getString(R.string.MyShopActivity_welcome_end), "",
					shopLogo,shopUrl, l,true,String.valueOf(shopId),"","","");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// All four extra buttons stay visible, and this call also shows the sheet.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}
	
	/**
	 * 分享
	 * @param titile 分享的标题
	 * @param image 分享图标
	 * @param url 跳转页面
	 * @param l 
	 */
	public OnekeyShare setshareParam(String titile, String text,
			String image, String url, ShareDialogOnClickListener l, boolean flag,String sid,String pid,String rebates, String integ) {
		// Configures the share object but does not show it; callers show it through
		// setShareFrameBtnVisibility.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(getActivity());
		oks.setShareDialogOnClickListener(l);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(
				R.string.app_name));
		oks.setTitle(titile);
		oks.setTitleUrl(url); // 标题的超链接
		// When flag is true, the fixed share string replaces text, so callers passing true can
		// leave text empty.
		if (flag) {
			oks.setText(getString(R.string.myshop_share_text));
		} else {
			oks.setText(text);
		}
		oks.setFlag(flag);
		if (image != null && !TextUtils.isEmpty(image) && !image.endsWith(".gif")
				&& image.startsWith("http://")) {
			oks.setImageUrl(image);
		} else {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		// 我的小店分享的评论
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		// 商品分享区
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// A non-empty product id marks a product share by setting the caller; store shares pass an
		// empty pid and skip it.
		if (pid!=null && !pid.equals(""))  oks.setCaller("shareAppGoods");
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		
		return oks;
	}
	
	/**
	 * 分享页面上的一行按钮显示效果（若没有该按钮，请无视此项）是否隐藏，若不做隐藏设置，默认显示效果
	 * 
	 * @param isBtnCopyInfoHidden
	 *            复制热卖小店信息按钮是否隐藏
	 * @param isBtnPreHidden
	 *            预览图片按钮是否隐藏
	 * @param isBtnEditHidden
	 *            编辑按钮是否隐藏
	 * @param isBtnDelHidden
	 *            删除按钮是否隐藏
	 */
	@Override
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// Applies the four hide flags and then shows the sheet, so both share paths in this class
		// end in this call.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(getActivity());
	}
	
	/**
	 * 头部数据赋值
	 * @param json
	 */
	private void setHeaderData(JSONObject json) {
		// Null comes from an unparsable cache; in that case the header keeps its current values.
		if (json == null) {
			return;
		}
		try {
			Log.e("shopLevel", "json===  " + json);
			// 获取小店信息
			shopName = json.getString("storeName");
			shopLogo = json.getString("storeLogo");
			shopUrl = json.getString("storeUrl");
			shopId = json.getInt("id");
			// The level request needs shopId, which is set just above. It starts only while
			// getStoreLevel is null; otherwise it just ends the pull indicator and the dialog.
			runGetStoreLevelTask();
			// 小店名字
			shopname.setText(shopName);
			// 小店logo
			DisplayImageOptions option2 = UILApplication.setOptions2(R.drawable.jys_logo);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(shopLogo,logo, option2);
			// 已售件数
			saleAmount = json.getInt("saleAmount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据产品的分类获取相应的产品
	 * @param categoryid
	 */
	private void runGetStoreProductListTask(String categoryid) {
		// Only one list request runs at a time. While getStoreProductListTask is set, a call only
		// stops the pull indicator and dismisses the dialog and sends nothing. onJsonProcessing
		// and stopAllTask clear the field.
		if (getStoreProductListTask == null) {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, handler);
			}
			// The store id sent here comes from the "storeid" preference, not from shopId.
			String storeid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			// Order is fixed by GetStoreProductListTask: pageIndex, pageSize, categoryid, sort,
			// sequence, storeid (it sends no keyword).
			String[] params = { String.valueOf(pageIndex), String.valueOf(pageSize),
					categoryid, String.valueOf(sort), String.valueOf(sequence), storeid };
			getStoreProductListTask = new GetStoreProductListTask(handler,
					mContext);
			getStoreProductListTask.execute(params);
		} else {
			mPullGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * 重新获取新添加商品数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "====resultCode：  " + resultCode);
		// The branch is chosen by resultCode. For 1011 it clears the rows and fetches page 1,
		// keeping the old page in temporaryIndex. For 1012 it refreshes the store info and redraws
		// the header from the cache.
		switch (resultCode) {
		case 1011:
			mJsonArray = new JSONArray();
			temporaryIndex = pageIndex;
			pageIndex = 1;
			runGetStoreProductListTask("0");
			break;
		case 1012:
			// runGetStoreTask starts nothing while getStoreTask is set, so any running store task
			// is cancelled and cleared first.
			if (getStoreTask != null) {
				getStoreTask.cancel(true);
				getStoreTask = null;
			}
			runGetStoreTask();
			setHeaderData(getSavedStoreInfo());
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我的店铺信息
	 */
	private void runGetStoreTask() {
		// Unlike the list request, this shows the dialog without first checking whether it is
		// showing. updateUserShopInfo clears getStoreTask after the reply, which allows the next
		// call.
		if (getStoreTask == null) {
			LoadingDialog.showProgressDialog(getActivity(), handler);
			getStoreTask = new GetStoreTask(handler, getActivity());
			getStoreTask.execute();
		} else {
			mPullGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * 获取商家等级
	 */
	private void runGetStoreLevelTask(){
		// Sends shopId as its only parameter, so it must run after setHeaderData has read the id.
		if ( getStoreLevel == null) {
			LoadingDialog.showProgressDialog(getActivity(),handler);
			String[] par={String.valueOf(shopId)};
			getStoreLevel = new GetStoreLevelTask(handler, getActivity());
			getStoreLevel.execute(par);
		} else { 
			mPullGridView.onRefreshComplete();
			LoadingDialog.dismissProgressDialog(); 
		}
	}

	/**
	 * 根据最新商品排序
	 */
	private void getAddtimeList() {
		// Used for the first load: sort 6 with the current sequence, which is 0 unless the popup
		// changed it.
		sort = 6; // 最近时间排序
		pageIndex = 1;
		runGetStoreProductListTask("0");
	}
	
	@Override
	protected boolean handleHttpResult(JSONObject jo, boolean datatag,
			boolean showtag) {
		// Returns true when ResultCode is "1000" and either datatag is false or Data is neither
		// the text null nor 6 characters or fewer. For example, Data "[]" has length 2 and fails
		// while datatag is true. Otherwise, if showtag is set, the server Message is toasted. Any
		// exception, such as a missing key, gives false.
		boolean result = false;
		try {
			if (jo.getString("ResultCode").equals("1000")
					&& ((!(jo.getString("Data").equalsIgnoreCase("null"))
						&& jo.getString("Data").length() > 6) || !datatag)) {
				result = true;
			} else {
				if (showtag)
					Toast.makeText(getActivity(), jo.getString("Message"), 0).show();
			}
		} catch (Exception e) {
		}
		return result;
	}

	// Tasks post here on the main thread, and msg.obj carries the reply text, which is parsed into
	// jo before the dispatch.
	Handler handler = new Handler() {
		private final String TAG = GetStoreProductListTask.class.getName();

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				JSONObject jo = null;
				// An empty reply leaves jo null. Branches that read it then throw, and the catch
				// at the end stops the tasks.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					jo = new JSONObject(msg.obj.toString());
				}
				// Message codes come from the tasks: 2291 is the product list, 15 the store info,
				// 2284 the store level and 40 a finished delete. 0 and 155 stop every task. Only
				// 171 and 40 reach the code after the switch.
				switch (msg.what) {
				case 171:
					break;
				case 0:
				case 155:
					stopAllTask();
					return;
				case 40:
					// 删除商品
					mAdapter2.remove(position);
					mPullGridView.onRefreshComplete();
					if (mDeleteAsyncTask!=null) {
						mDeleteAsyncTask.cancel(true);
						mDeleteAsyncTask = null;
					}
					break;
				case 2291:
					// 获取商铺列表
					onJsonProcessing(jo);
					return;
				case 15:
					updateUserShopInfo(jo);
					return;
				case 2284:
					String shopLevel = jo.getString("Data");
					// Data must be all digits. Values 1, 2 and 3 put the copper, silver or gold
					// icon above the matching badge, and any other number puts the copper icon on
					// copper. Non-numeric Data changes nothing.
					if (!TextUtils.isEmpty(shopLevel) && TextUtils.isDigitsOnly(shopLevel)) {
						Log.e("shopLevel", "shopLevel===  " + shopLevel);
						switch (Integer.parseInt(shopLevel)) {
						case 1:
							copper.setCompoundDrawablesWithIntrinsicBounds(null, mContext
									.getResources().getDrawable(R.drawable.ic_level_copper),null, null);
							break;
						case 2:
							silver.setCompoundDrawablesWithIntrinsicBounds(null, mContext
									.getResources().getDrawable(R.drawable.ic_level_silver),null, null);
							break;
						case 3:
							kim.setCompoundDrawablesWithIntrinsicBounds(null, mContext
									.getResources().getDrawable(R.drawable.ic_level_gold),null, null);
							break;
						default:
							copper.setCompoundDrawablesWithIntrinsicBounds(null, mContext
									.getResources().getDrawable(R.drawable.ic_level_copper),null, null);
							break;
						}
					}
					return;
				default:
					return;
				}
				mPullGridView.onRefreshComplete();
				if (mDeleteAsyncTask!=null) {
					mDeleteAsyncTask.cancel(true);
					mDeleteAsyncTask = null;
				}
			} catch (Exception e) {
				// Any failure, including a null msg.obj or an unparsable reply, stops the list and
				// delete tasks.
				stopAllTask();
			}
		}
		
		/**
		 * 小店信息
		 * @param jo
		 */
		private void updateUserShopInfo(JSONObject jo){
			// Only ResultCode "1000" updates the header. In every case the finally block dismisses
			// the dialog and clears getStoreTask, so the next store request can start.
			JSONObject data = null;
			try {
				if (jo.getString("ResultCode").equals("1000")) {
					data = jo.getJSONObject("Data");
					setHeaderData(data);
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(getActivity(), "数据解析异常");
				e.printStackTrace();
			}finally{
				LoadingDialog.dismissProgressDialog();
				if ( getStoreTask != null) {
					getStoreTask.cancel(true);
					getStoreTask = null;
				}
			}
		}
		
		/**
		 * 停止所有任务
		 */
		private void stopAllTask() {
			// Stops only the list and delete tasks; the store and level task fields are left as
			// they are.
			LoadingDialog.dismissProgressDialog();
			mPullGridView.onRefreshComplete();
			if (getStoreProductListTask != null) {
				getStoreProductListTask.cancel(true);
				getStoreProductListTask = null;
			}
			if (mDeleteAsyncTask!=null) {
				mDeleteAsyncTask.cancel(true);
				mDeleteAsyncTask = null;
			}
		}
		
		/**
		 * 获取商铺列表数据
		 * @param jo
		 */
		private void onJsonProcessing(JSONObject jo) {
			Log.e("JSONObject", "onJsonProcessing：    " + jo);
			try {
				// On success, each row of Data is appended to mJsonArray and the whole accumulated
				// array goes to the adapter, with the footer hidden. An empty page restores
				// pageIndex, toasts the message and shows the footer. For example, pulling up from
				// page 2 to 3 with no rows sets pageIndex back to 2, so the next pull-up asks for
				// page 3 again.
				String code = jo.getString("ResultCode");
				String msg = jo.getString("Message");
				if (TextUtils.equals(code, "1000")) {
					if (mJsonArray == null) {
						mJsonArray = new JSONArray();
					}
					JSONArray jsonArray = jo.getJSONArray("Data");
					int JSONArraySize = jsonArray.length();
					Log.e(TAG, "=======JSONArraySize：" + JSONArraySize);
					if (JSONArraySize>0) {
						Log.e(TAG, "=======JSONArraySize大于 false=====   " + JSONArraySize);
						for (int i = 0; i < JSONArraySize; i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							mJsonArray.put(item);
						}
						mAdapter2.addJsonArray(mJsonArray);
						addFooter(false);
					}else {
						Log.e(TAG, "=======JSONArraySize小于----true=====   " + JSONArraySize);
						// 没有更多商品
						pageIndex = temporaryIndex;
						UiUtils.ToastMessage(getActivity(), msg);
						addFooter(true);
					}
					return;
				}
				// A result code other than "1000" also restores the page and shows the server
				// message.
				pageIndex = temporaryIndex;
				LoadingDialog.dismissProgressDialog();
				mPullGridView.onRefreshComplete();
				UiUtils.ToastMessage(getActivity(), msg);
				return;
			} catch (JSONException e) {
				// Data that is not an array ends up here. The footer is shown only when the error
				// names Data, Data parses as an object whose text is empty, and pageIndex is 1
				// after the restore.
				pageIndex = temporaryIndex;
				LoadingDialog.dismissProgressDialog();
				mPullGridView.onRefreshComplete();
				try {
					String message = e.getMessage();
					JSONObject j = jo.getJSONObject("Data");
					if (message.contains("Data") && TextUtils.equals(j.toString(), "") && pageIndex==1) {
						addFooter(true);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("JSONException", "数据解析错误" + e.getMessage());
				return;
			}finally {
				// This runs on every path, so getStoreProductListTask is cleared after each list
				// reply and the next request can start.
				LoadingDialog.dismissProgressDialog();
				mPullGridView.onRefreshComplete();
				if (getStoreProductListTask != null) {
					getStoreProductListTask.cancel(true);
					getStoreProductListTask = null;
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Item buttons carry a JSON tag with a position. It is read before the id switch, so
			// both the share and remove branches act on that item.
			itemTag = new JSONObject(v.getTag().toString());
			 position = itemTag.getInt("position");
		} catch (JSONException e) {
			UiUtils.ToastMessage(getActivity(), "数据解析错误");
			e.printStackTrace();
		}
		switch (v.getId()) {
		// 分享商品
		case R.id.iv_share:
			onShareHot(itemTag);
			break;
		case R.id.iv_shangjia:
			// Removal runs only after the confirm button; it uses position as it stands when the
			// button is pressed.
			new AlertDialog.Builder(getActivity())
			.setMessage("确定要从我的店铺移除该商品吗？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDelete(position);
				}
			})
			.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击具体商品分享
	 */
	private void onShareHot(JSONObject object) {
		try {
			// Shares one product. The title joins the cached store name, a fixed string and
			// productName, the image comes from productImage_300_300 and the link from previewUrl.
			// A missing key throws, and nothing is shared.
			String productImage = object.getString("productImage_300_300");
			ShareDialogOnClickListener l = new ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			
			String url = object.getString("previewUrl");
			String title =
					SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName")
					+ mContext.getString(R.string.myshop_goods_share_title)
					+ object.getString("productName");
			OnekeyShare oks = setShareParam(title, "",
					productImage,url, l,true,"","","","","");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onDelete(int position) {
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		try {
			// Reads the product id from mJsonArray at the adapter position and sends it to the
			// delete task; the handler's delete branch then removes the row. If the lookup fails,
			// the dialog closes and nothing is sent.
			String id = mJsonArray.getJSONObject(position).getString("id");
			String [] params = { id };
			mDeleteAsyncTask = new DeleteProductAsyncTask(getActivity(),
					handler);
			mDeleteAsyncTask.execute(params);
		} catch (Exception e) {
			LoadingDialog.dismissProgressDialog();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// Restarts from page 1 like a first load, keeping the old page in temporaryIndex, and also
		// refreshes the store info. The header is redrawn at once from the cache and again when
		// the store reply arrives.
		mJsonArray = new JSONArray();
		temporaryIndex = pageIndex;
		pageIndex = 1;
		runGetStoreProductListTask("0");
		runGetStoreTask();
		setHeaderData(getSavedStoreInfo());
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// temporaryIndex keeps the current page, so an empty or failed reply can step back to it.
		temporaryIndex = pageIndex;
		//加载下一页
		pageIndex ++;
		runGetStoreProductListTask("0");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid position 0 is the header and is ignored. Product rows start at 1, so grid position
		// 3 opens adapter item 2, and its id is passed as the "id" extra.
		if (position > 0) {
			position = position - 1;
			JSONObject object = (JSONObject) mAdapter2.getItem(position);
			Intent detailIntent = new Intent(getActivity(),ActGoodsDetail.class);
			try {
				detailIntent.putExtra("id", object.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getActivity().startActivity(detailIntent);
			getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}
	}
}
