/*
 * Shows chat messages from a JSON array, putting each one in a left or right bubble. The side
 * comes from comparing the message's FromStoreId with the store id read from ChatActivity at
 * construction. getItemViewType decides the side, and getViewTypeCount tells the list there are
 * two layouts, so a recycled row is reused only for the same side. getView fills the avatar,
 * sender name and message text. The data starts as an empty array and is replaced whole by
 * updateChatData.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.activity.ChatActivity;
import com.teldelix.util.FontManager;
import com.teldelix.util.StringUtils;
import com.teldelix.util.UILApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

	private JSONArray replyJsonArray;
	private String toStoreid = "";
	/**
	 * Every inflate, font and span call reads the context through get() on this weak reference.
	 */
	private WeakReference<Context> contextref;

	public interface IMsgViewType {

		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	};

	public ChatMessageAdapter(WeakReference<Context> contextref) {
		this.contextref = contextref;
		replyJsonArray = new JSONArray();
		// The context must be a ChatActivity, since it is cast to read the peer store id once.
		toStoreid = ((ChatActivity) contextref.get()).getToStoreId();
	}

	/**
	 * Replaces the array without notifying the list; callers must refresh it afterwards.
	 */
	public void updateChatData(JSONArray replArray) {
		replyJsonArray = replArray;
	}

	@Override
	public int getCount() {
		return replyJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getItemViewType(int position) {
		int type = 0;
		try {
			String fromStoreId = replyJsonArray.getJSONObject(position).getString("FromStoreId");
			// A message whose sender is the peer store gets type 0 and the left layout; any other
			// sender gets type 1 and the right layout. A JSONException leaves the type at 0.
			if (toStoreid.equals(fromStoreId)) {
				type = IMsgViewType.IMVT_COM_MSG;
			} else {
				type = IMsgViewType.IMVT_TO_MSG;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	public int getViewTypeCount() {
		// Must match the two types above, so the list never hands a left-layout row to a
		// right-side message.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ChatItemView itemview;
		if (convertView == null) {
			itemview = new ChatItemView();
			if (type == IMsgViewType.IMVT_COM_MSG) {
				convertView = LayoutInflater.from(contextref.get()).inflate(R.layout.item_chatting_msg_text_left, null);
			} else {
				convertView = LayoutInflater.from(contextref.get()).inflate(R.layout.item_chatting_msg_text_right, null);
			}

			itemview.iv_chat_head = (ImageView) convertView.findViewById(R.id.iv_chat_head);
			itemview.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			itemview.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(itemview);

		} else {
			itemview = (ChatItemView) convertView.getTag();
		}

		try {
			JSONObject jsondata = replyJsonArray.getJSONObject(position);
			String imageurl = jsondata.getString("FromStoreLogo");
			if (imageurl != null && !imageurl.equals("")) {
				DisplayImageOptions options = UILApplication.setOptions(180);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imageurl, itemview.iv_chat_head, options);
			} else {
				// With no logo, any pending load for this recycled image view is cancelled, so it
				// cannot later overwrite the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(itemview.iv_chat_head);
				itemview.iv_chat_head.setImageDrawable(null);
				itemview.iv_chat_head.setBackgroundResource(R.drawable.loadb);
			}
			itemview.tv_username.setText(jsondata.getString("FromStoreName"));
			FontManager.setFont(itemview.tv_username, contextref.get(), "fonts/xiyuan.ttf");
			FontManager.setFont(itemview.tv_chatcontent, contextref.get(), "fonts/xiyuan.ttf");
			String content = jsondata.getString("Content");
			// The content goes through StringUtils.getOrginSign to become a spannable string
			// before it is displayed.
			SpannableString codestr = StringUtils.getOrginSign(contextref.get(), content);
			itemview.tv_chatcontent.setText(codestr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ChatItemView {
		ImageView iv_chat_head;
		TextView tv_username, tv_sendtime, tv_chatcontent;
	}

}
