/*
 * Fetches HttpGetArticle.getIndexInfo on the background thread and parses the unwrapped reply into
 * one IndexInfo. onPostExecute, on the UI thread, writes it to the cache and then notifies the
 * listener.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Loads the home screen's index info and keeps it in CacheIndexInfo; the listener gets null on failure. */
public class TaskGetIndexInfo extends AsyncTask<Void, Void, IndexInfo> {

	public static interface OnTaskGetIndexInfoListener {
		public void onTaskGetIndexInfoListener(IndexInfo result);
	}

	private OnTaskGetIndexInfoListener listener;

	public TaskGetIndexInfo(OnTaskGetIndexInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected IndexInfo doInBackground(Void... params) {
		String result = JsonUtil.resultOf(HttpGetArticle.getIndexInfo());
		return result == null ? null : new JsonUtil<IndexInfo>().json2Bean(result, IndexInfo.class.getName());
	}

	@Override
	protected void onPostExecute(IndexInfo result) {
		// Caching depends on the listener check, so a task made with a null listener fetches and
		// parses but stores nothing.
		if (listener != null) {
			if (result != null) {
				new CacheIndexInfo().setIndexInfo(result);
			}
			listener.onTaskGetIndexInfoListener(result);
		}
	}
}
