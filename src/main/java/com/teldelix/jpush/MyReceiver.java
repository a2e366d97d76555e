/*
 * Receives JPush broadcasts whose extra is a JSON object, and opens the screen that the object
 * names. msgtype picks the target: 1 is goods detail, 2 is an order (the share screen for status
 * 2, order info otherwise), and 3 and 4 are news and promotion in the web screen. Each target gets
 * objectid and url as extras. Also holds helpers that dump a Bundle and that build a custom
 * notification whose tap broadcasts the message text under "push", the extra CustomReceiver reads.
 */
package com.teldelix.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.teldelix.R;
import com.teldelix.activity.ActGoodsDetail;
import com.teldelix.activity.ActOrderInfo2;
import com.teldelix.activity.OrderShareActivity;
import com.teldelix.activity.WebActivity;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = new Bundle();

			String content = intent.getStringExtra("cn.jpush.android.EXTRA");
			Log.d(TAG, "content : " + content);
			
			if(!TextUtils.isEmpty(content)){
                // getString throws JSONException when a key is missing, so a message without any
                // of these five fields is dropped in the catch below.
                JSONObject json = new JSONObject(content);
                //msgtype 1 商品，2订单，3资讯，4促销
                String msgtype = json.getString("msgtype");
                String objectid = json.getString("objectid");
                String url = json.getString("url");
                String activitytype = json.getString("activitytype");
                String msg = json.getString("msg");
                Intent i = null;
                // msgtype must parse as an integer; a value outside 1 to 4 leaves i null, and
                // nothing starts.
                switch(Integer.parseInt(msgtype)){
                case 1:     //商品
                    i = new Intent(context, ActGoodsDetail.class);
                    i.putExtra("id", objectid);
                    break;
                case 2:     //订单
                	// status is read only for order messages, so other types need no status field.
                	int status = Integer.parseInt(json.getString("status"));
                	Log.e("JPush", "test MyReceiver s=" + status);
					if(status == 2){
						i = new Intent(context, OrderShareActivity.class);
						// Same extras and keys as CustomReceiver's order branch, so both paths
						// open the order screens the same way.
						bundle.putString("orderid", objectid);
						bundle.putInt("order_type", status);
					}else{
						i = new Intent(context, ActOrderInfo2.class);
						bundle.putString("orderNo", objectid);
						bundle.putInt("orderid", 0);
						bundle.putInt("order_type", status);	
					}
                    break;
                case 3:     //资讯
                	i = new Intent(context, WebActivity.class);
    				bundle.putBoolean("sharenews", false);
    				bundle.putString("id", objectid);
    				bundle.putString("url", url);
    				bundle.putBoolean("load_info", false);
                    break;
                case 4:     //促销
                	i = new Intent(context, WebActivity.class);
    				bundle.putBoolean("sharesales", false);
    				bundle.putString("id", objectid);
    				bundle.putString("url", url);
    				bundle.putBoolean("load_info", false);
                    break;
                }
                
                if (i == null) {
                    return;
                }
                i.putExtras(bundle);
                // Needed because the receiver's context is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Writes one line per key. The notification id is read with getInt and every other value
		// with getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 构建自定义通知栏消息
	private void processCustomMessage(Context context, Bundle bundle) {

		NotificationManager muManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Removes the original notification by its id and reports it as opened before posting a
		// replacement.
		muManager.cancel(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
		JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

		String message = bundle.getString(JPushInterface.EXTRA_ALERT);

		// Uses the custom message body when the alert text is null or empty.
		if (!(message != null && message.length() > 0)) {
			message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		}

		// Only the text before the first "|" appears in the notification; the full message,
		// key:value segments included, goes into the tap intent.
		String[] dateString = message.split("\\|");

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_push_notification);

		// The title falls back to the app name when none was sent.
		String borth_date = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		if (borth_date != null && borth_date.length() > 0) {
			contentView.setTextViewText(R.id.tv_pushtitle, borth_date);
		} else {
			contentView.setTextViewText(R.id.tv_pushtitle, context.getString(R.string.app_name));
		}
		contentView.setTextViewText(R.id.tv_pushcontent, dateString[0]);

		NotificationManager notication = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call and
		// updates its "push" extra to this message.
		Notification notice = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true).setTicker(dateString[0]).setContent(contentView).setContentIntent(
				PendingIntent.getBroadcast(context, 0, 
						new Intent("com.jiayis.intent.CUSTOMPUSH").putExtra("push", message),
						PendingIntent.FLAG_UPDATE_CURRENT)).getNotification();
		
		// Posted with the package name as tag and the id canceled above, so it takes the original
		// notification's slot.
		notication.notify(context.getPackageName(), bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), notice);
	}
}
