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

/** A GridView with rows of header views above the adapter's items. */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> headers = new ArrayList<View>();
	private int columns = 1;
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
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(header);
		headers.add(row);
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	/** The adapter's items after the header rows; the other cells of a header row are empty. */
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

		@Override
		public int getCount() {
			return offset() + inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < offset() ? null : inner.getItem(position - offset());
		}

		@Override
		public long getItemId(int position) {
			return position < offset() ? -1 : inner.getItemId(position - offset());
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= offset()) {
				return inner.getView(position - offset(), convertView, parent);
			}
			final View header = headers.get(position / columns);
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
			return position < offset() ? ITEM_VIEW_TYPE_IGNORE : inner.getItemViewType(position - offset());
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
			return position >= offset() && inner.isEnabled(position - offset());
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
