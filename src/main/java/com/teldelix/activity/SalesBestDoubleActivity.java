/*
 * Reuses the parent screen's loading and paging but shows goods two per row. After the parent's
 * onCreate has put its own adapter on the list, onCreate hooks an observer onto that adapter and
 * then replaces it with SalesBestDoubleAdapter. Each change the parent signals copies the two
 * static fields across and refreshes the double adapter. Taps on either half of a row open the
 * goods detail; every other tap goes to the parent.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.SalesBestDoubleAdapter;
import com.teldelix.adapter.SalesBestSingleAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promotion's goods two to a row: SalesBestSingleActivity's loading and paging, shown through
 * SalesBestDoubleAdapter, which follows each page the single screen's data takes.
 */
public class SalesBestDoubleActivity extends SalesBestSingleActivity {
	private SalesBestDoubleAdapter doubleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = ((PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
		doubleAdapter = new SalesBestDoubleAdapter(this);
		// Must run before setAdapter below, while getAdapter() still returns the adapter the
		// parent installed; that adapter keeps being notified even though it is no longer shown.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The two adapter classes share data through static fields, so this copies
				// references, not contents.
				SalesBestDoubleAdapter.visibleJsonArray = SalesBestSingleAdapter.visibleJsonArray;
				SalesBestDoubleAdapter.coverImage = SalesBestSingleAdapter.coverImage;
				doubleAdapter.notifyDataSetChanged();
			}
		});
		list.setAdapter(doubleAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_left || v.getId() == R.id.ll_right) {
			try {
				Intent intent = new Intent(mContext, ActGoodsDetail.class);
				// The tapped half's tag must be a JSONObject with "productId"; without that key
				// the exception is logged and nothing opens.
				intent.putExtra("id", ((JSONObject) v.getTag()).getString("productId"));
				intent.putExtra("ACTIVITY_ID", getIntent().getStringExtra("hot_view"));
				intent.putExtra("ORDERSTYLE_ID", getIntent().getStringExtra("isHotSale"));
				// The "isHotSale" extra supplies both ORDERSTYLE_ID and ACTIVITY_TYPE, while the
				// detail's own "isHotSale" extra is the boolean true.
				intent.putExtra("ACTIVITY_TYPE", getIntent().getStringExtra("isHotSale"));
				intent.putExtra("isHotSale", true);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			super.onClick(v);
		}
	}
}
