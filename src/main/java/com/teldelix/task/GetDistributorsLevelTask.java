/*
 * Runs HttpUtil.getDistributorsLevel(false) off the UI thread. There is no Handler or
 * onPostExecute, so the string, or null on any exception, is left as the AsyncTask result.
 */
package com.teldelix.task;

import android.os.AsyncTask;

import com.teldelix.util.HttpUtil;

public class GetDistributorsLevelTask extends AsyncTask<String, String, String>{

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			result = HttpUtil.getDistributorsLevel(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

}
