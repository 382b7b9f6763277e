/*
 * Fetches HttpGetArticle.getFocusInfo in the background, parses the unwrapped reply into one
 * Main_data and passes it to the listener on the UI thread. Unlike the index and customer tasks,
 * nothing is cached.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Loads the entry of the expert team that the home screen features; null on failure. */
public class TaskGetFocusInfo extends AsyncTask<Void, Void, Main_data> {

	public static interface OnTaskGetFocusInfoListener {
		public void onTaskGetFocusInfoListener(Main_data result);
	}

	private OnTaskGetFocusInfoListener listener;

	public TaskGetFocusInfo(OnTaskGetFocusInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected Main_data doInBackground(Void... params) {
		String result = JsonUtil.resultOf(HttpGetArticle.getFocusInfo());
		// A null from resultOf skips parsing, so the listener gets null instead of an empty
		// Main_data.
		return result == null ? null : new JsonUtil<Main_data>().json2Bean(result, Main_data.class.getName());
	}

	@Override
	protected void onPostExecute(Main_data result) {
		if (listener != null) {
			listener.onTaskGetFocusInfoListener(result);
		}
	}
}
