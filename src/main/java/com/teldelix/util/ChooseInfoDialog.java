/*
 * Shows a product's name, price, stock and rebate, lets the user pick one of its Skus and a count,
 * and then either adds that choice to the cart or buys it at once. Which path runs depends on
 * whether the confirm button's text equals the add-to-cart string. The cart path runs
 * AddToShopCartAsyncTask and waits in cartHandler. The buy path hands one cart line to
 * ActConfirmOrder. After a successful add, or after a buy, addToShop may run AddProductsTask, and
 * shopHandler reports its 124 to the caller's handler as 217.
 */
package com.teldelix.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.activity.ActConfirmOrder;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.AddProductsTask;
import com.teldelix.task.AddToShopCartAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择商品规格和数量: the goods detail's buy / add-to-cart dialog. The action is the text of the
 * button that opened it; "add to cart" puts the chosen spec and count into the cart, any other
 * buys them at once through the confirm-order screen. A product not yet in my shop (and not in a
 * sale activity) is then added to my shop in the background, which the caller hears as 217.
 */
@SuppressLint("HandlerLeak")
public class ChooseInfoDialog extends Dialog implements View.OnClickListener {
	/** The sale activity and its order style, handed on to the order. */
	public String ACTIVITY_ID = "";
	/**
	 * Both stay empty unless the caller sets them before confirm; buy copies them into the order
	 * intent as they are.
	 */
	public String ORDERSTYLE_ID = "";

	private Context mContext;
	private Handler mHandler;
	private String mAction;
	private String mStoreId;
	private JSONObject mProduct;
	private boolean mAddToShop;
	private RadioGroup rg_spec;
	private EditText et_num;
	/**
	 * Sku at index i backs the radio button with id i + 1, so a checked id minus one gives its
	 * index.
	 */
	private JSONArray mSkus;

	public ChooseInfoDialog(Context context, Handler handler, String action, String storeId, String product,
			String rebates, boolean isActivity, boolean isInShop) {
		super(context, R.style.Dialog_common);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_info, null);
		setContentView(view);
		mContext = context;
		mHandler = handler;
		mAction = action;
		mStoreId = storeId;
		// Fixed here once: false for an activity product or one already in the shop, true
		// otherwise.
		mAddToShop = !isActivity && !isInShop;
		try {
			mProduct = new JSONObject(product);
			((TextView) view.findViewById(R.id.tv_choose_name)).setText(mProduct.getString("ProductName"));
			((TextView) view.findViewById(R.id.tv_choose_price)).setText(context.getString(R.string.common_money_unit)
					+ mProduct.getString("SellPrice"));
			((TextView) view.findViewById(R.id.tv_choose_stock)).setText(context.getString(R.string.GoodsDetailActivity_stock)
					+ mProduct.getString("Stock"));
			TextView tv_rebate = (TextView) view.findViewById(R.id.tv_choose_rebate);
			tv_rebate.setText(context.getString(R.string.GoodsDetailActivity_rebate) + rebates);
			// A rebate of "0" hides the line, while "2.5" shows it.
			tv_rebate.setVisibility(Double.parseDouble(rebates) > 0 ? View.VISIBLE : View.GONE);
			rg_spec = (RadioGroup) view.findViewById(R.id.rg_choose_spec);
			mSkus = mProduct.optJSONArray("Skus");
			for (int i = 0; mSkus != null && i < mSkus.length(); i++) {
				RadioButton spec = new RadioButton(context);
				// Ids start at 1 so that the checked-id test in onClick can tell a chosen spec (id
				// > 0) from none (-1).
				spec.setId(i + 1);
				spec.setText(specTitle(mSkus.getJSONObject(i)));
				rg_spec.addView(spec);
			}
			if (rg_spec.getChildCount() > 0) {
				// The first spec is chosen from the start, so confirming without a tap uses
				// Skus[0].
				rg_spec.check(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		et_num = (EditText) view.findViewById(R.id.et_num);
		// Counts start at 1, the lowest that confirm accepts.
		et_num.setText("1");
		((ImageButton) view.findViewById(R.id.ib_minus)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.ib_add)).setOnClickListener(this);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_choose_confirm);
		btn_confirm.setText(action);
		btn_confirm.setOnClickListener(this);
	}

