/*
 * Shows the user's shopping cart as a list where they can select rows, change quantities, delete
 * selected rows and go on to order confirmation. Network work runs as tasks on a two-thread pool,
 * and each task reports back to cartHandler with a message code. A successful list load is parsed
 * by getGainCartListSuccess into main, gift and sale collections. doMarkPrice then derives a total
 * for each row, and changeTotalPrice turns the ticked rows into the price text, the delete id list
 * and the order payload. Row and select-all checkboxes write into markCheckStatue, and a
 * successful delete, clear or quantity change reloads the list through initValue.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.dialog.GoodNumerDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.ClearShopCartByProductIdTask;
import com.teldelix.task.ClearShopCartTask;
import com.teldelix.task.GainCartListTask;
import com.teldelix.task.ModifyProductNumTask;
import com.teldelix.task.SetProductNumTask;
import com.teldelix.util.DownloadImageFile;
import com.teldelix.util.FontManager;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen. The inherited click handling serves the top bar buttons, while the bottom bar and
 * the list rows use their own listeners.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ShoppingCart extends BaseActivity {
	/** 购物车商品积分 */
	private int mIntetralGain = 0;
	
	// The pull gesture is disabled in initView, so the onRefreshComplete calls elsewhere only
	// reset the widget's state.
	private PullToRefreshListView ll_pullview = null;
	private CartListAdapter adapter = null;
	private ListView actualListView = null;
	// Every item of the last loaded cart list, of every type, in server order. The adapter's gift
	// lookups scan this array rather than the grouped maps.
	private JSONArray shoppingCartJsonArray = new JSONArray();
	// Only the type "1" items, which are the list rows. Their currentPrice already has fav_profit
	// added by getGainCartListSuccess.
	private JSONArray mainShoppingJsonArray = new JSONArray();
	// Type "2" items grouped by their parentid, which is the id of the main row they belong to.
	// They go into the order payload but add nothing to the price.
	private HashMap<String, JSONArray> giveShoppingHm = new HashMap<String, JSONArray>();
	// Type "3" items grouped by parentid. Their price times quantity is added to the parent row's
	// total by getProducePrice.
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();

	// Each task field is non-null while a request of that kind is running. Its run method starts
	// no second one until cartHandler or stopAllTask sets the field back to null.
	private GainCartListTask getGainCartListTask = null;
	private ModifyProductNumTask modifyProductNumTask = null;
	private ClearShopCartByProductIdTask clearShopCartByProductIdTask = null;
	private SetProductNumTask setProductNumTask = null;
	private ClearShopCartTask clearShopCartTask = null;

	// With two worker threads, at most two of the tasks execute at the same time; the pool is shut
	// down in onDestroy.
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private TextView tv_top_title = null;	
	// Row holders in creation order. They are only added while fewer than the row count exist, and
	// setPriceVisible walks them when edit mode changes.
	private ArrayList<ProductItemView> lstItemView = null;
	// Checked state keyed by main-item id. Ids missing from the map fall back to chChoiseChecked
	// in setMarkCheckedState.
	private HashMap<String,Boolean> markCheckStatue = new HashMap<String,Boolean>();
	// Row total keyed by main-item id, written by doMarkPrice. A checked id counts toward the
	// price only if it has an entry here.
	private HashMap<String,Double> markPrice = new HashMap<String,Double>();	
	private Button btn_pay_del = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_free_shipping = null;	
	private boolean isEdit = false;
	// Last state of the select-all box, used as the default for rows that have no entry in
	// markCheckStatue.
	private boolean chChoiseChecked = true;
	private Button tv_right_title = null;
	// Rebuilt by changeTotalPrice: each checked main item followed by its gift and sale items. It
	// is sent as the "data" extra to ActConfirmOrder.
	private JSONArray checkedCartArray = null;	
	// When true, the next successful list load ticks select-all. It is set on creation and after a
	// delete, and cleared after every load.
	private boolean isLoadData = true;
	// Checked ids joined with a trailing comma, for example "12,15,", rebuilt on every
	// changeTotalPrice call.
	private String delProId = "";
	private LinearLayout ll_null_product = null;
	private TextView tv_null_info = null;
	// Set while a single row's uncheck clears the select-all box, so that box's listener does not
	// push false onto every row.
	private boolean isAllNotChecked = false;

	// Request code for the goods detail screen; onActivityResult reloads the cart when that screen
	// returns RESULT_OK with data.
	private static final int RESULT_ADD_CART = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cart);

		mContext = this;

		// Must exist before any getView call, because the adapter appends row holders to it.
		lstItemView = new ArrayList<ProductItemView>();
		isLoadData = true;
		// initView creates the adapter before initValue starts the load. The reply arrives through
		// cartHandler on the main thread only after onCreate returns, so initBottom has set
		// chChoise and tvPrice by then.
		initView();
		initValue();
		initBottom();
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.title_txt);
		tv_top_title.setText(getString(R.string.shoppingcart));
		FontManager.setFont(tv_top_title,mContext, "fonts/zhunyuan.ttf");
		tv_right_title = (Button) findViewById(R.id.action_btn);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setText(getString(R.string.cart_edit));
		tv_right_title.setOnClickListener(this);
		ll_null_product = (LinearLayout) findViewById(R.id.ll_null_product);
		tv_null_info = (TextView) findViewById(R.id.tv_null_info);
		FontManager.setFont(tv_null_info,mContext, "fonts/xiyuan.ttf");
		
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_shopping_cart);
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);

		actualListView = ll_pullview.getRefreshableView();
		adapter = new CartListAdapter();
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void initBottom() {
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.VISIBLE);
		btn_pay_del = (Button) findViewById(R.id.btn_pay_bill);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		FontManager.setFont(chChoise,mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tvPrice,mContext, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_free_shipping,mContext, "fonts/xiyuan.ttf");
		// Select-all writes its state to every main-item id, redraws the rows from the map and
		// recomputes the total. It does nothing while a row listener has set isAllNotChecked.
		chChoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!isAllNotChecked){
					chChoiseChecked = isChecked;
					allCheckMardCheckedState(isChecked);
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();
					changeTotalPrice();
				}
			}
		});
		btn_pay_del.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// In edit mode the bottom button deletes the checked rows; otherwise it opens
				// order confirmation for them.
				if(isEdit){
					//点击删除
					if(delProId.length()>0){
						// Drops the trailing comma, so "12,15," becomes "12,15" before it is sent
						// as one parameter.
						delProId = delProId.substring(0,delProId.length()-1);
						runClearShopCartByProductIdTask(delProId);
					}else{
						Toast.makeText(mContext, getString(R.string.please_choise_pro), Toast.LENGTH_SHORT).show();
					}
					// Cleared in both branches. The reload after a successful delete calls
					// changeTotalPrice, which rebuilds it from the new selection.
					delProId = "";
				}else{
					//前往支付
					if(checkedCartArray.length()<=0){
						if(mainShoppingJsonArray.length()<=0){
							Toast.makeText(mContext, getString(R.string.please_add_cart), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, getString(R.string.check_pay_goods), Toast.LENGTH_SHORT).show();
						}
					}else{
						Intent intent = new Intent(mContext, ActConfirmOrder.class);
						intent.putExtra("data", checkedCartArray.toString());
						intent.putExtra("isBuy", false);
						// The integral sum covers every item of the loaded list, whether or not it
						// is ticked.
						intent.putExtra("IntetralGain", mIntetralGain);
						mContext.startActivity(intent);
					}
				}
			}
		});			
	}

	// Parses msg.obj as JSON before switching on the code. Any exception, including a missing key
	// in a reply, shows the timeout toast and cancels every running task.
	Handler cartHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:// 网络超时
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();				
					break;
				case 180:// 获取购物车列表成功
					LoadingDialog.dismissProgressDialog();
					// Nulling the field re-enables runGetGainCartListTask for the next load.
					getGainCartListTask = null;
					if(jsonObject.getString("Data") != null) {
						getGainCartListSuccess(jsonObject,false);
					}
					break;
				case 181://获取购物车列表失败
					LoadingDialog.dismissProgressDialog();
					getGainCartListTask = null;
					break;
				case 186://修改购物车成功
					LoadingDialog.dismissProgressDialog();
					modifyProductNumTask = null;
					// The modify reply carries the whole cart under Data, so it is parsed directly
					// instead of triggering another load, and its Message is shown.
					getGainCartListSuccess(jsonObject,true);
					break;
				case 187://修改购物车失败
					LoadingDialog.dismissProgressDialog();
					modifyProductNumTask = null;
					UiUtils.ToastMessage(ShoppingCart.this, jsonObject.getString("Message"));
					break;
				case 200://删除购物车成功
					LoadingDialog.dismissProgressDialog();
					clearShopCartByProductIdTask = null;
					getGainCartListTask = null;
					// After a delete, isLoadData and a fresh selection map make the reload tick
					// every remaining row again.
					isLoadData = true;
					chChoise.setChecked(false);
					markCheckStatue = new HashMap<String,Boolean>();
					initValue();
					Toast.makeText(mContext, getString(R.string.cart_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
				case 201://删除购物车失败
					LoadingDialog.dismissProgressDialog();
					clearShopCartByProductIdTask = null;
					Toast.makeText(mContext, getString(R.string.cart_delete_fail) , Toast.LENGTH_SHORT).show();
					break;
				case 202://清空购物车成功
					LoadingDialog.dismissProgressDialog();
					clearShopCartTask = null;
					// The list task field is also cleared so that initValue can start a new load
					// even if an earlier one never reported back.
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 203://清空购物车失败
					LoadingDialog.dismissProgressDialog();
					clearShopCartTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_fail), Toast.LENGTH_SHORT).show();
					break;
				case 204://设置商品数量成功
					LoadingDialog.dismissProgressDialog();
					setProductNumTask = null;
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 205://设置商品数量失败
					LoadingDialog.dismissProgressDialog();
					setProductNumTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_fail), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};
	
	// Rebuilds every cart collection from Data.CartList and recomputes the integral sum. It then
	// refreshes prices, the selection and the empty-cart placeholder. isChangeCount is true for
	// modify replies and additionally shows the server Message.
	private void getGainCartListSuccess(JSONObject jsonObject,boolean isChangeCount) {
		Log.e("wh","获取购物车 jsonObject："+jsonObject.toString());
		try {
			JSONObject ja = jsonObject.getJSONObject("Data");
			if (!TextUtils.isEmpty(ja.toString())) {
				if(isChangeCount){
					UiUtils.ToastMessage(ShoppingCart.this, jsonObject.getString("Message"));
				}
				Double temp_total = 0.0;
				shoppingCartJsonArray = new JSONArray();
				mainShoppingJsonArray = new JSONArray();
				giveShoppingHm = new HashMap<String, JSONArray>();
				saleShoppingHm = new HashMap<String, JSONArray>();
				// Reset before the loop, because the integral sum is rebuilt from the whole list
				// on every load.
				mIntetralGain = 0;
				int j = 0;
				JSONArray temp = ja.getJSONArray("CartList");
				for(int i=0;i<temp.length();i++){
					JSONObject jsonItem = temp.getJSONObject(i);
					String goodsNum = jsonItem.getString("goodsnum"); // 商品的数量
					String integral = jsonItem.getString("Integral"); // 商品的积分值
					// An item adds goodsnum times Integral only when both are non-empty digit
					// strings. For example "3" and "20" add 60, while "" or "2.5" are skipped with
					// a log line.
					if(TextUtils.isEmpty(integral) || TextUtils.isEmpty(goodsNum) || !TextUtils.isDigitsOnly(integral) || !TextUtils.isDigitsOnly(goodsNum)) {
						Log.e("JSONObject", "===========商品数量或积分值不为1-9的纯数字，无法计算。===========");
					}else {
						int intetral = Integer.parseInt(goodsNum)*Integer.parseInt(integral);
						mIntetralGain+=intetral;
						Log.e("JSONObject", "===========商品积分值： " + intetral + " ===========");
						Log.e("JSONObject", "===========计算商品总积分值： " + mIntetralGain + " ===========");
					}
					shoppingCartJsonArray.put(jsonItem);
					// The type field routes each item: "1" becomes a row, "2" a gift and "3" a
					// sale item keyed by its parentid. Any other type stays only in
					// shoppingCartJsonArray.
					if (jsonItem.getString("type").equals("1")) {
						// A row's shown price is currentPrice plus fav_profit, formatted to two
						// decimals. For example "10.5" and "2" give "12.50".
						Double price = Double.parseDouble(jsonItem.getString("currentPrice"))+ Double.parseDouble(jsonItem.getString("fav_profit"));
						jsonItem.remove("currentPrice");
						jsonItem.put("currentPrice",new DecimalFormat("########0.00").format(price));
						// j counts rows only, so main rows stay densely indexed from 0 even when
						// gift or sale items lie between them.
						mainShoppingJsonArray.put(j, jsonItem);
						j++;
					} else if (jsonItem.getString("type").equals("2")) {
						// The first item for a parentid creates its array, and later items append
						// to it.
						if (giveShoppingHm.containsKey(jsonItem.getString("parentid"))) {
							JSONArray giveJsonArray = giveShoppingHm.get(jsonItem.getString("parentid"));
							giveJsonArray.put(giveJsonArray.length(),temp.getJSONObject(i));
							giveShoppingHm.put(jsonItem.getString("parentid"),giveJsonArray);
						} else {
							JSONArray giveJsonArray = new JSONArray();
							giveJsonArray.put(giveJsonArray.length(),temp.getJSONObject(i));
							giveShoppingHm.put(jsonItem.getString("parentid"),giveJsonArray);
						}
					} else if (jsonItem.getString("type").equals("3")) {
						if (saleShoppingHm.containsKey(jsonItem.getString("parentid"))) {
							JSONArray saleJsonArray = saleShoppingHm.get(jsonItem.getString("parentid"));
							saleJsonArray.put(saleJsonArray.length(),temp.getJSONObject(i));
							saleShoppingHm.put(jsonItem.getString("parentid"),saleJsonArray);
						} else {
							JSONArray saleJsonArray = new JSONArray();
							saleJsonArray.put(saleJsonArray.length(),temp.getJSONObject(i));
							saleShoppingHm.put(jsonItem.getString("parentid"),saleJsonArray);
						}
					}
				}
				Double total = temp_total + Double.valueOf(ja.getString("totalPrice"));
				adapter.notifyDataSetChanged();
				// On first load and after a delete, ticking select-all fires its listener, which
				// marks every row as checked.
				if(isLoadData){
					chChoise.setChecked(true);
				}
			}else{
				UiUtils.ToastMessage(ShoppingCart.this, "购物车暂无商品");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			mainShoppingJsonArray = new JSONArray();
			adapter.notifyDataSetChanged();
			chChoise.setChecked(false);
		}
		isLoadData = false;
		// doMarkPrice must run before changeTotalPrice, because the total reads the per-row sums
		// from markPrice.
		doMarkPrice();
		changeTotalPrice();
		ll_pullview.onRefreshComplete();
		
		// The empty-cart placeholder depends only on the number of main rows, not on gift or sale
		// items.
		if(mainShoppingJsonArray.length()<=0){
			ll_null_product.setVisibility(View.VISIBLE);
		}else{
			ll_null_product.setVisibility(View.GONE);
		}
	}

	// 值初始化
	private void initValue() {
		runGetGainCartListTask();
	}

	// The progress dialog is shown even when a request of this kind is already running and no new
	// one starts. cartHandler dismisses it on the reply.
	private void runModifyPrpductNumTask(String productId,String type,String skuid) {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (modifyProductNumTask == null) {
			modifyProductNumTask = new ModifyProductNumTask(mContext, cartHandler);
			// The parameters are passed in the order product id, change type and SKU id.
			String[] par = {productId,type,skuid};
			modifyProductNumTask.executeOnExecutor(threadPool,par);
		}
	}
	
	private void runGetGainCartListTask() {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (getGainCartListTask == null) {
			getGainCartListTask = new GainCartListTask(mContext,cartHandler);
			// The list task is given a single empty-string parameter.
			String[] par = { "" };
			getGainCartListTask.executeOnExecutor(threadPool, par);
		}
	}
	
	private void runSetPrpductNumTask(String productId,String num,String skuid) {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (setProductNumTask == null) {
			setProductNumTask = new SetProductNumTask(mContext, cartHandler);
			String[] par = {productId,num,skuid};
			setProductNumTask.executeOnExecutor(threadPool,par);
		}
	}
	
	private void runClearShopCartByProductIdTask(String productId) {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (clearShopCartByProductIdTask == null) {
			clearShopCartByProductIdTask = new ClearShopCartByProductIdTask(mContext,cartHandler);
			String[] par = { productId };
			clearShopCartByProductIdTask.executeOnExecutor(threadPool, par);
		}
	}
	
	// For the main row with this id, appends the row and then its gift and sale items to
	// checkedCartArray. checkedCartArray must already exist, which changeTotalPrice ensures before
	// calling this.
	private void getCheckedProductJson(String id){
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				String idtmp = jsoncartArray.getJSONObject(i).getString("id");
				if(idtmp.equals(id)){
					checkedCartArray.put(jsoncartArray.getJSONObject(i));
					getCheckedGiveProductJson(id);	
					getCheckedSaleProductJson(id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Appends the gift items grouped under this parent id. The parentid comparison matches how the
	// map was keyed.
	private void getCheckedGiveProductJson(String id){
		if(giveShoppingHm.containsKey(id)){
			JSONArray jsoncartArray = giveShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if(parentid.equals(id)){
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Appends the sale items under this parent id in the same way, so they travel with the parent
	// in the order payload.
	private void getCheckedSaleProductJson(String id){
		if(saleShoppingHm.containsKey(id)){
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if(parentid.equals(id)){
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Tag value that identifies a recycled row view as a product row.
	private class ItemType {
		public static final int TYPE_PRODUCT_TYPE = 2; // 商品类型
	}

	// Stored as the view tag, pairing the row type with its view holder so recycled views skip
	// findViewById.
	private class ItemTag {
		int type;
		ProductItemView item;
	}

	/** 商品样式 */
	private class ProductItemView {
		CheckBox cbSelect;
		CheckBox cb_select_shop;
		ImageView ivGoodInfo;
		TextView tvGoodInfo;
		TextView tvGoodPackage;
		TextView tvGoodSizeTextView;
		TextView tvGoodColorTextView;
		TextView tvGoodPriceTextView;
		TextView tvGoodAmountTextView;
		TextView tvGoodGiftTextView;
		TextView tv_good_shop;
		LinearLayout llDynamicInfoLayout;
		ImageButton ib_minus;
		ImageButton ib_add;
		EditText et_num;
		TextView tvGiftTextView;
	}

	// Adapter over mainShoppingJsonArray. It reads the activity's selection and edit state on each
	// bind, and its listeners write back into that state.
	private class CartListAdapter extends BaseAdapter {

		private int count = 0;
		ProductItemView itemView = null;

		@Override
		public int getCount() {
			// Caches the row count, which addProductView uses to stop adding holders to
			// lstItemView.
			count = mainShoppingJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mainShoppingJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return addProductView(position, convertView);
		}

		/** 商品内容布局 */
		private View addProductView(final int position, View convertView) {

			// A recycled view is reused only if its tag marks it as a product row; otherwise a new
			// row is inflated and its holder is stored in the tag.
			if (convertView == null
					|| !isTypeCorrect(convertView,
							ItemType.TYPE_PRODUCT_TYPE)) {
				itemView = new ProductItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cart_good, null);
				itemView.cbSelect = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				itemView.ivGoodInfo = (ImageView) convertView
						.findViewById(R.id.iv_good_info);
				itemView.tvGoodInfo = (TextView) convertView
						.findViewById(R.id.tv_good_info);
				itemView.tvGoodSizeTextView = (TextView) convertView
						.findViewById(R.id.tv_good_size);
				itemView.tvGoodColorTextView = (TextView) convertView
						.findViewById(R.id.tv_good_color);
				itemView.tvGoodPriceTextView = (TextView) convertView
						.findViewById(R.id.tv_good_prices);
				itemView.tvGoodAmountTextView = (TextView) convertView
						.findViewById(R.id.tv_good_amount);
				itemView.tvGoodGiftTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift_text);
				itemView.tv_good_shop = (TextView) convertView
						.findViewById(R.id.tv_good_shop);
				itemView.cb_select_shop = (CheckBox) convertView
						.findViewById(R.id.cb_select_shop);
				itemView.tvGoodPackage = (TextView) convertView
						.findViewById(R.id.tv_good_package);
				itemView.llDynamicInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_dynamic_info);
				itemView.ib_minus = (ImageButton) convertView.findViewById(R.id.ib_minus);
				itemView.ib_add = (ImageButton) convertView.findViewById(R.id.ib_add);
				itemView.et_num = (EditText) convertView.findViewById(R.id.et_num);
				// Not focusable, so a tap opens the quantity dialog instead of the keyboard.
				itemView.et_num.setFocusable(false);
				itemView.tvGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				FontManager.setFont(itemView.tvGiftTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.et_num,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodSizeTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodColorTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodPriceTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodAmountTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodGiftTextView,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodInfo,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tvGoodPackage,mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_good_shop,mContext, "fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_TYPE;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			try {
				JSONObject json = mainShoppingJsonArray.getJSONObject(position);
				final String img_url = json.getString("img_url");// 图片
				final String zhaiyao = json.getString("title");// 标题
				final String currentPrice = json.getString("currentPrice");// 现价
				final String goodsNum = json.getString("goodsnum");// 商品数量
				final String productId = json.getString("goodsid");// 商品ID
				final String id = json.getString("id");// 唯一ID
				final String skuiId = json.getString("skuid");// SKU ID

				final String unit_id = json.getString("unit_id");// 尺寸ID
				String unit_basetitle = json.getString("unit_basetitle");// 尺寸头
				final String unit_title = json.getString("unit_title");// 尺寸
				final String color_id = json.getString("color_id");// 颜色ID
				final String color_title = json.getString("color_title");// 颜色
				String color_basetitle = json.getString("color_basetitle");// 颜色头
				final String package_id = json.getString("package_id"); // 包装ID
				final String package_title = json.getString("package_title"); // 包装
				String package_basetitle = json.getString("package_basetitle"); // 包装头
				final String storename = json.getString("storeName");// 商家名称

				// The quantity controls in llDynamicInfoLayout are shown only in edit mode;
				// setPriceVisible toggles rows that already exist.
				if(isEdit){
					itemView.llDynamicInfoLayout.setVisibility(View.VISIBLE);
				}else{
					itemView.llDynamicInfoLayout.setVisibility(View.GONE);
				}
				itemView.tv_good_shop.setText(storename);
				// The red prefix covers only the gift label; the titles of every item whose
				// parentid matches this row follow it.
				if (haveGift(json)) {
					SpannableStringBuilder giftString = new SpannableStringBuilder(getString(R.string.ConfirmOrderActivity_have_gift));
					giftString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),0,getString(R.string.ConfirmOrderActivity_have_gift).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					giftString.append(getGiftFromList(json.getString("id")));
					itemView.tvGoodGiftTextView.setText(giftString);
					itemView.tvGoodGiftTextView.setVisibility(View.VISIBLE);
				} else {
					itemView.tvGoodGiftTextView.setVisibility(View.GONE);
				}
				// Tags the image view with its URL before loading, which the image loader can use
				// to match recycled views.
				itemView.ivGoodInfo.setTag(img_url);
				DownloadImageFile df = new DownloadImageFile(640, 320);
				df.setRoundedTag(false);
				df.reflash_tag = true;
				df.storelogo_tag = true;
				df.loadimage(itemView.ivGoodInfo, img_url, null,true);
				itemView.ivGoodInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openActGoodsDetail(productId);
					}
				});
				itemView.tvGoodInfo.setText(zhaiyao);
				itemView.et_num.setText(goodsNum);
				// A size id of "0" hides the line. Otherwise a non-empty base title gets a colon
				// appended before being rendered black, with the value in red. Color and package
				// follow the same rule.
				if (unit_id.equals("0")) {
					itemView.tvGoodSizeTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle+ getString(R.string.good_colon);
					}
					itemView.tvGoodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle+ "</font> "+ "<font color=#ff0000>"
							+ unit_title + "</font>"));
				}
				if (color_id.equals("0")) {
					itemView.tvGoodColorTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodColorTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle+ getString(R.string.good_colon);
					}
					itemView.tvGoodColorTextView.setText(Html.fromHtml("<font color=#000000>" + color_basetitle+ "</font> "+ "<font color=#ff0000>"
							+ color_title + "</font>"));
				}

				// The package line is also hidden when the id is blank.
				if (package_id.equals("0")|| package_id.trim().length() <= 0) {
					itemView.tvGoodPackage.setVisibility(View.GONE);

				} else {
					itemView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle+ getString(R.string.good_colon);
					}
					itemView.tvGoodPackage
							.setText(Html.fromHtml("<font color=#000000>"
									+ package_basetitle + "</font> "
									+ "<font color=#ff0000>" + package_title
									+ "</font>"));
				}

				itemView.tvGoodPriceTextView.setText(Html
						.fromHtml("<font color=#000000>"
								+ getString(R.string.good_prices) + "</font> "
								+ "<font color=#ff0000>" + currentPrice
								+ "</font>"));
				itemView.tvGoodAmountTextView.setText(Html
						.fromHtml("<font color=#000000>"
								+ getString(R.string.good_amount) + "</font> "
								+ "<font color=#ff0000>" + goodsNum
								+ "</font>"));
				
				//判断是否为1，如果是的话，减按钮置灰
				if(goodsNum.equals("1")){
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
				}else{
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
				}
				
				/**
				 * 监听商家点击事件
				 */
				itemView.cb_select_shop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						// Unchecking a store sets the guard first, so clearing select-all does not
						// also clear every other row.
						if(isChecked == false){
							isAllNotChecked = true;
							chChoise.setChecked(false);
						}
						// Applies the state to every row whose storeName matches, then recomputes
						// the total and re-syncs select-all.
						inputMarkCheckedStateShop(storename,isChecked);
						changeTotalPrice();
						controlChoise();
						isAllNotChecked = false;
					}
				});
				
				/**
				 * 监听CheckBox点击事件
				 */
				itemView.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same guard applies when a single row is unchecked; controlChoise may
						// tick select-all again if every row ends up checked.
						if(isChecked == false){
							isAllNotChecked = true;
							chChoise.setChecked(false);
						}
						inputMarkCheckedState(id,isChecked);
						changeTotalPrice();
						controlChoise();
						isAllNotChecked = false;
					}
				});
				
				//添加减数量按钮
				itemView.ib_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击减按钮进行网络请求
						if(Integer.parseInt(goodsNum)>1){
							// Clearing the field first lets a new request start even while an
							// earlier one is still pending.
							modifyProductNumTask = null;
							runModifyPrpductNumTask(productId,"plus",skuiId);
						}
					}
				});
				
				//文本框数量改变的时候
				final ProductItemView rowView = itemView;
				itemView.et_num.addTextChangedListener(new TextWatcher(){
					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						//判断当前是否为1，如果是的话，减按钮置灰
						changeBtnMinusImage(rowView.et_num, rowView.ib_minus);
					}
					@Override
					public void afterTextChanged(Editable arg0) {
						//判断当前是否为1，如果是的话，减按钮置灰
						changeBtnMinusImage(rowView.et_num, rowView.ib_minus);
					}
				});

				//添加加数量按钮
				itemView.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击加按钮进行网络请求
						modifyProductNumTask = null;
						// Like the minus button, this bypasses the pending-task guard and sends
						// "add" as the change type.
						runModifyPrpductNumTask(productId,"add",skuiId);
					}
				});
				
				//根据购买数量进行赋值
				final Handler changeHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case 215:
							if(msg.obj != null && msg.obj.toString().length()>0 && !msg.obj.toString().equals(goodsNum)) {
								rowView.et_num.setText(msg.obj.toString());
								//拿到数值后然后再去进行网络请求
								runSetPrpductNumTask(productId,msg.obj.toString(),skuiId);
							}
							break;
						}
					}
				};
				
				//点击文本框弹出对话框
				itemView.et_num.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The dialog starts from the row's current quantity and posts its result
						// to changeHandler.
						GoodNumerDialog mDialog = new GoodNumerDialog(mContext,changeHandler,"100000",Integer.parseInt(goodsNum));
						mDialog.show();
					}
				});
				
				// The checkbox listener is attached before this call, so setting the state can
				// fire it with this row's id.
				boolean isMarked = setMarkCheckedState(id);
				itemView.cbSelect.setChecked(isMarked);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Holders are appended only until the list holds as many as the row count, so recycled
			// views add none beyond that.
			if( lstItemView.size() < count){
				lstItemView.add(itemView);
			}
			return convertView;
		}

		/**
		 * True when any item in the full cart list names this row's id as its parentid. Any JSON
		 * error yields false.
		 */
		private Boolean haveGift(JSONObject jsonObject) {
			Boolean haveGiftProfuct = false;
			try {
				for (int i = 0; i < shoppingCartJsonArray.length(); i++) {
					final String parentId = shoppingCartJsonArray.getJSONObject(i).getString("parentid");
					if (parentId
							.equals(jsonObject.getString("id"))) {
						haveGiftProfuct = true;
						break;
					}

				}
			} catch (Exception e) {
				haveGiftProfuct = false;
			}
			return haveGiftProfuct;
		}

		/**
		 * Joins the titles of every item with this parentid: the first is prefixed by a tab, each
		 * later one by a newline and five tabs. For example "A" and "B" give "\tA\n\t\t\t\t\tB".
		 * Any JSON error returns null.
		 */
		private String getGiftFromList(String parentId) {
			String title = "";
			try {
				int gNum = 0;
				for (int i = 0; i < shoppingCartJsonArray.length(); i++) {
					if (shoppingCartJsonArray.getJSONObject(i).getString(
							"parentid").equals(parentId)) {
						if (gNum == 0) {
							title += "\t"
									+ shoppingCartJsonArray.getJSONObject(i)
											.getString("title");
						} else {
							title += "\n\t\t\t\t\t"
									+ shoppingCartJsonArray.getJSONObject(i)
											.getString("title");
						}
						gNum++;
					}
				}

			} catch (Exception e) {
				title = null;
			}
			return title;
		}

		/**
		 * False for a null view, an untagged view or a tag of another type.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean ret = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					ret = true;
				}
			}
			return ret;
		}

	}

	// Stops the tasks and shuts down the pool so that no queued task starts after the screen is
	// gone.
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
		threadPool.shutdown();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	// Cancels every running task and clears its field, so the run methods can start fresh ones.
	private void stopAllTask() {
		if (getGainCartListTask != null) {
			getGainCartListTask.cancel(true);
			getGainCartListTask = null;
		}
		if (modifyProductNumTask != null) {
			modifyProductNumTask.cancel(true);
			modifyProductNumTask = null;
		}
		if (setProductNumTask != null) {
			setProductNumTask.cancel(true);
			setProductNumTask = null;
		}
		
		if (clearShopCartByProductIdTask != null) {
			clearShopCartByProductIdTask.cancel(true);
			clearShopCartByProductIdTask = null;
		}
		if (clearShopCartTask != null) {
			clearShopCartTask.cancel(true);
			clearShopCartTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finishWithAnim();
			break;
		case R.id.action_btn:
			// The current mode is read from the button's text: if it shows the leave-edit label,
			// edit mode ends; otherwise it begins.
			if(tv_right_title.getText().equals(getString(R.string.cart_edit_gone))){
				tv_right_title.setText(getString(R.string.cart_edit));
				isEdit = false;
				btn_pay_del.setText(getString(R.string.cart_commfit));
				FontManager.setFont(btn_pay_del,mContext, "fonts/xiyuan.ttf");
			}else{
				tv_right_title.setText(getString(R.string.cart_edit_gone));
				tv_right_title.setFocusable(true);
				tv_right_title.requestFocus();
				isEdit = true;
				btn_pay_del.setText(getString(R.string.choise_delete));
				// Entering edit mode unticks select-all, whose listener clears every row, so a
				// delete starts with nothing selected.
				chChoise.setChecked(false);
				FontManager.setFont(btn_pay_del,mContext, "fonts/xiyuan.ttf");
			}
			// Shows or hides the quantity controls on rows already created; rows bound later read
			// isEdit in getView.
			setPriceVisible(isEdit);
			break;
		default:
			break;
		}
	}

	private void openActGoodsDetail(String productId) {
		Intent intent = new Intent(mContext,ActGoodsDetail.class);
		intent.putExtra("id", productId);
		startActivityForResult(intent, RESULT_ADD_CART);
	}

	/** 为每个商品，计算价格值 */
	private void doMarkPrice(){
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				final String currentPrice = jsoncartArray.getJSONObject(i).getString("currentPrice");// 现价
				final String goodsNum = jsoncartArray.getJSONObject(i).getString("goodsnum");// 商品数量
				// The row total is price times quantity plus its sale items. For example 12.50 × 2
				// plus one sale item at 3.00 × 1 gives 28.0.
				double dPrice = Double.valueOf(currentPrice) * Double.valueOf(goodsNum);
				final String id = jsoncartArray.getJSONObject(i).getString("id");
				double salePrice = getProducePrice(id);
				dPrice = dPrice + salePrice;
				markPrice.put(id,dPrice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	// Sums price times quantity over the sale items stored under this id, and returns 0 when there
	// are none.
	private double getProducePrice(String productId){
		double dPrice = 0;		
		if(saleShoppingHm.containsKey(productId)){
			JSONArray jsoncartArray = saleShoppingHm.get(productId);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if(parentid.equals(productId)){
						final String currentPriceSale = jsoncartArray.getJSONObject(i).getString("currentPrice");// 现价
						final String goodsNumSale = jsoncartArray.getJSONObject(i).getString("goodsnum");// 商品数量						
						dPrice += Double.valueOf(currentPriceSale) * Double.valueOf(goodsNumSale);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dPrice;
	}
	
	// Writes the same state for every main-item id; a rebind then makes the checkboxes match.
	private void allCheckMardCheckedState(boolean isChecked){
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				final String id = jsoncartArray.getJSONObject(i).getString("id");
				inputMarkCheckedState(id,isChecked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Overwrites any earlier state for the key.
	private void inputMarkCheckedState(String key,boolean value){
		if(markCheckStatue.containsKey(key)){
			markCheckStatue.remove(key);
		}
		markCheckStatue.put(key,value);
	}
	
	// Sets the state of every row that belongs to the named store.
	private void inputMarkCheckedStateShop(String storename,boolean value){
		try {
			for (int i = 0; i < mainShoppingJsonArray.length(); i++) {
				JSONObject jo = mainShoppingJsonArray.getJSONObject(i);
				
				if(storename.equals(jo.getString("storeName"))){
					final String key = jo.getString("id");
					if(markCheckStatue.containsKey(key)){
						markCheckStatue.remove(key);
					}
					markCheckStatue.put(key, value);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Returns the stored state for the id, or the select-all state when the id has never been set.
	private boolean setMarkCheckedState(String key){
		if(markCheckStatue == null){
			return chChoiseChecked;
		}else if(markCheckStatue.containsKey(key)){
			return markCheckStatue.get(key);
		}else{
			return chChoiseChecked;
		}
	}
	
	private void setPriceVisible(boolean isVisible){
		for (int i = 0; i < lstItemView.size(); i++) {
			if(isVisible){
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.VISIBLE);
			}else{
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.GONE);
			}
		}
	}
	
	// Rebuilds the total, checkedCartArray and delProId from every checked id that has a price in
	// markPrice. The order of ids follows HashMap iteration.
	private void changeTotalPrice(){
		delProId = "";
		double dTotalPrice = 0;
		checkedCartArray = new JSONArray();
		for (Map.Entry<String, Boolean> entry : markCheckStatue.entrySet()) {
			String id = entry.getKey();
			Boolean isCheck = entry.getValue();			
			if(isCheck && markPrice.containsKey(id)){
				dTotalPrice += markPrice.get(id);
				getCheckedProductJson(id);	
				delProId += id+",";
			}
		}
		// The pattern "########.00" drops the leading zero, so 0.5 formats as ".50" and gets "0"
		// prepended to read "0.50", while 12.3 reads "12.30".
		DecimalFormat df = new DecimalFormat("########.00");
		if(dTotalPrice == 0.0){
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)+"0.00");
		}else if(dTotalPrice<1){
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)+"0"+df.format(dTotalPrice));
		}else{
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)+df.format(dTotalPrice));
		}
	}
	
	private void controlChoise(){
		// i counts entries, j the false ones and p the true ones. With an empty map both checks
		// match, so select-all is unticked and then ticked.
		int i = 0;
		int j = 0;
		int p = 0;
		Boolean[] arrKey = new Boolean[markCheckStatue.size()];
		for (Map.Entry<String, Boolean> entry : markCheckStatue.entrySet()) {
			i++;
			arrKey[j] = entry.getValue();
			if(arrKey[j]==false){
				j++;
			}else{
				p++;
			}
		}
		//所有商品都是false的时候（全部取消）
		if(i==j){
			chChoise.setChecked(false);
			isAllNotChecked = false;
		}
		
		//所有商品都是ture的时候（全选）
		if(i==p){
			chChoise.setChecked(true);
			isAllNotChecked = false;
		}
	}
	
	//根据数量改变减按钮背景
	private void changeBtnMinusImage(EditText et_num, ImageButton ib_minus){
		if(et_num.getText().toString().equals("1")){
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
		}else{
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
		}
	}

	// Reloads the cart when the detail screen opened from a row image returns RESULT_OK with data.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_CART:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					initValue();
				}
			}
			break;
		}
	}
	
}
