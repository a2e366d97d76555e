/*
 * Shows the user's shop page: store name and logo, buy and sell buttons, and a grid of six menu
 * entries that open other screens. reflashValue fills the page. It builds the menu list once and
 * reads the store name and logo from the "myshop" JSON in shared preferences, caching them in
 * fields. It runs on view creation when the fragment is already visible, and whenever the pager
 * makes the fragment visible after its views exist. When the fragment becomes hidden after being
 * visible, destroyValue releases the background, header and menu icon drawables and asks for a
 * garbage collection. Menu clicks are routed by comparing the item's title with string resources.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.adapter.MenuGridAdapter;
import com.teldelix.bean.Menus;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.image.CustomShapeImageView;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我 的 店
 */
@SuppressLint("NewApi")
public class MyInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public String TAG = MyInfoFragment.class.getName();
    
    private TextView mUserName;
    
    private CustomShapeImageView mHeaderImage;
    
    private Button mBuyBtn;
    
    private Button mSellBtn;
    
    private GridView mMenuGrid;
    
    private RelativeLayout rl_info;
    
    private MenuGridAdapter mAdapter;
    
    private List<Menus> mItems;
    
    /**
     * Cached after the first successful read of "myshop"; both stay null until that JSON parses
     * and contains both keys.
     */
    String logo = null;
    String name = null;
    
    /**
     * Set once the fragment has been visible, so destroyValue runs only on a visible-to-hidden
     * change and not on an initial hidden hint.
     */
    private boolean TAG_VISIBLE;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        mContext = getActivity();
        initView(view);
        // Covers a visibility hint given before the views existed, when setUserVisibleHint skipped
        // reflashValue because rl_info was still null.
        if (getUserVisibleHint()) {
        	reflashValue();
        }
        return view;
    }
    
    /**
     * Viewpager调用方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	if (isVisibleToUser) {
    		TAG_VISIBLE = true;
    		// rl_info is null before onCreateView, so refreshing is left to the check there.
    		if (rl_info != null) {
    			reflashValue();
    		}
    	} else {
    		if (TAG_VISIBLE) {
    			TAG_VISIBLE = false;
    			destroyValue();
    		}
    	}
    	
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    private void initView(View view) {
    	
    	mHeaderImage = (CustomShapeImageView)view.findViewById(R.id.user_header);
    	mUserName = (TextView)view.findViewById(R.id.user_name);
    	mBuyBtn = (Button)view.findViewById(R.id.btn_buy);
    	mSellBtn = (Button)view.findViewById(R.id.btn_sell);
    	mMenuGrid = (GridView)view.findViewById(R.id.gv_menu);
    	rl_info = (RelativeLayout)view.findViewById(R.id.rl_info);
        TypefaceHelper.getInstance().setTypeface(mUserName, TypefaceHelper.FONT_NORMAL);
        TypefaceHelper.getInstance().setTypeface(mBuyBtn, TypefaceHelper.FONT_NORMAL);
        TypefaceHelper.getInstance().setTypeface(mSellBtn, TypefaceHelper.FONT_NORMAL);
        mBuyBtn.setOnClickListener(this);
        mSellBtn.setOnClickListener(this);
        mMenuGrid.setOnItemClickListener(this);
        
        // The adapter holds this same list instance, which reflashValue fills later.
        mItems = new ArrayList<Menus>();
        mAdapter = new MenuGridAdapter(getActivity(), mItems);
        mMenuGrid.setAdapter(mAdapter);

    }
    
    public void clearCache() {
    }
    
    /**
     * 重新加载操作
     */
    private void reflashValue() {
    	
    	// setBackground exists only from API 16; the white background is re-applied on every
    	// refresh, after destroyValue may have released it.
    	if (Build.VERSION.SDK_INT < 16) {
			rl_info.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
		} else {
			rl_info.setBackground(mContext.getResources().getDrawable(R.color.white));
		}
    	
    	// The menu is built only while the list is empty, so repeated refreshes do not add the six
    	// entries again.
    	if (mItems == null || mItems.size() <= 0) {
    		// drawables and titles are parallel arrays paired by index; for example, index 1 pairs
    		// wodetuangou with the groupon string. size comes from drawables, so titles must be at
    		// least as long.
    		int[] drawables = {R.drawable.oval, R.drawable.wodetuangou, R.drawable.bangdingyinhangka,
        			R.drawable.wodediliweizhi, R.drawable.wodegouwuka, R.drawable.wodexiaoliang};
        	CharSequence[] titles = {getString(R.string.logistics),getString(R.string.groupon),getString(R.string.card),getString(R.string.grade),getString(R.string.shopping),getString(R.string.sale)};

        	int size = drawables.length;
        	for (int i = 0; i < size; i++) {
        		Menus menus = new Menus();
        		menus.setImgResources(drawables[i]);
        		menus.setTitle(titles[i]);
        		mItems.add(menus);
        	}
    	}
    	mAdapter.notifyDataSetChanged();
    	
    	try {
    		// Preferences are read only while either cached value is missing; once both are set,
    		// later refreshes reuse them even if the stored JSON changes.
    		if(name == null || logo == null){
    			// Unparsable JSON or a missing "storeLogo" or "storeName" throws JSONException; it
    			// is swallowed, so the name and header image are left as they were.
    			JSONObject object = new JSONObject(SharedPreferencesUtil.getInstance(mContext.getApplicationContext())
    					.getStringValue("myshop"));
    			logo = object.getString("storeLogo");
    			name = object.getString("storeName");
    		}
			// An empty or null name falls back to the no_user_name string.
			mUserName.setText(TextUtils.isEmpty(name) ? getString(R.string.no_user_name) : name);
			BaseActivity.mImageLoader.displayImage(logo, mHeaderImage);
		} catch (JSONException e) {
			
		}
    }
    
    /**
     * 销毁View中加载对象
     */
    private void destroyValue() {
    	try {
	    	// The whole release is in one try, so the first failure stops the remaining steps,
	    	// though the finally block still runs.
	    	destroyView(rl_info);
	    	destroyView(mHeaderImage);
	    	
	    	// 获取GridView中元素，销毁TextView中加载的图片资源
	    	TextView tv = null;
	    	for (int i = 0; i < mMenuGrid.getChildCount(); i++) {
	    		// Each grid cell is expected to hold a TextView with id title, whose top compound
	    		// drawable (index 1 of left, top, right, bottom) is the menu icon.
	    		tv = (TextView) mMenuGrid.getChildAt(i).findViewById(R.id.title);
	    		Drawable d = tv.getCompoundDrawables()[1];
	    		if (d != null) {
	    			d.setCallback(null);
	    			// Removes all four compound drawables, not only the top one.
	    			tv.setCompoundDrawables(null, null, null, null);
	    		}
	    		tv.destroyDrawingCache();
	    	}
	    	getResources().flushLayoutCache();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// Runs in finally, so a collection is requested even after a failed release; System.gc
    		// is only a hint to the runtime.
    		System.gc();
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			turnToActivity(ActMyBuy.class);
			break;
		case R.id.btn_sell:
			turnToActivity(ActMySell.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Menus menus = (Menus)mAdapter.getItem(position);
		CharSequence title = menus.getTitle();
		// Titles come from the same string resources used in reflashValue, so each menu entry
		// matches exactly one branch.
		if (TextUtils.equals(title, getActivity().getString(R.string.logistics))) {
			turnToActivity(ActLogistics.class);
		}else if (TextUtils.equals(title, getActivity().getString(R.string.groupon))) {
			turnToActivity(GroupBuyActivity.class);
		} else if (TextUtils.equals(title, getActivity().getString(R.string.card))) {
			turnToActivity(AddBankNumActivity.class);
		} else if (TextUtils.equals(title, getActivity().getString(R.string.grade))) {
			// This entry starts its screen with startActivity directly rather than through
			// turnToActivity.
			getActivity().startActivity(new Intent(getActivity(),ManageAddressActivity.class));
		} else if (TextUtils.equals(title, getActivity().getString(R.string.shopping))) {
			turnToActivity(CardActivity.class);
		} else if (TextUtils.equals(title, getActivity().getString(R.string.sale))) {
			
			SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(getActivity());
			try {
				// A missing or unparsable "sales_json" value throws JSONException, which is
				// printed, and no screen opens.
				JSONObject SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
				if(SALES_JSON != null){
				    // Despite its name, ordernum carries the rate text returned by
				    // getSalesOrderForNew.
				    String ordernum = getSalesOrderForNew(SALES_JSON);
		            Intent intentSale = new Intent(getActivity(), SaleActivity.class);
		            intentSale.putExtra("sales_json", SALES_JSON.toString());
		            intentSale.putExtra("ordernum", ordernum);
		            startActivity(intentSale);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
	}
	
    // 根据json赋值销量排行
    private String getSalesOrderForNew(JSONObject SALES_JSON) {
        // Returns "0.0" when "myorderrate" is absent. Otherwise it keeps the text before the first
        // '%', trimmed: "12.5 %" gives substring "12.5 ", then "12.5"; "3.0" with no '%' gives
        // "3.0".
        String myrate = "0.0";
        try {
            String strMyRate = SALES_JSON.getString("myorderrate");
            Log.i("devuser", "strMyRate=" + strMyRate);
            // Only the first '%' matters; anything after it is dropped, so "5%x" gives "5".
            if(strMyRate.contains("%")){
                int posi = strMyRate.indexOf("%");
                myrate = strMyRate.substring(0, posi).trim();
            } else {
                myrate = strMyRate.trim();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myrate;
    }

}