	/** "颜色：黑色 尺寸：M" from a spec's base titles and titles; what it lacks is left out. */
	private static String specTitle(JSONObject sku) {
		StringBuilder title = new StringBuilder();
		// For a sku with color_basetitle "颜色", color_title "白色" and an empty unit_title, this
		// gives "颜色：白色"; the trailing space is trimmed at the end.
		for (String spec : new String[] {"color", "unit", "package"}) {
			if (sku.optString(spec + "_title").length() > 0) {
				title.append(sku.optString(spec + "_basetitle")).append("：").append(sku.optString(spec + "_title")).append(' ');
			}
		}
		return title.toString().trim();
	}

	@Override
	public void onClick(View v) {
		try {
			// The count is read from the field on every click, so typed values count too; text
			// that is not a number throws, the catch below takes it, and nothing changes.
			int num = Integer.parseInt(et_num.getText().toString());
			switch (v.getId()) {
			case R.id.ib_minus:
				// Minus stops at 1.
				if (num <= 1) {
					Toast.makeText(mContext, mContext.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
				} else {
					et_num.setText(String.valueOf(num - 1));
				}
				break;
			case R.id.ib_add:
				// Plus stops at the stock: with Stock 5 and a count of 5, the toast shows and the
				// count stays 5.
				if (num >= mProduct.getInt("Stock")) {
					Toast.makeText(mContext, mContext.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
				} else {
					et_num.setText(String.valueOf(num + 1));
				}
				break;
			case R.id.btn_choose_confirm:
				// Confirm checks again because the field can be typed into, e.g. "0" or "500".
				if (num < 1) {
					Toast.makeText(mContext, mContext.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
					break;
				}
				if (num > mProduct.getInt("Stock")) {
					Toast.makeText(mContext, mContext.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
					break;
				}
				// With no skus the choice is an empty object, and skuid falls back to "0".
				JSONObject sku = rg_spec.getCheckedRadioButtonId() > 0 ? mSkus.getJSONObject(rg_spec.getCheckedRadioButtonId() - 1) : new JSONObject();
				String skuid = sku.optString("skuid", "0");
				if (mAction.equals(mContext.getString(R.string.GoodsDetailActivity_add_cart))) {
					// The progress dialog is dismissed in cartHandler when the task answers.
					LoadingDialog.showProgressDialog(mContext, mHandler);
					new AddToShopCartAsyncTask(mContext, cartHandler).execute(mProduct.getString("Id"), skuid, mStoreId, "0", String.valueOf(num));
				} else {
					buy(sku, skuid, num);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hands the chosen spec and count, as one cart line, to the confirm-order screen. */
	private void buy(JSONObject sku, String skuid, int num) throws JSONException {
		JSONObject line = new JSONObject();
		line.put("type", "1");
		line.put("goodsid", mProduct.getString("Id"));
		line.put("skuid", skuid);
		line.put("storeid", mStoreId);
		line.put("title", mProduct.getString("ProductName"));
		line.put("img_url", mProduct.getString("Image_300_300"));
		line.put("currentPrice", mProduct.getString("SellPrice"));
		line.put("goodsnum", String.valueOf(num));
		line.put("color_title", sku.optString("color_title"));
		line.put("unit_title", sku.optString("unit_title"));
		Intent intent = new Intent(mContext, ActConfirmOrder.class);
		intent.putExtra("data", new JSONArray().put(line).toString());
		intent.putExtra("isBuy", true);
		// Points earned are the product's integral times the count: with integral 20 and a count
		// of 3 this is 60; a missing integral gives 0.
		intent.putExtra("IntetralGain", mProduct.optInt("integral") * num);
		intent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
		intent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
		mContext.startActivity(intent);
		// The shop add starts before the dialog closes; its answer reaches the caller through
		// shopHandler, not through this dialog.
		addToShop();
		dismiss();
	}

	private void addToShop() throws JSONException {
		if (mAddToShop) {
			new AddProductsTask(mContext, shopHandler).execute(mProduct.getString("Id"));
		}
	}

	private Handler cartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				// On 0 only the timeout toast shows; nothing is added to the shop and the dialog
				// stays open.
				if (msg.what == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					return;
				}
				// The server's Message is shown for any other code, so a refusal explains itself
				// while the dialog stays open for a new count.
				Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
				// 206 = added to the cart, 207 = refused
				if (msg.what == 206) {
					addToShop();
					dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** 124 = the product went into my shop in the background. */
	private Handler shopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other codes from the shop add are ignored, so the caller hears only of success.
			if (msg.what == 124) {
				mHandler.sendEmptyMessage(217);
			}
		}
	};
}
