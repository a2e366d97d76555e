/*
 * Shows one customer's details: onCreate binds the views and fonts, then initValue opens a loading
 * dialog and starts GetCustomerTask with the customerid int extra. The task reports back through
 * the handler, which dismisses the dialog on every message and, when ResultCode is 1000, copies
 * the Data fields into the string fields and the text views. The call and SMS icons build dial and
 * smsto intents from the stored phone number. The getCustomerTask field is shared by the start,
 * handler and stop paths, and a new task is only created while it is null.
 */
package com.teldelix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCustomerTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.VpAux;
import com.teldelix.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoActivity extends BaseActivity {

	/**
	 * Inflates item_customer_info rows for the ListView, keeping each row's text views in an
	 * ItemView holder stored as the row's tag.
	 */
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fonts are applied only when a row is first inflated, because a recycled row still
			// carries the typefaces set on it earlier.
			if (convertView == null) {
				ItemView itemView = new ItemView();
				convertView = layoutInflater.inflate(
						R.layout.item_customer_info, null);
				itemView.tv_goodsname = (TextView) convertView
						.findViewById(R.id.tv_goodsname);
				itemView.tv_ordernumber = (TextView) convertView
						.findViewById(R.id.tv_ordernumber);
				itemView.tv_deliver_time = (TextView) convertView
						.findViewById(R.id.tv_deliver_time);
				itemView.tv_deliver_state = (TextView) convertView
						.findViewById(R.id.tv_deliver_state);

				FontManager.setFont(itemView.tv_goodsname,
						CustomerInfoActivity.this, "fonts/zhunyuan.ttf");
				FontManager
						.setFont(itemView.tv_ordernumber,
								CustomerInfoActivity.this, "fonts/xiyuan.ttf");
				FontManager
						.setFont(itemView.tv_deliver_time,
								CustomerInfoActivity.this, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_deliver_state,
						CustomerInfoActivity.this, "fonts/xiyuan.ttf");
				FontManager.changeFonts(
						(LinearLayout) convertView
								.findViewById(R.id.ll_goods_price),
						CustomerInfoActivity.this, "fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				ItemView tag = (ItemView) convertView.getTag();
			}

			return convertView;
		}

		class ItemView {
			TextView tv_goodsname;
			TextView tv_ordernumber;
			TextView tv_deliver_time;
			TextView tv_deliver_state;
		}
	}

	/**
	 * Customer info
	 */
	private ListView listview;

	private TextView tv_name, tv_phoneNumber, tv_address, et_add_remark,
			tv_sales;
	private String customer = null;
	private String phonenumber = null;
	private String address = null;
	private String buyerremark = null;
	private String total = null;
	private String totalprice = null;
	private ImageView img_call, img_sms;

	private GetCustomerTask getCustomerTask = null;

	/**
	 * Message codes: 0 is a timeout, 13 carries the server response as msg.obj text, and 155 just
	 * stops the fetch. The dialog is dismissed before the switch, so it closes whatever code
	 * arrives, including unknown ones.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(CustomerInfoActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				return;
			// 得到客户信息成功
			case 13:
				// Cleared before parsing so the fetch counts as finished even if the parsing below
				// fails.
				getCustomerTask = null;
				try {
					JSONObject response = new JSONObject(msg.obj.toString());
					// Only ResultCode 1000 counts as success; any other code shows the server's
					// Message text and leaves the views with their earlier contents.
					if (response.getInt("ResultCode") == 1000) {
						JSONObject jsonObject = response.getJSONObject("Data");
						// 客户姓名
						customer = jsonObject.getString("consignee");
						// 手机号码
						phonenumber = jsonObject.getString("phoneNumber");
						// 收货地址
						address = jsonObject.getString("deliveryAddress");
						// 买家备注
						buyerremark = jsonObject.getString("buyerRemark");
						// 总销量
						total = jsonObject.getString("totalBuyAmount");
						// 销售额
						totalprice = jsonObject.getString("totalBuyMoney");

						// A count or amount that ZteUtil.isEmpty reports as empty is shown as 0.
						// For example, total "" and totalprice "12.5" produce the left text, "0",
						// the sales unit, four spaces, the money unit, "12.5" and the right text.
						if (ZteUtil.isEmpty(total)) {
							total = "0";
						}

						if (ZteUtil.isEmpty(totalprice)) {
							totalprice = "0";
						}

						tv_name.setText(customer);
						tv_phoneNumber.setText(phonenumber);
						tv_address.setText(address);
						et_add_remark.setText(buyerremark);
						tv_sales.setText(getString(R.string.layout_activitycustomerinfo_total_left)
								+ total
								+ getString(R.string.layout_activitycustomerinfo_sales_unit)
								+ "    "
								+ getString(R.string.common_money_unit)
								+ totalprice
								+ getString(R.string.layout_activitycustomerinfo_total_right));
					} else {
						Toast.makeText(
								CustomerInfoActivity.this,
								response.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A malformed body, or a missing key, since org.json getString throws
					// JSONException for an absent key, is reported to the user the same way as a
					// timeout.
					e.printStackTrace();
					Toast.makeText(CustomerInfoActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
				break;
			case 155:
				stopAllTask();
				break;
			}
		}
	};

	/**
	 * Both actions only open the system dialer or messaging screen with the number filled in,
	 * using ACTION_DIAL and ACTION_SENDTO, so the user still places the call or sends the text
	 * there.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_call:
				Intent intentDial = new Intent();
				intentDial.setAction(Intent.ACTION_DIAL);
				intentDial.setData(Uri.parse("tel:" + phonenumber));
				startActivity(intentDial);
				break;
			case R.id.img_sms:
				Uri smsToUri = Uri.parse("smsto:" + phonenumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_customer_info);
		setToolBar2(getString(R.string.fragment_mysales_customer));
		initView();
		initValue();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.customer_info_listview);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_add_remark = (TextView) findViewById(R.id.et_add_remark);
		tv_sales = (TextView) findViewById(R.id.tv_sales);
		img_call = (ImageView) findViewById(R.id.img_call);
		img_sms = (ImageView) findViewById(R.id.img_sms);
		img_call.setOnClickListener(mListener);
		img_sms.setOnClickListener(mListener);
		changeFont();
	}

	private void changeFont() {
		FontManager.setFont(tv_name, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_phoneNumber, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(
				(TextView) findViewById(R.id.tv_activitycustomerinfo_info),
				this, "fonts/zhunyuan.ttf");
		FontManager.setFont(tv_address, this, "fonts/xiyuan.ttf");
		FontManager.setFont(
				(TextView) findViewById(R.id.tv_customer_info_remarktitle),
				this, "fonts/xiyuan.ttf");
		FontManager.setFont(et_add_remark, this, "fonts/xiyuan.ttf");
		FontManager.setFont(tv_phoneNumber, this, "fonts/zhunyuan.ttf");
		FontManager.setFont(
				(TextView) findViewById(R.id.tv_client_manage_title), this,
				"fonts/xiyuan.ttf");
	}

	private void initValue() {
		listview.setAdapter(new MyListAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// The same handler is given to the dialog and to the task.
		LoadingDialog.showProgressDialog(CustomerInfoActivity.this, handler);
		runGetCustomerTask();
	}

	private void runGetCustomerTask() {
		// The handler and stopAllTask reset the field to null, so a finished or cancelled fetch
		// lets a new task be created here.
		if (getCustomerTask == null) {
			getCustomerTask = new GetCustomerTask(this, handler);
			// The int extra is turned into text for the task's String parameter; Bundle.getInt
			// returns 0 for an absent key, so a missing id is requested as "0".
			String customerid = "" + getIntent().getExtras().getInt("customerid");
			String[] params = { customerid };
			getCustomerTask.execute(params);
		}
	}

	@Override
	protected void onDestroy() {
		// View cleanup and task cancellation run before super.onDestroy, while the views and the
		// task reference are still held.
		destoryImageBackGround();
		stopAllTask();
		super.onDestroy();
	}

	// 取消背景色
	private void destoryImageBackGround() {

		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.img_call));
		VpAux.destroyView(findViewById(R.id.img_sms));

	}

	/**
	 * Only the back bar is handled here; the call and SMS icons go through mListener instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing when no task is held, so the timeout, parse-error, code-155 and onDestroy paths
	 * can all call it. Nulling the field lets runGetCustomerTask create a fresh task later.
	 */
	private void stopAllTask() {
		if (getCustomerTask != null) {
			getCustomerTask.cancel(true);
			getCustomerTask = null;
		}
	}

}
