/*
 * Reads the "push" text from the broadcast and opens the screen that matches it. The text is split
 * on "|", and every segment after the first is read as "key:value" into a map. The message is then
 * tested against localized category strings to pick the order, promotion, news or goods screen,
 * with extras taken from that map. Any exception while parsing or launching is caught and printed,
 * so a malformed message opens nothing.
 */
package com.teldelix.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldelix.R;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.OrderShareActivity;
import com.teldelix.activity.WebActivity;
import com.teldelix.util.Contents;

import java.util.HashMap;

/**
 * 处理自定义推送通知的点击，根据推送内容打开对应页面
 */
public class CustomReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = new Bundle();
			Intent i = null;
			String msg = intent.getStringExtra("push");
			// For "text|status:2|orderno:A1" the first segment is skipped and the map becomes
			// {status=2, orderno=A1}.
			String[] dateString = msg.split("\\|");
			
			HashMap<String, String> map = new HashMap<String, String>();
			for(int j = 1; j<dateString.length; j++){
				String[] strings = dateString[j].trim().split(":", 2);
				System.out.println("strings[0].trim()="+strings[0].trim()+",lenght="+strings[0].trim().length());
				System.out.println("strings[1].trim()="+strings[1].trim());
				map.put(strings[0].trim(), strings[1].trim());
			}
			
			if(msg != null && !"".equals(msg)){
				if(msg.contains(context.getString(R.string.MyReceiver_mes_send))){
	
				}
				// Categories are tested in this order and the first match wins. Order status 2
				// goes to the share screen with orderno as "orderid"; any other status goes to
				// order info under "orderNo".
				if (msg.contains(context.getString(R.string.MyReceiver_order))) {
					int status = Integer.parseInt(map.get("status"));
					if(status == 2){
						i = new Intent(context, OrderShareActivity.class);
						bundle.putString("orderid", map.get("orderno"));
						bundle.putInt("order_type", status);
					}else{
						i = new Intent(context, ActOrderInfo2.class);
						bundle.putString("orderNo", map.get("orderno"));
						bundle.putInt("orderid", 0);
						bundle.putInt("order_type", status);	
					}
				} else if (msg.contains(context.getString(R.string.MyReceiver_sales_promotion))) {// 促销
					i = new Intent(context, WebActivity.class);
					bundle.putBoolean("sharesales", false);
					bundle.putString("id", map.get("id"));
					bundle.putString("url", map.get("url"));
					bundle.putBoolean("load_info", false);
				} else if (msg.contains(context.getString(R.string.MyReceiver_messages))) {// 资讯
					i = new Intent(context, WebActivity.class);
					bundle.putBoolean("sharenews", false);
					bundle.putString("id", map.get("id"));
					bundle.putString("url", map.get("url"));
					bundle.putBoolean("load_info", false);
				} else if (msg.contains(context.getString(R.string.MyReceiver_new_goods))) {// 商品
					// The goods screen opens only while a non-blank token is held; otherwise the
					// method returns and nothing starts.
					if(Contents.TOKEN != null && !Contents.TOKEN.trim().equals("")){
						i = new Intent(context, ActGoodsDetail.class);
						i.putExtra("id", map.get("id"));
					}else{
						return;
					}
				}
				// Null when the message matched none of the categories.
				if (i == null) {
					return;
				}
				i.putExtras(bundle);
				// A receiver's context is not an activity, so the new activity must be started in
				// a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
