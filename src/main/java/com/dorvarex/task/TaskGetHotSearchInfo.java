/*
 * Passes the four strings given to execute to HttpGetArticle.getHotSearchInfo and parses the
 * unwrapped reply as a list of HotInfo inside a new HotSearchInfo. The result goes to the listener
 * on the UI thread.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.HotInfo;
import com.dorvarex.bean.data.HotSearchInfo;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Searches the articles; execute with keyword, page, count and type. Null on failure. */
public class TaskGetHotSearchInfo extends AsyncTask<String, Void, HotSearchInfo> {

	public static interface OnTaskGetHotSearchInfoListener {
		public void onTaskGetHotSearchInfoListener(HotSearchInfo result);
	}

	private OnTaskGetHotSearchInfoListener listener;

	public TaskGetHotSearchInfo(OnTaskGetHotSearchInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected HotSearchInfo doInBackground(String... params) {
		// keyword, page, count, type
		String result = JsonUtil.resultOf(HttpGetArticle.getHotSearchInfo(params[0], params[1], params[2], params[3]));
		if (result == null) {
			return null;
		}
		HotSearchInfo info = new HotSearchInfo();
		// The list is not checked, so unlike TaskGetExpertList a non-null HotSearchInfo can carry
		// a null hotinfo when json2List gives null; callers have to test both.
		info.hotinfo = new JsonUtil<HotInfo>().json2List(result, HotInfo.class.getName());
		return info;
	}

	@Override
	protected void onPostExecute(HotSearchInfo result) {
		if (listener != null) {
			listener.onTaskGetHotSearchInfoListener(result);
		}
	}
}
