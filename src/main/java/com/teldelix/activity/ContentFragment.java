/*
 * Hosts a four-page tab screen. It inflates a layout holding a custom pager, a bottom radio group,
 * a title and a search bar. It then adds four child fragments to the pager's container in one
 * transaction, leaving only the first visible. The pager adapter reuses those same fragments,
 * showing and hiding them instead of creating pages. Choosing a radio button sets each fragment's
 * visible hint, switches the title or search bar and moves the pager. Alongside this, the class
 * sets a push alias and tags, listens for pushed-message broadcasts, starts a daily update check
 * and ties the stats and share SDKs to its lifecycle.
 */
package com.teldelix.activity;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.teldelix.R;
import com.teldelix.ui.widget.MyViewPager;
import com.teldelix.util.UpdateOperation;
import com.teldelix.util.ZteUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContentFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "MainActivity";
    public static final int MODIFY_PHONE_REQUEST = 1;
    private FragmentTransaction fragmentTransaction;
    private MyViewPager mViewPager = null;
    private TabPagerAdapter mTabPagerAdapter = null;
    private UmakrFragment mUmakrFragment;
    private CategoryFragment mCategoryFragment;
    private ShopFragment2 mShopFragment;
    private UserFragment mUserFragment;
    private RadioGroup mBottomGroup;
    private TextView tv_top_title;
    private TextView top_search_bar;
    public int storeId;
    private View currentView;

    // 极光推送
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.jiayis.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static NotificationManager messageNotificatioManager = null;
    public static NotificationManager messageNewNotificatioManager = null;
    private MessageReceiver mMessageReceiver;
    /**
     * Tags accumulate across calls to initJPush because nothing clears the set, and duplicates
     * collapse: initJPush(5) twice leaves {"5"}, while initJPush(5) then initJPush(7) leaves
     * {"5","7"}, both sent each time.
     */
    private Set<String> tagSet = new LinkedHashSet<String>();

    /**
     * Code 0 is success and 6002 is a timeout; every other code is only logged. The timeout retry
     * passes a null alias and no callback, so a retry that also times out is not retried again.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // Retry with the tags only when a network connection is available
                    if (ZteUtil.isConnected(getActivity())) {
                        JPushInterface.setAliasAndTags(getActivity(), null, tags);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i(TAG, logs);
                    break;
            }
        }
    };

    /**
     * currentView is assigned only in onCreateView, so calling this or getCurrentViewParams
     * earlier throws NullPointerException.
     */
    public void setCurrentViewPararms(FrameLayout.LayoutParams currentViewParams) {
        currentView.setLayoutParams(currentViewParams);

    }

    /**
     * The cast holds only when the view's layout params are FrameLayout.LayoutParams, as they are
     * when onCreateView was given a FrameLayout container.
     */
    public FrameLayout.LayoutParams getCurrentViewParams() {
        return (FrameLayout.LayoutParams) currentView.getLayoutParams();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // the container only supplies the layout params type.
        currentView = inflater.inflate(R.layout.fragment_slidingpane_content, container, false);
        mViewPager = (MyViewPager) currentView.findViewById(R.id.vPages);
        mBottomGroup = (RadioGroup) currentView.findViewById(R.id.bottom_group);
        tv_top_title = (TextView) currentView.findViewById(R.id.title_txt);
        top_search_bar = (TextView) currentView.findViewById(R.id.search_txt);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(getActivity());

        // initView must follow the findViewById calls above, since it uses mBottomGroup and
        // mViewPager.
        initView();
        getStroeID();
        checkUpdateEveryday();

        return currentView;
    }

    private void initView() {
        mBottomGroup.setOnCheckedChangeListener(this);
        mTabPagerAdapter = new TabPagerAdapter();
        mViewPager.setAdapter(mTabPagerAdapter);

        fragmentTransaction = this.getChildFragmentManager()
                .beginTransaction();
        mUmakrFragment = new UmakrFragment();
        mCategoryFragment =new CategoryFragment();
        mShopFragment = new ShopFragment2();
        mUserFragment = new UserFragment();
        // Fragments kept from before are dropped, so only the ones added below are shown.
        BaseActivity.removeRestoredFragments(getChildFragmentManager(), fragmentTransaction, "Umakr", "Category", "Shop", "User");
        // All four fragments use the pager's id as container, so their root views become the
        // pager's children, which isViewFromObject relies on; three are hidden at once so only the
        // first page shows at start.
        fragmentTransaction.add(R.id.vPages, mUmakrFragment, "Umakr");
        fragmentTransaction.add(R.id.vPages, mCategoryFragment, "Category");
        fragmentTransaction.add(R.id.vPages, mShopFragment, "Shop");
        fragmentTransaction.add(R.id.vPages, mUserFragment, "User");
        fragmentTransaction.hide(mCategoryFragment);
        fragmentTransaction.hide(mShopFragment);
        fragmentTransaction.hide(mUserFragment);
        // This commit goes through even if state was already saved, but then the change is not
        // kept in any saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void checkUpdateEveryday() {

        final UpdateOperation updateOperation = new UpdateOperation(
                getActivity());
        updateOperation.checkUpdateOnceADay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each StatService.onResume here is matched by StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose receiver was never registered, and nulling the
        // field stops a later path from unregistering it twice.
        if (mMessageReceiver != null) {
            getActivity().unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onDestroy();
        ShareSDK.stopSDK(getActivity());
    }

    // Intentionally does nothing.
    private void getStroeID() {
    }

    /**
     * Any earlier receiver is unregistered first so only one instance stays registered.
     * Unregistering one that is not registered would throw IllegalArgumentException.
     */
    public void registerMessageReceiver() {
        if (mMessageReceiver != null) {
            getActivity().unregisterReceiver(mMessageReceiver);
        }
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects order among receivers of ordered broadcasts for this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    public void initJPush(int storeId) {
        // Debug mode is turned on again on every call, before the alias and tags are sent.
        JPushInterface.setDebugMode(true);
        tagSet.add(String.valueOf(storeId));
        // The store id serves as both the alias and a tag
        JPushInterface.setAliasAndTags(getActivity(), String.valueOf(storeId),
                tagSet, mAliasCallback);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);

                // With message "hi" and empty extras the text is "message : hi\n"; non-empty
                // extras add a second line, and a null message appends "message : null".
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ZteUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    /**
     * destroyItem hides and instantiateItem shows the fixed fragments instead of removing and
     * adding them, so each keeps its view and state across page changes. Either method opens one
     * shared transaction lazily, and finishUpdate commits it once per pager update.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private FragmentTransaction mCurTransaction = null;
        private final FragmentManager mFragmentManager;

        public TabPagerAdapter() {
            mFragmentManager = getChildFragmentManager();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment) object);
        }

        @Override
        public void finishUpdate(View container) {

            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                // Running the hide and show now, rather than on a later pass of the main loop,
                // leaves the fragments' visibility updated before this pager update returns.
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of branches in getFragment, which covers positions 0
            // to 3.
            return 4;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            final Fragment fragment = getFragment(position);
            mCurTransaction.show(fragment);
            return fragment;
        }

        private Fragment getFragment(int position) {
            Log.i(TAG, "getFragment-position=" + position);

            final BaseFragment fragment;
            if (position == 0) {
                fragment = mUmakrFragment;
            } else if (position == 1) {
                fragment = mCategoryFragment;
            } else if (position == 2) {
                fragment = mShopFragment;
            } else if (position == 3) {
                fragment = mUserFragment;
            } else {
                // A position outside 0 to 3 fails fast.
                throw new IllegalArgumentException("position: " + position);
            }
            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object is a fragment returned by instantiateItem, so a page matches when that
            // fragment's root view is the pager child being checked.
            return ((Fragment) object).getView() == view;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each known button marks exactly one fragment as visible to the user, sets the header and
        // moves to its page. For example, category_radio hides the search bar, shows the
        // SortSaleActivity_title text and selects page 1. The default branch changes no hints and
        // only restores the search bar and page 0.
        switch (checkedId) {
            case R.id.umakr_radio:
                mUmakrFragment.setUserVisibleHint(true);
                mCategoryFragment.setUserVisibleHint(false);
                mShopFragment.setUserVisibleHint(false);
                mUserFragment.setUserVisibleHint(false);
                tv_top_title.setVisibility(View.GONE);
                top_search_bar.setVisibility(View.VISIBLE);

                // Changing the item makes the adapter hide the old fragment and show the new one
                // through its shared transaction.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.category_radio:
                mUmakrFragment.setUserVisibleHint(false);
                mCategoryFragment.setUserVisibleHint(true);
                mShopFragment.setUserVisibleHint(false);
                mUserFragment.setUserVisibleHint(false);
                top_search_bar.setVisibility(View.GONE);
                tv_top_title.setText(getString(R.string.SortSaleActivity_title));
                tv_top_title.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.shop_radio:
                mUmakrFragment.setUserVisibleHint(false);
                mCategoryFragment.setUserVisibleHint(false);
                mShopFragment.setUserVisibleHint(true);
                mUserFragment.setUserVisibleHint(false);
                top_search_bar.setVisibility(View.GONE);
                tv_top_title.setText(getString(R.string.visit_shop));
                tv_top_title.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.user_radio:
                mUmakrFragment.setUserVisibleHint(false);
                mCategoryFragment.setUserVisibleHint(false);
                mShopFragment.setUserVisibleHint(false);
                mUserFragment.setUserVisibleHint(true);
                top_search_bar.setVisibility(View.GONE);
                tv_top_title.setText(getString(R.string.view_bottom_myinfo));
                tv_top_title.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(3);
                break;
            default:
                tv_top_title.setVisibility(View.GONE);
                top_search_bar.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(0);
                break;
        }
    }

}
