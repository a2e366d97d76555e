/*
 * Builds a province, city and county tree from the "province/city/county" lines of a string array
 * and lets the user walk it in three lists. onCreateView parses every line into nested
 * LinkedHashMaps, then wires the lists. A province tap fills the cities and empties the counties,
 * and a city tap fills the counties of the remembered province. A county tap hands all three names
 * to the host activity and closes the dialog. mProvince and mCity carry the choice from one tap to
 * the next.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teldelix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区: province, then city, then county; the county tapped goes to the host activity's
 * ResultCallBack as (province, city, county). The regions are the lines "province/city/county" of
 * R.array.regional_areas.
 */
public class RegionalDialogFragment extends DialogFragment {

	/** The host of the picker. */
	public interface ResultCallBack {
		/**
		 * The fragment always passes three values, in the order province, city, county.
		 */
		void onResultCallBack(CharSequence... charsequences);
	}

	/**
	 * LinkedHashMap at both levels keeps provinces and cities in the order they first appear in
	 * the resource.
	 */
	private Map<String, Map<String, List<String>>> mRegions = new LinkedHashMap<String, Map<String, List<String>>>();
	private String mProvince;
	private String mCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		for (String line : getResources().getStringArray(R.array.regional_areas)) {
			// Each line needs at least three slash-separated parts; with fewer, parts[1] or
			// parts[2] throws ArrayIndexOutOfBoundsException. For example, "A/B/C" gives province
			// A, city B and county C.
			String[] parts = line.split("/");
			if (!mRegions.containsKey(parts[0])) {
				mRegions.put(parts[0], new LinkedHashMap<String, List<String>>());
			}
			if (!mRegions.get(parts[0]).containsKey(parts[1])) {
				mRegions.get(parts[0]).put(parts[1], new ArrayList<String>());
			}
			mRegions.get(parts[0]).get(parts[1]).add(parts[2]);
		}
		View view = inflater.inflate(R.layout.dialog_regional, container, false);
		final ListView lvProvince = (ListView) view.findViewById(R.id.lv_province);
		final ListView lvCity = (ListView) view.findViewById(R.id.lv_city);
		final ListView lvCounty = (ListView) view.findViewById(R.id.lv_county);
		show(lvProvince, mRegions.keySet());
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mProvince = (String) parent.getItemAtPosition(position);
				show(lvCity, mRegions.get(mProvince).keySet());
				// Emptying the county list stops a county of the previous province being tapped
				// together with the new province.
				show(lvCounty, new ArrayList<String>());
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mCity = (String) parent.getItemAtPosition(position);
				// mProvince is already set here, because the city list is only filled by a
				// province tap.
				show(lvCounty, mRegions.get(mProvince).get(mCity));
			}
		});
		// getActivity() is cast to ResultCallBack, so a host that does not implement it throws
		// ClassCastException on the first county tap.
		lvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((ResultCallBack) getActivity()).onResultCallBack(mProvince, mCity, (String) parent.getItemAtPosition(position));
				dismiss();
			}
		});
		return view;
	}

	private void show(ListView listView, Collection<String> items) {
		// Copies into a new ArrayList because ArrayAdapter takes a List while keySet() is a Set;
		// each call replaces the list's whole adapter.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_regional, new ArrayList<String>(items)));
	}
}
