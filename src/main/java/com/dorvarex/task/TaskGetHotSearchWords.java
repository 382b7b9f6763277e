/*
 * Fetches HttpGetArticle.getHotSearchWords in the background and parses the unwrapped reply as a
 * list of HotWords inside a new HotSearchWords. It hands the result to the listener on the UI
 * thread without caching.
 */
package com.dorvarex.task;

import android.os.AsyncTask;

import com.dorvarex.bean.data.HotSearchWords;
import com.dorvarex.bean.data.HotWords;
import com.dorvarex.http.HttpGetArticle;
import com.dorvarex.util.JsonUtil;

/** Loads the words that the search screens offer; null on failure. */
public class TaskGetHotSearchWords extends AsyncTask<Void, Void, HotSearchWords> {

	public static interface OnTaskGetHotSearchWordsListener {
		public void onFinish(HotSearchWords result);
	}

	private OnTaskGetHotSearchWordsListener listener;

	public TaskGetHotSearchWords(OnTaskGetHotSearchWordsListener listener) {
		this.listener = listener;
	}

	@Override
	protected HotSearchWords doInBackground(Void... params) {
		String result = JsonUtil.resultOf(HttpGetArticle.getHotSearchWords());
		if (result == null) {
			return null;
		}
		HotSearchWords words = new HotSearchWords();
		// The parsed list is stored unchecked, so a non-null result may still hold a null
		// wordlist.
		words.wordlist = new JsonUtil<HotWords>().json2List(result, HotWords.class.getName());
		return words;
	}

	@Override
	protected void onPostExecute(HotSearchWords result) {
		if (listener != null) {
			listener.onFinish(result);
		}
	}
}
