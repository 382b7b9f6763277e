/*
 * Fetches HttpReservation.getExpertList in the background and parses the reply into a list of
 * Expert wrapped in an ExpertInfo. On the UI thread a non-null result is cached before it is
 * passed on.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.Expert;
import com.dorvarex.bean.data.ExpertInfo;
import com.dorvarex.cache.CacheExpertInfo;
import com.dorvarex.http.HttpReservation;
import com.dorvarex.util.JsonUtil;

/** Loads the experts that can be booked into CacheExpertInfo; null on failure. */
public class TaskGetExpertList extends AsyncTask<Void, Void, ExpertInfo> {

	public static interface OnTaskGetExpertListListener {
		public void onFinish(ExpertInfo result);
	}

	private OnTaskGetExpertListListener listener;

	public TaskGetExpertList(OnTaskGetExpertListListener listener) {
		this.listener = listener;
	}

	@Override
	protected ExpertInfo doInBackground(Void... params) {
		String result = JsonUtil.resultOf(HttpReservation.getExpertList());
		if (result == null) {
			return null;
		}
		ExpertInfo info = new ExpertInfo();
		info.expert = new JsonUtil<Expert>().json2List(result, Expert.class.getName());
		// A list that fails to parse also gives null, so the listener and CacheExpertInfo never
		// see an ExpertInfo whose expert list is null.
		return info.expert == null ? null : info;
	}

	@Override
	protected void onPostExecute(ExpertInfo result) {
		if (listener != null) {
			if (result != null) {
				new CacheExpertInfo().setExpertInfo(result);
			}
			listener.onFinish(result);
		}
	}
}
