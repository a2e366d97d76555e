package com.teldelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Check boxes that wrap onto as many lines as they need. An item "text,value" shows its text; the
 * checked items are read back whole.
 */
public class MultiLineRadioGroup extends ViewGroup implements CompoundButton.OnCheckedChangeListener {
	private List<String> mValues = new ArrayList<String>();
	private OnCheckedChangedListener onCheckedChangedListener;

	public interface OnCheckedChangedListener {
		void onItemChecked(MultiLineRadioGroup group, int checkedId, boolean isChecked);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		onCheckedChangedListener = listener;
	}

	/** Adds one check box per item. */
	public void addAll(List<String> items) {
		for (String item : items) {
			CheckBox box = new CheckBox(getContext());
			box.setText(item.split(",")[0]);
			box.setId(mValues.size());
			box.setOnCheckedChangeListener(this);
			mValues.add(item);
			addView(box);
		}
	}

	/** The whole items ("text,value") that are checked, in their order. */
	public List<String> getCheckedValues2() {
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked()) {
				checked.add(mValues.get(i));
			}
		}
		return checked;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (onCheckedChangedListener != null) {
			onCheckedChangedListener.onItemChecked(this, buttonView.getId(), isChecked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		}
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Goes through the children left to right, wrapping at the width; answers the height used. */
	private int flow(int width, boolean place) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (place) {
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		return y + lineHeight;
	}
}
