/*
 * Loads a page of chat history with a store, then keeps the list current by asking for messages
 * newer than the last one shown. Three tasks share one handler. Each has its own field, set while
 * it runs and cleared when its reply arrives. The poll runnable posts itself again every
 * POLL_MILLIS from onResume until onPause. Each error code, a timeout or an unparsable reply
 * cancels all three tasks and shows a toast.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.ChatMessageAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GainHistoryMessageTask;
import com.teldelix.task.GainNewStoreMessageTask;
import com.teldelix.task.SendMessageTask;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信: the chat with the store of the extras "name" and "storeid". Shows the latest history, sends
 * what is typed, and asks for new messages (the other store's replies) after each send and every
 * few seconds while the screen is in front.
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseActivity {
	/** Messages of the history asked for at once. */
	private static final String PAGE_COUNT = "20";
	/** Seconds between two asks for new messages. */
	private static final long POLL_MILLIS = 5000;

	private String toStoreId;
	private ListView lv_chat;
	private EditText et_content;
	private ChatMessageAdapter adapter;
	/**
	 * Every message shown so far, in arrival order; the adapter gets this whole array on each
	 * update.
	 */
	private JSONArray messageJsonArray = new JSONArray();
	/** The time of the last message shown; new messages are the ones after it. */
	private String lastDate;

	private GainHistoryMessageTask historyTask = null;
	private GainNewStoreMessageTask newMessageTask = null;
	private SendMessageTask sendTask = null;

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			runNewMessageTask();
			// Reposting here keeps a fixed gap after each run; removeCallbacks in onPause breaks
			// the chain.
			handler.postDelayed(this, POLL_MILLIS);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, although only the history load shows the dialog.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 2260: // 历史消息
					historyTask = null;
					addMessages(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					break;
				case 2264: // 新消息
					newMessageTask = null;
					addMessages(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					break;
				case 2258: // 发送成功
					sendTask = null;
					et_content.setText("");
					// Asks for new messages at once instead of waiting up to five seconds for the
					// next poll.
					runNewMessageTask();
					break;
				case 2259:
				case 2261:
				case 2265:
					stopAllTask();
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopAllTask();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mContext = this;
		toStoreId = getIntent().getStringExtra("storeid");
		setToolBar(getIntent().getStringExtra("name"));
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_chat_content);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		adapter = new ChatMessageAdapter(new WeakReference<Context>(this));
		lv_chat.setAdapter(adapter);

		// The first history request uses the device's current time to the millisecond; lastDate
		// keeps this value until a message arrives.
		lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
		LoadingDialog.showProgressDialog(mContext, handler);
		historyTask = new GainHistoryMessageTask(mContext, handler);
		historyTask.execute(toStoreId, PAGE_COUNT, lastDate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(poll, POLL_MILLIS);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(poll);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

	/** The store chatted with; the adapter shows its messages on the left. */
	public String getToStoreId() {
		return toStoreId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_chat_send) {
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(mContext, getString(R.string.chat_empty), Toast.LENGTH_SHORT).show();
			} else if (sendTask == null) {
				// A tap while a send is pending is dropped; the text stays in the box until a
				// successful send clears it.
				sendTask = new SendMessageTask(mContext, handler);
				sendTask.execute(toStoreId, content);
			}
		}
	}

	private void runNewMessageTask() {
		// Skipped while the history load or an earlier poll is pending, so polls never overlap and
		// none runs before the history reply is handled.
		if (newMessageTask == null && historyTask == null) {
			newMessageTask = new GainNewStoreMessageTask(mContext, handler);
			newMessageTask.execute(toStoreId, lastDate);
		}
	}

	/** Appends the messages (oldest first) and moves to the last one. */
	private void addMessages(JSONArray messages) throws JSONException {
		for (int i = 0; i < messages.length(); i++) {
			messageJsonArray.put(messages.getJSONObject(i));
			// Ends as the DateTime of the last message in the batch. With an empty batch it keeps
			// its old value, so the next poll asks from the same point.
			lastDate = messages.getJSONObject(i).getString("DateTime");
		}
		adapter.updateChatData(messageJsonArray);
		adapter.notifyDataSetChanged();
		// Scrolls the list to the newest item.
		lv_chat.setSelection(adapter.getCount() - 1);
	}

	private void stopAllTask() {
		historyTask = cancel(historyTask);
		newMessageTask = cancel(newMessageTask);
		sendTask = cancel(sendTask);
	}

	/**
	 * Always returns null, so a caller can cancel a task and clear its field in one assignment, as
	 * in sendTask = cancel(sendTask).
	 */
	private static <T extends android.os.AsyncTask<?, ?, ?>> T cancel(T task) {
		if (task != null) {
			task.cancel(true);
		}
		return null;
	}
}
