/*
 * Keeps a scrollable row of TextView tabs, one per page of a ViewPager's adapter, and paints a
 * thin underline across them plus a thicker indicator under the current tab. setViewPager
 * registers a page listener that records the selected page, restyles the tabs and then forwards
 * each event to the optional delegate. currentPosition is shared by that listener, updateTabStyles
 * and onDraw. Settings for text size, expansion, background and single line apply only to tabs
 * built by the next notifyDataSetChanged.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row over a ViewPager: one tab a page with its title, an indicator under the tab of the
 * page shown; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** An adapter that also has an icon and a badge count a page (the strip shows titles only). */
	public interface TitleIconTabProvider2 {
		int getPageIconResId2(int position);

		int getPageBadgeCount(int position);
	}

	/**
	 * Holds the tabs; a child's index equals its page position.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Index of the tab styled as selected and drawn with the indicator.
	 */
	private int currentPosition = 0;
	private int dividerColor = 0x1A000000;
	private int indicatorColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int textColor = 0xFF666666;
	/**
	 * Text size in pixels, applied with COMPLEX_UNIT_PX; the heights below are pixels too.
	 */
	private int textSize = 12;
	private int underlineHeight = 2;
	private int indicatorHeight = 8;
	/**
	 * 0 means tabs get no background resource.
	 */
	private int tabBackground = 0;
	/**
	 * When true, each tab gets width 0 and weight 1, so all tabs share the row equally.
	 */
	private boolean shouldExpand = false;
	private boolean textSingleLine = true;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container to the strip's width when the tabs are narrower,
		// which expanded tabs need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the underline and indicator would
		// never be painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The position is stored before restyling so updateTabStyles marks the new page.
				currentPosition = position;
				updateTabStyles();
				if (delegatePageListener != null) {
					delegatePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		// The pager must already have an adapter, since notifyDataSetChanged dereferences it.
		notifyDataSetChanged();
	}

	/** Builds one tab a page of the pager's adapter. */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so call this again whenever the adapter's page count or
		// titles change.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(textSingleLine);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
			// A final copy of the index, captured by the click listener.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Re-read after a rebuild so the selection matches the page the pager is showing.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
			tab.setSelected(i == currentPosition);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(dividerColor);
		// The underline spans the whole tab container, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// getChildAt gives null for an index outside the tabs, for example when there are none;
		// then no indicator is drawn.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
		}
	}

	/**
	 * The delegate is read at each event, so it can be set before or after setViewPager; it hears
	 * each event after the strip's own handling.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Tabs that already exist keep their old size until notifyDataSetChanged.
	 */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Takes effect at the next page change or rebuild.
	 */
	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
	}

	public void setTextSingleLine(boolean singleLine) {
		this.textSingleLine = singleLine;
	}
}
