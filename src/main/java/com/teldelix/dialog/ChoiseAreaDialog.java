package com.teldelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.teldelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: province, city and county, each a list that starts with "please choose" and that the
 * level above fills. The regions are RegionalDialogFragment's lines "province/city/county"
 * (R.array.regional_areas).
 * Neither button closes the dialog by itself.
 */
public class ChoiseAreaDialog extends Dialog {
	private final String[] regions;
	private final boolean withCounty;
	private Spinner sp_province, sp_city, sp_county;
	private View btn_ok, btn_cancel;

	/** Starts on the given region (the names, "" for none); withCounty asks for the county too. */
	public ChoiseAreaDialog(Context context, String province, String city, String county, boolean withCounty) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choise_area, null);
		setContentView(view);
		this.withCounty = withCounty;
		regions = context.getResources().getStringArray(R.array.regional_areas);
		sp_province = (Spinner) view.findViewById(R.id.sp_province);
		sp_city = (Spinner) view.findViewById(R.id.sp_city);
		sp_county = (Spinner) view.findViewById(R.id.sp_county);
		btn_ok = view.findViewById(R.id.btn_ok);
		btn_cancel = view.findViewById(R.id.btn_cancel);
		sp_county.setVisibility(withCounty ? View.VISIBLE : View.GONE);

		List<String> provinces = new ArrayList<String>();
		for (String region : regions) {
			String name = region.split("/")[0];
			if (!provinces.contains(name)) {
				provinces.add(name);
			}
		}
		fill(sp_province, provinces, province);
		fill(sp_city, cities(province), city);
		fill(sp_county, counties(province, city), county);
		sp_province.setOnItemSelectedListener(new Changed() {
			@Override
			void changed() {
				fill(sp_city, cities(getProvince()), getCity());
				fill(sp_county, counties(getProvince(), getCity()), getCounty());
			}
		});
		sp_city.setOnItemSelectedListener(new Changed() {
			@Override
			void changed() {
				fill(sp_county, counties(getProvince(), getCity()), getCounty());
			}
		});
	}

	/** The cities of the province. */
	private List<String> cities(String province) {
		List<String> cities = new ArrayList<String>();
		for (String region : regions) {
			String[] parts = region.split("/");
			if (parts[0].equals(province) && !cities.contains(parts[1])) {
				cities.add(parts[1]);
			}
		}
		return cities;
	}

	/** The counties of the province's city. */
	private List<String> counties(String province, String city) {
		List<String> counties = new ArrayList<String>();
		for (String region : regions) {
			String[] parts = region.split("/");
			if (parts[0].equals(province) && parts[1].equals(city)) {
				counties.add(parts[2]);
			}
		}
		return counties;
	}

	/** Lists the names after "please choose" and selects the given one, or "please choose". */
	private void fill(Spinner spinner, List<String> names, String selected) {
		List<String> items = new ArrayList<String>();
		items.add(getContext().getString(R.string.area_choose));
		items.addAll(names);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(Math.max(0, names.indexOf(selected) + 1));
	}

	/** The chosen name of the list, "" while it shows "please choose". */
	private static String chosen(Spinner spinner) {
		return spinner.getSelectedItemPosition() > 0 ? (String) spinner.getSelectedItem() : "";
	}

	public String getProvince() {
		return chosen(sp_province);
	}

	public String getCity() {
		return chosen(sp_city);
	}

	public String getCounty() {
		return chosen(sp_county);
	}

	/** Every level asked for is chosen. */
	public boolean isFullArea() {
		return getProvince().length() > 0 && getCity().length() > 0 && (!withCounty || getCounty().length() > 0);
	}

	public void setOkBtnListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
	}

	public void setCancelBtnListener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}

	/** Refills the levels below when a choice changes. */
	private abstract static class Changed implements AdapterView.OnItemSelectedListener {
		abstract void changed();

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			changed();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
