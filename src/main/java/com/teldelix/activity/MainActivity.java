/*
 * Hosts three tab fragments (shop, Umakr, user) in a MyViewPager switched by a bottom RadioGroup.
 * At start-up it also initialises ShareSDK, registers the device with JPush using ids from
 * SharedPreferencesUtil, and starts the daily update check. All three fragments are added once,
 * hidden, in initView; TabPagerAdapter then only shows or hides them, so paging never recreates
 * them. The fragment fields are shared by the adapter and onCheckedChanged, and both depend on
 * initView having created them. StatService is told about every resume and pause.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.MyViewPager;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UpdateOperation;
import com.teldelix.util.ZteUtil;

import java.util.LinkedHashSet;
import java.util.Set;

@SuppressLint({"NewApi","ResourceAsColor","ResourceAsColor","ResourceAsColor","ResourceAsColor","ResourceAsColor","ResourceAsColor", "HandlerLeak" })
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	private TabPagerAdapter mTabPagerAdapter = null;
	private MyViewPager mViewPager = null;
	private FragmentTransaction fragmentTransaction;
	private ShopFragment mShopFragment;
	private UserFragment mUserFragment;
	private UmakrFragment mUmakrFragment;
	
	private RadioGroup mBottomGroup;
	private static final String TAG = "MainActivity";
	
	public static final int MODIFY_PHONE_REQUEST = 1; //修改手机号请求
	
	// for push message
	public static NotificationManager messageNotificatioManager = null;
	public static NotificationManager messageNewNotificatioManager = null;
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.jiayis.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initJPush, which reads preferences and calls JPush through
		// it.
		mContext = MainActivity.this;
		
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.layout_main, TypefaceHelper.FONT_NORMAL));
		
		mViewPager = (MyViewPager)findViewById(R.id.vPages);
		mBottomGroup = (RadioGroup)findViewById(R.id.bottom_group);
		ShareSDK.initSDK(this);
		// initView needs mViewPager and mBottomGroup to be looked up first.
		initView();
		
		initJPush();
		checkUpdateEveryday();
	}
	
	private void initJPush() {
		SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
		String jpushid = sharedPreferencesHelper.getStringValue("jpushid");
		String jpushGroupId = sharedPreferencesHelper.getStringValue("jpushGroupId");
		// Both stored ids are required; if either is null or empty the device is not registered
		// with JPush at all.
		if( TextUtils.isEmpty(jpushid) || TextUtils.isEmpty(jpushGroupId) ) {
			Log.e(TAG, "jpushid is empty, error");
			return;
		}
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
	    // The alias is jpushid and the tags are both ids. The LinkedHashSet keeps insertion order
	    // and collapses them into a single tag when the two ids are equal.
	    Set<String> tagSet = new LinkedHashSet<String>();
	    tagSet.add(String.valueOf(jpushid));
	    tagSet.add(String.valueOf(jpushGroupId));
	    JPushInterface.setAliasAndTags(mContext.getApplicationContext(), String.valueOf(jpushid), tagSet, mAliasCallback);
	}

	/**
	 * 检查更新
	 */
	private void checkUpdateEveryday() {
		UpdateOperation Update = new UpdateOperation(this);
		Update.checkUpdateOnceADay();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back never closes this screen directly; only the exit dialog
		// decides.
		LoginStatusUtil.showExitDialog(this);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	};
	
	private void initView() {
		mBottomGroup.setOnCheckedChangeListener(this);
		mTabPagerAdapter = new TabPagerAdapter();
		mViewPager.setAdapter(mTabPagerAdapter);
		
		fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		mShopFragment = new ShopFragment();
		mUmakrFragment = new UmakrFragment();
		mUserFragment = new UserFragment();
		// Fragments the system restored are dropped, so only the ones added below are shown.
		removeRestoredFragments(getSupportFragmentManager(), fragmentTransaction, "Shop", "Umakr", "User");
		fragmentTransaction.add(R.id.vPages, mShopFragment, "Shop");
		fragmentTransaction.add(R.id.vPages, mUmakrFragment, "Umakr");
		fragmentTransaction.add(R.id.vPages, mUserFragment, "User");
		// Each fragment starts hidden; TabPagerAdapter.instantiateItem shows the ones the pager
		// needs.
		fragmentTransaction.hide(mShopFragment);
		fragmentTransaction.hide(mUmakrFragment);
		fragmentTransaction.hide(mUserFragment);
		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		StatService.onPause(this);
	}
	
	//for push message
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Maximum priority puts this receiver ahead of lower-priority receivers when the action is
		// sent as an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	// Pages are the fragments themselves, not inflated views. instantiateItem and destroyItem only
	// record show and hide calls in one pending transaction, and finishUpdate commits it and runs
	// it at once rather than leaving it queued. Nothing is ever removed, so each fragment keeps
	// its state across paging.
	private class TabPagerAdapter extends PagerAdapter {
		private FragmentTransaction mCurTransaction = null;
		private final FragmentManager mFragmentManager;
		
		public TabPagerAdapter(){
			mFragmentManager = getSupportFragmentManager();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.hide((Fragment)object);
		}
		@Override
		public void finishUpdate(View container) {
			// A null transaction means no item changed during this update, so nothing is
			// committed.
			if (mCurTransaction != null) {
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}
		@Override
		public int getCount() {
			// Fixed at three; getFragment maps only positions 0, 1 and 2.
			return 3;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			
			Fragment msf = getFragment(position);
			mCurTransaction.show(msf);
			return msf;
		}
		
		private Fragment getFragment(int position){
			BaseFragment f;
			if (position == 0){
				f = (BaseFragment) mShopFragment;
			} else if(position == 1){
				f = (BaseFragment) mUmakrFragment;
			} else if (position == 2){
				f = (BaseFragment) mUserFragment;
			} else{
				// Any other position throws, for example with the message "position: 3".
				throw new IllegalArgumentException("position: " + position);
			}
			return f;
		}
		
		@Override
		public boolean isViewFromObject(View container, Object object) {
			// A page matches an object only when that fragment's root view is the very view passed
			// in.
			return ((Fragment)object).getView() == container;
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Exactly one fragment gets a true visibility hint before the pager moves to its page:
		// shop 0, Umakr 1, user 2. An unknown id only jumps to page 0 and leaves the hints as they
		// were.
		switch(checkedId){
		case R.id.umakr_radio:
			mUmakrFragment.setUserVisibleHint(true);
			mShopFragment.setUserVisibleHint(false);
			mUserFragment.setUserVisibleHint(false);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.shop_radio:
			mUmakrFragment.setUserVisibleHint(false);
			mShopFragment.setUserVisibleHint(true);
			mUserFragment.setUserVisibleHint(false);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.user_radio:
			mUmakrFragment.setUserVisibleHint(false);
			mShopFragment.setUserVisibleHint(false);
			mUserFragment.setUserVisibleHint(true);
			//更新用户信息
			mUserFragment.initValue();
			mViewPager.setCurrentItem(2);
			break;
		default:
			mViewPager.setCurrentItem(0);
			break;
		}
	}

	//Alias 短设备标识，Tag 更长与更人性化的类目标识。 为了方便维护上的分类。
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // Code 0 is only logged as success; any code other than 0 or 6002 is logged with its
            // value.
            switch (code) {
            case 0:
                logs = "jpush Set tag and alias success";
                Log.i(TAG, logs);
                break;
            case 6002:
                logs = "jpush Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                // 有网络时立即重新设置 Tag
                if (ZteUtil.isConnected(mContext.getApplicationContext())) {
                	// The retry sends a null alias together with the tags handed back to this
                	// callback.
                	JPushInterface.setAliasAndTags(mContext.getApplicationContext(), null, tags);
                } else {
                	logs = "jpush No network";
                	Log.i(TAG, logs);
                }
                break;
            default:
                logs = "jpush Failed with errorCode = " + code;
                Log.i(TAG, logs);
            }
        }
    };
	
	public class MessageReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only intents with MESSAGE_RECEIVED_ACTION are handled. The extras line is appended
	        // only when ZteUtil.isEmpty reports content, so message "hi" with no extras gives
	        // "message : hi\n".
	        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	            String messge = intent.getStringExtra(KEY_MESSAGE);
	            String extras = intent.getStringExtra(KEY_EXTRAS);
	            StringBuilder showMsg = new StringBuilder();
	            showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
	            if (!ZteUtil.isEmpty(extras)) {
	            	showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
	            }
	        }
	    }
	}
}
