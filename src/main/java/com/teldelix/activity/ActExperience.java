/*
 * Shows a product's comments in four tabs, using a ViewPager whose pages are four ExperFragment
 * instances created up front, each given its page index and the product id. onCreate reads the
 * product id and preview JSON from the intent. initView then wires the tabs, adds all fragments
 * hidden in one transaction, starts a short timer that picks the starting page, and launches
 * GetCommentTypeTask. The task reports back through the handler, which fills the tab labels with
 * per-type counts and sets a satisfaction percentage and three progress bars. Selecting a page
 * highlights its tab and asks that fragment to load its data, while the adapter only shows and
 * hides the fragments.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCommentTypeTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.NumberProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用心得
 *
 *
 */
@SuppressLint("HandlerLeak") public class ActExperience extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Message code posted by the timer task; the timer's own handler acts on this code only.
	 */
	private static int WAITING_TIMEOUT_MESSAGE = 1;
	/**
	 * Delay in milliseconds before the starting page is selected, so the selection happens after
	 * initView has returned.
	 */
	private static long WAITING_TIMEOUT = 50;
	private TextView tabAll, tabLike, tabGenerally, tabNoLike;
	private View vtabAll, vtabLike, vtabGenerally, vtabNoLike;
	/**
	 * Created once in initView and reused; the pager adapter hands out these same instances, so
	 * they must exist before the pager lays out.
	 */
	private ExperFragment mExperAllFragment, mExperLikeFragment, mExperGenerallyFragment, mExperNoLikeFragment;
	private FragmentTransaction mFragmentTransaction;
	private ViewPager vPages;
	private TabPagerAdapter mTabPagerAdapter;
	/**
	 * Non-null while a count request is running; runHttpData checks it to avoid starting a second
	 * one.
	 */
	private GetCommentTypeTask mTypeTask;
	/**
	 * Either may be null if the intent lacks the extra; both are passed unchanged to the fragments
	 * and to ActSendExper.
	 */
	private String mProductId, mProductJson;
	/**
	 * Page indices 0 to 3, in tab order; getCount's fixed 4 and getFragment's mapping both depend
	 * on these values.
	 */
	private final int TYPE_NOT_PAID = 0, TYPE_PAID = 1, TYPE_SHIP = 2, TYPE_CLOSE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_exper, TypefaceHelper.FONT_NORMAL));
		Intent intent = getIntent();
		if (intent != null) {
			mProductId = intent.getStringExtra("id");
			mProductJson = intent.getStringExtra("preview");
		}
		// initView starts the request with mProductId, so the extras must be read first.
		initView();
	}

	/**
	 * Starts the request only when none is running; otherwise it just dismisses any loading
	 * dialog.
	 */
	private void runHttpData() {
		if (mTypeTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mTypeTask = new GetCommentTypeTask(this, handler);
			String[] params = {mProductId};
			mTypeTask.execute(params);
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	/**
	 * Created with no Looper argument while the activity is constructed, so it handles task
	 * messages on that thread.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi") @Override public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				// The message object holds the response text, which is parsed below.
				case 2288:
					String obj = msg.obj.toString();
					onJsonProcessing(obj);
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				// Any other code is ignored, but the finally block below still runs for it.
				case 155:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				Log.e("Exception", getString(R.string.common_network_timeout) + e.getMessage());
			} finally {
				LoadingDialog.dismissProgressDialog();
				stopAllTask();
			}
		}

		private void onJsonProcessing(String str) {
			Log.e("onJsonProcessing", "Str：    " + str);
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject json = new JSONObject(str);
					String code = json.getString("ResultCode");
					// Only this ResultCode updates the screen; other codes leave the tabs and bars
					// unchanged.
					if (TextUtils.equals(code, "1000")) {
						// Data needs at least four objects in the order all, like, generally,
						// no-like; fewer raises a JSONException, which is caught below.
						JSONArray array = json.getJSONArray("Data");
						JSONObject objAll = array.getJSONObject(0);
						JSONObject objLike = array.getJSONObject(1);
						JSONObject objGenerally = array.getJSONObject(2);
						JSONObject objNoLike = array.getJSONObject(3);

						int allCount = objAll.getInt("count");
						int allLike = objLike.getInt("count");
						int allGenerally = objGenerally.getInt("count");
						int allNoLike = objNoLike.getInt("count");

						// Each label becomes the server-supplied name, a line break and the count
						// in brackets.
						tabAll.setText(objAll.getString("name") + "\n(" + allCount + ")");
						tabLike.setText(objLike.getString("name") + "\n(" + allLike + ")");
						tabGenerally.setText(objGenerally.getString("name") + "\n(" + allGenerally + ")");
						tabNoLike.setText(objNoLike.getString("name") + "\n(" + allNoLike + ")");

						// percentages are 0 when there are no comments yet
						int satisfied = allCount > 0 ? (allGenerally + allLike) * 100 / allCount : 0;
						// With counts all 8, like 5, generally 1, satisfied is (1 + 5) * 100 / 8 =
						// 75; integer division drops any fraction.
						TextView satisfiedView = (TextView) findViewById(R.id.satisfied);
						satisfiedView.setText(satisfied + "%");
						// For the same counts, like is 500 / 8 = 62, so the three bars, each
						// rounded down, can sum to less than 100.
						int like = allCount > 0 ? allLike * 100 / allCount : 0;
						int generally = allCount > 0 ? allGenerally * 100 / allCount : 0;
						int nolike = allCount > 0 ? allNoLike * 100 / allCount : 0;
						NumberProgressBar likeBar = (NumberProgressBar) findViewById(R.id.like_bar);
						likeBar.setProgress(like);
						NumberProgressBar generallyBar = (NumberProgressBar) findViewById(R.id.generally_bar);
						generallyBar.setProgress(generally);
						NumberProgressBar nolikeBar = (NumberProgressBar) findViewById(R.id.nolike_bar);
						nolikeBar.setProgress(nolike);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Clearing the task here lets a later runHttpData start a fresh request.
					if (mTypeTask != null) {
						mTypeTask.cancel(true);
						mTypeTask = null;
					}
				}
			}
		}

		private void stopAllTask() {
			if (mTypeTask != null) {
				mTypeTask.cancel(true);
				mTypeTask = null;
			}
		}
	};

	private void initView() {
		setToolBar("使用心得");
		ImageButton action = (ImageButton) findViewById(R.id.action_btn);
		action.setOnClickListener(this);
		tabAll = (TextView) findViewById(R.id.tab_all);
		tabLike = (TextView) findViewById(R.id.tab_like);
		tabGenerally = (TextView) findViewById(R.id.tab_generally);
		tabNoLike = (TextView) findViewById(R.id.tab_nolike);
		vtabAll = (View) findViewById(R.id.v_tab_all);
		vtabLike = (View) findViewById(R.id.v_tab_like);
		vtabGenerally = (View) findViewById(R.id.v_tab_generally);
		vtabNoLike = (View) findViewById(R.id.v_tab_nolike);
		tabAll.setOnClickListener(this);
		tabLike.setOnClickListener(this);
		tabGenerally.setOnClickListener(this);
		tabNoLike.setOnClickListener(this);
		vPages = (ViewPager) findViewById(R.id.vPages);
		mTabPagerAdapter = new TabPagerAdapter();
		vPages.setAdapter(mTabPagerAdapter);
		vPages.setOnPageChangeListener(this);
		// One transaction adds and hides all four fragments so they are in place before the
		// adapter shows one.
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mExperAllFragment = new ExperFragment();
		Bundle bundleNotPaid = new Bundle();
		bundleNotPaid.putInt("position", TYPE_NOT_PAID);
		bundleNotPaid.putString("id", mProductId);
		mExperAllFragment.setArguments(bundleNotPaid);

		mExperLikeFragment = new ExperFragment();
		Bundle bundlePaid = new Bundle();
		bundlePaid.putInt("position", TYPE_PAID);
		bundlePaid.putString("id", mProductId);
		mExperLikeFragment.setArguments(bundlePaid);

		mExperGenerallyFragment = new ExperFragment();
		Bundle bundleShip = new Bundle();
		bundleShip.putInt("position", TYPE_SHIP);
		bundleShip.putString("id", mProductId);
		mExperGenerallyFragment.setArguments(bundleShip);

		mExperNoLikeFragment = new ExperFragment();
		Bundle bundleClose = new Bundle();
		bundleClose.putInt("position", TYPE_CLOSE);
		bundleClose.putString("id", mProductId);
		mExperNoLikeFragment.setArguments(bundleClose);

		// Fragments the system restored are dropped, so only the ones added below are shown.
		removeRestoredFragments(getSupportFragmentManager(), mFragmentTransaction, "notpaid", "paid", "ship", "close");
		// These tags must match the ones given to removeRestoredFragments above.
		mFragmentTransaction.add(R.id.vPages, mExperAllFragment, "notpaid");
		mFragmentTransaction.add(R.id.vPages, mExperLikeFragment, "paid");
		mFragmentTransaction.add(R.id.vPages, mExperGenerallyFragment, "ship");
		mFragmentTransaction.add(R.id.vPages, mExperNoLikeFragment, "close");

		// All start hidden; instantiateItem shows a fragment when the pager asks for its page.
		mFragmentTransaction.hide(mExperAllFragment);
		mFragmentTransaction.hide(mExperLikeFragment);
		mFragmentTransaction.hide(mExperGenerallyFragment);
		mFragmentTransaction.hide(mExperNoLikeFragment);

		// Commits even if state was already saved, without throwing.
		mFragmentTransaction.commitAllowingStateLoss();
		startTimer();
		runHttpData();
	}

	private Timer timer = null;

	/**
	 * Cancels any earlier timer first, so only one pending page selection exists at a time.
	 */
	public void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// This local handler shadows the field, and only the timer message reaches it.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == WAITING_TIMEOUT_MESSAGE) {
					initSelPosition();
				}
			}
		};
		// TimerTask runs on the Timer's own thread, so it posts a message instead of touching the
		// pager directly.
		TimerTask timerTask = new TimerTask() {
			@Override public void run() {
				Message message = new Message();
				message.what = WAITING_TIMEOUT_MESSAGE;
				handler.sendMessage(message);
			}
		};
		// One-shot schedule: the task runs once after the delay.
		timer.schedule(timerTask, WAITING_TIMEOUT);
	}

	private void initSelPosition() {
		Intent intent = getIntent();
		if (intent != null) {
			// With no "selected" extra the first page, index 0, is used.
			int selected = intent.getIntExtra("selected", 0);
			vPages.setCurrentItem(selected);
		}
	}

	/**
	 * Tab clicks change the page; the highlight and data load follow in onPageSelected.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_all:
			vPages.setCurrentItem(TYPE_NOT_PAID);
			break;
		case R.id.tab_like:
			vPages.setCurrentItem(TYPE_PAID);
			break;
		case R.id.tab_generally:
			vPages.setCurrentItem(TYPE_SHIP);
			break;
		case R.id.tab_nolike:
			vPages.setCurrentItem(TYPE_CLOSE);
			break;
		case R.id.action_btn:
			// Opens ActSendExper with the same product id and preview JSON that this screen
			// received.
			Intent intentExperience = new Intent(this, ActSendExper.class);
			intentExperience.putExtra("preview", mProductJson);
			intentExperience.putExtra("id", mProductId);
			startActivity(intentExperience);
			break;
		default:
			break;
		}
	}

	@Override public void onPageScrollStateChanged(int arg0) {}

	@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * Resets every tab, then highlights the selected one and calls that fragment's runHttpData on
	 * each selection.
	 */
	@Override public void onPageSelected(int position) {
		clearSelBg();

		if (position == TYPE_NOT_PAID) {
			tabAll.setTextColor(getResources().getColor(R.color.red));
			vtabAll.setBackgroundColor(getResources().getColor(R.color.red));
			mExperAllFragment.runHttpData(TYPE_NOT_PAID);
		} else if (position == TYPE_PAID) {
			tabLike.setTextColor(getResources().getColor(R.color.red));
			vtabLike.setBackgroundColor(getResources().getColor(R.color.red));
			mExperLikeFragment.runHttpData(TYPE_PAID);
		} else if (position == TYPE_SHIP) {
			tabGenerally.setTextColor(getResources().getColor(R.color.red));
			vtabGenerally.setBackgroundColor(getResources().getColor(R.color.red));
			mExperGenerallyFragment.runHttpData(TYPE_SHIP);
		} else if (position == TYPE_CLOSE) {
			tabNoLike.setTextColor(getResources().getColor(R.color.red));
			vtabNoLike.setBackgroundColor(getResources().getColor(R.color.red));
			mExperNoLikeFragment.runHttpData(TYPE_CLOSE);
		}
	}

	/**
	 * 清除背景色
	 */
	private void clearSelBg() {
		tabAll.setTextColor(getResources().getColor(R.color.black));
		tabLike.setTextColor(getResources().getColor(R.color.black));
		tabGenerally.setTextColor(getResources().getColor(R.color.black));
		tabNoLike.setTextColor(getResources().getColor(R.color.black));
		vtabAll.setBackgroundColor(getResources().getColor(R.color.white));
		vtabLike.setBackgroundColor(getResources().getColor(R.color.white));
		vtabGenerally.setBackgroundColor(getResources().getColor(R.color.white));
		vtabNoLike.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Never creates or removes fragments; it shows and hides the four added in initView, batching
	 * each pager update into one transaction.
	 */
	private class TabPagerAdapter extends PagerAdapter {
		private FragmentTransaction mCurTransaction = null;
		private final FragmentManager mFragmentManager;

		public TabPagerAdapter() {
			mFragmentManager = getSupportFragmentManager();
		}

		/**
		 * The fragment is hidden rather than removed, so it and its state survive being paged away
		 * from.
		 */
		@Override public void destroyItem(View container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			mCurTransaction.hide((Fragment) object);
		}

		/**
		 * Commits the batch and runs it at once, so shown fragments have their views before
		 * isViewFromObject compares them.
		 */
		@Override public void finishUpdate(View container) {
			if (mCurTransaction != null) {
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override public int getCount() {
			return 4;
		}

		@Override public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			Fragment f = getFragment(position);
			mCurTransaction.show(f);
			return f;

		}

		/**
		 * Maps a page index to its fragment; any index outside 0 to 3 throws.
		 */
		private Fragment getFragment(int position) {
			Fragment f;
			if (position == TYPE_NOT_PAID) {
				f = mExperAllFragment;
			} else if (position == TYPE_PAID) {
				f = mExperLikeFragment;
			} else if (position == TYPE_SHIP) {
				f = mExperGenerallyFragment;
			} else if (position == TYPE_CLOSE) {
				f = mExperNoLikeFragment;
			} else {
				throw new IllegalArgumentException("position: " + position);
			}
			return f;
		}

		/**
		 * A page matches when its view is the fragment's root view.
		 */
		@Override public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

	}
}
