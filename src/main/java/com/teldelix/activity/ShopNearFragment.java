/*
 * Finds the device's most recent known position and asks the server for the physical stores near
 * it, then lists them with their distances. onCreateView builds the list with pulling turned off
 * and installs DistanceAdapter. It starts NearStoresTask with latitude and longitude only when a
 * position exists. The task posts 2282 with the body, or 0 with no body. The handler appends a
 * non-empty Data array to the adapter or shows the server's Message.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldelix.R;
import com.teldelix.adapter.ShopAllAdapter;
import com.teldelix.task.PublicAsyncTask;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近门店: the physical stores nearest the device's last known position, nearest first, each with
 * its distance. Without a known position it says so.
 */
@SuppressLint("HandlerLeak")
public class ShopNearFragment extends BaseFragment {
	private ShopAllAdapter mAdapter;
	private PullToRefreshListView mPullRefreshList;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any non-zero code is parsed as a body; a JSONException is only logged, with no
				// toast.
				if (msg.what == 0) {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject json = new JSONObject(msg.obj.toString());
				JSONArray stores = json.getJSONArray("Data");
				// An empty Data array shows the server's Message instead of an empty list.
				if (stores.length() > 0) {
					mAdapter.addJsonArray(stores);
				} else {
					Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_near, container, false);
		mContext = getActivity();
		mPullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);
		// With pulling disabled, the stores load once each time the view is created.
		mPullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new DistanceAdapter(mContext);
		mPullRefreshList.setAdapter(mAdapter);
		// Null when no enabled provider has a fix or location permission is missing.
		Location location = lastKnownLocation();
		if (location == null) {
			Toast.makeText(mContext, getString(R.string.near_no_location), Toast.LENGTH_SHORT).show();
		} else {
			new NearStoresTask(mContext, handler).execute(String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()));
		}
		return view;
	}

	/** The newest position any provider knows, or null. */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// getProviders(true) returns only providers that are enabled.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Picks the newest fix by time, whatever its accuracy; with fixes at times 100 and
				// 200 from two providers, the one at 200 wins.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// Without permission the loop stops, and best keeps whatever was found before the
			// exception, often null.
			e.printStackTrace();
		}
		return best;
	}

	/** The stores nearest a position (latitude, longitude): 2282 with the body, 0 without one. */
	private static class NearStoresTask extends PublicAsyncTask {
		NearStoresTask(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				// Both values reach the server as decimal strings made by String.valueOf.
				hm.put("lat", params[0]);
				hm.put("lng", params[1]);
				// A thrown exception becomes a null result, which onPostExecute reports as code 0.
				return HttpUtil.getHttp("/storeServer/PhysicalStore/GetPhysicalStoreList", hm);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The body travels as the message's obj; the last two arguments are always 0.
			sendMessage(result == null ? 0 : 2282, result, 0, 0);
		}
	}

	/** ShopAllAdapter's rows with the distance shown. */
	private static class DistanceAdapter extends ShopAllAdapter {
		private Context context;

		DistanceAdapter(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter builds and fills the row; only the distance line is added here.
			View row = super.getView(position, convertView, parent);
			try {
				TextView distance = (TextView) row.findViewById(R.id.shop_distance);
				// Each item must be a JSONObject with "Distance"; without it the error is logged
				// and the row is returned without the distance being set.
				distance.setText(context.getString(R.string.near_distance, ((JSONObject) getItem(position)).getString("Distance")));
				// Made visible only after its text has been set.
				distance.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;
		}
	}
}
