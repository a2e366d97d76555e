/*
 * Base class for the tasks that report through a Handler. Subclasses set the public mContext and
 * mHandler in their constructors and call sendMessage from onPostExecute to post a result code and
 * payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class PublicAsyncTask extends AsyncTask<String, Void, String> {
	public Context mContext;
	public Handler mHandler;

	@Override
	protected String doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

	}

	/**
	 * arg2 also serves as the delay in milliseconds. Every caller shown passes 0, so messages are
	 * posted at once.
	 */
	public void sendMessage(int what, Object object, int arg1, int arg2) {
		final Message msg = mHandler.obtainMessage(what, arg1, arg2, object);
		mHandler.sendMessageDelayed(msg, arg2);
	}
}
