/*
 * Shows a list of brands from a JSON array, each row a name in a custom font and a logo image.
 * Like the category adapter, it accepts either an activity or a fragment, tags each row's
 * container with its JSON object, and sends container clicks to whichever host was given. Child
 * views are looked up once at inflation and cached in an ItemView tag. Exceptions while binding
 * are swallowed, so a row with a missing key keeps what it had bound up to that point.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.BaseFragment;
import com.teldelix.util.FontUtil;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class VisitSearchRightAdapter extends BaseAdapter {

	BaseFragment fragment = null;
	BaseActivity activity = null;

	public JSONArray value = null;
	Context mContext = null;
	
	public VisitSearchRightAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		this.value = val;
		this.mContext = act;
	}

	public VisitSearchRightAdapter(BaseFragment fra, JSONArray val) {
		fragment = fra;
		this.value = val;
		this.mContext = fragment.getActivity();
	}

	@Override
	public int getCount() {
		return this.value.length();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {

		ItemView itemView;
		try {

			if (convertView == null) {

				itemView = new ItemView();
				try {

					// Rows are inflated without a parent, which the class-level InflateParams
					// suppression covers.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_right,null);
					itemView.ll_brand = (LinearLayout) convertView.findViewById(R.id.ll_brand);

					itemView.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);

					itemView.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);

					FontUtil.setFont(itemView.tv_brand, mContext,"fonts/xiyuan.ttf");

					convertView.setTag(itemView);
				} catch (Exception e) {
					return convertView;
				}
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			JSONObject jo = this.value.getJSONObject(arg0);
			// getString throws on a missing Name, which ends this row's binding here, before the
			// tag, the listener and the image are set.
			itemView.tv_brand.setText(jo.getString("Name"));

			itemView.ll_brand.setTag(jo);
			// The activity, when one was given, takes the click; otherwise the fragment does.
			if (activity == null) {
				itemView.ll_brand.setOnClickListener(fragment);
			} else {
				itemView.ll_brand.setOnClickListener(activity);
			}
			
			// Image options are built anew on each bind.
			DisplayImageOptions options = UILApplication.setOptions(20);
			
			ImageLoader imageLoader = ImageLoader.getInstance();

			// An empty ImgUrl shows the bundled loadb drawable; otherwise the URL is loaded as
			// given, without the Contents.url_image prefix the other adapters add.
			if (TextUtils.isEmpty(jo.getString("ImgUrl"))) {
				itemView.iv_brand.setImageResource(R.drawable.loadb);
			} else {
				imageLoader.displayImage(jo.getString("ImgUrl"), itemView.iv_brand, options);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	private class ItemView {
		LinearLayout ll_brand;
		ImageView iv_brand;
		TextView tv_brand;
	}
}
