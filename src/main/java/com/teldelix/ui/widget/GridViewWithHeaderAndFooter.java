package com.teldelix.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/** A GridView with rows of header views above the adapter's items and rows of footer views below. */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private int columns; // set by GridView's constructor through setNumColumns
	private ListAdapter adapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View header) {
		headers.add(fullRow(header));
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	/** A footer row below the items; like a header row, it takes the grid's whole width. */
	public void addFooterView(View footer) {
		footers.add(fullRow(footer));
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	private View fullRow(View view) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(view);
		return row;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(headers.isEmpty() && footers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	/**
	 * The adapter's items after the header rows and before the footer rows (which start on a row
	 * of their own); the other cells of a header or footer row are empty.
	 */
	private class HeaderAdapter implements WrapperListAdapter {
		private final ListAdapter inner;

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		private int offset() {
			return headers.size() * columns;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		/** The position of the first footer cell. */
		private int footerStart() {
			return offset() + (inner.getCount() + columns - 1) / columns * columns;
		}

		private boolean isItem(int position) {
			return position >= offset() && position < offset() + inner.getCount();
		}

		@Override
		public int getCount() {
			return footers.isEmpty() ? offset() + inner.getCount() : footerStart() + footers.size() * columns;
		}

		@Override
		public Object getItem(int position) {
			return isItem(position) ? inner.getItem(position - offset()) : null;
		}

		@Override
		public long getItemId(int position) {
			return isItem(position) ? inner.getItemId(position - offset()) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isItem(position)) {
				return inner.getView(position - offset(), convertView, parent);
			}
			final View header = position < offset() ? headers.get(position / columns)
					: position >= footerStart() ? footers.get((position - footerStart()) / columns) : null;
			if (header == null) {
				return new View(parent.getContext());
			}
			if (position % columns == 0) {
				return header;
			}
			// Fills the row beside the header, as tall as the header.
			return new View(parent.getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
				}
			};
		}

		@Override
		public int getItemViewType(int position) {
			return isItem(position) ? inner.getItemViewType(position - offset()) : ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return isItem(position) && inner.isEnabled(position - offset());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
