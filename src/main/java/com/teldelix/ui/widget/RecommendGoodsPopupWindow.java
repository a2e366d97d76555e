/*
 * Builds a focusable popup list, one third of the screen wide, whose rows are categories, the
 * brands of one category, or six fixed sort options, chosen by the type given to the constructor.
 * The constructor inflates the layout, fills the shared list of JSON rows from the passed array,
 * and then binds the list view to an adapter that reads that list. Each row is drawn red when its
 * text matches the given title, ignoring case, and grey otherwise. Tapping a row sends a message
 * with what 108 to the supplied handler, carrying a JSON object with the row's id, the popup type
 * and the row text.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.util.FontManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGoodsPopupWindow extends PopupWindow implements
View.OnClickListener {
	public static int TYPE_CATEGORIES = 1;
	public static int TYPE_BRAND = 2;
	public static int TYPE_SORT=3;

	private Context mContext;
	private LinearLayout mlinearLayout;
	private ListView listview;
	/**
	 * Rows shown by the adapter; filled once during construction and not changed afterwards.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private int mType = TYPE_CATEGORIES;
	/**
	 * Only read in brand mode, to pick which category's brands to list.
	 */
	private int mCategoryId = 0;
	private Handler mhandler;
	/**
	 * Compared case-insensitively with each row's text to mark the current choice; it must be
	 * non-null, otherwise getView throws before the click listener is attached and the exception
	 * is ignored.
	 */
	private String mtitle = null;

	public RecommendGoodsPopupWindow(Context context, Handler handler, int type,
			int cateID,JSONArray json,String title) {
		super(context);
		mContext = context;
		mhandler = handler;
		mType = type;
		mCategoryId = cateID;
		mtitle=title;
		// The order matters: the layout must exist before initView looks up the list view, and the
		// list must be filled before the adapter is set.
		createLayout(context);
		initValue(json);
		initView();
	}

	@Override
	public void onClick(View arg0) {

	}

	private void createLayout(Context context) {
		LayoutInflater _layoutInflater = LayoutInflater.from(context);
		mlinearLayout = (LinearLayout) _layoutInflater.inflate(
				R.layout.menu_goods_type, null);
		// Being focusable and outside-touchable, with a background drawable, lets a touch outside
		// the popup dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mlinearLayout);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// For example, a display 1080 pixels wide gives a popup 360 pixels wide.
		this.setWidth(width * 1 / 3);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 初始化品牌、分类或排序的值
	 */

	private void initValue(JSONArray json) {
		// Any parsing failure is printed, and the popup shows whatever rows were added before it.
		try {
			if (mType == TYPE_CATEGORIES) {
				// 分析重组
				initCategoriesList(json);
			} else if (mType == TYPE_BRAND) {
				// 分析重组
				initBrandList(json);
			}else if(mType==TYPE_SORT){
				initSortList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sort ids 1 to 6 follow the order default, price, sales, rebates, stock and add time; the
	 * receiver gets the id back in the click message.
	 */
	private void initSortList() throws JSONException{
		JSONObject tmpJson1=new JSONObject();
		tmpJson1.put("sortname", mContext.getString(R.string.myshop_default));
		tmpJson1.put("sortid", 1);
		list.add(tmpJson1);
		JSONObject tmpJson2=new JSONObject();
		tmpJson2.put("sortname", mContext.getString(R.string.myshop_price));
		tmpJson2.put("sortid", 2);
		list.add(tmpJson2);
		JSONObject tmpJson3=new JSONObject();
		tmpJson3.put("sortname", mContext.getString(R.string.myshop_sales));
		tmpJson3.put("sortid", 3);
		list.add(tmpJson3);
		JSONObject tmpJson4=new JSONObject();
		tmpJson4.put("sortname", mContext.getString(R.string.myshop_rebates));
		tmpJson4.put("sortid", 4);
		list.add(tmpJson4);
		JSONObject tmpJson5=new JSONObject();
		tmpJson5.put("sortname", mContext.getString(R.string.myshop_stock));
		tmpJson5.put("sortid", 5);
		list.add(tmpJson5);
		JSONObject tmpJson6=new JSONObject();
		tmpJson6.put("sortname", mContext.getString(R.string.myshop_addtime));
		tmpJson6.put("sortid", 6);
		list.add(tmpJson6);
	}
	private void initBrandList(JSONArray ja) throws JSONException {
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			// The Id field is read as a string and parsed, so a non-numeric Id throws and stops
			// the list build. Every category whose Id equals mCategoryId adds its Brands, in array
			// order.
			if(Integer.parseInt(jo.getString("Id"))==mCategoryId){
				JSONArray jb=jo.getJSONArray("Brands");
				for(int j=0;j<jb.length();j++){
					list.add(jb.getJSONObject(j));
				}
			}
		}

		// 加入头部
		JSONObject jo = new JSONObject();
		jo.put("BrandId", 0);
		jo.put("BrandName", mContext.getString(R.string.CkGoods_title_brand));
		// The header row with BrandId 0 goes first, ahead of all brands, and is only added if the
		// loop finished without an exception.
		list.add(0, jo);
	}

	private void initCategoriesList(JSONArray ja) throws JSONException {
		for (int i = 0; i < ja.length(); i++) {
			list.add(ja.getJSONObject(i));
		}
	}

	private void initView() {
		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		listview.setAdapter(new MyListAdapter());
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeItemView itemView;
			// Standard view recycling: a new row is inflated only when no old one is offered, and
			// otherwise the holder in its tag is reused.
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_type_menu, null);
				itemView.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}
			try {
				JSONObject jo = list.get(position);
				FontManager.setFont(itemView.tv_type, mContext,
						"fonts/xiyuan.ttf");
				if (mType == TYPE_CATEGORIES) {
					itemView.tv_type.setText(jo.getString("Name"));
					if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
					}else{
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
					}
					// Category ids come from the Id field and become the id sent when the row is
					// tapped.
					itemView.id = jo.getInt("Id");
				} else if (mType == TYPE_BRAND) {
					itemView.tv_type.setText(jo.getString("BrandName"));
					itemView.id = jo.getInt("BrandId");
					String allBrand=mContext.getString(R.string.Goods_all_brand);
					// A brand whose name equals the all-brands string is shown with the brand
					// string instead; that replaced text is both compared with the title and sent
					// on click.
					if(allBrand.equalsIgnoreCase(itemView.tv_type.getText().toString())){
						itemView.tv_type.setText(mContext.getString(R.string.Goods_brand));
					}
					if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
					}else{
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
					}
				}else if(mType == TYPE_SORT){
					itemView.tv_type.setText(jo.getString("sortname"));
					itemView.id = jo.getInt("sortid");
					if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
					}else{
						itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
					}
				}
				// The holder is stored on the text view itself, so the click listener reads the id
				// and text that this recycled row currently holds.
				itemView.tv_type.setTag(itemView);
				itemView.tv_type.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is only set on tv_type, so the first case is the one taken.
						switch (v.getId()) {
						case R.id.tv_type:
							Message msg = new Message();
							msg.what = 108;
							JSONObject json = new JSONObject();
							TypeItemView item = (TypeItemView) v.getTag();
							try {
								json.put("id", item.id);
								json.put("type", mType);
								json.put("title", item.tv_type.getText()
										.toString());
								// The receiver gets msg.obj as a JSONObject with the keys id, type
								// and title.
								msg.obj = json;
								mhandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
				});
			} catch (Exception e) {

			}
			return convertView;
		}
	}

	private class TypeItemView {
		TextView tv_type;
		int id;
	}
}
