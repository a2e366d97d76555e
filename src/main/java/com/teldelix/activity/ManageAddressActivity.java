/*
 * Shows the user's delivery addresses in a pull-to-refresh list, and lets them edit an address,
 * add a new one or delete one. The list comes from a JSON string passed in the launching intent
 * under "address", or else from GetAddressListTask. The tasks started here run on a shared
 * two-thread pool and report back through addressHandler, which replaces addressJsonArray and
 * refreshes the adapter. Each task field also acts as a busy flag: while it is non-null, no second
 * task of that kind starts, until the handler or stopAllTask sets it back to null.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.CancelBookTask;
import com.teldelix.task.GetAddressListTask;
import com.teldelix.task.SettingDefaultBookTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.FontUtil;
import com.teldelix.util.VpAux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddressActivity extends BaseActivity {
	private static final int REFRESH_STEP=10;
	private PullToRefreshListView ll_pullview=null;
	private AddressListAdapter adapter=null;
	private ListView actualListView=null;
	/**
	 * Starts as an empty array, so getCount returns 0 before any data arrives instead of failing
	 * on null.
	 */
	private JSONArray addressJsonArray=new JSONArray();
	private GetAddressListTask getAddressListTask=null;
	private SettingDefaultBookTask settingDefaultBookTask=null; 
	private CancelBookTask cancelBookTask=null;
	/**
	 * Holds the last scroll state that scrollListener reported.
	 */
	private int viewStatus = 0;
	/**
	 * A single pool shared by every task started here; after onDestroy calls shutdownNow, no task
	 * can be submitted to it.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/**
	 * A value of -1 lets each row's own "isdefult" field decide whether it shows the default
	 * badge; a value of 0 or more shows the badge on that position only.
	 */
	private int defaultPos=-1;
	private static final int RESULT_ADD_BOOK=1;
	private int stopIndex=REFRESH_STEP;
	private TextView tv_top_title=null;
	/**
	 * Set only after a successful delete, and passed to the caller as an "isDelete" extra when the
	 * screen is left.
	 */
	private Boolean isDelete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_address);
		// Must be set before initView and initValue, because fonts, inflation and tasks all use
		// mContext.
		mContext = this;
		initView();
		// Runs after initView because it calls the adapter and may start a task whose handler uses
		// ll_pullview.
		initValue();
	}


	@SuppressWarnings("deprecation")
	private void initView() {
		setToolBar(getString(R.string.manage_addreee));
		findViewById(R.id.add_address).setOnClickListener(this);
		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont((Button)findViewById(R.id.add_address), mContext, "fonts/zhunyuan.ttf");
		
		ll_pullview=(PullToRefreshListView)findViewById(R.id.pull_address);
		adapter=new AddressListAdapter();
		
		// Pull-down and pull-up run the same full reload; neither of them loads a further page.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// Clearing the field lifts the busy guard in runGetAddressListTask, so
							// a pull always starts a new request even if one is still running.
							getAddressListTask=null;
							runGetAddressListTask();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							getAddressListTask=null;
							runGetAddressListTask();
						} catch (Exception ex) {
							// Stops the pull-up indicator if starting the task throws; otherwise
							// it would keep spinning.
							ll_pullview.onRefreshComplete();
							ex.printStackTrace();
						}
					}
				});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		// Any change in scroll state ends a refresh animation that is still running.
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}
	
	private void initValue(){
		try{
			// If the caller supplied the data, its "Data" array is shown directly and no request
			// is made; otherwise the list is fetched.
			String strJson=getIntent().getStringExtra("address");
			if(strJson!=null){
				JSONObject data=new JSONObject(strJson);
				addressJsonArray=data.getJSONArray("Data");
				adapter.notifyDataSetChanged();
			}else{
				runGetAddressListTask();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	private void runCancelBookTask(String consignee_id) {
		// The dialog is shown even when a delete is already running; the null check below only
		// stops a second task from starting.
		LoadingDialog.showProgressDialog(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String[] par = { consignee_id, };
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * Replaces the whole list with the response's "Data" array. An empty array still clears the
	 * list and also shows a toast. If "Data" is missing, the previous list stays.
	 */
	private void getAddressList(JSONObject jsonObject){
		try {
			addressJsonArray=jsonObject.getJSONArray("Data");
			if(addressJsonArray.length()<=0){
				Toast.makeText(mContext, getString(R.string.no_data_gainBook),Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed after the try, so the pull indicator stops on success and on parse failure alike.
		ll_pullview.onRefreshComplete();
	}

	private void runGetAddressListTask() {
		// While a request is running, further calls do nothing, and no dialog is shown either. The
		// handler clears the field when the request ends.
		if(getAddressListTask == null){
			LoadingDialog.showProgressDialog(mContext, addressHandler);
			getAddressListTask = new GetAddressListTask(mContext, addressHandler);
			String[] par = {""};
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}


	@Override
	protected void onDestroy() {
		// Tasks are cancelled and their fields cleared before the pool is shut down.
		stopAllTask();
		threadPool.shutdownNow();
		destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	private void stopAllTask() {
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (cancelBookTask != null) {
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		if (settingDefaultBookTask != null) {
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}
	
	/**
	 * Created on the main thread, so messages are handled on the UI thread. msg.obj is parsed as
	 * JSON for every code; obj text that is not valid JSON goes to the catch below.
	 */
	Handler addressHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {

				// address list loaded
				case 188:
					LoadingDialog.dismissProgressDialog();
					getAddressListTask=null;
					getAddressList(jsonObject);
					break;
				// address list failed
				case 189:
					LoadingDialog.dismissProgressDialog();
					getAddressListTask=null;
					ll_pullview.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
					break;
				// address deleted
				case 190:
					LoadingDialog.dismissProgressDialog();
					cancelBookTask = null;
					getAddressListTask=null;
					// Marks the screen's result as changed, then reloads so the deleted row
					// disappears.
					isDelete = true;
					runGetAddressListTask();
					Toast.makeText(mContext, getString(R.string.book_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
				// address delete failed
				case 191:
					LoadingDialog.dismissProgressDialog();
					cancelBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				// default address set
				case 196:
					LoadingDialog.dismissProgressDialog();
					settingDefaultBookTask = null;
					// Once the default address is set, the screen closes without reloading.
					finish();
					break;
				// setting default address failed
				case 197:
					LoadingDialog.dismissProgressDialog();
					settingDefaultBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT).show();
					break;
				// network timeout
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Clears every busy flag so the next pull or action can start a new task.
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
			}
		}
	};
	
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			ll_pullview.onRefreshComplete();
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Reads addressJsonArray on every call, so assigning a new array and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	private class AddressListAdapter extends BaseAdapter{
		private int count=0;

		@Override
		public int getCount() {
			count=addressJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position that is out of range.
			JSONObject jsonObject = null;
			try{
				jsonObject=addressJsonArray.getJSONObject(position);
			}catch(JSONException e){
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return addAddressView(position, convertView);
		}
		
		private View addAddressView(final int position, View convertView){
			ItemTag tag = null;
			AddressItemView itemView = null;
			// A recycled row is reused only if its tag marks it as an address row; otherwise a new
			// row is inflated and its views are cached in an ItemTag.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO)) {
				tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			} else {
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consignee_address, null);
				itemView.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) convertView.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				itemView.tv_choise_delete = (TextView) convertView.findViewById(R.id.tv_choise_delete);
				itemView.ll_choise_delete = (LinearLayout) convertView.findViewById(R.id.ll_choise_delete);
				
				FontManager.setFont(itemView.tv_name, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_phone, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_default_address, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_address, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_choise_delete, mContext, "fonts/zhunyuan.ttf");
				
				tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			}
			try{
				// A missing key throws JSONException partway through. The catch then
				// clears the row's click targets so an earlier row's listeners are not kept.
				JSONObject json=addressJsonArray.getJSONObject(position);
				String type=json.getString("isdefult");
				final String name=json.getString("receiveUserName");
				final String phone=json.getString("receiveUserTel");
				final String deliveryAddress=json.getString("deliveryAddress");
				final String strPro=json.getString("provice");
				final String strProCode=json.getString("provicecode");
				final String strCity=json.getString("city");
				final String strCityCode=json.getString("citycode");
				final String strCounty=json.getString("deliveryArea");
				final String strCountyCode=json.getString("deliveryAreacode");
				// The parts are joined with no separator, for example province "A", city "B",
				// county "C" and street "D" display as "ABCD".
				final String address=strPro+strCity+strCounty+deliveryAddress;
				final String strZip=json.getString("deliveryZip");
				
				final String payUsertel=json.getString("pay_usertel");
				final String payUsername=json.getString("pay_username");
				
				final String consigneeId=json.getString("consignee_id");
				// The same key is read twice: as text for the badge check and as an int passed to
				// the edit screen.
				final int isdefult=json.getInt("isdefult");
				// With defaultPos at -1, a row whose isdefult is "1" shows the badge; with
				// defaultPos at 2, only position 2 shows it, whatever the field says.
				if((type.equals("1")&&defaultPos==-1) || (defaultPos>=0&&defaultPos==position)){
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				}else{
					itemView.tv_default_address.setVisibility(View.GONE);
				}
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);
				final TextView tv_default_address = itemView.tv_default_address;
					// Tapping the delete area starts the delete at once with this row's
					// consignee_id; no confirmation step is shown.
					itemView.ll_choise_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							runCancelBookTask(consigneeId);
						}
					});
				// Opens AddAddressActivity with every field of this row and isEdit set to true;
				// its result is handled in onActivityResult.
				itemView.ll_address.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent addIntent=new Intent();
							addIntent.putExtra("page_from", "");
							addIntent.putExtra("consignee_id", consigneeId);
							addIntent.putExtra("receiveUserName", name);
							addIntent.putExtra("receiveUserTel", phone);
							addIntent.putExtra("provice", strPro);
							addIntent.putExtra("provicecode", strProCode);
							addIntent.putExtra("city", strCity);
							addIntent.putExtra("citycode", strCityCode);
							addIntent.putExtra("deliveryArea", strCounty);
							addIntent.putExtra("deliveryAreacode",strCountyCode);
							addIntent.putExtra("deliveryAddress", deliveryAddress);
							addIntent.putExtra("deliveryZip", strZip);
							addIntent.putExtra("isEdit", true);
							addIntent.putExtra("pay_usertel", payUsertel);
							addIntent.putExtra("pay_username",payUsername);
							addIntent.putExtra("isdefult",isdefult);
							addIntent.setClass(mContext, AddAddressActivity.class);
							startActivityForResult(addIntent, RESULT_ADD_BOOK);
						}
					});
			}catch(JSONException e){
				e.printStackTrace();
				itemView.ll_choise_delete.setOnClickListener(null);
				itemView.ll_address.setOnClickListener(null);
			}
			return convertView;
		}
		
		/**
		 * Returns false for a null view or a view without a tag.
		 */
		private boolean isTypeCorrect(View view, int type) {

			boolean correct = false;

			if (view != null && view.getTag() != null) {
				ItemTag tag = (ItemTag) view.getTag();

				if (tag.type == type) {
					correct = true;
				}
			}

			return correct;
		}
	}
	
	/**
	 * Cached on each row view, so a recycled row can skip findViewById and font setup.
	 */
	private class ItemTag {
		public int type;
		public AddressItemView item;
	}

	private class ItemType {
		public static final int TYPE_ADDRESSINFO=1;
	}

	private class AddressItemView {
		LinearLayout ll_address;
		LinearLayout ll_choise_delete;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_default_address;
		TextView tv_address;
		TextView tv_choise_delete;
	}

	@Override
	public void onBackPressed() {
		// The result is always RESULT_OK; the "isDelete" extra is added only after at least one
		// successful delete.
		Intent intent = new Intent();
		if (isDelete) {
			intent.putExtra("isDelete", true);
		}
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens the same edit screen as a row tap, but with every field empty, isEdit false and
		// isdefult 0.
		case R.id.add_address:
			Intent addIntent=new Intent();
			addIntent.putExtra("page_from", "");
			addIntent.setClass(mContext, AddAddressActivity.class);
				addIntent.putExtra("consignee_id", "");
				addIntent.putExtra("receiveUserName", "");
				addIntent.putExtra("receiveUserTel", "");
				addIntent.putExtra("provice","");
				addIntent.putExtra("provicecode","");
				addIntent.putExtra("city", "");
				addIntent.putExtra("citycode", "");
				addIntent.putExtra("deliveryArea", "");
				addIntent.putExtra("deliveryAreacode","");
				addIntent.putExtra("deliveryAddress", "");
				addIntent.putExtra("deliveryZip", "");
				addIntent.putExtra("isEdit", false);
				
				addIntent.putExtra("pay_usertel", "");
				addIntent.putExtra("pay_username","");
				addIntent.putExtra("isdefult",0);
			startActivityForResult(addIntent, RESULT_ADD_BOOK);
			break;
		case R.id.back_btn:
			// Returns the same result as the system back press.
			Intent intent = new Intent();
			if (isDelete) {
				intent.putExtra("isDelete", true);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case RESULT_ADD_BOOK:
			// Reloads only when the add or edit screen reports RESULT_OK; a cancel keeps the
			// current list.
			if(resultCode==RESULT_OK){
				runGetAddressListTask();
			}
			break;
		default:
			break;
		}
	}
	
}
