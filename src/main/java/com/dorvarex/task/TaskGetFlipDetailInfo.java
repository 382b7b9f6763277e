/*
 * Sends the link given to execute through HttpGetArticle and unwraps the reply with
 * JsonUtil.resultOf. It parses the reply into one FlipDetailInfo, which onPostExecute hands to the
 * listener unchanged and uncached.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.FlipDetailInfo;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Loads the categories, recommendations and articles at the link in params[0]; null on failure. */
public class TaskGetFlipDetailInfo extends AsyncTask<String, Void, FlipDetailInfo> {

	public static interface OnGetFlipDetailInfoListener {
		public void onGetFlipDetailInfoListener(FlipDetailInfo result);
	}

	private OnGetFlipDetailInfoListener listener;

	public TaskGetFlipDetailInfo(OnGetFlipDetailInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected FlipDetailInfo doInBackground(String... params) {
		// Only params[0] is read; calling execute with no argument throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String result = JsonUtil.resultOf(HttpGetArticle.getGetArticleAndCategory(params[0]));
		return result == null ? null : new JsonUtil<FlipDetailInfo>().json2Bean(result, FlipDetailInfo.class.getName());
	}

	@Override
	protected void onPostExecute(FlipDetailInfo result) {
		if (listener != null) {
			listener.onGetFlipDetailInfoListener(result);
		}
	}
}
