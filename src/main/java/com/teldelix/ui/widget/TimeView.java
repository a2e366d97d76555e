/*
 * Shows a countdown to endTime in this text view, refreshed once a second while the view is
 * attached. The current time is estimated as the server time plus the monotonic time elapsed since
 * setServerTime, so changing the device clock does not move it. With the time-buy flag on, the
 * text is hours:minutes:seconds with whole days folded into the hours; otherwise the day count is
 * split into two digits shown in the two companion text views, and the rest comes from TimeUtil.
 * Callers set the server time, the end time and, when the flag is off, both companion views before
 * the view is attached.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.teldelix.util.TimeUtil;

import java.util.Calendar;

public class TimeView extends TextView {

	protected static final String TAG = "TimeView";
	String mFormat;

	Calendar mCalendar;

	private FormatChangeObserver mFormatChangeObserver;

	private Handler mHandler;

	private Runnable mTicker;
	/**
	 * Set on detach; the running ticker checks it and stops reposting itself.
	 */
	private boolean mTickerStopped = false;// 控制线程暂停
	private long DAY_UNIT = 24 * 60 * 60 * 1000;// 一天的毫秒数
	private long HOUR_UNIT = 60 * 60 * 1000;// 一小时的毫秒数
	private long MINUTE_UNIT = 60 * 1000;// 一分钟的毫秒数
	private long serverTime = 0;// 服务器给的时间
	private long distanceBoot = 0;// 设置服务器时间时的开机时长
	private long endTime = 0;// 活动结束时间
	private int day;
	private TextView tv_date1, tv_date2;
	private boolean flagForTimeBuy = false;

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock();
	}

	public TextView getTv_date1() {
		return tv_date1;
	}

	public void setTv_date1(TextView tv_date1) {
		this.tv_date1 = tv_date1;
	}

	public TextView getTv_date2() {
		return tv_date2;
	}

	public void setTv_date2(TextView tv_date2) {
		this.tv_date2 = tv_date2;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		// Records the time since boot at this moment, so each tick adds only the time elapsed
		// since then.
		this.distanceBoot = SystemClock.elapsedRealtime();
		this.serverTime = serverTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**************************************
	 * 一个开关
	 * 
	 * @param flag
	 *            true 为时间购买和小时显示 default为false
	 *************************************/
	public void setTimeBuyFlag(boolean flag) {
		this.flagForTimeBuy = flag;
	}

	public TimeView(Context context) {
		super(context);
		initClock();
	}

	/**
	 * 初始化时钟格式
	 */
	private void initClock() {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();
		// Registered here once; onAttachedToWindow registers it again only after a detach has
		// unregistered it.
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);

		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		if (mTickerStopped) {
			getContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		}
		mTickerStopped = false; // 恢复线程
		super.onAttachedToWindow();
		// A new handler and ticker are made on every attach; the first tick runs at once, and each
		// tick then reposts itself one second later.
		mHandler = new Handler();

		mTicker = new Runnable() {
			@Override
			public void run() {
				if (mTickerStopped) { // 暂停
					return;
				}
				// For example, a server time of 1,000,000, a boot time at set of 5,000 and a
				// current boot time of 8,000 give 1,003,000; with an end time of 1,063,000 the
				// distance is 60,000 ms, shown as 00:01:00 in hours mode.
				long currentTime = serverTime + SystemClock.elapsedRealtime()
						- distanceBoot;
				long distanceTime = endTime - currentTime;
				Log.i(TAG, "distanceTime = " + distanceTime);
				// Only an exact zero stops the ticker; a negative distance keeps showing zeros and
				// keeps ticking.
				if (distanceTime == 0) {
					setText("00:00:00");
					if (!flagForTimeBuy) {
						setDateZero();
					}
					// Called directly to reuse its stop logic: it sets mTickerStopped and
					// unregisters the observer, so the next posted tick returns at once.
					onDetachedFromWindow(); // 停止计时
				} else if (distanceTime < 0) {
					setText("00:00:00");
					if (!flagForTimeBuy) {
						setDateZero();
					}
				} else {
					if (flagForTimeBuy) {
						setText(dealTimeNoday(distanceTime));
					} else {
						setText(dealTime(distanceTime));
					}
				}
				invalidate();
				long nextTickInMilis = 1000; // 下一次执行的时间

				mHandler.postDelayed(mTicker, nextTickInMilis);
			}
		};
		mTicker.run();
	}

	protected void setDateZero() {
		tv_date1.setText("0");
		tv_date2.setText("0");
	}

	/*********************************************
	 * 
	 * 处理带天数的时间格式，天数显示在两个日期文本中
	 */
	private CharSequence dealTime(long distanceTime) {
		// Days are counted from the whole remainder. For example, 2.5 days gives day 2, and the
		// time text gets the remaining half day.
		long distanceDay = distanceTime;
		String time;
		if (distanceDay > 0) {
			day = (int) (distanceDay / DAY_UNIT);
			time = TimeUtil.getTime(distanceTime - day * DAY_UNIT);
		} else {
			day = 0;
			time = TimeUtil.getTime(distanceTime);
		}
		if (distanceDay < 10) {
			tv_date1.setText("0");
			tv_date2.setText(String.valueOf(day));
		} else {
			// Splits the day count into tens and ones digits; for example, 12 days shows 1 and 2.
			tv_date1.setText(String.valueOf(day / 10));
			tv_date2.setText(String.valueOf(day % 10));
		}
		return time;
	}

	/*********************************************
	 * 
	 * 不显示天数，天数折算为小时
	 */
	private CharSequence dealTimeNoday(long distanceTime) {
		// Hours are not capped at 24; for example, 90,061,000 ms gives 25 hours, 1 minute and 1
		// second, shown as 25:01:01.
		long hours = distanceTime / HOUR_UNIT;// 小时数
		int minute = (int) ((distanceTime % HOUR_UNIT) / MINUTE_UNIT);
		int seconds = (int) (((distanceTime % HOUR_UNIT) % MINUTE_UNIT) / 1000);
		String timeNoDay;
		String h;
		String m;
		String s;
		// Each part gets one leading zero below 10; hours of 100 or more simply show more digits.
		if (hours < 10) {
			h = "0" + hours;
		} else {
			h = hours + "";
		}
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = minute + "";
		}
		if (seconds < 10) {
			s = "0" + seconds;
		} else {
			s = seconds + "";
		}
		timeNoDay = h + ":" + m + ":" + s;
		return timeNoDay;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	private void setFormat() {
		mFormat = "yyyy-MM-dd hh:mm, EEEE";
	}

	/**
	 * Reacts to any change under the system settings URI by resetting the format string.
	 */
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
}
