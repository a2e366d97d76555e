/*
 * Shows the user's shop: a header with name, logo and background image read from the JSON saved
 * under the "myshop" preference, six shortcut buttons that open other activities, and four sales
 * figures fetched by GetMySalesInfoTask. The task posts its result to the fragment's Handler,
 * which fills the sales labels or shows an error toast and clears the task reference. The header
 * is redrawn on resume only when the "NeedRefreshShop" preference is raised, and the flag is
 * cleared right after, so each raise causes one redraw.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetMySalesInfoTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ShopFragment extends BaseFragment{
	
	private TextView tv_TodaySales;
	private TextView tv_TodaySalesAmount;
	private TextView tv_TotalSales;
	private TextView tv_TotalSalesAmount;
	private GetMySalesInfoTask getMySalesInfoTask = null;
	private TextView tv_shopname;
	private ImageView shop_back_img;
	private CustomShapeImageView logo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		// mContext has to be set before initView and initValue, since reading the saved shop info
		// and starting the sales task both use it.
		mContext=getActivity();
		initView(view);
		initValue();
		TypefaceHelper.getInstance().setTypeface(getActivity(), R.layout.fragment_shop, container, TypefaceHelper.FONT_NORMAL);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(SharedPreferencesUtil.getInstance(mContext).getBooleanValue("NeedRefreshShop")){// 需要刷新小店
			setHeaderData(getSavedStoreInfo());
			SharedPreferencesUtil.getInstance(mContext).putBooleanValue("NeedRefreshShop", false);
		}
	}

	private void initView(View v) {
		v.findViewById(R.id.shop_manager).setOnClickListener(this);
		v.findViewById(R.id.profit).setOnClickListener(this);
		v.findViewById(R.id.order).setOnClickListener(this);
		v.findViewById(R.id.clients).setOnClickListener(this);
		v.findViewById(R.id.distribution).setOnClickListener(this);
		v.findViewById(R.id.statistics).setOnClickListener(this);
		tv_TodaySales = (TextView)v.findViewById(R.id.tv_TodaySales);
		tv_TodaySalesAmount = (TextView)v.findViewById(R.id.tv_TodaySalesAmount);
		tv_TotalSales = (TextView)v.findViewById(R.id.tv_TotalSales);
		tv_TotalSalesAmount = (TextView)v.findViewById(R.id.tv_TotalSalesAmount);
		logo=(CustomShapeImageView)v.findViewById(R.id.user_store_logo);
	    tv_shopname=(TextView)v.findViewById(R.id.tv_shopname);
	    shop_back_img=(ImageView)v.findViewById(R.id.shop_back_img);
		setToolBar(v, "我的店铺");
	}

	private void initValue() {
		setHeaderData(getSavedStoreInfo());
		runGetMySalesInfoTask();
	}

	@SuppressWarnings("static-access")
	private void setHeaderData(JSONObject json) {
		// getSavedStoreInfo returns null when the saved text does not parse, leaving the header as
		// the layout drew it.
		if (json == null) {
			return;
		}
		try {
			// All three keys are read before any view changes, so a missing key throws and leaves
			// the whole header unchanged.
			String defaultStoreBgImg=json.getString("defaultStoreBgImg");
			String shopLogo=json.getString("storeLogo");
			tv_shopname.setText(json.getString("storeName"));
			DisplayImageOptions optionLogo=UILApplication.setOptions2(R.drawable.jys_logo);
			DisplayImageOptions optionBg=UILApplication.setOptions2(R.drawable.shop_bg);
			ImageLoader imageLoader=ImageLoader.getInstance();
			imageLoader.displayImage(shopLogo, logo, optionLogo);
			imageLoader.displayImage(defaultStoreBgImg, shop_back_img, optionBg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONObject getSavedStoreInfo() {
		JSONObject object=null;
		// If the stored text is not valid JSON, the exception is only logged and null is returned.
		String myshopInfo=SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try {
			 object=new JSONObject(myshopInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public void onClick(View v) {
		// The base class sees every click first; ids outside these six fall to default and do
		// nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shop_manager:
			turnToActivity(ShopActivity.class);
			break;
		case R.id.profit:
			turnToActivity(ActProfit.class);
			break;
		case R.id.order:
			turnToActivity(ActMyBuy.class);
			break;
		case R.id.clients:
			turnToActivity(CustomerActivity.class);
			break;
		case R.id.distribution:
			turnToActivity(ActDistributors.class);
			break;
		case R.id.statistics:
			turnToActivity(SaleActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			refreshValue();
		} else {
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void refreshValue() {

	}

	private void destroyValue() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running sales request when the fragment is destroyed.
		stopAllTask();
	}
	/** 结束所有异步任务 */
	private void stopAllTask() {
		if (getMySalesInfoTask != null) {
			getMySalesInfoTask.cancel(true);
			getMySalesInfoTask = null;
		}
	}
	/** 获取小店销售信息任务 */
	private void runGetMySalesInfoTask() {
		// The null check allows one request at a time; each reply code the handler acts on clears
		// the reference, which lets a later call start a new task.
		if (getMySalesInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getMySalesInfoTask = new GetMySalesInfoTask(mContext, handler);
			// A typed null array is passed, so execute receives null as its whole varargs
			// parameter rather than an array holding one null.
			String[] p = null;
			getMySalesInfoTask.execute(p);
		}
	}


	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The reply is parsed once before the switch. A message without obj leaves jsonObject
			// null, and text that fails to parse skips the switch, so no case runs for that
			// message.
			JSONObject jsonObject = null;
			try {
				if(msg.obj!=null){
					jsonObject = new JSONObject(msg.obj.toString());
				}
			switch (msg.what) {
			case 2292:
				LoadingDialog.dismissProgressDialog();
				// The task has already delivered its result, so the reference is only dropped, not
				// cancelled.
				getMySalesInfoTask = null;
				setProductInfo(jsonObject);
				break;

			case 2293:
				LoadingDialog.dismissProgressDialog();
				stopAllTask();
				Toast.makeText(mContext, "获取店长销售信息失败。", Toast.LENGTH_SHORT).show();
				break;

			case 0:
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
						.show();
				stopAllTask();
				break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		private void setProductInfo(JSONObject jsonObject) {
			try {
				// Each label wraps the raw value in its caption and unit; TodaySales "3" shows as
				// 今日销售：3笔. A missing key stops at that label and leaves the later ones as they
				// were.
				tv_TodaySales.setText("今日销售："+jsonObject.getString("TodaySales")+"笔");
				tv_TodaySalesAmount.setText("今日销售额："+jsonObject.getString("TodaySalesAmount")+"元");
				tv_TotalSales.setText("累计销售："+jsonObject.getString("TotalSales")+"笔");
				tv_TotalSalesAmount.setText("累计销售额："+jsonObject.getString("TotalSalesAmount")+"元");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** Raised where my goods change (goods detail, product library); nothing in the tab reads it yet. */
	static boolean needRefreshMyGoods;

	public static void setNeedRefreshMyGoods() {
		needRefreshMyGoods = true;
	}

	/** Raised where the shop itself changes (its logo, a message); onResume reads it. */
	public static void setNeedRefreshMyShop() {
		// Kept in shared preferences, so a raise made while no ShopFragment exists is still seen
		// by a later instance.
		SharedPreferencesUtil.getInstance(null).putBooleanValue("NeedRefreshShop", true);
	}
}
